/*
 * Opens the map tab and checks where the map points. It must start on the active city with a
 * single marker, follow the city carousel after a swipe, and keep the zoom at the app's limit.
 * openMap switches tab and returns the map of the fragment in the map layout, and other map tests
 * reuse it. assertShows checks that the only marker and the camera target both lie within 0.2
 * degrees of a city.
 */
package app.Screens;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import ada.Carousel.core.PagerContainer;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.AppHost;
import app.AppScreens.ScreenId;
import app.DataUpdate.Cities;
import app.ResourceIds;
import app.RootActivity;
import app.ScreenState;
import app.StartTest;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    /** The map of the fragment the map screen holds. */
    static GoogleMap openMap(RootActivity a) {
        StartTest.tapTab(a, "tabBarItem_Maps");
        AppHost.run(1000);
        assertEquals(ScreenId.SCREEN_MAPS, ScreenState.currentScreen);
        // The cast assumes the map screen has attached a MapFragment under the map layout id.
        return ((MapFragment) a.getFragmentManager().findFragmentById(ResourceIds.getViewId(a, "mapLayout"))).getMap();
    }

    static void assertShows(GoogleMap m, double lat, double lon, String title) {
        List<Marker> markers = m.getMarkers();
        // Exactly one marker: showing another city must move or replace the marker, not add a
        // second one.
        assertEquals(1, markers.size());
        Marker k = markers.get(0);
        assertTrue(k.isVisible());
        assertEquals(title, k.getTitle());
        // A tolerance of 0.2 degrees allows for rounding in stored coordinates.
        assertEquals(lat, k.getPosition().latitude, 0.2);
        assertEquals(lon, k.getPosition().longitude, 0.2);
        assertEquals(lat, m.getCameraPosition().target.latitude, 0.2);
        assertEquals(lon, m.getCameraPosition().target.longitude, 0.2);
    }

    @Test
    public void mapOpensOnActiveCityAndMarkerFollowsCarousel() {
        StartTest.locatedAt(48.85, 2.35);
        RootActivity a = StartTest.firstRun();
        AppHost.run(6000);
        // London is added after the located city, and the relaunch makes the map screen start with
        // two cities in its carousel.
        Cities.add(a, "London", false);
        a = AppHost.launch().get();
        AppHost.run(4000);
        GoogleMap m = openMap(a);
        assertShows(m, 48.85, 2.35, "Paris");
        // Zoom 8 is where the map opens, and the zoom test shows it is also the app's cap.
        assertEquals(8f, m.getCameraPosition().zoom, 0.01);
        List<TileOverlay> overlays = m.getTileOverlays();
        assertEquals(1, overlays.size());
        assertTrue(overlays.get(0).isVisible());
        // At first only the clouds layer exists, and its URL path is zoom, x, y.
        assertEquals("http://maptiles.example/tiles/android/clouds/8/1/2.png",
                ((GoogleTileProvider) overlays.get(0).getTileProvider()).getTileUrl(1, 2, 8).toString());

        // A quick swipe to the left on the city carousel, as a finger does.
        PagerContainer pc = (PagerContainer) StartTest.find(a, "pager_container_flags");
        ViewPager vp = pc.getViewPager();
        long t = SystemClock.uptimeMillis();
        // Starts at 80% of the container width and moves 100 px left in five 20 px steps within 60
        // ms, quick enough for the pager to turn to the next page.
        float y = vp.getHeight() / 2f, x = pc.getWidth() * 0.8f;
        pc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++)
            pc.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 20, y, 0));
        pc.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 100, y, 0));
        AppHost.run(2000);
        // The second carousel page is London, and the marker and camera must follow it.
        assertEquals(1, vp.getCurrentItem());
        assertShows(m, 51.51, -0.13, "London");
    }

    @Test
    public void zoomPastTheLimitIsBroughtBack() {
        StartTest.locatedAt(52.52, 13.40);
        RootActivity a = StartTest.firstRun();
        AppHost.run(6000);
        GoogleMap m = openMap(a);
        // A pinch is a camera move on the map; the map's own zoom limit is far above the app's.
        m.moveCamera(CameraUpdateFactory.zoomTo(6));
        assertEquals(6f, m.getCameraPosition().zoom, 0.01);
        // Asking for zoom 12 is brought back to 8, and the target stays on Berlin.
        m.moveCamera(CameraUpdateFactory.zoomTo(12));
        assertEquals(8f, m.getCameraPosition().zoom, 0.01);
        assertEquals(52.52, m.getCameraPosition().target.latitude, 0.2);
    }
}
