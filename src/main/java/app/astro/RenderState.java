/*
 * Static state shared between GlRenderer and the code that places the city marker: the marker's
 * screen position, how squarely the city faces the viewer, and which city is active.
 * projectLocation writes a pending point, and commitPendingPoint copies it to the current point,
 * so the getters see only completed frames. loadPointInto reads the active city's coordinates from
 * GlRenderer's list.
 */
package app.astro;

import android.content.Context;
import android.graphics.PointF;

import app.AppConstants;

public class RenderState {
    /**
     * Two points keep a half-finished projection from showing; only commitPendingPoint changes
     * what the getters return.
     */
    private static PointF pendingPoint = new PointF(0f, 0f);
    private static PointF currentPoint = new PointF(0f, 0f);
    public static float getCurrentPointX() { return currentPoint.x; }
    public static float getCurrentPointY() { return currentPoint.y; }
    public static void setPendingPoint(float x, float y) {
        pendingPoint.x = x;
        pendingPoint.y = y;
    }
    public static void commitPendingPoint() {
        currentPoint.x = pendingPoint.x;
        currentPoint.y = pendingPoint.y;
    }

    /** How squarely the location faces the viewer: 0 when turned away, growing as it turns to face. */
    public static float facing = 0f;

    public static void setFacing(float f) { facing = f; }

    private static boolean autoRefresh = true;
    public static void setAutoRefresh(boolean v) { autoRefresh = v; }

    private static boolean frozen = false;
    public static void unfreeze() { frozen = false; }
    public static void freeze() { frozen = true; }
    public static boolean isFrozen() { return frozen; }

    /**
     * 1-based: getLocationPoint reads the locations entry at activeCity - 1.
     */
    static int activeCity = 1;
    public static void setActiveCity(int city) { activeCity = city; }

    public static boolean loadPointInto(float[] xOut, float[] yOut, Context ctx) {
        float x = 0;
        float y = 0;
        boolean valid = false;

        if (ctx != null) {
            PointF pt = GlRenderer.getLocationPoint(activeCity);
            x = pt.x;
            y = pt.y;

            // At the zero point, which is also what an unknown or missing city yields, the outputs
            // are left untouched and false is returned.
            if (!AppConstants.zeroPoint.equals(x, y)) {
                xOut[0] = x;
                yOut[0] = y;
                valid = true;
            }
        }
        return valid;
    }
}
