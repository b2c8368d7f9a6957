/*
 * Starts GPU probing by attaching a short-lived GLSurfaceView to the activity's content root on
 * the UI thread. Adding the view is what triggers surface creation, and the renderer answers that
 * by reporting back to the collector.
 */
package com.talnodor.android.beacon.detector.deviceinfo;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.ViewGroup;

class GpuLoader {

    public void loadGpuInfo(final Activity activity, final DeviceInfoCollector collector) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d("GpuLoader", "runOnUiThread");
                final GLSurfaceView glView = new GLSurfaceView(activity);
                glView.setZOrderOnTop(true);
                glView.setRenderer(new GpuSurfaceRenderer(activity, glView, collector));
                ViewGroup rootView = activity.findViewById(android.R.id.content);
                rootView.addView(glView);
            }
        });
    }

}
