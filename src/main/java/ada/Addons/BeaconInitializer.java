/*
 * Ties the beacon detector's lifetime to the activity. initBeaconDetector starts it with a
 * callback that logs each error, success and warning at error, info and warning level under one
 * tag. releaseDetector stops it. Calls are expected in that order, and nothing here tracks whether
 * the detector is running.
 */
package ada.Addons;

import android.util.Log;

import app.RootActivity;

import com.talnodor.android.beacon.detector.BISDetector;
import com.talnodor.android.beacon.detector.DetectorCallback;

/**
 * Starts the bundled beacon detector with the activity and stops it when the activity is
 * destroyed. The app only logs what the detector reports.
 */
public class BeaconInitializer {

    private static final String TAG = "BeaconInitializer";

    public static void initBeaconDetector(RootActivity activity) {
        BISDetector.start(activity, new DetectorCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "Beacon detector error " + errorCode + ": " + errorMessage);
            }

            @Override
            public void onSuccess(String message) {
                Log.i(TAG, "Beacon detector: " + message);
            }

            @Override
            public void onWarning(String warning) {
                Log.w(TAG, "Beacon detector: " + warning);
            }
        });
    }

    public static void releaseDetector() {
        BISDetector.stop();
    }
}
