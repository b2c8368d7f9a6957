/*
 * Drives the beacon scanner through one enter and one exit against the installed BeaconServer, in
 * Robolectric. The test grants location permissions, turns on the network provider and Bluetooth,
 * and launches the app. It then feeds one beacon through BeaconManager.rangeBeacons and finds the
 * server's record by the key from BeaconScanner.getBeaconUniqueKey. After a simulated network fix
 * and a wait past the exit timeout, an empty ranging result must produce the exit with that fix's
 * latitude. Events are counted by the log lines they leave under the BIS_DETECTOR tag.
 */
package com.talnodor.android.beacon.detector;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import app.AppHost;
import stubs.beacons.BeaconServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeaconScannerTest {

    /**
     * Counts only exact matches of the message among BIS_DETECTOR entries. The count is 1 after
     * the enter and 2 after the exit, one line per event sent for the beacon's server id.
     */
    private static int logged(String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BIS_DETECTOR")) {
            n += item.msg.equals(message) ? 1 : 0;
        }
        return n;
    }

    /**
     * A beacon in range is reported with the id the server gives it and a location is asked for
     * it; unseen for longer than the exit timeout, its exit goes out with that location.
     */
    @Test
    public void enterThenExitAfterTimeout() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions, the enabled network provider and enabled Bluetooth are set
        // before launch, so the scanner finds everything it checks already in place at start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BeaconServer server = BeaconServer.install();
        AppHost.launch();
        // The events go over TLS: the http proxy (until the next launch) refuses every connection.
        System.setProperty("http.proxyPort", "1");
        AppHost.run(2000);

        // The beacon's id1 is the value the server must receive as beaconId1. The RSSI of -60 and
        // TX power of -59 make a close beacon.
        Beacon beacon = new Beacon.Builder().setId1("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").setId2("1").setId3("2")
                .setRssi(-60).setTxPower(-59).build();
        // The key comes from the scanner's own method, so the lookup on the server uses whatever
        // key the scanner built when it sent the enter.
        String key = BeaconScanner.getBeaconUniqueKey(beacon);
        BeaconManager manager = BeaconManager.getInstanceForApplication(app);
        manager.rangeBeacons(Collections.singletonList(beacon));
        AppHost.run(1000);
        BeaconServer.Beacon known = server.beacon(key);
        assertNotNull(known);
        assertEquals("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", known.enter.get("beaconId1"));
        // Exactly one event line appears for the server-assigned id after the enter.
        assertEquals(1, logged("Event: " + known.id));

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        fix.setTime(System.currentTimeMillis());
        // The fix at 52.52, 13.40, stamped with the current time, reaches the app before the exit.
        // It is the location the exit must carry.
        shadowOf(lm).simulateLocation(fix);
        // The scanner times exits by the wall clock.
        AppHost.run(30500);
        // The empty ranging result comes only after the 30500 ms wait, so the beacon has been
        // unseen longer than the exit timeout when the scanner checks.
        manager.rangeBeacons(Collections.<Beacon>emptyList());
        AppHost.run(1000);
        assertNotNull(known.exit);
        // The latitude reaches the server as the string "52.52", not as a number.
        assertEquals("52.52", known.exit.get("latitude"));
        assertEquals(2, logged("Event: " + known.id));
    }
}
