/*
 * Builds a JSON object of CPU facts from the runtime, system properties and kernel files under
 * /proc and /sys. collect is the entry point, and countCores supports it by scanning the CPU
 * directory.
 */
package com.talnodor.android.beacon.detector.deviceinfo;

import android.util.Log;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

class CpuInfo {

    private static final String tag = CpuInfo.class.getName();

    public static JSONObject collect() throws JSONException {

        JSONObject cpu = new JSONObject();
        cpu.put("availableProcessors", Runtime.getRuntime().availableProcessors());
        cpu.put("numCores", countCores());
        // An unreadable file gives an empty string here, while the frequency reads below give
        // null, which org.json treats as removing the key.
        cpu.put("cpuInfo", FileUtils.readText("/proc/cpuinfo"));
        cpu.put("cpuMinFreqKhz", FileUtils.readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"));
        cpu.put("cpuMaxFreqKhz", FileUtils.readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
        cpu.put("arch", Formatter.toDisplayString(System.getProperty("os.arch")));
        return cpu;
    }

    private static int countCores() {

        int cores = 0;
        File cpuDir = new File("/sys/devices/system/cpu/");
        try {
            String files[] = cpuDir.list();
            if (files != null) {
                for (String f : files) {
                    // This is a whole-name match, so cpu0 to cpu7 count as 8 while entries like
                    // cpufreq are skipped; a directory that cannot be listed leaves 0.
                    if (Pattern.matches("cpu[0-9]+", f)) {
                        cores++;
                    }
                }
            }
        } catch (SecurityException ssx) {
            Log.d(tag, "Could not access dir " + cpuDir.toString());
        }
        return cores;
    }

}
