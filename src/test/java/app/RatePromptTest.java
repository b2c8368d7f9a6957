/*
 * Rewinds the rate library's stored install date in its preferences file and counts launches. The
 * prompt, found by the title "Rate this app" on the latest alert dialog, is checked after each
 * launch. It must appear only once ten launches have happened and the install is more than seven
 * days old.
 */
package app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    /** Moves the prompt library's record of the install day back, as if that many days had passed. */
    static void installedDaysAgo(int days) {
        SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE);
        // The 24L makes the product long; in int arithmetic, 25 days would already overflow: 25 ×
        // 86,400,000 = 2,160,000,000, which is above 2,147,483,647.
        p.edit().putLong("android_rate_install_date", System.currentTimeMillis() - days * 24L * 3600 * 1000).commit();
    }

    static boolean promptShown() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // getTitle returns a CharSequence, so contentEquals compares the text whatever its
        // concrete type.
        return d != null && d.isShowing() && "Rate this app".contentEquals(shadowOf(d).getTitle());
    }

    @Test
    public void ratePromptAppearsOnceTenLaunchesAndSevenDaysAreReached() {
        // On launches 1 to 9 the age condition holds (eight days, set after each launch for the
        // next one) but the launch count is too low.
        for (int launch = 1; launch <= 9; launch++) {
            AppHost.launch();
            AppHost.run(200);
            installedDaysAgo(8);
            assertFalse("launch " + launch, promptShown());
        }
        // The tenth launch reaches the count but only six days have passed, so there is still no
        // prompt.
        installedDaysAgo(6);
        AppHost.launch();
        AppHost.run(200);
        assertFalse(promptShown());

        // On the eleventh launch both conditions hold, and the prompt is shown.
        installedDaysAgo(8);
        AppHost.launch();
        AppHost.run(200);
        assertTrue(promptShown());
    }
}
