package app.Screens;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import app.*;
import app.cities.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class J10ScratchTest {
    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
    @Test
    public void probe() {
        StartTest.locatedAt(48.85, 2.35);
        RootActivity a = StartTest.firstRun();
        AppHost.run(6000);
        // share on home
        StartTest.find(a, "home_share_touch").performClick();
        AppHost.run(3000);
        System.out.println("PERM " + shadowOf(a).getLastRequestedPermission());
        if (shadowOf(a).getLastRequestedPermission() != null) AppHost.answerPermissions(a, true);
        AppHost.run(3000);
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) System.out.println("HOME SHARE " + i + " " + i.getExtras());
        StartTest.tapTab(a, "tabBarItem_Forecast");
        AppHost.run(3000);
        ScreenState.class.getName();
        System.out.println("SCREEN " + ScreenState.currentScreen);
        StartTest.find(a, "bar_info").findViewById(app.ResourceIds.getViewId(a, "home_share_touch")).performClick();
        AppHost.run(3000);
        while ((i = shadowOf(a).getNextStartedActivity()) != null) { System.out.println("FC SHARE " + i + " " + i.getExtras());
        Intent s = i.getParcelableExtra(Intent.EXTRA_INTENT); if (s != null) System.out.println("  inner " + s + " " + s.getExtras()); }
        StartTest.tapTab(a, "tabBarItem_Home");
        // second city
        CityStore.addCity(CitySearch.searchCities("Tokyo").get(0), false, a);
        AppHost.run(3000);
        ViewPager vp = ((ada.Carousel.core.PagerContainer) StartTest.find(a, "pager_container_flags")).getViewPager();
        System.out.println("PAGER count " + vp.getAdapter().getCount() + " children " + vp.getChildCount() + " cur " + vp.getCurrentItem());
        StartTest.tapTab(a, "tabBarItem_Cities");
        StartTest.tapTab(a, "tabBarItem_Home");
        AppHost.run(2000);
        vp = ((ada.Carousel.core.PagerContainer) StartTest.find(a, "pager_container_flags")).getViewPager();
        System.out.println("PAGER count " + vp.getAdapter().getCount() + " children " + vp.getChildCount() + " cur " + vp.getCurrentItem() + " w " + vp.getWidth() + " left " + vp.getLeft());
        View pc = StartTest.find(a, "pager_container_flags");
        touch(pc, MotionEvent.ACTION_DOWN, 200, 30);
        for (int k = 1; k <= 10; k++) { AppHost.run(20); touch(pc, MotionEvent.ACTION_MOVE, 200 - k * 10, 30); }
        touch(pc, MotionEvent.ACTION_UP, 100, 30);
        AppHost.run(3000);
        System.out.println("AFTER SWIPE cur " + vp.getCurrentItem() + " active " + CityStore.getCurrentIndex(a) + " city " + ((TextView) StartTest.find(a, "dhu_city_name")).getText() + " desc " + ((TextView) StartTest.find(a, "dhl_discription")).getText());
    }
}
