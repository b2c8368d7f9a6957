package com.talnodor.android.beacon.detector;

/**
 * This interface is package-private, so only classes in this package can implement or call it.
 */
interface DetectorControl {

    void logEvent(String message);

    void logError(String errorMessage);

    void stopScanning();

    /**
     * Called by BISDetectorServicesListener for every broadcast it receives.
     */
    void onStateEvent();
}
