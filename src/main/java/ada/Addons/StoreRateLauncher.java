/*
 * Chooses the rating library's store from the installer code that InstallSource reports, applies
 * one fixed set of prompt settings to AppRate, and then asks the library to show the prompt if its
 * conditions are met.
 */
package ada.Addons;

import android.app.Activity;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;
import hotchemi.android.rate.StoreType;

/**
 * Holds no state, so each call reads the installer again and rebuilds the whole configuration.
 */
public class StoreRateLauncher {

    /**
     * All three branches pass identical settings and differ only in the store constant. Any type
     * other than 2 or 1, including Samsung (3) and unknown (0), uses GOOGLEPLAY. Exceptions and
     * OutOfMemoryError end the call silently.
     */
    public static void showRateDialog(Activity activity) {
        try {

            // 2 = Amazon store, 1 = Google Play
            int storeType = InstallSource.getStoreType(activity);
            // InstallSource also returns 0 when the installer lookup throws, so a failed lookup
            // takes the last branch too.
            if (storeType == 2) {
                // The prompt waits 7 days after install and 10 launches, then reminds again after
                // 7 days. It offers a later button and hides the never button.
                AppRate.with(activity)
                        .setStoreType(StoreType.AMAZON)
                        .setInstallDays(7)
                        .setLaunchTimes(10)
                        .setRemindInterval(7)
                        .setShowLaterButton(true)
                        .setDebug(false)
                        .setShowNeverButton(false)
                        .setOnClickButtonListener(new OnClickButtonListener() {
                            // The callback ignores its argument.
                            @Override
                            public void onClickButton(int which) {
                            }
                        }).monitor();
                // This runs after monitor so that the check uses the settings just applied.
                AppRate.showRateDialogIfMeetsConditions(activity);
            } else if (storeType == 1) {
                AppRate.with(activity)
                        .setStoreType(StoreType.GOOGLEPLAY)
                        .setInstallDays(7)
                        .setLaunchTimes(10)
                        .setRemindInterval(7)
                        .setShowLaterButton(true)
                        .setDebug(false)
                        .setShowNeverButton(false)
                        .setOnClickButtonListener(new OnClickButtonListener() {
                            @Override
                            public void onClickButton(int which) {
                            }
                        }).monitor();
                AppRate.showRateDialogIfMeetsConditions(activity);
            } else {
                // If a threshold changes, all three chains must be edited, or the stores will use
                // different rules.
                AppRate.with(activity)
                        .setStoreType(StoreType.GOOGLEPLAY)
                        .setInstallDays(7)
                        .setLaunchTimes(10)
                        .setRemindInterval(7)
                        .setShowLaterButton(true)
                        .setDebug(false)
                        .setShowNeverButton(false)
                        .setOnClickButtonListener(new OnClickButtonListener() {
                            @Override
                            public void onClickButton(int which) {
                            }
                        }).monitor();
                // A prompt-setup failure here is caught below, so the caller never learns whether
                // a prompt appeared.
                AppRate.showRateDialogIfMeetsConditions(activity);
            }


        } catch (Exception | OutOfMemoryError err) {
        }
    }
}
