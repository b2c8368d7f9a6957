/*
 * Gathers a device report in two phases: the constructor starts GPU probing, and when the GPU
 * details come back through onGpuInfo on the UI thread, the build fields, CPU, memory, display and
 * the other sections are collected into a data object. That object is wrapped with a header
 * holding the format version, a UTC timestamp and the app label, then handed to the listener if
 * one was given. A failure in any section aborts the whole report, so the listener hears nothing
 * rather than getting partial data.
 */
package com.talnodor.android.beacon.detector.deviceinfo;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/*
Collects device information (build, CPU, GPU, memory, display, etc.) once the
GPU information is available and delivers it as JSON to the supplied listener.
 */
public class DeviceInfoCollector extends Collector {

    /**
     * Shared formatter with minute precision and a numeric offset, which is always +0000 because
     * the zone is fixed to UTC.
     */
    private static final DateFormat dateFormat;

    static {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private static final String tag = DeviceInfoCollector.class.getName();

    private Activity activity;
    private DataListener listener;

    public DeviceInfoCollector(Activity activity, DataListener listener) {
        Log.i(tag, "DataCollector");
        this.activity = activity;
        this.listener = listener;

        // Collection cannot start here because it waits on the GL surface callback, so onGpuInfo
        // runs later and the constructor returns before any data exists.
        new GpuLoader().loadGpuInfo(activity, this);
    }

    @Override
    protected void onGpuInfo(GpuInfo gpuInfo){

        try {

            JSONObject data = new JSONObject();
            data.put("build", buildInfo());
            data.put("buildVersion", buildVersionInfo());
            data.put("web", WebViewInfo.collect(activity));
            data.put("cpu", CpuInfo.collect());
            data.put("gpu", gpuInfo.toJson());
            data.put("memory", MemoryInfo.collect());
            data.put("display", DisplayInfo.collect(activity));
            data.put("telephony", TelephonyInfo.collect(activity));
            data.put("storage", StorageInfo.collect());
            data.put("sensors", SensorInfo.collect(activity));

            JSONObject root = new JSONObject();
            root.put("info", info());
            root.put("data", data);

            if (listener != null) {

                listener.onData(root);
            }
        } catch (Throwable ex) {

            // Any Throwable, including one from a section collector, lands here and is only
            // logged, and the listener is not called.
            Log.d(tag, ex.toString());
        }
    }

    private JSONObject info() throws JSONException {
        JSONObject info = new JSONObject();
        info.put("version", "0.1");
        info.put("date", dateFormat.format(new Date()));
        info.put("source", sourceName());
        return info;
    }

    private String sourceName() {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    private JSONObject buildInfo() throws JSONException {
        return fieldsToJson(Build.class.getDeclaredFields(), null);
    }

    private JSONObject buildVersionInfo() throws JSONException {
        Set<String> excluded = new HashSet<String>();
        // Only the field named SDK is dropped; every other declared field of Build.VERSION is
        // written.
        excluded.add("SDK");
        return fieldsToJson(Build.VERSION.class.getDeclaredFields(), excluded);
    }

    /**
     * Generate a JSON object by reading values from statically-declared fields
     * on an arbitrary class.
     *
     * @param fields   an array of fields to examine
     * @param excluded an set of field names to exclude
     * @return the JSON object
     * @throws JSONException
     */
    private JSONObject fieldsToJson(Field[] fields, Set<String> excluded) throws JSONException {

        final JSONObject json = new JSONObject();
        for (Field f : fields) {
            String name = f.getName();
            if (excluded == null || !excluded.contains(name)) {
                try {
                    // Keys are camel-cased, e.g. a field named CPU_ABI becomes cpuAbi, and array
                    // values are rendered like [a, b].
                    name = Formatter.toCamelCase(f.getName());
                    json.put(name, Formatter.toDisplayString(f.get(name)));
                } catch (IllegalAccessException | IllegalArgumentException ex) {
                    // A field that cannot be read is logged under its camel-cased name and left
                    // out of the object.
                    Log.d(tag, "*** Can't access: " + name);
                }
            }
        }
        return json;
    }

}
