package ada.Addons;

import android.app.Activity;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;
import hotchemi.android.rate.StoreType;

public class StoreRateLauncher {

    /**
     * All three branches pass identical settings and differ only in the store constant. Any type
     * other than 2 or 1, including Samsung (3) and unknown (0), uses GOOGLEPLAY. Exceptions and
     * OutOfMemoryError end the call silently.
     */
    public static void showRateDialog(Activity x) {
        try {

            // 2 = Amazon store, 1 = Google Play
            int storeType = InstallSource.getStoreType(x);
            if (storeType == 2) {
                AppRate.with(x)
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
                AppRate.showRateDialogIfMeetsConditions(x);
            } else if (storeType == 1) {
                AppRate.with(x)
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
                AppRate.showRateDialogIfMeetsConditions(x);
            } else {
                AppRate.with(x)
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
                AppRate.showRateDialogIfMeetsConditions(x);
            }


        } catch (Exception | OutOfMemoryError err) {
        }
    }
}
