/*
 * Holds the GL vendor and renderer strings. It must be built on a thread with a current GL
 * context, which GpuSurfaceRenderer does in onSurfaceCreated, and toJson exposes the two strings.
 */
package com.talnodor.android.beacon.detector.deviceinfo;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

class GpuInfo {

    @SuppressWarnings("unused")
    private static final String tag = GpuInfo.class.getName();

    private final String vendor;
    private final String renderer;

    public GpuInfo(GL10 gl) {

        vendor = gl.glGetString(GL10.GL_VENDOR);
        renderer = gl.glGetString(GL10.GL_RENDERER);
    }

    public JSONObject toJson() throws JSONException {

        JSONObject information = new JSONObject();
        information.put("vendor", vendor);
        information.put("renderer", renderer);

        return information;
    }
}
