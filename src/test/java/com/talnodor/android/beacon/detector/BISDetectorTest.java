/*
 * Robolectric tests that beacon ranging follows the app's lifecycle and the device state. setUp
 * grants location permissions and installs the stub BeaconServer before any launch. scanning()
 * treats a non-empty set of ranged regions on the app's BeaconManager as "scanning". The helpers
 * change Bluetooth or the location providers through their shadows and then send the same state
 * broadcast the system would, so the receiver declared in the manifest reacts as on a device.
 */
package com.talnodor.android.beacon.detector;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import org.altbeacon.beacon.BeaconManager;
import org.junit.Before;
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
public class BISDetectorTest {

    private Application app;
    private LocationManager lm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before launch, so ranging is not held back by a missing
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        BeaconServer.install();
    }

    private boolean scanning() {
        // The BeaconManager instance for the app is read here, so the check sees the ranging the
        // app itself started.
        return !BeaconManager.getInstanceForApplication(app).getRangedRegions().isEmpty();
    }

    private void setBluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        // Changing the shadow alone is not heard by the app; the broadcast carries the new state
        // to its receiver.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        AppHost.run(500);
    }

    private void setLocation(boolean on) {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        // Both providers change together, so the broadcast reports location as wholly on or off.
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        AppHost.run(500);
    }

    @Test
    public void scanningStartsWithLaunchAndStopsOnDestroy() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Only GPS is enabled here, and scanning starts all the same.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<RootActivity> c = AppHost.launch();
        AppHost.run(2000);
        assertTrue(scanning());

        // The full pause, stop and destroy sequence must leave no ranged region.
        c.pause().stop().destroy();
        assertFalse(scanning());
    }

    /** The manifest's receiver hears the system's state broadcasts; scanning needs both on. */
    @Test
    public void scanningWaitsForBluetoothAndLocation() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<RootActivity> c = AppHost.launch();
        AppHost.run(2000);
        assertFalse(scanning());

        setBluetooth(true);
        // Bluetooth alone is not enough while both location providers are off.
        assertFalse(scanning());
        setLocation(true);
        assertTrue(scanning());
        // Turning Bluetooth off stops ranging, and turning it on again restarts it without a new
        // launch.
        setBluetooth(false);
        assertFalse(scanning());
        setBluetooth(true);
        assertTrue(scanning());
        c.pause().stop().destroy();
    }
}
