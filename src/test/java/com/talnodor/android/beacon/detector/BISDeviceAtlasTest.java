/*
 * Checks that the device fingerprint is collected by one BISDeviceAtlas run and then reused. The
 * test launches the app through AppHost and finds the atlas start among the activities the
 * shadowed application has started. It builds that activity and calls its GL renderer by hand with
 * a proxy GL10. It then reads the result back from PreferenceStore. A second launch must start no
 * atlas and must leave the installed BeaconServer holding, under the installation id, the very
 * string PreferenceStore kept.
 */
package com.talnodor.android.beacon.detector;

import android.app.Application;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import app.AppHost;
import app.RootActivity;
import stubs.beacons.BeaconServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BISDeviceAtlasTest {

    /**
     * Takes started intents off Robolectric's queue until one targets BISDeviceAtlas, and returns
     * null once the queue is empty. getNextStartedActivity removes each intent it returns, so
     * other starts are dropped and a later call sees only starts made after this one.
     */
    private static Intent nextAtlasStart(Application app) {
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (BISDeviceAtlas.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * The first start opens BISDeviceAtlas, which reads the GPU through a GL surface and stores the
     * fingerprint; a later start does not collect again and sends the stored one to the server.
     */
    @Test
    public void fingerprintCollectedOnceAndStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BeaconServer server = BeaconServer.install();
        ActivityController<RootActivity> c = AppHost.launch();
        AppHost.run(1000);
        Intent atlasIntent = nextAtlasStart(app);
        assertNotNull(atlasIntent);
        BISDeviceAtlas atlas = Robolectric.buildActivity(BISDeviceAtlas.class, atlasIntent).setup().get();
        ViewGroup content = atlas.findViewById(android.R.id.content);
        // The GLSurfaceView is taken to be the last child of the content view, so the cast throws
        // if the activity adds any view after it.
        GLSurfaceView surface = (GLSurfaceView) content.getChildAt(content.getChildCount() - 1);
        // The GL thread's part: the surface is created with a context whose GPU names these.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> (Integer) args[0] == GL10.GL_VENDOR ? "Test vendor" : "Test renderer");
        // onSurfaceCreated runs here on the test thread, on the renderer read from GLSurfaceView's
        // private mRenderer field. The proxy answers every call by its first argument taken as an
        // int: GL_VENDOR gives "Test vendor" and any other value gives "Test renderer". A call
        // with no arguments or a non-int first argument would therefore throw.
        ReflectionHelpers.<GLSurfaceView.Renderer>getField(surface, "mRenderer").onSurfaceCreated(gl, null);

        // Finishing, the collected flag and the stored JSON are all checked right after the one
        // renderer callback, so the atlas must do that work inside onSurfaceCreated.
        assertTrue(atlas.isFinishing());
        assertTrue(PreferenceStore.isMetadataCollected());
        JSONObject data = new JSONObject(PreferenceStore.getDeviceAtlasData()).getJSONObject("data");
        assertEquals("Test renderer", data.getJSONObject("gpu").getString("renderer"));
        assertTrue(data.getJSONObject("build").has("model"));

        // The first root activity is destroyed before relaunching, so the second launch runs with
        // the metadata flag already set.
        c.pause().stop().destroy();
        AppHost.launch();
        AppHost.run(1000);
        assertNull(nextAtlasStart(app));
        // The server's record is compared with the stored string as a whole, so the stored data
        // must have been sent unchanged.
        assertEquals(PreferenceStore.getDeviceAtlasData(), server.device(PreferenceStore.getInstallationId()));
    }
}
