/*
 * GLSurfaceView that asks for an OpenGL ES 2.0 context with 8-bit RGBA colour and a 16-bit depth
 * buffer, and attaches a new GlRenderer. redraw calls onDrawFrame directly on the calling thread.
 */
package app.astro;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class WeatherGlView extends GLSurfaceView {
	GlRenderer renderer = null;

	public WeatherGlView(Context context) {
		super(context);
	}

	public void redraw() {
		try {
			this.renderer.onDrawFrame(null);
		} catch (Exception ignored) {
		}
	}

	public void setupRenderer() {
		this.setEGLContextClientVersion(2);
		this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		this.renderer = new GlRenderer();
		this.setRenderer(this.renderer);
	}

	public void releaseRenderer() {
		this.renderer.start();
		this.renderer = null;
	}
}
