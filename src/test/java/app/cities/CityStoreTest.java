/*
 * Robolectric tests for the saved-city list: adding cities from search results, the duplicate and
 * ten-city limit dialogs, renaming, removing, swapping, and the special "location" entry. Cities
 * enter either through the search bar UI, via addFromSearch and CitySearchTest.type, or directly
 * through CitySearch and CityStore.addCity. Results are checked in two places: the stored list,
 * flattened by ids into a space-separated string, and the on-screen rows, found by the recursive
 * views walk. Dialog text is read from the latest AlertDialog's shadow.
 */
package app.cities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.AppHost;
import app.AppScreens.ScreenId;
import app.ResourceIds;
import app.RootActivity;
import app.ScreenState;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityStoreTest {

    /** Searches text in the search bar and taps the add button of the first result. */
    static void addFromSearch(RootActivity a, String text) {
        ListView list = CitySearchTest.type(a, text);
        // Only the first result's add button is clicked, so the search text must make the wanted
        // city the first result.
        list.getChildAt(0).findViewById(ResourceIds.getViewId(a, "search_table_item_button_add")).performClick();
        AppHost.run(3000);
    }

    /**
     * Depth-first, parent before children, appending every view whose id matches, so rows come
     * back in the order they are laid out. The same list is filled and returned through every
     * recursive call.
     */
    static List<View> views(View v, int id, List<View> found) {
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), id, found);
        }
        return found;
    }

    /** The views with that id on the screen, in list order. */
    static List<View> views(RootActivity a, String id) {
        return views(a.getWindow().getDecorView(), ResourceIds.getViewId(a, id), new ArrayList<View>());
    }

    static String ids(RootActivity a) {
        StringBuilder s = new StringBuilder();
        // Example: a location entry for 1003 followed by saved city 1001 gives "location:1003
        // 1001". The trailing space is trimmed.
        for (CityStore.CityEntry e : CityStore.loadCityList(a)) s.append(e.isLocation() ? "location:" : "").append(e.getCityId()).append(' ');
        return s.toString().trim();
    }

    static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    @Test
    public void addingASearchResultSavesItAndAddingItAgainShowsTheExistsDialog() {
        RootActivity a = CitySearchTest.start();
        addFromSearch(a, "Berlin");
        // Adding from search returns the app to the cities screen.
        assertEquals(ScreenId.SCREEN_CITIES, ScreenState.currentScreen);
        assertEquals("1001", ids(a));
        assertEquals("Berlin", ((TextView) views(a, "all_table_city").get(0)).getText().toString());

        addFromSearch(a, "Berlin");
        // The second add of the same city shows the key_city_exists message and leaves the stored
        // list unchanged.
        assertEquals(a.getString(ResourceIds.getStringId(a, "key_city_exists")), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals("1001", ids(a));
    }

    @Test
    public void theEleventhCityShowsTheLimitDialog() {
        RootActivity a = CitySearchTest.start();
        ArrayList<WeatherData> cities = CitySearch.searchCities("an");
        // addCity returns the city's 1-based count after adding, 1 through 10. The 11th add
        // returns -1 and stores nothing. The "an" search must yield at least 11 cities for
        // cities.get(10) to exist.
        for (int i = 0; i < 10; i++) assertEquals(i + 1, CityStore.addCity(cities.get(i), false, a));
        assertEquals(-1, CityStore.addCity(cities.get(10), false, a));
        // The run lets the limit dialog be shown before the test reads it.
        AppHost.run(500);
        assertEquals(a.getString(ResourceIds.getStringId(a, "key_city_limit")), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(10, CityStore.loadCityList(a).size());
    }

    @Test
    public void renameAndRemoveFromTheCitiesList() {
        RootActivity a = CitySearchTest.start();
        addFromSearch(a, "Berlin");
        addFromSearch(a, "Paris");

        // Index 1 is the second row, Paris (1003), because Berlin was added first.
        views(a, "all_table_button_edit").get(1).performClick();
        AppHost.run(1000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(ResourceIds.getViewId(a, "edit_field"))).setText("Lights");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);
        assertEquals("Lights", CityStore.loadCity("1003", a).getDisplayName());
        assertEquals("Lights", ((TextView) views(a, "all_table_city").get(1)).getText().toString());

        // Index 0 deletes Berlin, which leaves only Paris in storage and one row on screen.
        views(a, "all_table_button_delete").get(0).performClick();
        AppHost.run(2000);
        assertEquals("1003", ids(a));
        assertNull(CityStore.loadCity("1001", a));
        assertEquals(1, views(a, "all_table_city").size());
    }

    @Test
    public void swappingCitiesKeepsTheActiveCity() {
        RootActivity a = CitySearchTest.start();
        for (String name : new String[] {"Berlin", "London", "Paris"}) {
            CityStore.addCity(CitySearch.searchCities(name).get(0), false, a);
        }
        // The active-city index is 1-based here: 1 picks the first saved city, Berlin (1001).
        Settings.setActiveCity(a, 1);
        assertEquals("1001", CityStore.getCurrentCity(a).getCityId());

        // The swap takes 0-based positions. Swapping 0 and 2 turns 1001 1002 1003 into 1003 1002
        // 1001, and the active index follows Berlin from 1 to 3, so the current city stays 1001.
        CityStore.swapCities(0, 2);
        assertEquals("1003 1002 1001", ids(a));
        assertEquals(3, CityStore.getCurrentIndex(a));
        assertEquals("1001", CityStore.getCurrentCity(a).getCityId());
    }

    @Test
    public void theLocationCityIsFirstIsReplacedByTheNextAndCanBeRemoved() {
        RootActivity a = CitySearchTest.start();
        CityStore.addCity(CitySearch.searchCities("Berlin").get(0), false, a);
        Location here = new Location("gps");
        here.setLatitude(48.80);
        here.setLongitude(2.30);
        // With true, the nearest city is saved as the location entry. It is listed first and
        // loaded under the key "location" regardless of its own id.
        CityStore.addCity(CitySearch.searchNearby(a, here, true).get(0), true, a);
        assertEquals("location:1003 1001", ids(a));
        assertEquals("1003", CityStore.loadCity("location", a).getCityId());

        here.setLatitude(51.50);
        here.setLongitude(-0.12);
        // A second location add replaces the first: London 1002 takes the place of Paris rather
        // than joining the list.
        CityStore.addCity(CitySearch.searchNearby(a, here, true).get(0), true, a);
        assertEquals("location:1002 1001", ids(a));
        assertEquals("1002", CityStore.loadCity("location", a).getCityId());

        // Removing by the "location" key drops only that entry and keeps Berlin.
        CityStore.removeCity("location", a);
        assertEquals("1001", ids(a));
        assertNull(CityStore.loadCity("location", a));
    }
}
