/*
 * Checks the location button on the cities screen. With a location, it opens the search screen and
 * lists nearby cities, nearest first, each with a distance. Without location permission, it shows
 * the location-unavailable dialog and stays on the cities screen.
 */
package app.Screens;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.AppHost;
import app.AppScreens.ScreenId;
import app.ResourceIds;
import app.RootActivity;
import app.ScreenState;
import app.StartTest;
import app.cities.Settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearbySearchTest {

    @Test
    public void locationButtonListsTheNearestCities() {
        StartTest.locatedAt(48.80, 2.30);
        // Stored on the application before launch, so the activity reads it from its first start.
        Settings.setFirstRun(RuntimeEnvironment.getApplication(), 1);
        RootActivity a = AppHost.launch().get();
        AppHost.run(4000);
        StartTest.tapTab(a, "tabBarItem_Cities");
        assertEquals(ScreenId.SCREEN_CITIES, ScreenState.currentScreen);
        StartTest.find(a, "cities_gps").performClick();
        AppHost.run(5000);
        assertEquals(ScreenId.SCREEN_SEARCH, ScreenState.currentScreen);
        ListView list = (ListView) StartTest.find(a, "searchListView");
        assertTrue(list.getAdapter().getCount() > 1);
        assertEquals("Paris", CitiesListTest.text(list.getChildAt(0), "search_table_item_city"));
        // The distance is a number with one decimal, with either a dot or a comma to suit the
        // locale, then a unit word, for example 5.4 km.
        assertTrue(CitiesListTest.text(list.getChildAt(0), "search_table_item_distance").matches("\\d+[.,]\\d \\S+"));
    }

    @Test
    public void withoutPermissionItAsksForLocation() {
        RootActivity a = StartTest.firstRun();
        // Denies the permission request raised during the first run.
        AppHost.answerPermissions(a, false);
        AppHost.run(3000);
        // With location denied, the first run ends on the cities screen instead of Home.
        assertEquals(ScreenId.SCREEN_CITIES, ScreenState.currentScreen);
        StartTest.find(a, "cities_gps").performClick();
        AppHost.run(1500);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Compares against the string resource, so the check holds in any language.
        assertEquals(a.getString(ResourceIds.getStringId("key_location_unavailable")), shadowOf(d).getMessage().toString());
        assertEquals(ScreenId.SCREEN_CITIES, ScreenState.currentScreen);
    }
}
