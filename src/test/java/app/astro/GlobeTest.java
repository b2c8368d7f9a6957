/*
 * Tests the globe on Home: where its GL view sits and when it draws, its projection after a
 * rotation, touch spin and pinch zoom, turning to a chosen city, the sun's lighting, and the
 * matrix math in GlHelper. openHome stores the shared renderer in the renderer field after
 * creating the surface by hand and drawing one frame. Each test then steps frames by calling
 * onDrawFrame itself, so animations advance per call rather than with time. Much of the state it
 * reads is static: GlViewManager.view, GlRenderer.frameCount and RenderState.
 */
package app.astro;

import android.content.Context;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

import app.AppHost;
import app.AppScreens.ScreenId;
import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;
import app.Screens.ScreenHome;
import app.Screens.Items.carousel.CityCarousel;
import app.cities.CitySearch;
import app.cities.CityStore;
import app.cities.Settings;

import static org.junit.Assert.*;

/**
 * The globe on Home. Robolectric has no GL context: the GLES calls do nothing, so the surface
 * callbacks are made by hand, as the GL thread would, and the state they leave is read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPausingGLSurfaceView.class)
public class GlobeTest {
    private ActivityController<RootActivity> activity;
    private GlRenderer renderer;

    /** Saves Berlin and Sydney on the cities screen of a later start, opens Home and creates the surface. */
    private void openHome() {
        Context context = RuntimeEnvironment.getApplication();
        // Marking the first run as done skips the intro.
        Settings.setFirstRun(context, 1);
        activity = AppHost.launch();
        AppHost.run(3000);
        // Berlin is saved first and Sydney second, which puts them at carousel positions 0 and 1.
        CityStore.addCity(CitySearch.searchCities("Berlin").get(0), false, context);
        CityStore.addCity(CitySearch.searchCities("Sydney").get(0), false, context);
        WeatherApp.setScreenWithFlag(ScreenId.SCREEN_HOME, true);
        AppHost.run(2000);
        // The renderer is taken from the static view that GlViewManager creates once Home is
        // shown.
        renderer = GlViewManager.view.renderer;
        // The surface is created by hand with a null GL handle, since the shadow has no context;
        // the first frame sets the starting state.
        renderer.onSurfaceCreated(null, null);
        frames(1);
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            renderer.onDrawFrame(null);
        }
    }

    private boolean drawsAFrame() {
        // frameCount is a static counter that only moves when the renderer actually draws, so an
        // unchanged count means the frame was skipped.
        int before = GlRenderer.frameCount;
        renderer.onDrawFrame(null);
        return GlRenderer.frameCount != before;
    }

    /** A touch on the home screen with one pointer per (x, y) pair. */
    private static void touch(int action, float... xy) {
        // Values come in (x, y) pairs, so four values give two pointers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // After the coordinates come meta and button state 0, x and y precision 1, then device,
        // edge flags, source and flags all 0. The event goes to the Home screen view.
        ScreenHome.get().dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void drag(float dx) {
        touch(MotionEvent.ACTION_DOWN, 160, 300);
        // The whole move happens in one step, so the drag's speed is dx per event: 15 flings the
        // globe, while 5 is slow enough to let go without a spin.
        touch(MotionEvent.ACTION_MOVE, 160 + dx, 300);
        touch(MotionEvent.ACTION_UP, 160 + dx, 300);
    }

    /** Two fingers 160 px apart spread to span1, where the pinch starts, then to span2. */
    private static void pinch(float span1, float span2) {
        // Puts pointer index 1 into the action bits for the second finger's down and up events.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, 80, 300);
        // The fingers start at 80 and 240, 160 apart and centred on 160, and every later move
        // keeps that centre.
        touch(MotionEvent.ACTION_POINTER_DOWN | second, 80, 300, 240, 300);
        touch(MotionEvent.ACTION_MOVE, 160 - span1 / 2, 300, 160 + span1 / 2, 300);
        touch(MotionEvent.ACTION_MOVE, 160 - span2 / 2, 300, 160 + span2 / 2, 300);
        touch(MotionEvent.ACTION_POINTER_UP | second, 160 - span2 / 2, 300, 160 + span2 / 2, 300);
        touch(MotionEvent.ACTION_UP, 160 - span2 / 2, 300);
    }

    @Test
    public void globeIsDrawnOnHomeOnlyAndFollowsTheActivity() {
        openHome();
        RootActivity root = activity.get();
        ViewGroup parent = root.findViewById(ResourceIds.getViewId(root, "gl_view_parent"));
        // On Home the GL view sits inside gl_view_parent.
        assertSame(parent, GlViewManager.view.getParent());
        assertEquals(View.VISIBLE, parent.getVisibility());
        assertTrue(drawsAFrame());

        // Hidden on Settings, where the globe quality and atmosphere are changed, and applied on return.
        WeatherApp.setScreenWithFlag(ScreenId.SCREEN_SETTINGS, false);
        // On Settings, frames are skipped.
        assertFalse(drawsAFrame());
        Settings.setQuality(root, 1);
        Settings.setAtmosphere(root, 1);
        WeatherApp.setScreenWithFlag(ScreenId.SCREEN_HOME, false);
        AppHost.run(1000);
        assertTrue(drawsAFrame());
        // Back on Home, the renderer's statics take the quality and atmosphere stored while the
        // app was away.
        assertEquals(1, GlRenderer.qualityLevel);
        assertFalse(GlRenderer.showAtmosphere);

        ShadowPausingGLSurfaceView view = Shadow.extract(GlViewManager.view);
        activity.pause();
        // Pausing and resuming the activity pauses and resumes the GL view.
        assertTrue(view.paused);
        activity.resume();
        assertFalse(view.paused);
        activity.pause().stop().destroy();
        // Destroying the activity clears the static view and empties its parent.
        assertNull(GlViewManager.view);
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void aRotationGivesTheGlobeTheNewSizeAndAspect() throws Exception {
        openHome();
        // The size is portrait at first, so w is less than h.
        int w = (Integer) field(renderer, "viewWidth"), h = (Integer) field(renderer, "viewHeight");
        assertTrue(w < h);
        // Swapping width and height is what a rotation passes to the renderer.
        renderer.onSurfaceChanged(null, h, w);
        frames(1);
        assertEquals(h, field(renderer, "viewWidth"));
        assertEquals(w, field(renderer, "viewHeight"));
        // The projection's x scale is the focal length over the aspect: 44 degrees of view, h / w wide.
        float[] projection = (float[]) field(renderer, "projectionMatrix");
        // Half of 44 degrees is 22, and 1 / tan(22°) is about 2.475. With w 320 and h 480, for
        // example, the new aspect is 480 / 320, so the x scale is 2.475 * 320 / 480, about 1.650.
        assertEquals(1 / Math.tan(Math.toRadians(22)) * w / h, projection[0], 1e-4);
    }

    @Test
    public void dragSpinsTheGlobeWithFlingAndPinchZoomsWithinLimits() {
        openHome();
        // A quick drag to the right carries the city right and the globe spins on after release.
        drag(15);
        frames(1);
        // x1 is taken after one frame and x2 twenty frames later, so x2 being larger shows the
        // spin carrying on after release.
        float x1 = RenderState.getCurrentPointX();
        frames(20);
        float x2 = RenderState.getCurrentPointX();
        assertTrue(x1 + " then " + x2, 0 < x1 && x1 < x2);

        // A finger down stops it; a slow drag (speed 2 or less) lets go without spinning.
        touch(MotionEvent.ACTION_DOWN, 160, 300);
        frames(1);
        // A finger held down stops the spin at this point.
        float held = RenderState.getCurrentPointX();
        touch(MotionEvent.ACTION_UP, 160, 300);
        drag(5);
        frames(10);
        // The value must be exactly equal: no frame after the slow drag moves the globe.
        assertEquals(held, RenderState.getCurrentPointX(), 0f);

        // From the zoom that fits the globe: 1.5 times, then a spread past 1.06 is dropped; 0.8
        // times, then a pinch below the fitting zoom is dropped.
        float fit = renderer.getTargetZoom();
        pinch(200, 300);
        // A second spread would take the zoom to 2.25 times fit; the unchanged value shows it was
        // dropped.
        pinch(200, 300);
        assertEquals(fit * 1.5f, renderer.getTargetZoom(), 1e-4f);
        pinch(300, 240);
        // 1.5 × 0.8 gives 1.2 times fit; a second pinch would go down to 0.96, below fit, and is
        // dropped.
        pinch(300, 240);
        assertEquals(fit * 1.2f, renderer.getTargetZoom(), 1e-4f);
    }

    @Test
    public void turnsToTheChosenCityAndShowsItsMarker() throws Exception {
        openHome();
        // At open the current point is (0, 0), with Berlin, the first city, facing the viewer.
        assertEquals(0, RenderState.getCurrentPointX(), 1e-4f);
        assertEquals(0, RenderState.getCurrentPointY(), 1e-4f);
        assertTrue(RenderState.facing > 0.942f);
        // The marker's animation clock, set on its first frame, is within a step of now.
        long behind = System.currentTimeMillis() - (Long) field(field(renderer, "markerLayer"), "lastTickMillis");
        assertTrue(behind + " ms", behind >= 0 && behind < 1000);

        // Sydney, chosen on the carousel, is on the far side: the globe eases round to it.
        CityCarousel.selectCity(1);
        frames(1);
        assertTrue(RenderState.facing < 0.942f);
        // Two hundred frames let the turn settle; a point back at (0, 0) means Sydney is now
        // facing the viewer.
        frames(200);
        assertEquals(0, RenderState.getCurrentPointX(), 1e-4f);
        assertEquals(0, RenderState.getCurrentPointY(), 1e-4f);
        assertTrue(RenderState.facing > 0.942f);
    }

    @Test
    public void earthIsLitFromTheSubsolarPoint() throws Exception {
        openHome();
        Object earth = field(renderer, "earthLayer");
        double[] light = { (Float) field(earth, "lightX"), (Float) field(earth, "lightY"), (Float) field(earth, "lightZ") };

        // The sun is overhead at 12:00 local solar time (within the equation of time, under 4.5
        // degrees) and at the declination; (lat, lon) sits on the globe as its mesh and marker put it.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Each hour after 12:00 UTC moves the subsolar point 15 degrees west; at 18:00, for
        // example, it lies at -90 degrees.
        double lon = Math.toRadians(-15 * (utc.get(Calendar.HOUR_OF_DAY) + utc.get(Calendar.MINUTE) / 60.0 - 12));
        // On day 1, for example, cos(2π · 11 / 365) is about 0.98, which gives a declination near
        // -23 degrees.
        double lat = Math.toRadians(-23.44 * Math.cos(2 * Math.PI / 365 * (utc.get(Calendar.DAY_OF_YEAR) + 10)));
        // Latitude 0 and longitude 0 map to (0, 0, -1).
        double[] sun = { -Math.sin(lon) * Math.cos(lat), Math.sin(lat), -Math.cos(lon) * Math.cos(lat) };
        // The sun vector is already unit length, so only the light's length divides the dot
        // product.
        double cos = (light[0] * sun[0] + light[1] * sun[1] + light[2] * sun[2])
                / Math.sqrt(light[0] * light[0] + light[1] * light[1] + light[2] * light[2]);
        // The 7-degree margin covers the equation of time, which stays under 4.5 degrees, plus the
        // approximations above.
        assertTrue(Math.toDegrees(Math.acos(cos)) + " degrees off", Math.toDegrees(Math.acos(cos)) < 7);
    }

    @Test
    public void glHelperMatricesAreAndroidMatrixAsTheRenderersChainThem() {
        float[] a = new float[16], b = new float[16], expected = new float[16], actual = new float[16];
        Matrix.setRotateM(a, 0, 30, 1, 2, 3);
        Matrix.translateM(a, 0, 1, 2, 3);
        Matrix.setRotateM(b, 0, -50, 0, 1, 0);
        Matrix.scaleM(b, 0, 2, 3, 4);
        Matrix.multiplyMM(expected, 0, b, 0, a, 0);
        // GlHelper.multiplyMM with (a, b) gives what Matrix.multiplyMM gives with (b, a): the
        // operands are taken in the opposite order.
        GlHelper.multiplyMM(actual, 0, a, 0, b, 0);
        assertArrayEquals(expected, actual, 1e-5f);

        expected = a.clone();
        actual = a.clone();
        Matrix.rotateM(expected, 0, -40, 0, -1, 0);
        Matrix.translateM(expected, 0, 0, 0, -2);
        Matrix.scaleM(expected, 0, 0.5f, 0.5f, 0.5f);
        // GlHelper.rotateM by 40 degrees matches Matrix.rotateM by -40 about the same axis, and
        // the translate and scale that follow are the same on both.
        GlHelper.rotateM(actual, 0, 40, 0, -1, 0);
        Matrix.translateM(actual, 0, 0, 0, -2);
        Matrix.scaleM(actual, 0, 0.5f, 0.5f, 0.5f);
        assertArrayEquals(expected, actual, 1e-5f);
    }

    /**
     * The same superclass walk as in the wallpaper test, left package-visible; primitive fields
     * come back boxed as Integer or Float.
     */
    static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
