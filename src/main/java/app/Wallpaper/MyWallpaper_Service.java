/*
 * Runs the globe renderer as a live wallpaper: each engine owns a GLSurfaceView redirected onto
 * the engine's surface, built in onCreate, paused and resumed with visibility, and released in
 * onDestroy.
 */
package app.Wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Live wallpaper: each engine runs a WallpaperRenderer on GLES 2.0 in the engine's own surface,
 * rendering continuously (the globe turns once per drawn frame) while visible.
 */
public class MyWallpaper_Service extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new GlEngine();
    }

    class GlEngine extends Engine {

        /**
         * A GLSurfaceView that draws into the engine's surface instead of a window of its own.
         * The engine's holder passes surface created/changed/destroyed to it.
         */
        class WallpaperGlView extends GLSurfaceView {

            WallpaperGlView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                // GLSurfaceView registers itself as a callback through getHolder() when
                // constructed, so this override is how it receives the engine's surface events.
                return getSurfaceHolder();
            }

            /** Stops the GL thread, as detaching a normal GLSurfaceView from its window does. */
            void release() {
                super.onDetachedFromWindow();
            }
        }

        private WallpaperGlView glView;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Same configuration as the in-app globe (WeatherGlView).
            glView = new WallpaperGlView(MyWallpaper_Service.this);
            glView.setEGLContextClientVersion(2);
            // 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no stencil.
            glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            glView.setRenderer(new WallpaperRenderer(MyWallpaper_Service.this));
            glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                // The GL thread runs only while the wallpaper is visible, so a hidden wallpaper
                // stops rendering frames.
                glView.onResume();
            } else {
                glView.onPause();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Without this the GL thread would keep running after the engine is gone.
            glView.release();
        }
    }
}
