/*
 * Checks that tapping a widget opens the app on that widget's city, both when the app is closed
 * and while it runs. In the closed case the test takes the intent the shadow application recorded
 * as started and launches it; in the running case an intent is handed to the existing activity
 * through newIntent. CityStore counts cities from 1, while the flag pager counts from 0.
 */
package app.Widget;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ada.Addons.IntentState;
import ada.Carousel.core.PagerContainer;
import app.AppHost;
import app.AppScreens.ScreenId;
import app.DataUpdate.Cities;
import app.ResourceIds;
import app.RootActivity;
import app.ScreenState;
import app.StartTest;
import app.Widget.Widgets.W3.W3;
import app.cities.CityStore;
import app.cities.Settings;

import static app.Widget.WidgetHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTapTest {

    @Test
    public void aTapOpensTheAppOnTheWidgetsCity() {
        ActivityController<RootActivity> c = start();
        add("Paris");
        add("London");
        // London, index 2, is active when the widget is placed; Paris is made active again
        // afterwards, so the city shown after the tap can only come from the widget.
        Settings.setActiveCity(app(), 2);
        int id = place(W3.class);
        Settings.setActiveCity(app(), 1);
        // The app is fully closed, so the tap has to start a new activity.
        c.pause().stop().destroy();

        widgets().getViewFor(id).performClick();
        // The click fires the widget's pending intent, and the shadow records the activity start
        // it causes.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), tap.getComponent().getClassName());
        RootActivity a = AppHost.launch(tap).get();
        AppHost.run(2000);
        assertEquals(2, CityStore.getCurrentIndex(a));
        assertEquals("London", CityStore.getCurrentCity(a).getDisplayName());
    }

    /** A widget tap while the app runs: the host pauses it, hands it the intent and resumes it. */
    static void tap(ActivityController<RootActivity> c, int type, int city) {
        Intent i = new Intent(app(), RootActivity.class).putExtra(IntentState.EXTRA_TYPE, type).putExtra(IntentState.EXTRA_CITY, city);
        // The intent is delivered in the order the system uses for a running activity: pause, new
        // intent, resume.
        c.pause().newIntent(i).resume();
        AppHost.run(2000);
    }

    static void assertShown(RootActivity a, ScreenId screen, int city, String name) {
        assertEquals(screen, ScreenState.currentScreen);
        assertEquals(city, CityStore.getCurrentIndex(a));
        TextView info = (TextView) StartTest.find(a, "bar_info").findViewById(ResourceIds.getViewId(a, "dhu_city_name"));
        assertEquals(name, info.getText().toString());
        ViewPager pager = ((PagerContainer) StartTest.find(a, "pager_container_flags")).getViewPager();
        // The pager is 0-based, so city 3 is item 2.
        assertEquals(city - 1, pager.getCurrentItem());
    }

    @Test
    public void aTapWhileTheAppRunsOpensThatCityOnThatScreen() {
        StartTest.locatedAt(48.85, 2.35);
        RootActivity a = StartTest.firstRun();
        AppHost.run(6000);
        // Paris from the first run is city 1, so London becomes 2 and Tokyo 3.
        Cities.add(a, "London", false);
        Cities.add(a, "Tokyo", false);
        ActivityController<RootActivity> c = AppHost.launch();
        AppHost.run(4000);
        a = c.get();
        // The app starts on Maps, so each tap has to switch the screen.
        StartTest.tapTab(a, "tabBarItem_Maps");

        tap(c, IntentState.TYPE_HOME, 3);
        assertShown(a, ScreenId.SCREEN_HOME, 3, "Tokyo");
        tap(c, IntentState.TYPE_FORECAST, 2);
        assertShown(a, ScreenId.SCREEN_FORECAST, 2, "London");

        // After the taps the tab bar still switches screens.
        StartTest.tapTab(a, "tabBarItem_Maps");
        assertEquals(ScreenId.SCREEN_MAPS, ScreenState.currentScreen);
    }
}
