/*
 * Stand-in for AltBeacon's org.altbeacon.beacon.RangeNotifier (Android Beacon Library), which is not
 * available here: receives the beacons seen in a ranged region.
 */
package org.altbeacon.beacon;

import java.util.Collection;

public interface RangeNotifier {

    void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
