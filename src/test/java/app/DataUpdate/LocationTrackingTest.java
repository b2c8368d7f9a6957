/*
 * Checks that the city stored under "location" follows the device. A nearby search from one fix is
 * saved as the tracked city, then a second fix and a time tick replace it with the city found
 * there. Reopening the app after its task is removed registers network location updates again. The
 * fix helper feeds positions through the shadow LocationManager.
 */
package app.DataUpdate;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.AppHost;
import app.cities.CitySearch;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.WeatherData;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

    final Application app = RuntimeEnvironment.getApplication();
    final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Test
    public void trackedCityFollowsTheDevice() {
        // Permissions are granted before launch, so the app can start location updates without a
        // permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.setFirstRun(app, 1);
        AppHost.launch();
        AppHost.run(2000);
        Location berlin = fix(52.52, 13.40);
        WeatherData here = CitySearch.searchNearby(app, berlin, true).get(0);
        CityStore.addCity(here, true, app);
        Settings.setTrackingEnabled(app, true);
        AppHost.run(3000);
        assertEquals("1001", CityStore.loadCity("location", app).getCityId());

        // Only the new position is reported here; the time tick and four seconds of run below let
        // the app update the tracked city.
        fix(48.86, 2.35);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppHost.run(4000);
        WeatherData tracked = CityStore.loadCity("location", app);
        assertEquals("1003", tracked.getCityId());
        assertNotNull(tracked.getTemperature());
        assertTrue(Cities.age(app, "location") <= 1);
        // Still one city: the tracked city is replaced in place, not added beside the first.
        assertEquals(1, CityStore.loadCityList(app).size());

        // The user swipes the task away, then opens the app again: the location updates start anew.
        DataUpdateService.getInstance().onTaskRemoved(null);
        AppHost.launch();
        AppHost.run(1000);
        assertFalse(shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    /** The device reports a new position through its GPS provider. */
    Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped now so the fix counts as current; simulateLocation passes it to the registered
        // listeners.
        location.setTime(System.currentTimeMillis());
        location.setAccuracy(10);
        shadowOf(locations).simulateLocation(location);
        return location;
    }
}
