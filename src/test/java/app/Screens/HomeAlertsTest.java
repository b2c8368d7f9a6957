/*
 * Checks Home's alert icon in both states of the alerts setting. With alerts on, a tap opens the
 * alerts screen, which lists every stored alert's description and message for the current city,
 * and its close button returns to Home. With alerts off, the same tap leaves the alerts screen
 * closed and fades the icon out.
 */
package app.Screens;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.HashMap;

import app.AppHost;
import app.AppScreens.ScreenId;
import app.RootActivity;
import app.ScreenState;
import app.StartTest;
import app.cities.CityStore;
import app.cities.Settings;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HomeAlertsTest {

    @Test
    public void alertIconOpensTheAlertsWhileAlertsAreOn() throws Exception {
        // Stored on the application before the first run, so the activity starts with alerts
        // already on.
        Settings.setAlertsEnabled(RuntimeEnvironment.getApplication(), true);
        // Anchorage on a day with a cold or snow alert in every 48-hour window.
        RootActivity a = ServerDay.firstRun(LocalDate.of(2027, 1, 16), 61.2, -149.9);
        View icon = StartTest.find(a, "home_alert");
        // Full alpha means the icon is visible, because the city has alerts.
        assertEquals(1f, icon.getAlpha(), 0f);

        icon.performClick();
        AppHost.run(1000);
        assertNotNull(StartTest.find(a, "screen_alerts"));
        assertEquals("Anchorage", ((TextView) StartTest.find(a, "alerts_city")).getText().toString());
        String shown = ((TextView) StartTest.find(a, "alerts_text")).getText().toString();
        // Guards the loop below, which would pass without checking anything if the list were
        // empty.
        assertFalse(CityStore.getCurrentCity(a).getAlerts().isEmpty());
        for (HashMap<String, String> alert : CityStore.getCurrentCity(a).getAlerts()) {
            // The shown text is passed as the failure message, so a miss prints what the screen
            // holds.
            assertTrue(shown, shown.contains(alert.get("description")) && shown.contains(alert.get("message")));
        }

        StartTest.find(a, "alerts_close").performClick();
        AppHost.run(1000);
        assertNull(StartTest.find(a, "screen_alerts"));
        assertEquals(ScreenId.SCREEN_HOME, ScreenState.currentScreen);

        // With alerts turned off, a tap hides the icon instead.
        Settings.setAlertsEnabled(a, false);
        // The same view found before the alerts screen opened is tapped again; it is not looked up
        // anew.
        icon.performClick();
        AppHost.run(1000);
        assertNull(StartTest.find(a, "screen_alerts"));
        assertEquals(0f, icon.getAlpha(), 0f);
    }
}
