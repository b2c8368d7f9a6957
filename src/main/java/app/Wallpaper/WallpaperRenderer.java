package app.Wallpaper;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import app.astro.GlHelper;
import app.astro.OffscreenBuffer;
import app.astro.SunPosition;
import app.astro.render.AtmosphereRenderer;
import app.astro.render.EarthRenderer;
import app.astro.render.PointSprite;
import app.astro.render.SkyboxRenderer;
import app.astro.render.SunRenderer;
import app.cities.WallpaperSettings;
import app.device.NetworkUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the wallpaper scene with GLES20. The static getters read settings through appContext,
 * which the most recently constructed renderer sets.
 */
public class WallpaperRenderer implements GLSurfaceView.Renderer {

    /** Reference to the app context */
    public static Context appContext = null;

    /** Whether or not the surface has been created */
    private boolean surfaceReady = false;

    /** Whether or not the renderers are ready */
    static boolean ready = false;

    /** Width and height of the screen */
    private int screenWidth, screenHeight;

    // SCALE & ROTATION
    private static float globeScale = 0;
    private float angleX, angleY;
    private static float pitch = 0;
    private static float roll = 0;
    private static float yaw = 0;

    /** Frames rendered since the sun position was last updated */
    static int frameCounter = 0;

    // matrices
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    private final float[] modelMatrix =  new float[16];
    private final float[] vpMatrix = new float[16];
    private float[] tempMatrix = new float[16];

    // renderers
    private SunRenderer sun = null;
    private SkyboxRenderer skybox = null;
    private AtmosphereRenderer atmosphere = null;
    private EarthRenderer earth = null;
    private PointSprite marker = null;

    public WallpaperRenderer(Context context) {
        appContext = context;
    }

    /**
     * The setting is squared and scaled, so 3 gives 0.9 per frame and 0 stops rotation on that
     * axis.
     */
    static float getSpeedX() {
        float speed = WallpaperSettings.getSpeedX(appContext);
        speed = speed * speed * 0.1f;
        return speed;
    }

    static float getSpeedY() {
        float speed = WallpaperSettings.getSpeedY(appContext);
        speed = speed * speed * 0.1f;
        return speed;
    }

    static int getQuality() {
        return WallpaperSettings.getQuality(appContext);
    }

    static boolean isAtmosphere() {
        return WallpaperSettings.getAtmos(appContext) == 1;
    }

    /** Set the screen viewport and the globe scale */
    public void setViewport(int width, int height) {

        // Holds the same class lock as initRenderers, and ready stays false meanwhile, so
        // onDrawFrame skips frames during the update.
        synchronized(WallpaperRenderer.class) {

            ready = false;

            screenWidth = width;
            screenHeight = height;

            // globe scale from the aspect ratio
            final float portraitFit = 0.94707406f;
            final float landscapeFit = 1.34f;

            float scale;

            // Portrait scales by width/height and landscape by height/width. For example,
            // 1080x1920 gives 0.947 * 0.5625 ≈ 0.533, and 1920x1080 gives 1.34 * 0.5625 ≈ 0.754.
            if(height > width) {
                scale = portraitFit * width / height;
            }
            else {
                scale = landscapeFit * height / width;
            }

            if(globeScale != scale)
                globeScale = scale;

            // setup frame buffer
            OffscreenBuffer.create(width, height, appContext);

            ready = true;
        }
    }

    /** Initialize renderers and reset rotation */
    public void initRenderers() {

        synchronized(WallpaperRenderer.class) {

            ready = false;

            // rotation
            Matrix.setIdentityM(rotationMatrix, 0);

            // An axis with zero speed has its saved angle reset, so the globe returns to neutral
            // on that axis.
            if (getSpeedX() == 0)
                roll = 0f;

            if (getSpeedY() == 0)
                pitch = 0f;

            // renderers
            if (sun != null)
                sun.release();

            // Runs on every surface creation; the previous renderers are released before new ones
            // are created and loaded.
            sun = null;

            if (skybox != null)
                skybox.release();

            skybox = null;

            if (atmosphere != null)
                atmosphere.release();

            atmosphere = null;

            if (earth != null)
                earth.release();

            earth = null;

            if (marker != null)
                marker.release();

            marker = null;

            sun = new SunRenderer();
            sun.init(appContext);

            skybox = new SkyboxRenderer();
            skybox.init(appContext);

            atmosphere = new AtmosphereRenderer();
            atmosphere.init(appContext);

            earth = new EarthRenderer();
            earth.init(appContext);

            marker = new PointSprite();
            marker.init(appContext);

            // Reapplies the saved angles, so a recreated surface resumes its orientation except on
            // axes reset above.
            setRotation(pitch, roll, yaw);

            ready = true;
        }
    }

    /**
     * Called when the surface is created or re-created.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);

        // initialize our renderers
        initRenderers();
    }

    /**
     * Called when the surface changed size.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        // update sunrise/sunset
        SunPosition.update();

        // set the gl viewport to the new size
        GLES20.glViewport(0, 0, width, height);

        // set the globe scale for the screen
        setViewport(width, height);

        // flag the surface as ready
        surfaceReady = true;
    }

    /**
     * Called for each frame to draw.
     */
    @Override public void onDrawFrame(GL10 gl) {

        // Frames are skipped until both the renderers and the viewport are set up.
        if(!ready)
            return;

        if(!surfaceReady)
            return;

        // update the sun position every 600 frames
        frameCounter++;

        // Refreshes the sun position every 600 drawn frames, about 10 seconds at 60 fps.
        if (frameCounter >= 600) {
            frameCounter = 0;
            SunPosition.update();
        }

        float bufferScale = 1f;
        boolean useOffscreen = false;

        // Quality 0 and 1 render through the offscreen buffer with size factors 0.4 and 0.7; any
        // other value draws directly.
        switch (getQuality()) {
            case 0:
                bufferScale = 0.4f;
                useOffscreen = true;
                break;
            case 1:
                bufferScale = 0.7f;
                useOffscreen = true;
                break;
            default:
                break;
        }

        if(useOffscreen) {

            OffscreenBuffer.begin(bufferScale);

            updateAndDraw();

            OffscreenBuffer.end(bufferScale);
        }
        else {

            updateAndDraw();
        }
    }

    /** Updates rotation matrix to new angles */
    private void setRotation(float pitch, float roll, float yaw) {

        WallpaperRenderer.pitch = pitch;
        WallpaperRenderer.roll = roll;
        WallpaperRenderer.yaw = yaw;

        // The stored roll is offset 180 degrees from the Y angle; the -180 added to roll in
        // updateRotation reverses this.
        angleY = 180 - WallpaperRenderer.roll;
        angleX = WallpaperRenderer.pitch;

        // rotate around the x axis, then the y axis
        Matrix.setIdentityM(rotationMatrix, 0);

        GlHelper.rotateM(rotationMatrix, 0, angleX, -1.0f, 0.0f, 0.0f);
        GlHelper.rotateM(rotationMatrix, 0, angleY, 0.0f, -1.0f, 0.0f);
    }

    /** Updates the rotation matrix based on touch/gyro events */
    public void updateRotation(float dx, float dy, float dz) {

        // if there is self or touch rotation, apply that to the latitude and longitude angle
        if (dx != 0 || dy != 0) {
            // The per-frame speed is divided by a scale-based factor: a scale of 0.533 gives
            // 0.533 * 15 - 3 ≈ 5.0, so a speed of 0.9 turns about 0.18 degrees per frame. The
            // divisor is zero at a scale of 0.2 and negative below that.
            float deltaAngleX = (float) (dx / ((globeScale * 15.0) - 3.0));
            float deltaAngleY = (float) (dy / ((globeScale * 15.0) - 3.0));

            angleY += deltaAngleX;
            angleX += deltaAngleY;

            // rotate around the x axis, then the y axis
            Matrix.setIdentityM(rotationMatrix, 0);

            GlHelper.rotateM(rotationMatrix, 0, angleX, -1.0f, 0.0f, 0.0f);
            GlHelper.rotateM(rotationMatrix, 0, angleY, 0.0f, -1.0f, 0.0f);
        }
        // otherwise apply rotational torque if there is any
        else if (dz != 0) {

            // rotate the sphere around the z-axis
            GlHelper.rotateM(rotationMatrix, 0, -dz, rotationMatrix[2], rotationMatrix[6], rotationMatrix[10]);
        }

        // calculate the user longitude
        yaw = 180.0f + (float) NetworkUtils.toDegrees((float) Math.atan2(rotationMatrix[4], rotationMatrix[0]));

        // atan2 plus 180 lies in [0, 360], and this wraps yaw into (-180, 180].
        if (yaw > 180.0f)
            yaw -= 360.0f;

        // calculate the user roll
        roll = -180.0f + (float) NetworkUtils.toDegrees((float) Math.atan2(rotationMatrix[2], rotationMatrix[10]));

        // calculate the user pitch
        pitch = (float) NetworkUtils.toDegrees((float) Math.asin(rotationMatrix[6]));

        // Roll starts in [-360, 0], and this folds it into [-180, 0].
        if (roll < -180) {
            roll += 360.0f;
        }
    }

    /**
     * Rotation advances by the configured speed on each drawn frame, so the speed is per frame,
     * not per second.
     */
    private void updateAndDraw() {

        // update rotation
        updateRotation(getSpeedX(), getSpeedY(), 0f);

        updateMatrices();
        drawFrame();
    }

    public void drawFrame() {

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        final float aspect = screenWidth / (float) screenHeight;

        skybox.draw(appContext);

        if(isAtmosphere()) {
            atmosphere.draw();
        }

        sun.draw(aspect, appContext);
        earth.draw(appContext);
    }

    public void updateMatrices() {

        float[] modelView = new float[16];

        float[] rollRotationMatrix = new float[16];

        Matrix.setIdentityM(rollRotationMatrix, 0);

        // determine aspect ratio of the screen
        final float screenAspect = screenWidth / (float) screenHeight;

        Matrix.setIdentityM(vpMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);

        // A 44-degree field of view with near 1 and far 10; geometry outside that depth is
        // clipped.
        Matrix.perspectiveM(projectionMatrix, 0, 44, screenAspect, 1f, 10f);

        // Create new camera matrix
        Matrix.setIdentityM(viewMatrix, 0);

        // Set distance of camera
        Matrix.translateM(viewMatrix, 0, 0, 0, -2f);

        // Scaling by globeScale draws the globe smaller on portrait screens, 0.533 against 0.754
        // in landscape.
        Matrix.scaleM(viewMatrix, 0, globeScale, globeScale, globeScale);

        // apply rotation matrix
        GlHelper.multiplyMM(tempMatrix, 0, rollRotationMatrix, 0, rotationMatrix, 0);
        // Each product goes through tempMatrix and is copied back, so no multiply writes into one
        // of its own inputs.
        System.arraycopy(tempMatrix, 0, modelMatrix, 0, 16);

        GlHelper.multiplyMM(tempMatrix, 0, projectionMatrix, 0, vpMatrix, 0);
        System.arraycopy(tempMatrix, 0, vpMatrix, 0, 16);

        GlHelper.multiplyMM(tempMatrix, 0, viewMatrix, 0, vpMatrix, 0);
        System.arraycopy(tempMatrix, 0, vpMatrix, 0, 16);

        GlHelper.multiplyMM(tempMatrix, 0, modelMatrix, 0, vpMatrix, 0);
        System.arraycopy(tempMatrix, 0, vpMatrix, 0, 16);

        float[] skyProjection = new float[16];
        float[] layerProjection = new float[16];

        float[] skyViewProjectionMatrix = new float[16];

        // create new projection matrix
        Matrix.setIdentityM(skyProjection, 0);
        Matrix.setIdentityM(layerProjection, 0);

        Matrix.perspectiveM(skyProjection, 0, 72, screenAspect, 0.1f, 10f);

        Matrix.perspectiveM(layerProjection, 0, 50, screenAspect, 0.1f, 10f);

        Matrix.setIdentityM(modelView, 0);
        GlHelper.multiplyMM(tempMatrix, 0, modelView, 0, modelMatrix, 0);
        System.arraycopy(tempMatrix, 0, modelView, 0, 16);

        GlHelper.multiplyMM(skyViewProjectionMatrix, 0, modelView, 0, layerProjection, 0);

        // The EarthRenderer gets the full MVP; the skybox gets model times the 50-degree
        // projection, without the camera translation and scale.
        earth.setMvpMatrix(vpMatrix);
        skybox.setMvpMatrix(skyViewProjectionMatrix);

        earth.setMatrices(projectionMatrix, viewMatrix, modelMatrix);
        atmosphere.setMatrices(projectionMatrix, viewMatrix, modelMatrix);
        sun.setMatrices(projectionMatrix, viewMatrix, modelMatrix);

        float declination = SunPosition.declination;
        float sunLongitude = SunPosition.solarLongitude;

        // Calculate 3-dimensional light vector from longitude and latitude
        float lightX = (float) Math.cos(NetworkUtils.toRadians(90 + sunLongitude)) * (float) Math.cos(NetworkUtils.toRadians(declination));
        float lightY = (float) Math.sin(NetworkUtils.toRadians(declination));
        float lightZ = (float) Math.sin(NetworkUtils.toRadians(90 + sunLongitude)) * (float) Math.cos(NetworkUtils.toRadians(declination));

        skybox.setLightPosition(lightX, lightY, lightZ);

        atmosphere.setLightPosition(lightX, lightY, lightZ);
        atmosphere.setScale(globeScale);

        earth.setLightPosition(lightX, lightY, lightZ);
        earth.setScale(globeScale);

        sun.setLightPosition(lightX, lightY, lightZ);
        // The sun renderer gets the screen size in pixels and a fixed scale of 1.5, while
        // the others use globeScale.
        sun.setViewSize(new PointF(screenWidth, screenHeight));
        sun.setScale(1.5f);
    }
}
