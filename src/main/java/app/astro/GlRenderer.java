/*
 * Draws a rotatable globe with OpenGL ES 2.0: a sky box, an optional atmosphere, the sun, the
 * earth and a marker for the selected city, drawn in that order. Gesture calls set velocities,
 * target tilts and a target zoom. Each onDrawFrame runs stepFrame, which eases the zoom, advances
 * the motion state, rebuilds every matrix, projects the city into screen fractions for RenderState
 * and draws the layers. The model matrix is rebuilt from two rotation angles, and rotateBy reads
 * the tilt angles back out of it. Depending on qualityLevel, the frame is drawn into
 * OffscreenBuffer at a reduced size and then stretched onto the screen.
 */
package app.astro;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.widget.RelativeLayout;

import app.AppConstants;
import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.WeatherData;
import app.astro.render.AtmosphereRenderer;
import app.astro.render.EarthRenderer;
import app.astro.render.PointSprite;
import app.astro.render.SkyboxRenderer;
import app.astro.render.SunRenderer;
import app.device.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer implements GLSurfaceView.Renderer {
	private SkyboxRenderer skyboxLayer = null;
	private AtmosphereRenderer atmosphereLayer = null;
	private SunRenderer sunLayer = null;
	private EarthRenderer earthLayer = null;
	private PointSprite markerLayer = null;
	public static boolean running = false;
	/**
	 * Set only after initLayers has built every layer; onDrawFrame draws nothing until then.
	 */
	static boolean ready = false;
	/**
	 * Zoom at which the globe fits the view, recomputed from the aspect ratio in initLayers;
	 * minZoom is the lower bound for setTargetZoom.
	 */
	private static float fitZoom = 0.52f;
	private static float minZoom = fitZoom;
	/**
	 * animateToTarget moves 1/24 of the remaining angle per frame and snaps once every step is
	 * smaller than epsilon degrees.
	 */
	final float easeSteps = 24.0f;
	final float epsilon = 0.03f;
	public static boolean needsRedraw = true;
	public static boolean showAtmosphere = false;
	/**
	 * 0 renders offscreen at 0.4 scale, 1 at 0.7 scale, and any other value draws straight to the
	 * screen.
	 */
	public static int qualityLevel = 0;
	/**
	 * One map per city in list order, with "x" holding the latitude string and "y" the longitude
	 * string; read through getLocationPoint with a 1-based index.
	 */
	static ArrayList<HashMap<String, String>> locations = new ArrayList<>();
	/**
	 * Per-frame screen-space deltas that stepFrame passes to rotateBy; GlViewManager.onPan blends
	 * drag distances into them.
	 */
	public double velocityX = 0, velocityY = 0;
	private boolean visible = false;
	float sunDeclination = 0, sunLongitude = 0;
	static int frameCount = 0;
	static long lastFrameTime = 0;

	private float zoom;
	private float targetZoom;
	private float tiltX, tiltY, tiltZ;
	/**
	 * Motion state read by stepFrame: 0 idle, 1 inertia after a fling, 2 easing toward the target
	 * tilts, 3 held while a finger is down.
	 */
	private int state;

	private float targetTiltX = 0.0f, targetTiltY = 0.0f, targetTiltZ = 0.0f;
	private boolean paused = false;
	private boolean firstFrame = true;

	private final float[] projectionMatrix = new float[16];
	private final float[] viewMatrix = new float[16];
	private final float[] modelMatrix = new float[16];
	private final float[] modelViewMatrix = new float[16];
	private final float[] rotationMatrix = new float[16];
	/**
	 * Scratch output, so no product is written into an array it is reading from.
	 */
	private float[] tempMatrix = new float[16];
	private float rotationY, rotationX;
	/**
	 * Guards projectLocation against re-entry; a call made while one is running returns at once.
	 */
	private boolean busy;
	private int viewWidth, viewHeight;

	final float[] layerProjection = new float[16];
	final float[] skyProjection = new float[16];
	final float[] combinedMatrix = new float[16];
	/**
	 * Skybox matrix: model-view times layerProjection, with no camera offset or zoom.
	 */
	final float[] finalMatrix = new float[16];
	final float[] originMatrix = new float[16];

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void start() {
		running = true;
	}

	/**
	 * Must run on the GL thread with a live context, because it releases and creates GL objects;
	 * it reads the size from the parent layout, not from the surface.
	 */
	public void initLayers() {
		running = false;
		ready = false;

		RootActivity rootActivity = WeatherApp.getActivity();
		RelativeLayout parent = rootActivity.findViewById(ResourceIds.getViewId(rootActivity, "gl_view_parent"));
		int w = parent.getWidth();
		int h = parent.getHeight();
		this.viewWidth = w;
		this.viewHeight = h;
		// Example: a 1080x1920 parent gives 0.5625 * 0.94707406, about 0.533.
		fitZoom = (float) w / h * 0.94707406f;
		minZoom = fitZoom;

		this.state = 0;
		this.zoom = fitZoom;
		this.targetZoom = fitZoom;
		this.tiltY = 0.0f;
		this.tiltX = 0.0f;
		Matrix.setIdentityM(this.modelMatrix, 0);

		// Layers from an earlier surface are released before new ones are built, so a recreated
		// surface does not keep two sets.
		if ( this.skyboxLayer != null) {
			this.skyboxLayer.release();
		}

		this.skyboxLayer = null;

		if ( this.atmosphereLayer != null) {
			this.atmosphereLayer.release();
		}

		this.atmosphereLayer = null;

		if ( this.sunLayer != null) {
			this.sunLayer.release();
		}

		this.sunLayer = null;

		if ( this.earthLayer != null) {
			this.earthLayer.release();
		}

		this.earthLayer = null;

		if ( this.markerLayer != null) {
			this.markerLayer.release();
		}

		this.markerLayer = null;

		this.skyboxLayer = new SkyboxRenderer(); 
		this.skyboxLayer.init(WeatherApp.getActivity());
		this.atmosphereLayer = new AtmosphereRenderer(); 
		this.atmosphereLayer.init(WeatherApp.getActivity());
		this.sunLayer = new SunRenderer(); 
		this.sunLayer.init(WeatherApp.getActivity());
		this.earthLayer = new EarthRenderer(); 
		this.earthLayer.init(WeatherApp.getActivity());
		this.markerLayer = new PointSprite(); 
		this.markerLayer.init(WeatherApp.getActivity());
		OffscreenBuffer.create(w, h, rootActivity);

		// Unless the stored city is the zero point or the tilts already match it, the globe is
		// turned straight to face it.
		if (!isAtHomePosition()) {
			onTouchDown(CityStore.getCityPoint(WeatherApp.getActivity()));
		}

		// Set last, so a frame never runs against half-built layers.
		ready = true;
	}


	public float getTargetZoom() {
		return this.targetZoom;
	}

	public void setTargetZoom(float targetZoom) {
		// Values outside [minZoom, 1.06] are dropped, not clamped: a target of 1.0 pinched by 1.1
		// gives 1.1, which is rejected, so the target stays at 1.0.
		if (targetZoom >= minZoom && targetZoom <= 1.06f) {
			this.targetZoom = targetZoom;
		}
	}

	/**
	 * State 3 makes stepFrame skip both inertia and easing; velocities that onPan sets later are
	 * still applied every frame until releaseFling picks a new state.
	 */
	public void stopFling() {
		this.velocityX = 0;
		this.velocityY = 0;
		setPaused(true);
		this.state = 3;
	}

	public void releaseFling() {
		// Speeds above 2 keep their direction, are capped at length 100 and continue as inertia.
		// Example: (300, 400) has speed 500, so scale 0.2 gives (60, 80). Slower releases stop the
		// globe.
		float speed = (float)Math.sqrt(this.velocityX * this.velocityX + this.velocityY * this.velocityY);

		if (speed > 2.0) {
			if (speed > 100.0f) {
				double scale = 100.0f / speed;
				this.velocityX *= scale;
				this.velocityY *= scale;
			}
			this.state = 1;
		} else {
			this.velocityY = 0;
			this.velocityX = 0;
			this.state = 0;
			if (this.zoom == this.targetZoom) {
				setPaused(false);
			}
		}
	}

	public void onTouchDown(PointF point) {
		// The projection runs with the matrices from the last frame, before the tilts change.
		projectLocation(true);
		
		if (!RenderState.isFrozen()) {
			RenderState.freeze();
		}
		this.setPaused(true);
		this.state = 2;
		// Both current and target tilts take the point, so there is no easing. The call ends in
		// state 0 with the model matrix already rebuilt.
		this.tiltX = this.targetTiltX = point.x;
		this.tiltY = this.targetTiltY = point.y;
		this.targetTiltZ = 0.0f;
		this.tiltZ = 0.0f;
		this.velocityY = 0.0;
		this.velocityX = 0.0;
		this.state = 0;
		this.setPaused(false);
		updateRotation(this.tiltX, this.tiltY, this.tiltZ);
	}

	public void onTouchMove(PointF point) {
		// A point within 10 degrees of the current tilts on both axes only refreshes the
		// projection. Example: tilts (10, 20) and point (15, 25) do nothing more, while point (40,
		// 20) sets a target and eases there in state 2.
		if (Math.abs(this.tiltX - point.x) < 10 && Math.abs(this.tiltY - point.y) < 10f) {
			projectLocation(false);
		} else {
			if (RenderState.isFrozen()) {
				RenderState.unfreeze();
			}
			this.setPaused(true);
			this.state = 2;
			this.targetTiltX = point.x;
			this.targetTiltY = point.y;
			this.targetTiltZ = 0.0f;
			this.velocityY = 0.0;
			this.velocityX = 0.0;
		}
	}

	private boolean isAtHomePosition() {
		PointF point = CityStore.getCityPoint(WeatherApp.getActivity());
		// The zero point counts as home, so initLayers never snaps toward it.
		boolean atZero = point.equals(AppConstants.zeroPoint);
		if (atZero) {
			return true;
		} else {
			return this.tiltZ == 0.0f && this.tiltX == point.x && this.tiltY == point.y;
		}
	}

	void setPaused(boolean paused) {
		// RenderState is touched only when the value actually changes; repeated calls with the
		// same value do nothing.
		if (this.paused != paused) {
			this.paused = paused;

			if (this.paused) {
				if (RenderState.isFrozen()) {
					RenderState.unfreeze();
				}
			}

			if (!this.paused) {
				if (!RenderState.isFrozen()) {
					RenderState.freeze();
				}
			}
		}
	}

	/**
	 * Rebuilds the model matrix from scratch, so earlier rotations do not pile up. It first
	 * rotates by tiltX about the negative X axis, then by 180 - tiltY about the negative Y axis.
	 * rotationX and rotationY are kept so that rotateBy continues from them.
	 */
	private void updateRotation(float tiltX, float tiltY, float tiltZ) {
		this.tiltX = tiltX;
		this.tiltY = tiltY;
		this.tiltZ = tiltZ;
		
		this.rotationY = 180.0f - this.tiltY;
		this.rotationX = this.tiltX;
		
		Matrix.setIdentityM(this.modelMatrix, 0);
		
		GlHelper.rotateM(this.modelMatrix, 0, this.rotationX, -1.0f, 0.0f, 0.0f);
		
		GlHelper.rotateM(this.modelMatrix, 0, this.rotationY, 0.0f, -1.0f, 0.0f);
	}

	/**
	 * Exponential ease: each frame covers 1/24 of what remains. Example: dx 48 gives a step of 2,
	 * leaving 46. Once all three steps fall below 0.03, which is a remaining angle below 0.72, the
	 * tilts snap to the target and the state returns to 0.
	 */
	private void animateToTarget() {
		float dx = this.targetTiltX - this.tiltX;
		float dy = this.targetTiltY - this.tiltY;
		float dz = this.targetTiltZ - this.tiltZ;
		
		float stepX = dx / this.easeSteps;
		float stepY = dy / this.easeSteps;
		float stepZ = dz / this.easeSteps;
		
		this.tiltX = this.tiltX + stepX;
		this.tiltY = this.tiltY + stepY;
		this.tiltZ = this.tiltZ + stepZ;

		if (Math.abs(stepX) < this.epsilon && Math.abs(stepY) < this.epsilon && Math.abs(stepZ) < this.epsilon) {
			this.tiltX = this.targetTiltX;
			this.tiltY = this.targetTiltY;
			this.tiltZ = this.targetTiltZ;
			this.updateRotation(this.tiltX, this.tiltY, this.tiltZ);
			this.state = 0;
			this.setPaused(false);
		} else {
			this.updateRotation(this.tiltX, this.tiltY, this.tiltZ);
		}
	}

	private void applyInertia() {
		// Above a speed of 0.5, each frame mixes in 1% of the vector scaled to length 0.5. At
		// speed 10 that multiplies the velocity by 0.9905, so it decays slowly toward 0.5. At or
		// below 0.5 it is left as it is, and the globe keeps turning at that speed.
		double speed = Math.sqrt(this.velocityX * this.velocityX + this.velocityY * this.velocityY);
		double maxSpeed = 0.5;
		if (speed > maxSpeed) {
			double norm = maxSpeed / speed;
			double normVX = this.velocityX * norm;
			double normVY = this.velocityY * norm;
			this.velocityX = normVX * 0.01 + (1.0 - 0.01) * this.velocityX;
			this.velocityY = normVY * 0.01 + (1.0 - 0.01) * this.velocityY;
		}
	}
	
	public void rotateBy(float dx, float dy, float dz) {
		if (dx != 0.0 || dy != 0.0) {
			GlRenderer.needsRedraw = true;
			// Screen deltas are divided by zoom * 15 - 3, so a drag turns the globe less when
			// zoomed in. At zoom 1 the divisor is 12, so 24 pixels turn 2 degrees; at zoom 0.533
			// it is about 5.
			float deltaX = (float)(dx / (this.zoom * 15.0 - 3.0));
			float deltaY = (float)(dy / (this.zoom * 15.0 - 3.0));
			
			this.rotationY = deltaX + this.rotationY;
			this.rotationX = deltaY + this.rotationX;
			
			// rotationX is clamped to ±90 so the globe cannot tip over a pole.
			if (this.rotationX < -90.0f) {
				this.rotationX = -90.0f;
			} else if (this.rotationX > 90.0f) {
				this.rotationX = 90.0f;
			}
			
			Matrix.setIdentityM(this.modelMatrix, 0);
			GlHelper.rotateM(this.modelMatrix, 0, this.rotationX, -1.0f, 0.0f, 0.0f);
			GlHelper.rotateM(this.modelMatrix, 0, this.rotationY, 0.0f, -1.0f, 0.0f);
		} else if (dz != 0.0) {
			// The roll axis is taken from modelMatrix elements 2, 6 and 10 of the current matrix,
			// so the roll is relative to the present orientation.
			GlHelper.rotateM(this.modelMatrix, 0, -dz, this.modelMatrix[2], this.modelMatrix[6], this.modelMatrix[10]);
		}

		// The tilts are read back from the matrix, so onTouchMove and isAtHomePosition compare
		// against the real orientation. atan2 + 180 lies in (0, 360], and the fold below brings
		// tiltZ into (-180, 180].
		this.tiltZ = (float) NetworkUtils.toDegrees((float) Math.atan2(this.modelMatrix[4], this.modelMatrix[0])) + 180.0f;
		
		if (this.tiltZ > 180.0) {
			this.tiltZ -= 360.0f;
		}
		
		this.tiltY = (float) NetworkUtils.toDegrees((float) Math.atan2(this.modelMatrix[2], this.modelMatrix[10])) - 180.0f;
		this.tiltX = (float) NetworkUtils.toDegrees((float) Math.asin(this.modelMatrix[6]));

		// atan2 - 180 lies in (-360, 0]; adding 360 below -180 brings tiltY into (-180, 180].
		if (this.tiltY < -180.0) {
			this.tiltY = (float) (this.tiltY + 360.0);
		}
	}
	
	// Projects the selected location onto the screen and computes how much it faces the viewer.
	private void projectLocation(boolean deviceRotation) {
		float[] lat = new float[] { 0.0f };
		float[] lon = new float[] { 0.0f };
		float latAngle, lonAngle;

		// No size is known before initLayers, so there is nothing to project onto.
		if (this.viewWidth == 0 && this.viewHeight == 0) {
			return;
		}

		if (busy) {
			return;
		}

		busy = true;
		// Auto refresh is turned on only when the active city has no usable coordinates.
		if (!RenderState.loadPointInto(lat, lon, WeatherApp.getActivity())) {
			RenderState.setAutoRefresh(true);
		} else {
			RenderState.setAutoRefresh(false);
		}
		latAngle = -lat[0];
		lonAngle = - lon[0] - 90.0f;

		// Places the city on a sphere of radius 0.8. Example: latitude 0 and longitude 0 give
		// lonAngle -90 and the point (0, 0, -0.8).
		float rawX = (float) (0.8f * Math.cos(NetworkUtils.toRadiansFloat(lonAngle))
				* Math.cos(NetworkUtils.toRadiansFloat(latAngle)));
		float rawY = (float) (0.8f * (-Math.sin(NetworkUtils.toRadiansFloat(latAngle))));
		float rawZ = (float) (0.8f * Math.cos(NetworkUtils.toRadiansFloat(latAngle))
				* Math.sin(NetworkUtils.toRadiansFloat(lonAngle)));

		// Only the 3x3 rotation part of modelViewMatrix is applied; translation plays no part
		// here.
		float transformedX = this.modelViewMatrix[0] * rawX + this.modelViewMatrix[4] * rawY + this.modelViewMatrix[8] * rawZ;
		float transformedY = this.modelViewMatrix[1] * rawX + this.modelViewMatrix[5] * rawY + this.modelViewMatrix[9] * rawZ;
		float transformedZ = rawZ * this.modelViewMatrix[10] + (rawX * this.modelViewMatrix[2] + rawY * this.modelViewMatrix[6]);

		// viewMatrix adds only the zoom scale here. Its -2 camera offset (element 14) enters below
		// as the distance 2 - viewZ for the perspective divide.
		float viewX = this.viewMatrix[0] * transformedX + this.viewMatrix[4] * transformedY + this.viewMatrix[8] * transformedZ;
		float viewY = this.viewMatrix[1] * transformedX + this.viewMatrix[5] * transformedY + this.viewMatrix[9] * transformedZ;
		float viewZ = transformedX * this.viewMatrix[2] + transformedY * this.viewMatrix[6] + this.viewMatrix[10] * transformedZ;

		float w = this.viewWidth;
		float h = this.viewHeight;
		// Combines the fixed near/far term of the projection with its horizontal scale, so the
		// threshold for facing shifts with the aspect ratio.
		float depth = -this.projectionMatrix[14] - this.projectionMatrix[0];

		float screenX = viewX * w * this.projectionMatrix[0] / (-this.viewMatrix[14] - viewZ);
		float screenY = viewY * h * -this.projectionMatrix[0] / (-this.viewMatrix[14] - viewZ);
		// The facing factor is clamped at 0 and taken to the fourth root: 0.0625 becomes 0.5.
		// drawLayers shows the marker above 0.942, which needs a raw value above about 0.787.
		float facing = (transformedZ - depth) / (1.0f - depth);
		if (facing < 0.0f) {
			facing = 0.0f;
		}

		facing = (float) Math.sqrt(Math.sqrt(facing));
		// Written as fractions of the view size, with y negated so that up is positive; the point
		// takes effect only when stepFrame commits it.
		RenderState.setPendingPoint(screenX / w, -(screenY / h));
		RenderState.setFacing(facing);
		busy = false;
	}

	public void updateMatrices() {
		// Every matrix is reset to identity first, because translateM, scaleM and the
		// multiplications below build on whatever the arrays hold.
		GlRenderer.needsRedraw = false;

		Matrix.setIdentityM(this.originMatrix, 0);
		Matrix.setIdentityM(this.rotationMatrix, 0);
		Matrix.setIdentityM(this.projectionMatrix, 0);
		Matrix.setIdentityM(this.viewMatrix, 0);
		Matrix.setIdentityM(this.skyProjection, 0);
		Matrix.setIdentityM(this.layerProjection, 0);
		Matrix.setIdentityM(this.combinedMatrix, 0);

		float aspect = (float) this.viewWidth / this.viewHeight;
		
		// Earth, atmosphere and sun use the 44° projection with near plane 1; the skybox product
		// uses the 50° layerProjection.
		Matrix.perspectiveM(this.projectionMatrix, 0, 44.0f, aspect, 1.0f, 10.0f);
		Matrix.perspectiveM(this.skyProjection, 0, 72.0f, aspect, 0.1f, 10.0f);
		Matrix.perspectiveM(this.layerProjection, 0, 50.0f, aspect, 0.1f, 10.0f);
		// The camera sits 2 units back and the scene is scaled by zoom, so zooming grows the globe
		// instead of moving the camera.
		Matrix.translateM(this.viewMatrix, 0, 0.0f, 0.0f, -2.0f);
		Matrix.scaleM(this.viewMatrix, 0, this.zoom, this.zoom, this.zoom);
		
		Matrix.multiplyMM(this.tempMatrix, 0, this.originMatrix, 0, this.modelMatrix, 0);
		System.arraycopy(this.tempMatrix, 0, this.modelViewMatrix, 0, 16);
		
		// The chain multiplies projection, view and model-view into rotationMatrix, which becomes
		// the earth's full MVP matrix.
		Matrix.multiplyMM(this.tempMatrix, 0, this.projectionMatrix, 0, this.rotationMatrix, 0);
		System.arraycopy(this.tempMatrix, 0, this.rotationMatrix, 0, 16);
		
		GlHelper.multiplyMM(this.tempMatrix, 0, this.viewMatrix, 0, this.rotationMatrix, 0);
		System.arraycopy(this.tempMatrix, 0, this.rotationMatrix, 0, 16);
		
		GlHelper.multiplyMM(this.tempMatrix, 0, this.modelViewMatrix, 0, this.rotationMatrix, 0);
		System.arraycopy(this.tempMatrix, 0, this.rotationMatrix, 0, 16);
		
		GlHelper.multiplyMM(this.tempMatrix, 0, this.combinedMatrix, 0, this.modelViewMatrix, 0);
		System.arraycopy(this.tempMatrix, 0, this.combinedMatrix, 0, 16);
		
		GlHelper.multiplyMM(this.finalMatrix, 0, this.combinedMatrix, 0, this.layerProjection, 0);

		this.earthLayer.setMvpMatrix(this.rotationMatrix);
		this.skyboxLayer.setMvpMatrix(this.finalMatrix);
		this.earthLayer.setMatrices(this.projectionMatrix, this.viewMatrix, this.modelViewMatrix);
		this.atmosphereLayer.setMatrices(this.projectionMatrix, this.viewMatrix, this.modelViewMatrix);
		this.sunLayer.setMatrices(this.projectionMatrix, this.viewMatrix, this.modelViewMatrix);
		
		this.sunDeclination = SunPosition.declination;
		this.sunLongitude = SunPosition.solarLongitude;
		
		// Unit vector toward the sun, built from declination and solar longitude; declination 0
		// with longitude 0 gives (0, 0, 1). All four layers get the same vector, so they are lit
		// alike.
		double radLon = NetworkUtils.toRadians(this.sunLongitude + 90.0f);
		double radDec = NetworkUtils.toRadians(this.sunDeclination);
		
		float lightX = (float) Math.cos(radLon) * (float) Math.cos(radDec);
		float lightY = (float) Math.sin(radDec);
		float lightZ = (float) Math.sin(radLon) * (float) Math.cos(radDec);
		
		this.skyboxLayer.setLightPosition(lightX, lightY, lightZ);
		this.atmosphereLayer.setLightPosition(lightX, lightY, lightZ);
		this.earthLayer.setLightPosition(lightX, lightY, lightZ);
		this.sunLayer.setLightPosition(lightX, lightY, lightZ);
		
		this.sunLayer.setViewSize(new PointF(this.viewWidth, this.viewHeight));
		this.sunLayer.setScale(1.5f);
		this.markerLayer.setScale(0.03f);
		this.atmosphereLayer.setScale(this.zoom);
		this.earthLayer.setScale(this.zoom);
	}

	public static void loadAtmosphereSetting() {
		// A stored value of 0 means the atmosphere is shown; any other value hides it.
		if (Settings.getAtmosphere(WeatherApp.getActivity()) == 0) {
			GlRenderer.showAtmosphere = true;
		} else {
			GlRenderer.showAtmosphere = false;
		}
	}

	public static void loadQuality() {
		GlRenderer.qualityLevel = Settings.getQuality(WeatherApp.getActivity());
	}

	public void drawLayers() {
		// Layers draw back to front. The atmosphere depends on its setting and the marker on the
		// facing factor.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		float aspect = (float) this.viewWidth / this.viewHeight;
		this.skyboxLayer.draw(WeatherApp.getActivity());
		if (GlRenderer.showAtmosphere) {
			this.atmosphereLayer.draw();
		}
		this.sunLayer.draw(aspect, WeatherApp.getActivity());
		this.earthLayer.draw(WeatherApp.getActivity());
		if (RenderState.facing > 0.942f) {
			this.markerLayer.draw(aspect);
		}
	}

	private void stepFrame() {
		// firstFrame is cleared here only while unpaused. Otherwise the default branch clears it,
		// after it has kept the velocity for one frame.
		if (!this.paused) {
			if (this.firstFrame) {
				this.firstFrame = false;
			}
		}

		// Zoom closes 10% of the gap each frame. Example: zoom 0.5 with target 1.0 becomes 0.55,
		// and within 0.001 it snaps to the target.
		if (Math.abs(this.targetZoom - this.zoom) > 0.001f) {
			this.zoom = this.zoom * 0.9f + this.targetZoom * 0.1f;
		} else {
			this.zoom = this.targetZoom;
		}

		switch (this.state) {
			case 1: {
				this.applyInertia();
				break;
			}
			case 2: {
				this.animateToTarget();
				break;
			}
			case 3: {
				break;
			}
			// In state 0 the velocity is cleared before it could be applied. Pan velocity
			// therefore turns the globe only while the state is not 0, as after stopFling sets 3.
			default: {
				if (!this.firstFrame) {
					this.velocityY = 0.0;
					this.velocityX = 0.0;
				} else {
					this.firstFrame = false;
				}
				// The view is unpaused only once the zoom has settled.
				if (targetZoom != zoom) break;
				this.setPaused(false);
			}
		}

		if (this.velocityX != 0.0 || this.velocityY != 0.0) {
			this.rotateBy((float) this.velocityX, (float) this.velocityY, 0.0f);
		}

		// Projection follows the matrix rebuild so it uses this frame's matrices, and the point is
		// committed before drawing so the marker matches the globe.
		updateMatrices();
		projectLocation(false);
		RenderState.commitPendingPoint();
		drawLayers();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glDisable(GLES20.GL_DITHER);
		// Transparent black, so layouts behind the surface show wherever nothing is drawn.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		// Set before initLayers, because its onTouchDown projection reads the active city.
		RenderState.setActiveCity(CityStore.getCurrentIndex(WeatherApp.getActivity()));

		initLayers();

		needsRedraw = true;
		frameCount = 0;
		lastFrameTime = System.currentTimeMillis();
		// Refreshes the declination and solar longitude that updateMatrices reads every frame.
		SunPosition.update();
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// A rotation keeps the surface, so the new size is taken here: the viewport, the aspect
		// that updateMatrices and drawLayers read, and the offscreen buffer for that size. Right
		// after onSurfaceCreated the size is the one initLayers already set up.
		GLES20.glViewport(0, 0, width, height);
		if (width == this.viewWidth && height == this.viewHeight)
			return;
		this.viewWidth = width;
		this.viewHeight = height;
		OffscreenBuffer.create(width, height, WeatherApp.getActivity());
	}

	public static void loadLocations() {
		// Any exception ends the loop and keeps the entries added so far. While
		// ScreenNavigator.transitioning is set, its cached list is used instead of loading one.
		locations.clear();
		try {
			RootActivity localActivity = WeatherApp.getActivity();
			ArrayList<CityStore.CityEntry> entries = null;

			if (app.ScreenNavigator.transitioning) {
				entries = app.ScreenNavigator.cachedCities;
			} else {
				entries = CityStore.loadCityList(localActivity);
			}

			if (entries != null) {
				for (CityStore.CityEntry entry : entries) {
					String name = entry.getCityId();

					if (entry.isLocation()) {
						// The current-location entry is stored under the name "location", not
						// under its city id.
						name = "location";
					}

					WeatherData data = CityStore.loadCity(name,
							localActivity);
					HashMap<String, String> coords = new HashMap<>();

					// A city not found keeps its index with no coordinates, which read as 0.
					if (data != null) {
						coords.put("x", data.getLatitude());
						coords.put("y", data.getLongitude());
					}

					locations.add(coords);
				}
			}
		} catch (Exception e) {
		}
	}
	
	public static PointF getLocationPoint(int city) {
		// The index is 1-based. An index out of range, or a missing or unparsable coordinate,
		// gives 0 for that axis. Example: city 0 reads index -1, which throws, so the result is
		// (0, 0).
		int idx = city - 1;
		PointF point = new PointF();
		point.x = 0;
		point.y = 0;

		try {
			HashMap<String, String> coords = locations.get(idx);
			point.x = Float.parseFloat(coords.get("x"));
			point.y = Float.parseFloat(coords.get("y"));
		} catch (Exception e) {
		}

		return point;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Nothing is drawn before initLayers finishes or while the view is marked hidden.
		if (!ready || !visible) {
			return;
		}

		try {
			try {
				frameCount++;
				
				if (frameCount >= 60) {
					long currentTime = System.currentTimeMillis();
					float fps = (float) frameCount / (currentTime - lastFrameTime) * 1000.0f;
					lastFrameTime = currentTime;
					frameCount = 0;
				}
				
				boolean useOffscreen = false;
				float bufferScaleFactor = 1.0f;

				switch (qualityLevel) {
					case 0: {
						bufferScaleFactor = 0.4f;
						useOffscreen = true;
						break;
					}
					case 1: {
						bufferScaleFactor = 0.7f;
						useOffscreen = true;
						break;
					}
				}

				// The whole step, including its glClear, goes into the offscreen texture. end then
				// draws that texture to the screen at the same scale.
				if (useOffscreen) {
					OffscreenBuffer.begin(bufferScaleFactor);
					stepFrame();
					OffscreenBuffer.end(bufferScaleFactor);
				} else {
					stepFrame();
				}
			} catch (Exception exc) {
			}
		} catch (OutOfMemoryError ome) {
			return;
		}
	}

}
