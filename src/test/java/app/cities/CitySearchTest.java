/*
 * Robolectric tests for city search, run against the app launched past its first run. The static
 * helpers start, type, noCleartext and setOnline drive the real screen, and CityStoreTest and
 * CityWeatherTest also call them. Each test starts the activity, then searches either through the
 * bar, where results land in the static BarSearch.results and the list adapter, or directly
 * through CitySearch.searchNearby. Two tests change shared state that outlives one call:
 * connectivity through the shadowed ConnectivityManager, and the stub WeatherServer's HTTPS
 * handler, which the last test restores in a finally block.
 */
package app.cities;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.AppHost;
import app.ResourceIds;
import app.RootActivity;
import app.Screens.Items.BarSearch;
import stubs.server.WeatherServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CitySearchTest {

    /** A later start (first run done): the cities screen with its search bar. */
    static RootActivity start() {
        // A value of 1 marks the first run as done, so the launch opens the cities screen rather
        // than the first-run flow.
        Settings.setFirstRun(RuntimeEnvironment.getApplication(), 1);
        RootActivity a = AppHost.launch().get();
        // Runs the app for 3000 before returning, so the screen and its search bar exist when the
        // caller looks them up.
        AppHost.run(3000);
        return a;
    }

    /** Taps the search bar and types text, as the user does. */
    static ListView type(RootActivity a, String text) {
        EditText et = (EditText) a.findViewById(ResourceIds.getViewId(a, "cities_et"));
        // Clicks only when the field lacks focus, so a second call on the same screen types
        // straight away without reopening the bar.
        if (!et.hasFocus()) {
            et.performClick();
            AppHost.run(500);
        }
        et.setText(text);
        // The wait lets the search answer arrive and fill the list before the caller reads it.
        AppHost.run(2000);
        return (ListView) a.findViewById(ResourceIds.getViewId(a, "searchListView"));
    }

    /** The searches go over TLS: the http proxy (until the next launch) refuses every connection. */
    static void noCleartext() {
        // Everything after this call in the same test therefore passes only if the searches never
        // use plain http.
        System.setProperty("http.proxyPort", "1");
    }

    /**
     * Sets every network's NetworkInfo to CONNECTED or DISCONNECTED through its shadow, so the
     * app's connectivity checks see the chosen state on every network at once.
     */
    static void setOnline(Context c, boolean online) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network n : cm.getAllNetworks()) {
            shadowOf(cm.getNetworkInfo(n)).setConnectionStatus(online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }

    @Test
    public void searchByNameListsMatchesAndNoMatchEmptiesTheList() {
        RootActivity a = start();
        noCleartext();
        ListView list = type(a, "Ber");
        // BarSearch.results is static, so it holds only the latest search; "Ber" matches one city
        // in the stub data, id 1001.
        assertEquals(1, BarSearch.results.size());
        assertEquals("1001", BarSearch.results.get(0).getCityId());
        assertEquals(1, list.getAdapter().getCount());
        TextView city = list.getChildAt(0).findViewById(ResourceIds.getViewId(a, "search_table_item_city"));
        assertEquals("Berlin", city.getText().toString());

        list = type(a, "Xyzzy");
        assertTrue(BarSearch.results.isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void nearbySearchGivesCitiesByDistanceAndOnlyTheNearestWithSingle() {
        RootActivity a = start();
        noCleartext();
        Location here = new Location("gps");
        here.setLatitude(48.80);
        here.setLongitude(2.30);

        // With true the nearby search returns only the nearest city. At 48.80, 2.30 that is Paris,
        // id 1003.
        ArrayList<WeatherData> single = CitySearch.searchNearby(a, here, true);
        assertEquals(1, single.size());
        assertEquals("1003", single.get(0).getCityId());
        assertEquals("Paris", single.get(0).getName());

        ArrayList<WeatherData> all = CitySearch.searchNearby(a, here, false);
        assertTrue(all.size() > 1);
        assertEquals("1003", all.get(0).getCityId());
        // Distances come back as strings. Parsing them shows the list is ordered nearest first.
        assertTrue(Float.parseFloat(all.get(0).getDistance()) < Float.parseFloat(all.get(1).getDistance()));
    }

    @Test
    public void searchWhileOfflineDoesNotBlockTheNextSearch() {
        RootActivity a = start();
        setOnline(a, false);
        type(a, "Ber");
        // The offline search must clear the searching flag, otherwise the later "Berl" search
        // would stay blocked.
        assertFalse(CitySearch.searching);
        assertTrue(BarSearch.results.isEmpty());
        Location here = new Location("gps");
        here.setLatitude(48.80);
        here.setLongitude(2.30);
        // Offline, the nearby search gives null rather than an empty list.
        assertNull(CitySearch.searchNearby(a, here, true));

        setOnline(a, true);
        type(a, "Berl");
        assertEquals(1, BarSearch.results.size());
    }

    @Test
    public void nearbySearchGivesUpOnAnAnswerThatIsNotOk() throws Exception {
        RootActivity a = start();
        // The HTTPS host now answers every request with a 503 status and no body (length -1), then
        // closes.
        WeatherServer.HOSTS.put(WeatherServer.HTTPS_HOST, x -> {
            x.sendResponseHeaders(503, -1);
            x.close();
        });
        try {
            Location here = new Location("gps");
            here.setLatitude(48.80);
            here.setLongitude(2.30);
            // The search runs on its own daemon thread, so a search that never returns fails the
            // test by timeout and cannot keep the JVM alive.
            FutureTask<ArrayList<WeatherData>> f = new FutureTask<>(() -> CitySearch.searchNearby(a, here, true));
            Thread t = new Thread(f);
            t.setDaemon(true);
            t.start();
            // f.get throws TimeoutException after 10 seconds; a null within that time means the
            // search gave up on the 503.
            assertNull(f.get(10, TimeUnit.SECONDS));
        } finally {
            // Removing the handler restores the server's normal answers for the tests that follow.
            WeatherServer.HOSTS.remove(WeatherServer.HTTPS_HOST);
        }
    }
}
