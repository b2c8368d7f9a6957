/*
 * Callbacks through which the detector reports errors with a code, successes, and warnings.
 */
package com.talnodor.android.beacon.detector;

/**
 * Callbacks reporting the detector's state.
 */
public interface DetectorCallback {

    void onError(final int errorCode, final String errorMessage);

    void onSuccess(final String message);

    void onWarning(final String warning);
}
