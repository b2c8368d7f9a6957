/*
 * Drives one static, process-wide beacon scanner from the Bluetooth and location switches. start
 * stores the context and callback and connects the shared control object to BeaconScanner and
 * BISDetectorServicesListener. It then loads settings on a worker thread and sets ready on the
 * main thread. After that, onServicesEnabled and onServicesDisabled start or stop the scanner as
 * the services change. The running and ready flags gate each step, so late callbacks after stop do
 * nothing.
 */
package com.talnodor.android.beacon.detector;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The detector's entry point. start() loads the server settings, collects the device metadata once
 * (BISDeviceAtlas) and scans for beacons while Bluetooth and location are both on;
 * BISDetectorServicesListener reports when either is switched. The host hears about it through
 * its DetectorCallback. stop() ends scanning and detaches the listeners.
 */
public class BISDetector {

    /** onError codes. */
    public static final int ERROR_UNSUPPORTED_DEVICE = 1;
    public static final int ERROR_SCANNER = 2;
    public static final int ERROR_EVENT = 3;

    private static final String TAG = "BIS_DETECTOR";

    /**
     * Stays set after stop, so areServicesEnabled can still answer.
     */
    private static Context appContext;
    private static volatile DetectorCallback callback;
    /**
     * Survives stop; a later start reuses the same scanner.
     */
    private static BeaconScanner scanner;
    /** Between start and stop. */
    private static volatile boolean running = false;
    /** Settings loaded and the device is supported: scanning may follow the services. */
    private static volatile boolean ready = false;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The one object the scanner and the services listener call back into. Events reach onSuccess,
     * and errors reach onError with ERROR_EVENT.
     */
    private static final DetectorControl control = new DetectorControl() {
        @Override
        public void logEvent(String message) {
            Log.i(TAG, "Event: " + message);
            // Read once into a local, so a stop on another thread between the check and the call
            // cannot leave the reference null.
            DetectorCallback cb = callback;
            if (cb != null) {
                cb.onSuccess(message);
            }
        }

        @Override
        public void logError(String errorMessage) {
            Log.e(TAG, "Error: " + errorMessage);
            DetectorCallback cb = callback;
            if (cb != null) {
                cb.onError(ERROR_EVENT, errorMessage);
            }
        }

        @Override
        public void stopScanning() {
            if (scanner != null) {
                scanner.stopScanning();
            }
        }

        @Override
        public void onStateEvent() {
            // Only warns; it does not stop the scanner itself.
            if (running && !areServicesEnabled()) {
                warn("Bluetooth or location is off; beacon detection paused");
            }
        }
    };

    public static synchronized void start(Context context, DetectorCallback detectorCallback) {
        appContext = context.getApplicationContext();
        // Replaced even while running, so a second start sends reports to the new caller without
        // restarting anything.
        callback = detectorCallback;
        if (running) {
            return;
        }
        running = true;
        PreferenceStore.init(appContext);
        BeaconScanner.setListener(control);
        BISDetectorServicesListener.setDetectorControl(control);

        // Runs only while the store says metadata is not yet collected. FLAG_ACTIVITY_NEW_TASK is
        // required because an application context starts the activity.
        if (!PreferenceStore.isMetadataCollected()) {
            Intent atlas = new Intent(appContext, BISDeviceAtlas.class);
            atlas.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(atlas);
        }

        // The settings come from the network, so they load on a worker thread; the scanner is
        // then driven from the main thread, like the state broadcasts.
        new Thread() {
            @Override
            public void run() {
                // A failed load still goes on, with the stored settings.
                if (!SettingsDefaults.loadSettings()) {
                    warn("Initialization data unavailable; using stored settings");
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // stop may have run while the settings loaded; in that case nothing
                        // starts.
                        if (!running) {
                            return;
                        }
                        // On an unsupported model ready stays false, so later service changes
                        // never start scanning.
                        if (isUnsupportedModel()) {
                            DetectorCallback cb = callback;
                            if (cb != null) {
                                cb.onError(ERROR_UNSUPPORTED_DEVICE, "Beacon detection is not supported on " + Build.MODEL);
                            }
                            return;
                        }
                        ready = true;
                        if (areServicesEnabled()) {
                            onServicesEnabled();
                        } else {
                            warn("Bluetooth or location is off; beacon detection waits for both");
                        }
                    }
                });
            }
        }.start();
    }

    public static synchronized void stop() {
        if (!running) {
            return;
        }
        // Both flags drop before the scanner stops, so a queued main-thread task or a service
        // callback arriving afterwards returns early.
        running = false;
        ready = false;
        control.stopScanning();
        BeaconScanner.setListener(null);
        BISDetectorServicesListener.setDetectorControl(null);
        callback = null;
    }

    static Context getContext() {
        return appContext;
    }

    static synchronized void onServicesEnabled() {
        // Nothing starts before the settings are ready or while either service is off.
        if (!ready || !areServicesEnabled()) {
            return;
        }
        if (scanner == null) {
            scanner = new BeaconScanner();
        }
        // initialize binds only the first time; afterwards the bind restarts a stopped scanner.
        if (scanner.initialize(appContext)) {
            scanner.bindBeaconService();
            DetectorCallback cb = callback;
            if (cb != null) {
                cb.onSuccess("Beacon detection started");
            }
        } else {
            DetectorCallback cb = callback;
            if (cb != null) {
                cb.onError(ERROR_SCANNER, "Beacon scanner could not be initialised");
            }
        }
    }

    static synchronized void onServicesDisabled() {
        // Before ready nothing was started, so there is nothing to stop.
        if (!ready) {
            return;
        }
        control.stopScanning();
    }

    /** Bluetooth is on and at least one location provider (GPS or network) is enabled. */
    static boolean areServicesEnabled() {
        Context context = appContext;
        if (context == null) {
            return false;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** Whether this model is in the "unsupportedAndroidModels" setting, a JSON array of names. */
    private static boolean isUnsupportedModel() {
        try {
            // Matching ignores case. Text that is not a JSON array lands in the catch, and the
            // model counts as supported.
            JSONArray models = new JSONArray(SettingsDefaults.getSetting("unsupportedAndroidModels"));
            for (int i = 0; i < models.length(); i++) {
                if (models.optString(i).equalsIgnoreCase(Build.MODEL)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Bad unsupportedAndroidModels setting: " + e.getMessage());
        }
        return false;
    }

    private static void warn(String warning) {
        Log.w(TAG, warning);
        DetectorCallback cb = callback;
        if (cb != null) {
            cb.onWarning(warning);
        }
    }
}
