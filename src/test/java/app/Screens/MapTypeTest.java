/*
 * Checks the map-type button. Each tap switches the map between normal and satellite and swaps the
 * button's icon, and the chosen type is restored after a relaunch. tapTypeButton sends a raw down
 * and up touch pair rather than calling performClick, and assertType checks the map type and the
 * icon together.
 */
package app.Screens;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppHost;
import app.ResourceIds;
import app.RootActivity;
import app.StartTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapTypeTest {

    static void tapTypeButton(RootActivity a) {
        View b = StartTest.find(a, "mapLayerButton");
        long t = SystemClock.uptimeMillis();
        // A down and an up 80 ms apart at the same point inside the button, so the button's touch
        // handling sees a tap.
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    static void assertType(RootActivity a, GoogleMap m, int type, String icon) {
        assertEquals(type, m.getMapType());
        ImageButton b = (ImageButton) StartTest.find(a, "mapLayerButton");
        // The icon shows the type a tap switches to: the earth image on the normal map, the map
        // image on satellite.
        assertEquals(ResourceIds.getDrawableId(a, icon), shadowOf(b.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void mapTypeButtonTogglesNormalAndSatelliteAndIsRemembered() {
        StartTest.locatedAt(48.85, 2.35);
        RootActivity a = StartTest.firstRun();
        AppHost.run(6000);
        GoogleMap m = MapScreenTest.openMap(a);
        assertType(a, m, GoogleMap.MAP_TYPE_NORMAL, "map_button_earth");
        tapTypeButton(a);
        assertType(a, m, GoogleMap.MAP_TYPE_SATELLITE, "map_button_map");

        // Relaunch: satellite was the last choice, so the map must open in it, and one tap then
        // returns to normal.
        a = AppHost.launch().get();
        AppHost.run(4000);
        m = MapScreenTest.openMap(a);
        assertType(a, m, GoogleMap.MAP_TYPE_SATELLITE, "map_button_map");
        tapTypeButton(a);
        assertType(a, m, GoogleMap.MAP_TYPE_NORMAL, "map_button_earth");
    }
}
