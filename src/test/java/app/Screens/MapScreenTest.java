package app.Screens;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import ada.Carousel.core.PagerContainer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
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
import app.cities.CityStore;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    static GoogleMap map(RootActivity a) {
        MapFragment f = (MapFragment) a.getFragmentManager().findFragmentById(ResourceIds.getViewId(a, "mapLayout"));
        return f.getMap();
    }

    @Test
    public void explore() {
        StartTest.locatedAt(48.85, 2.35);
        RootActivity a = StartTest.firstRun();
        AppHost.run(6000);
        Cities.add(a, "London", false);
        a = AppHost.launch().get();
        AppHost.run(4000);
        StartTest.tapTab(a, "tabBarItem_Maps");
        AppHost.run(2000);
        assertEquals(ScreenId.SCREEN_MAPS, ScreenState.currentScreen);
        GoogleMap m = map(a);
        System.out.println("camera " + m.getCameraPosition().target + " z" + m.getCameraPosition().zoom + " type " + m.getMapType());
        for (Marker k : m.getMarkers()) System.out.println("marker " + k.getPosition() + " " + k.getTitle() + " " + k.isVisible());
        PagerContainer pc = (PagerContainer) StartTest.find(a, "pager_container_flags");
        ViewPager vp = pc.getViewPager();
        System.out.println("pager " + vp.getAdapter().getCount() + " cur " + vp.getCurrentItem() + " w " + vp.getWidth() + " pc " + pc.getWidth() + " shown " + pc.isShown());
        int[] at = new int[2];
        vp.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        float y = vp.getHeight() / 2f, x0 = vp.getWidth() * 0.8f;
        pc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 5; i++)
            pc.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 - i * 20, y, 0));
        pc.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x0 - 100, y, 0));
        System.out.println("pager after up " + vp.getCurrentItem() + " index " + CityStore.getCurrentIndex(a));
        AppHost.run(3000);
        System.out.println("pager cur " + vp.getCurrentItem() + " index " + CityStore.getCurrentIndex(a));
        for (Marker k : m.getMarkers()) System.out.println("marker " + k.getPosition() + " " + k.getTitle() + " " + k.isVisible());
        System.out.println("camera " + m.getCameraPosition().target + " z" + m.getCameraPosition().zoom + " type " + m.getMapType());
    }
}
