/*
 * Reads string settings from PreferenceStore and falls back to built-in values for keys never
 * stored. loadSettings writes the pairs fetched by BeaconsRestClient into the same store. Fetched
 * values therefore take precedence over the defaults in later getSetting calls.
 */
package com.talnodor.android.beacon.detector;

import java.util.HashMap;
import java.util.Map;

/**
 * Returns a setting value. If not present in persistent storage, a built-in default is used.
 */
class SettingsDefaults {

    static String getSetting(String key) {
        String setting = PreferenceStore.getValue(key);

        // A stored value wins even if it is empty. An unknown key that was never stored gives
        // null.
        return setting != null ? setting : defaultSetting(key);

    }

    static void putSetting(String key, String value) {
        PreferenceStore.putValue(key, value);
    }

    // Fallback values for settings that were never stored
    private static String defaultSetting(String key) {
        switch (key) {

            case "foregroundBluetoothScanPeriod":
                return "2000";

            case "foregroundBluetoothBetweenScanPeriod":
                return "60000";

            case "backgroundBluetoothScanPeriod":
                return "10000";

            case "backgroundBluetoothBetweenScanPeriod":
                return "60000";

            case "locationMonitoringInterval":
                return "5340000";

            case "unsupportedAndroidModels":
                return "[]";

            default:
                return null;
        }

    }

    static boolean loadSettings() {
        HashMap<String, String> keyValuePairs = BeaconsRestClient.fetchInitializationData();
        // A null fetch writes nothing and keeps all earlier stored values.
        if (keyValuePairs == null) {
            return false;
        } else {
            // Each fetched key overwrites its stored value. Keys missing from the response keep
            // whatever was stored before.
            for (Map.Entry<String, String> entry : keyValuePairs.entrySet()) {
                SettingsDefaults.putSetting(entry.getKey(), entry.getValue());
            }
            return true;
        }
    }

}
