/*
 * Checks how settings sent by BeaconServer at start combine with SettingsDefaults and decide
 * whether the scanner ranges. scanningDevice sets up a device that can scan: fine location
 * granted, GPS on and Bluetooth on. Settings are put on the server before AppHost.launch, so the
 * start-up reply carries them. The first test expects the sent value stored under its own name in
 * the "bis_detector" preferences and the unsent keys served from SettingsDefaults. Because the
 * device's own model is listed as unsupported there, nothing must be ranged. The second test
 * expects an empty scan period to stop scanning, and a valid one on a later launch to register
 * four parsers and range.
 */
package com.talnodor.android.beacon.detector;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import org.altbeacon.beacon.BeaconManager;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.AppHost;
import app.RootActivity;
import stubs.beacons.BeaconServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsDefaultsTest {

    /** Location allowed and on, Bluetooth on: a device the detector can scan on, and its server. */
    private static BeaconServer scanningDevice(Application app) {
        // Only fine location and the GPS provider are given here, unlike BeaconScannerTest. That
        // is enough for the scanner to range in the second test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return BeaconServer.install();
    }

    /** The server's settings are stored at start and used (this model excluded); the rest keep their defaults. */
    @Test
    public void serverSettingsStoredAndDefaultsForTheRest() {
        Application app = RuntimeEnvironment.getApplication();
        BeaconServer server = scanningDevice(app);
        server.setSetting("foregroundBluetoothScanPeriod", "1500");
        // The unsupported list is sent as a JSON array string holding this device's Build.MODEL,
        // so this device counts as excluded.
        server.setSetting("unsupportedAndroidModels", new JSONArray().put(Build.MODEL).toString());
        AppHost.launch();
        AppHost.run(2000);

        // The value is kept as the raw string "1500" under the setting's own name, in preferences
        // opened with mode 0.
        assertEquals("1500", app.getSharedPreferences("bis_detector", 0).getString("foregroundBluetoothScanPeriod", null));
        // Keys the server did not send are answered by SettingsDefaults as strings, for example
        // "5340000" and "60000".
        assertEquals("5340000", SettingsDefaults.getSetting("locationMonitoringInterval"));
        assertEquals("60000", SettingsDefaults.getSetting("foregroundBluetoothBetweenScanPeriod"));
        // Ranging stays off even though the scan period of 1500 is valid, which shows that the
        // model exclusion alone stops the scanner.
        assertTrue(BeaconManager.getInstanceForApplication(app).getRangedRegions().isEmpty());
    }

    /** A scan period the server leaves empty stops the scanner; the next start, with a good one, scans. */
    @Test
    public void emptyScanPeriodThenAGoodOneOnTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        BeaconServer server = scanningDevice(app);
        // An empty string, not a missing key, is sent as the scan period.
        server.setSetting("foregroundBluetoothScanPeriod", "");
        ActivityController<RootActivity> c = AppHost.launch();
        AppHost.run(2000);
        BeaconManager manager = BeaconManager.getInstanceForApplication(app);
        assertTrue(manager.getRangedRegions().isEmpty());

        // The first root activity is destroyed before the server setting changes, so the next
        // launch fetches 1500 afresh.
        c.pause().stop().destroy();
        server.setSetting("foregroundBluetoothScanPeriod", "1500");
        c = AppHost.launch();
        AppHost.run(2000);
        // The same BeaconManager instance, taken on the first launch, now holds four beacon
        // parsers and at least one ranged region.
        assertEquals(4, manager.getBeaconParsers().size());
        assertFalse(manager.getRangedRegions().isEmpty());
        c.pause().stop().destroy();
    }
}
