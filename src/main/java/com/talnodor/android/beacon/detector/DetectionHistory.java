/*
 * Accumulates one beacon's RSSI readings in recordReading and serialises the running totals in
 * toJsonString. The mean is derived from the long sum only when it is asked for.
 */
package com.talnodor.android.beacon.detector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signal statistics of one beacon since it was entered: how many readings, when it was first and
 * last seen, and the last, lowest, highest and mean RSSI. The ranging thread records while the
 * REST threads read, so both are synchronized.
 */
class DetectionHistory {

    private final long firstSeen = System.currentTimeMillis();
    private long lastSeen = firstSeen;
    private int readings = 0;
    private int lastRssi;
    private int minRssi;
    private int maxRssi;
    private long rssiSum = 0;

    synchronized void recordReading(int rssi) {
        // The first reading seeds min and max. Leaving them at 0 would keep maxRssi at 0 for the
        // usual negative readings.
        if (readings == 0) {
            minRssi = rssi;
            maxRssi = rssi;
        } else {
            minRssi = Math.min(minRssi, rssi);
            maxRssi = Math.max(maxRssi, rssi);
        }
        readings++;
        rssiSum += rssi;
        lastRssi = rssi;
        lastSeen = System.currentTimeMillis();
    }

    synchronized int lastRssi() {
        return lastRssi;
    }

    synchronized String toJsonString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("readings", readings);
        json.put("firstSeen", firstSeen);
        json.put("lastSeen", lastSeen);
        json.put("durationMs", lastSeen - firstSeen);
        if (readings > 0) {
            json.put("lastRssi", lastRssi);
            json.put("minRssi", minRssi);
            json.put("maxRssi", maxRssi);
            // Readings -70 and -60 give min -70, max -60 and mean -65.0. With no readings these
            // fields are left out rather than sent as zeros.
            json.put("meanRssi", (double) rssiSum / readings);
        }
        return json.toString();
    }
}
