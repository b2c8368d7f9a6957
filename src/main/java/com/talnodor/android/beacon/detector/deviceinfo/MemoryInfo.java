/*
 * Reads /proc/meminfo and keeps only the total memory line.
 */
package com.talnodor.android.beacon.detector.deviceinfo;

import org.json.JSONException;
import org.json.JSONObject;

class MemoryInfo {

    public static JSONObject collect() throws JSONException {

        JSONObject memory = new JSONObject();
        for (String line : FileUtils.readLines("/proc/meminfo")) {
            String[] parts = line.split(":", 2);
            // The key match ignores case; a line such as MemTotal: 2048000 kB stores 2048000 kB,
            // and no match leaves the object empty.
            if (parts.length == 2 && parts[0].trim().toLowerCase()
                    .equals("memTotal".toLowerCase())) {
                memory.put("memTotal", parts[1].trim());
                break;
            }
        }
        return memory;
    }
}
