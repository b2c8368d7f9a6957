/*
 * Covers the live wallpaper end to end: the manifest entry the system would bind, the engine
 * driving a GLSurfaceView, the renderer's setup and its per-frame spin, and the settings screen
 * writing the preferences the renderer reads. Private state is read through the field helper.
 * Settings go through WallpaperSettings with the service or the screen as context, which is the
 * same store both tests read back.
 */
package app.Wallpaper;

import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import app.astro.ShadowPausingGLSurfaceView;
import app.cities.WallpaperSettings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live wallpaper: the service as the system finds and binds it, its engine's GL view, and the
 * settings screen the picker opens. GLES calls do nothing under Robolectric, so frames are drawn
 * by calling the renderer as the GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPausingGLSurfaceView.class)
public class WallpaperTest {

    @Test
    public void engineRunsTheGlobeWhileVisibleAndTurnsItAtTheStoredSpeed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The query returns exactly what the manifest declares for the wallpaper action;
        // GET_META_DATA loads the metadata that WallpaperInfo parses to find the settings
        // activity.
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals("android.permission.BIND_WALLPAPER", found.get(0).serviceInfo.permission);
        assertEquals(MyWallpaper_Settings.class.getName(), new WallpaperInfo(context, found.get(0)).getSettingsActivity());

        MyWallpaper_Service service = Robolectric.buildService(MyWallpaper_Service.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        // The engine is created with its own surface holder, and its onCreate builds glView.
        engine.onCreate(engine.getSurfaceHolder());
        GLSurfaceView view = (GLSurfaceView) field(engine, "glView");
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
        ShadowPausingGLSurfaceView gl = Shadow.extract(view);
        // Visibility maps to pausing the view; the shadow's paused flag records the onPause and
        // onResume calls.
        engine.onVisibilityChanged(false);
        assertTrue(gl.paused);
        engine.onVisibilityChanged(true);
        assertFalse(gl.paused);

        // mRenderer is GLSurfaceView's private field, set by setRenderer.
        WallpaperRenderer renderer = (WallpaperRenderer) field(view, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        // The surface is created with a null GL handle, then sized to 720 by 1280 portrait.
        renderer.onSurfaceChanged(null, 720, 1280);
        // Every layer built its program from the shaders under the names it loads, and its textures.
        String[][] layers = { { "skybox", "skyboxTexture" }, { "atmosphere", null }, { "sun", "sunTexture" },
                { "earth", "earthTexture" }, { "marker", "texture4" } };
        for (String[] layer : layers) {
            Object part = field(renderer, layer[0]);
            // An id of -1 means the program or texture was never loaded; the layer or texture name
            // serves as the failure message.
            assertNotEquals(layer[0], -1, field(part, "programId"));
            if (layer[1] != null) {
                assertNotEquals(layer[1], -1, field(part, layer[1]));
            }
        }
        // The speed is read on every frame: 3 for the first, then 0.
        WallpaperSettings.setSpeedX(service, 3);
        float[] angles = new float[3];
        for (int i = 0; i < 3; i++) {
            // angleY is read before each frame, so angles[1] - angles[0] is the first frame's turn
            // and angles[2] - angles[1] is the second's.
            angles[i] = (Float) field(renderer, "angleY");
            renderer.onDrawFrame(null);
            WallpaperSettings.setSpeedX(service, 0);
        }
        // 0.9 per frame at speed 3, over the divisor 15 * 0.947 * 720 / 1280 - 3.
        assertEquals(0.9f / (15 * 0.94707406f * 720 / 1280 - 3), angles[1] - angles[0], 1e-4f);
        // The assertion is exact: at speed 0 a frame adds nothing to the angle.
        assertEquals(angles[1], angles[2], 0f);

        // setRenderer started the view's GL thread (it waits for a surface, which never comes
        // here); destroying the engine ends it.
        Thread glThread = (Thread) field(view, "mGLThread");
        assertTrue(glThread.isAlive());
        engine.onDestroy();
        // The join waits at most two seconds, so a thread that keeps running fails the assertion
        // rather than hanging the test.
        glThread.join(2000);
        assertFalse(glThread.isAlive());
    }

    @Test
    public void settingsScreenStoresTheChoicesTheRendererReads() {
        MyWallpaper_Settings screen = Robolectric.buildActivity(MyWallpaper_Settings.class).setup().get();
        // setup() runs the activity through create, start and resume; a screen that is not
        // finishing has accepted the launch.
        assertFalse(screen.isFinishing());
        // The renderer is built before the choices are made, so the values checked below reach its
        // static getters from the preferences after it already exists.
        new WallpaperRenderer(screen);

        choose(screen, 0, 3);
        choose(screen, 2, 0);
        // Row 3 is clicked without a dialog, so it switches at once.
        screen.getListView().performItemClick(null, 3, 3);
        // Idling the main looper runs work posted by the preferences before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, WallpaperSettings.getSpeedX(screen));
        assertEquals(0.9f, WallpaperRenderer.getSpeedX(), 1e-6f);
        assertEquals("Fast", screen.findPreference("speedX").getSummary());
        assertEquals(0, WallpaperRenderer.getQuality());
        assertFalse(WallpaperRenderer.isAtmosphere());
    }

    /** Taps the row of a list preference, then the entry in the dialog it opens. */
    private static void choose(MyWallpaper_Settings screen, int row, int entry) {
        // The row index serves as both the position and the id of the click.
        screen.getListView().performItemClick(null, row, row);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, entry, entry);
        // The preference posts this dismissal to the dialog's window; under Robolectric it stays
        // queued (seen: the dialog stays up and the value unchanged), so the test runs it.
        dialog.dismiss();
    }

    /**
     * Walks from the runtime class up through its superclasses, so fields declared on a base class
     * such as GLSurfaceView are found too. If no class declares the name, the NoSuchFieldException
     * from the topmost class is rethrown. Primitive values come back boxed, hence the casts by
     * callers.
     */
    private static Object field(Object owner, String name) throws Exception {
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
