/*
 * Drives the city search screen in the running app. search() starts on Cities, then opens Search,
 * and type() replaces the query and returns the result list. The tests check the matches, the map
 * preview of a tapped row, adding a city and the shortest query that lists anything. Each test
 * reads the shared ScreenState.currentScreen and CityStore, so it must begin with search() before
 * typing.
 */
package app.Screens;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.AppHost;
import app.AppScreens.ScreenId;
import app.ResourceIds;
import app.RootActivity;
import app.ScreenState;
import app.StartTest;
import app.cities.CityStore;
import app.cities.Settings;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SearchByNameTest {

    /** A later start without cities opens Cities; a tap on the search field opens Search. */
    static RootActivity search() {
        Settings.setFirstRun(RuntimeEnvironment.getApplication(), 1);
        RootActivity a = AppHost.launch().get();
        AppHost.run(3000);
        // The screen check comes only after the host has run, so that the launch can finish.
        assertEquals(ScreenId.SCREEN_CITIES, ScreenState.currentScreen);
        // No speech recognizer on this device: no microphone.
        assertEquals(0f, StartTest.find(a, "cities_mic").getAlpha(), 0f);
        // Tapping the field, not typing, is what moves to SCREEN_SEARCH, and the next assert fails
        // if the click alone doesn't switch screens.
        StartTest.find(a, "cities_et").performClick();
        AppHost.run(1500);
        assertEquals(ScreenId.SCREEN_SEARCH, ScreenState.currentScreen);
        return a;
    }

    /**
     * Replaces the field's whole text, so each call is a new query, not an addition to the last
     * one.
     */
    static ListView type(RootActivity a, String text) {
        ((EditText) StartTest.find(a, "cities_et")).setText(text);
        AppHost.run(2500);
        return (ListView) StartTest.find(a, "searchListView");
    }

    @Test
    public void foundCityShowsOnTheMapAndIsAdded() {
        RootActivity a = search();
        ListView list = type(a, "Par");
        // "Par" matches exactly one entry, and its row holds the city and the country in separate
        // text views.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("Paris", CitiesListTest.text(row, "search_table_item_city"));
        assertEquals("France", CitiesListTest.text(row, "search_table_item_country"));

        // A tap on the row itself only previews the city: the map shows, centred on Paris within
        // 0.001 degrees, with a titled marker whose info window is open.
        row.performClick();
        AppHost.run(500);
        assertEquals(View.VISIBLE, StartTest.find(a, "search_map_bg").getVisibility());
        GoogleMap map = ((MapFragment) a.getFragmentManager().findFragmentByTag("search_map_google")).getMap();
        assertEquals(48.8566, map.getCameraPosition().target.latitude, 1e-3);
        assertEquals(2.3522, map.getCameraPosition().target.longitude, 1e-3);
        Marker marker = map.getMarkers().get(0);
        assertEquals("Paris", marker.getTitle());
        assertTrue(marker.isInfoWindowShown());

        // The add button inside the same row stores the city and returns to Cities, where it is
        // both the first stored and the first listed entry.
        row.findViewById(ResourceIds.getViewId(a, "search_table_item_button_add")).performClick();
        AppHost.run(3000);
        assertEquals(ScreenId.SCREEN_CITIES, ScreenState.currentScreen);
        assertEquals("1003", CityStore.loadCityList(a).get(0).getCityId());
        assertEquals("Paris", CitiesListTest.text(CitiesListTest.row(a, 0), "all_table_city"));

        StartTest.tapTab(a, "tabBarItem_Home");
        assertEquals(ScreenId.SCREEN_HOME, ScreenState.currentScreen);
    }

    @Test
    public void twoLettersOrNoMatchListNothing() {
        RootActivity a = search();
        assertEquals(1, type(a, "Ber").getAdapter().getCount());
        // "Be" is a prefix of the one "Ber" match yet lists nothing, so the empty result comes
        // from the two-letter length and not from a lack of matches.
        assertEquals(0, type(a, "Be").getAdapter().getCount());
        assertEquals(0, type(a, "Xyzzy").getAdapter().getCount());
    }
}
