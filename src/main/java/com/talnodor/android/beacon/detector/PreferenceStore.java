/*
 * Wraps one private SharedPreferences file as static string getters and setters. Typed values such
 * as the metadata flag are kept as strings and parsed on read, and the installation id is created
 * on its first read.
 */
package com.talnodor.android.beacon.detector;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * The detector's persistent key/value store (settings, device metadata, installation id), kept in
 * its own SharedPreferences file. BISDetector initialises it with a Context; before that, reads
 * give null and writes are dropped.
 */
class PreferenceStore {

    private static final String PREFS_NAME = "bis_detector";
    private static final String KEY_DEVICE_ATLAS = "deviceAtlasData";
    private static final String KEY_METADATA_COLLECTED = "metadataCollected";
    private static final String KEY_INSTALLATION_ID = "installationId";

    private static SharedPreferences prefs;

    static void init(Context context) {
        // Opens the file through the application context rather than the context passed in, so any
        // later init opens the same file.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static String getValue(String key) {
        if (prefs == null) {
            return null;
        }
        return prefs.getString(key, null);
    }

    static void putValue(String key, String value) {
        if (prefs == null) {
            Log.e("BIS_PREFERENCES", "Store not initialised, dropping " + key);
            return;
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    static void setDeviceAtlasData(String json) {
        putValue(KEY_DEVICE_ATLAS, json);
    }

    static String getDeviceAtlasData() {
        return getValue(KEY_DEVICE_ATLAS);
    }

    static void setMetadataCollected(boolean collected) {
        putValue(KEY_METADATA_COLLECTED, Boolean.toString(collected));
    }

    static boolean isMetadataCollected() {
        // parseBoolean(null) is false, so an unset flag, or a store not yet initialised, reads as
        // not collected.
        return Boolean.parseBoolean(getValue(KEY_METADATA_COLLECTED));
    }

    /** A random id made on first use and kept; it names this installation to the server. */
    static synchronized String getInstallationId() {
        // Synchronized so that two threads making the first call can't each create and store a
        // different id.
        String id = getValue(KEY_INSTALLATION_ID);
        if (id == null) {
            id = UUID.randomUUID().toString();
            putValue(KEY_INSTALLATION_ID, id);
        }
        return id;
    }
}
