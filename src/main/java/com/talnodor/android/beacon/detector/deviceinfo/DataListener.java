package com.talnodor.android.beacon.detector.deviceinfo;

import org.json.JSONObject;

/**
 * Receives the report, an object with "info" and "data".
 */
public interface DataListener {

    /**
     * Called on the UI thread.
     */
    void onData(JSONObject report);
}
