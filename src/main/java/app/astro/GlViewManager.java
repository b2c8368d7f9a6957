/*
 * Holds the single WeatherGlView in a static volatile field and passes gesture and lifecycle calls
 * on to it and to its GlRenderer. create builds the view, attaches it under the gl_view_parent
 * layout and hides that layout; destroy releases the renderer and detaches the view. Every method
 * that uses view does nothing while it is null, and all except updateLocation swallow exceptions
 * and out-of-memory errors.
 */
package app.astro;

import android.opengl.GLSurfaceView;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;
import app.cities.CityStore;

public class GlViewManager {
	public static volatile WeatherGlView view = null;

	/**
	 * Goes through onTouchMove, so a city within 10 degrees only refreshes the projection and a
	 * farther one is eased to.
	 */
	public static void updateLocation() {
		if(view != null) {
			if(view.renderer != null) {
				view.renderer.onTouchMove(CityStore.getCityPoint(WeatherApp.getActivity()));
			}
		}
	}

	public static void create(RootActivity rootActivity) {
		try {
			view = new WeatherGlView(rootActivity);
			view.setupRenderer();
			RelativeLayout parent = rootActivity.findViewById(ResourceIds.getViewId(rootActivity, "gl_view_parent"));
			parent.addView(view);
			parent.setVisibility(View.GONE);
		} catch (Exception exc) {
		} catch (OutOfMemoryError ome) {
		}
	}

	public static void releaseTouch() {
		try {
			if(view != null) {
				if(view.renderer != null) {
					view.renderer.releaseFling();
				}
			}
		} catch (Exception | OutOfMemoryError ignored) {
		}
	}

	public static void stopFlingView() {
		try {
			if(view != null) {
				if(view.renderer != null) {
					view.renderer.stopFling();
				}
			}
		} catch (Exception | OutOfMemoryError ignored) {
		}
	}

	public static boolean isCreated() {
		return view != null;
	}

	public static void onScale(ScaleGestureDetector detector) {
		try {
			if(view !=null) {
				if(view.renderer != null) {
					// Multiplies the target zoom by the pinch factor; products outside the
					// renderer's range are ignored.
					view.renderer.setTargetZoom(view.renderer.getTargetZoom() * detector.getScaleFactor());
				}
			}
		} catch (Exception | OutOfMemoryError ignored) {
		}
	}

	public static void onPan(float distX, float distY) {
		try {
			if(view != null) {
				if(view.renderer != null) {
					double alpha = 0.7;
					// The new velocity is 0.49 * old + 0.21 * distance. Example: velocity 0 and a
					// 10-pixel drag give 2.1 per frame.
					double velocityX = view.renderer.velocityX * alpha + distX * 0.3;
					double velocityY = view.renderer.velocityY * alpha + distY * 0.3;
					view.renderer.velocityX = velocityX * 0.7;
					view.renderer.velocityY = velocityY * 0.7;

					// Switches to continuous rendering so that the motion keeps drawing without
					// further requests.
					if (GLSurfaceView.RENDERMODE_CONTINUOUSLY != view.getRenderMode()) {
						setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
						setVisible(true);
					}

					GlRenderer.needsRedraw = true;
				}
			}
		} catch (Exception | OutOfMemoryError ignored) {
		}
	}

	public static void setVisible(boolean visible) {
		try
		{
			if(view != null) {
				view.renderer.setVisible(visible);
			}
		} catch (Exception | OutOfMemoryError ignored) {
		}
	}

	public static void setRenderMode(int mode) {
		try
		{
			if(view != null) {
				view.setRenderMode(mode);
			}
		} catch (Exception | OutOfMemoryError ignored) {
		}
	}

	public static void destroy() {
		try
		{
			if(view != null) {
				view.releaseRenderer();
				ViewManager vm = (ViewManager) view.getParent();
				if(vm != null) {
					vm.removeView(view);
				}
				view = null;
			}
		} catch (Exception | OutOfMemoryError ignored) {
		}
	}

	/**
	 * Forwards the activity lifecycle to GLSurfaceView, which resumes or pauses its render thread.
	 */
	public static void resume() {
		try
		{
			if(view != null) {
				view.onResume();
			}
		} catch (Exception | OutOfMemoryError ignored) {
		}
	}

	public static void pause() {
		try
		{
			if(view != null) {
				view.onPause();
			}
		} catch (Exception | OutOfMemoryError ignored) {
		}
	}

}
