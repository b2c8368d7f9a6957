/*
 * Renderer whose only job is the surface-created callback: it reads the GPU strings on the GL
 * thread, then posts to the UI thread to detach the probe view and pass the result to the
 * collector. The other callbacks do nothing, since nothing is drawn.
 */
package com.talnodor.android.beacon.detector.deviceinfo;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GpuSurfaceRenderer implements GLSurfaceView.Renderer {

    private Activity activity;
    private GLSurfaceView surfaceView;
    private DeviceInfoCollector collector;

    protected GpuSurfaceRenderer(Activity activity, GLSurfaceView surfaceView, DeviceInfoCollector collector) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.collector = collector;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        final GpuInfo gpuInfo = new GpuInfo(gl);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup rootView = activity.findViewById(android.R.id.content);
                // View changes must happen on the UI thread, hence the post; removing the view
                // ends the probe so it does not stay over the content.
                rootView.removeView(surfaceView);
                collector.onGpuInfo(gpuInfo);
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
