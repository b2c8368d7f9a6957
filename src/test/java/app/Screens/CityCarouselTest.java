/*
 * Starts with the location set to Paris and adds Tokyo from search results. It then swipes the
 * Home screen's flag strip one card to the left. It checks that Tokyo becomes the current city in
 * storage, in the info bar (name, missing location glyph, temperature, icon, local time, date,
 * description) and in the globe's target angles. text and field read views by id name and private
 * fields by reflection.
 */
package app.Screens;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import ada.Carousel.core.PagerContainer;
import app.AppHost;
import app.ResourceIds;
import app.RootActivity;
import app.StartTest;
import app.astro.GlViewManager;
import app.cities.CitySearch;
import app.cities.CityStore;
import app.cities.WeatherData;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityCarouselTest {

    static String text(View root, String id) {
        return ((TextView) root.findViewById(ResourceIds.getViewId(root.getContext(), id))).getText().toString();
    }

    /**
     * getDeclaredField finds only fields declared on the object's own runtime class, not inherited
     * ones; setAccessible lets private fields be read.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void swipingToAnotherCardMakesItsCityActiveEverywhere() throws Exception {
        // These coordinates make the first-run location the city the bar later shows as "Paris".
        StartTest.locatedAt(48.85, 2.35);
        RootActivity a = StartTest.firstRun();
        AppHost.run(6000);
        // A second city saved as the search screen saves it, then back to Home through Cities.
        CityStore.addCity(CitySearch.searchCities("Tokyo").get(0), false, a);
        AppHost.run(3000);
        // Going to Cities and back to Home makes Home rebuild its strip with both stored cities.
        StartTest.tapTab(a, "tabBarItem_Cities");
        StartTest.tapTab(a, "tabBarItem_Home");

        PagerContainer strip = (PagerContainer) StartTest.find(a, "pager_container_flags");
        ViewPager pager = strip.getViewPager();
        assertEquals(2, pager.getAdapter().getCount());
        // Both cards are laid out as children, and each has a city picture.
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertNotNull(((ImageView) pager.getChildAt(i).findViewById(ResourceIds.getViewId(a, "imageCity"))).getDrawable());
        }
        assertEquals(0, pager.getCurrentItem());
        View bar = StartTest.find(a, "bar_info");
        assertEquals("Paris", text(bar, "dhu_city_name"));
        // The located city shows a location glyph next to its name.
        assertFalse(text(bar, "dhu_city_name_loc").isEmpty());

        // A finger swipes the strip from right to left.
        long t = SystemClock.uptimeMillis();
        // The finger goes down at x = 200 and moves left 10 pixels every 20 ms for ten steps. It
        // is lifted at x = 100 after 220 ms, a 100-pixel swipe toward the next card.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 30, 0));
        for (int k = 1; k <= 10; k++) {
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, 200 - 10 * k, 30, 0));
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, 30, 0));
        AppHost.run(2000);

        assertEquals(1, pager.getCurrentItem());
        // Index 2 is the second city, since the stored index is one-based.
        assertEquals(2, CityStore.getCurrentIndex(a));
        WeatherData tokyo = CityStore.getCurrentCity(a);
        assertEquals("Tokyo", text(bar, "dhu_city_name"));
        // Only the located city has the location glyph.
        assertEquals("", text(bar, "dhu_city_name_loc"));
        // The temperature is the station's, the source chosen by default.
        assertEquals(tokyo.getTemperature(), text(bar, "dhu_temp"));
        int icon = shadowOf(((ImageView) bar.findViewById(ResourceIds.getViewId(a, "dhu_image"))).getDrawable()).getCreatedFromResId();
        assertTrue(a.getResources().getResourceEntryName(icon).endsWith("_icon_" + tokyo.getCurrent().get("icon_name")));
        // getGmtOffset returns text that ZoneOffset.of accepts, so the expected local time is
        // computed at the city's offset.
        ZonedDateTime there = ZonedDateTime.now(ZoneOffset.of(tokyo.getGmtOffset(a)));
        // Only the hour and its colon are compared, since the minutes may change while the test
        // runs; "h:" is the 12-hour form without a leading zero.
        assertEquals(there.format(DateTimeFormatter.ofPattern("h:", Locale.ENGLISH)), text(bar, "dhu_time_h").substring(0, text(bar, "dhu_time_h").indexOf(':') + 1));
        assertEquals(there.format(DateTimeFormatter.ofPattern("d MMMM", Locale.ENGLISH)), text(bar, "dhu_time_m"));
        assertEquals(tokyo.getCurrent().get("description"), text(a.getWindow().getDecorView(), "dhl_discription"));
        // The globe turns toward Tokyo.
        Object globe = field(GlViewManager.view, "renderer");
        // The renderer's target tilts are the city's latitude and longitude in the same units,
        // compared to within 0.001.
        assertEquals(Float.parseFloat(tokyo.getLatitude()), (Float) field(globe, "targetTiltX"), 1e-3f);
        assertEquals(Float.parseFloat(tokyo.getLongitude()), (Float) field(globe, "targetTiltY"), 1e-3f);
    }
}
