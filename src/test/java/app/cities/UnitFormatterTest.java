/*
 * Robolectric test that the home screen turns stored raw values into the chosen units. It saves
 * Berlin without launching the activity, writes known raw values into its current conditions and
 * sets the unit settings to match them, then launches and reads the texts back. It then switches
 * all three units and calls ScreenHome.refreshData, checking the converted numbers and unit labels
 * without a relaunch.
 */
package app.cities;

import android.content.Context;
import android.location.Location;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.AppHost;
import app.AppScreens.ScreenId;
import app.ResourceIds;
import app.RootActivity;
import app.ScreenState;
import app.Screens.ScreenHome;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UnitFormatterTest {

    static String text(RootActivity a, String id) {
        return ((TextView) a.findViewById(ResourceIds.getViewId(a, id))).getText().toString();
    }

    @Test
    public void aUnitChangeShowsInTheHomeScreenTexts() {
        // A later start with Berlin saved and updated: home opens on it
        Context app = RuntimeEnvironment.getApplication();
        Settings.setFirstRun(app, 1);
        // The server is started by hand because the search and update run before any launch.
        AppHost.startServer();
        Location berlin = new Location("gps");
        berlin.setLatitude(52.5);
        berlin.setLongitude(13.4);
        // A nearby search at Berlin's coordinates returns city 1001, the id updated below.
        CityStore.addCity(CitySearch.searchNearby(app, berlin, true).get(0), false, app);
        CitySearch.updateCity("1001", app, RequestHeaders.AppType.APP, 10000, 20000);
        WeatherData w = CityStore.loadCity("1001", app);
        // As the server sends them: 50 °F, 10 mph, 29.92 inHg
        w.getCurrent().put("comfort", "50");
        w.getCurrent().put("wind_speed", "10");
        w.getCurrent().put("elevation_pressure", "29.92");
        CityStore.saveCity(w, app);
        // With these settings the raw values pass through unchanged: 50°, 10 with mph, 29.92.
        Settings.setTemp(app, 1);
        Settings.setWindSpeed(app, 0);
        Settings.setPressure(app, 1);

        RootActivity a = AppHost.launch().get();
        AppHost.run(4000);
        assertEquals(ScreenId.SCREEN_HOME, ScreenState.currentScreen);
        String direction = w.getWindDirection().toUpperCase();
        assertEquals("50°", text(a, "dhl_comfort_data"));
        assertEquals("10 " + direction, text(a, "dhl_wind_data"));
        assertTrue(text(a, "dhl_wind").endsWith("(" + a.getString(ResourceIds.getStringId(a, "key_mph")) + ")"));
        assertEquals("29.92", text(a, "dhl_pressure_data"));

        // Switching the units converts on display: 50 °F gives 10°, 10 mph gives 16 km/h (16.09
        // rounded), and 29.92 inHg gives 1013 mb (1013.2 rounded).
        Settings.setTemp(a, 0);
        Settings.setWindSpeed(a, 1);
        Settings.setPressure(a, 0);
        ScreenHome.refreshData();
        assertEquals("10°", text(a, "dhl_comfort_data"));
        assertEquals("16 " + direction, text(a, "dhl_wind_data"));
        assertTrue(text(a, "dhl_wind").endsWith("(" + a.getString(ResourceIds.getStringId(a, "key_kmh")) + ")"));
        assertEquals("1013", text(a, "dhl_pressure_data"));
        assertTrue(text(a, "dhl_pressure").endsWith("(" + a.getString(ResourceIds.getStringId(a, "key_mb")) + ")"));
    }
}
