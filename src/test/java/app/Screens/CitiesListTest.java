/*
 * Shared setup for the Cities screen tests, plus a check of the list itself. citiesWith saves
 * cities through Cities.add after a first launch, starts the app again and opens the Cities tab.
 * row and text read the list's rows by position and view id name. The test checks each row's name,
 * country, integer temperature, flag and weather icon. It then confirms that the list's update-all
 * action refreshes cities that were not yet due.
 */
package app.Screens;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.AppHost;
import app.AppScreens.ScreenId;
import app.DataUpdate.Cities;
import app.ResourceIds;
import app.RootActivity;
import app.ScreenState;
import app.StartTest;
import app.cities.Settings;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CitiesListTest {

    /** Cities saved as the search screen saves them, then a later start and a tap on the Cities tab. */
    static RootActivity citiesWith(String... names) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.setFirstRun(app, 1);
        AppHost.launch();
        // The first launch has to settle before cities are added, so that they are stored the way
        // the search screen stores them.
        AppHost.run(2000);
        for (String name : names) {
            Cities.add(app, name, false);
        }
        // A second launch builds the Cities screen from the stored list, as happens at a later
        // start.
        RootActivity a = AppHost.launch().get();
        AppHost.run(4000);
        StartTest.tapTab(a, "tabBarItem_Cities");
        assertEquals(ScreenId.SCREEN_CITIES, ScreenState.currentScreen);
        return a;
    }

    /** Row i of the list (child 0 is its header). */
    static View row(RootActivity a, int i) {
        return ((ViewGroup) StartTest.find(a, "mycityslist")).getChildAt(i + 1);
    }

    static String text(View row, String id) {
        return ((TextView) row.findViewById(ResourceIds.getViewId(row.getContext(), id))).getText().toString();
    }

    @Test
    public void listShowsEachCityAndUpdateAllRefreshesThem() {
        RootActivity a = citiesWith("Berlin", "Tokyo");
        String[][] shown = {{"Berlin", "Germany"}, {"Tokyo", "Japan"}};
        for (int i = 0; i < shown.length; i++) {
            View row = row(a, i);
            assertEquals(shown[i][0], text(row, "all_table_city"));
            assertEquals(shown[i][1], text(row, "all_table_country"));
            // The temperature is shown as a whole number, optionally negative, with no unit in the
            // same view.
            assertTrue(text(row, "all_table_temperature").matches("-?\\d+"));
            assertNotNull(((ImageView) row.findViewById(ResourceIds.getViewId(a, "all_table_flag_image"))).getDrawable());
            assertNotNull(((ImageView) row.findViewById(ResourceIds.getViewId(a, "all_table_weather_image"))).getDrawable());
            // Name and country have room left of the temperature.
            View texts = row.findViewById(ResourceIds.getViewId(a, "rlWeatherText"));
            assertTrue(texts.getWidth() > 0 && texts.getRight() <= row.findViewById(ResourceIds.getViewId(a, "rlWeatherTemp")).getLeft());
        }
        // The update line starts with "Updated " once the cities have data.
        assertTrue(((TextView) StartTest.find(a, "bgUpdateText")).getText().toString().startsWith("Updated "));

        // Ten minutes old is not due yet: only 'update all' refreshes them now.
        Cities.age(a, "1001", 10);
        Cities.age(a, "1043", 10);
        // Ten minutes is below the two-hour default, so only this button's forced refresh can
        // bring both ages to at most one minute.
        StartTest.find(a, "all_update_action").performClick();
        AppHost.run(4000);
        assertTrue(Cities.age(a, "1001") <= 1);
        assertTrue(Cities.age(a, "1043") <= 1);
    }
}
