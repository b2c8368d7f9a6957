/*
 * Reports the display's pixel size and density by filling DisplayMetrics and, where the API level
 * allows, replacing the size with the full physical resolution. It takes one of three routes by
 * SDK_INT and falls back to the plain metrics whenever no raw size was found.
 */
package com.talnodor.android.beacon.detector.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayInfo {

    private static final String tag = DisplayInfo.class.getName();

    public static JSONObject collect(Context context) throws JSONException {

        final DisplayMetrics metrics = new DisplayMetrics();
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        display.getMetrics(metrics);

        // -1 marks that no raw size has been found yet; the check below swaps in the metrics
        // values in that case, e.g. below API 14 or after a reflection failure.
        int widthPixels = -1, heightPixels = -1;
        if (Build.VERSION.SDK_INT >= 17) {
            // This overwrites the metrics object, so on these versions the dpi values written
            // later also come from the real metrics.
            display.getRealMetrics(metrics);
            widthPixels = metrics.widthPixels;
            heightPixels = metrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= 14) {
            try {
                widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (NoSuchMethodException nsmx) {
                Log.d(tag, nsmx.toString());
            } catch (InvocationTargetException itx) {
                Log.d(tag, itx.toString());
            } catch (IllegalAccessException iax) {
                Log.d(tag, iax.toString());
            }
        }

        if (widthPixels == -1 || heightPixels == -1) {
            widthPixels = metrics.widthPixels;
            heightPixels = metrics.heightPixels;
        }

        final JSONObject result = new JSONObject();
        result.put("widthPixels", widthPixels);
        result.put("heightPixels", heightPixels);
        result.put("xDpi", metrics.xdpi);
        result.put("yDpi", metrics.ydpi);

        return result;
    }
}
