/*
 * Collects device information once the activity starts and saves it for later use. When the
 * collector delivers its JSON, the text is stored and the metadata flag set in PreferenceStore,
 * and then the activity closes itself.
 */
package com.talnodor.android.beacon.detector;

import android.app.Activity;
import android.util.Log;

import com.talnodor.android.beacon.detector.deviceinfo.DataListener;
import com.talnodor.android.beacon.detector.deviceinfo.DeviceInfoCollector;

import org.json.JSONObject;

public class BISDeviceAtlas extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        try {
            new DeviceInfoCollector(this, new DataListener() {

                @Override
                public void onData(JSONObject deviceInfo) {
                    String json = deviceInfo.toString();
                    if (json != null) {
                        PreferenceStore.setDeviceAtlasData(json);
                        PreferenceStore.setMetadataCollected(true);
                    }
                    // The activity finishes after any delivery, even when nothing was stored.
                    finish();

                }

            });
        } catch (Exception e) {
            // If the collector cannot be created, the failure is only logged.
            Log.e("BISDeviceAtlas", "Failed to collect device information: " + e.getMessage());
        }
    }
}
