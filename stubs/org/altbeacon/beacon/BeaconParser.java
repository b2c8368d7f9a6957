/*
 * Stand-in for AltBeacon's org.altbeacon.beacon.BeaconParser (Android Beacon Library), which is not
 * available here. Without a Bluetooth radio there are no advertisement bytes to decode, so it only
 * checks the layout; the stand-in BeaconManager is handed ready-made beacons instead.
 */
package org.altbeacon.beacon;

import java.util.regex.Pattern;

public class BeaconParser {

    /**
     * One layout term: m (matching bytes), s (service UUID), i (identifier), p (power), d (data)
     * or x (extra frame), a byte range, then an optional "=hex", "v" (variable length), "l"
     * (little endian) or ":offset" suffix.
     */
    private static final Pattern TERM = Pattern.compile("^[msipdx]:\\d+-\\d+(=[0-9A-Fa-f]+|[vl]|:-?\\d+)*$");

    public BeaconParser() {
    }

    public BeaconParser setBeaconLayout(String beaconLayout) {
        for (String term : beaconLayout.split(",")) {
            if (!TERM.matcher(term).matches()) {
                throw new IllegalArgumentException("Cannot parse beacon layout term: " + term);
            }
        }
        return this;
    }
}
