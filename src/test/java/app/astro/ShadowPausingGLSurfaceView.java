/*
 * A Robolectric shadow that turns GLSurfaceView's onPause and onResume into flag updates, so no
 * real render thread is touched and a test reads the last lifecycle call from the public field.
 */
package app.astro;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Test shadow for GLSurfaceView: Robolectric's own shadow drops onPause/onResume; this one keeps
 * whether the view's render thread was last told to pause, so tests can follow the lifecycle.
 */
@Implements(GLSurfaceView.class)
public class ShadowPausingGLSurfaceView extends ShadowGLSurfaceView {
    /**
     * False until onPause runs; each later call overwrites it, so it reflects only the most recent
     * of the two calls.
     */
    public boolean paused;

    @Implementation
    protected void onPause() {
        paused = true;
    }

    @Implementation
    protected void onResume() {
        paused = false;
    }
}
