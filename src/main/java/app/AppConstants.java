/*
 * Holds app-wide values read by other classes: display colors parsed once when the class loads,
 * delay and timeout lengths in milliseconds, float and double copies of pi, and a shared origin
 * point.
 */
package app;

import android.graphics.Color;
import android.graphics.PointF;

public class AppConstants {

    public static boolean flagEnabled = false;
    public final static String lineSeparator = System.getProperty("line.separator");
    public static final int colorOrange =  Color.parseColor("#FFBF00");
    public static final int colorSkyBlue =  Color.parseColor("#72C9FF");
    public static final int colorWhite =  Color.parseColor("#FFFFFF");
    public static final int colorRed =  Color.parseColor("#D0011B");
    public static final int colorBlue =  Color.parseColor("#4990E2");
    public static final int colorPaleBlue =  Color.parseColor("#CDF3FF");
    public static final int colorBrightBlue =  Color.parseColor("#009cff");

    public static int defaultDelayMs = 2000;
    public static int defaultIntervalMs = 2000;

    public static int mediumDelayMs = 5000;
    public static int mediumTimeoutMs = 10000;

    public static int longDelayMs = 5000;
    public static int longTimeoutMs = 10000;
    public static int requestTimeoutMs = 10000;
    public static int maxTimeoutMs = 20000;
    // Connect and read timeouts of a weather update request (DataUpdateReceiver.UpdateHelper)
    public static int updateConnectTimeoutMs = 10000;
    public static int updateReadTimeoutMs = 20000;


    public static float floatPi = (float) Math.PI;
    public static double doublePi = Math.PI;
    /**
     * The reference is final but PointF keeps public mutable x and y fields, so a caller that
     * changes them changes this point for every other user.
     */
    public final static PointF zeroPoint = new PointF(0.0f, 0.0f);



}
