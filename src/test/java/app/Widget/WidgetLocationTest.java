/*
 * Checks that a widget placed while the tracked-location city is active stores the key "location"
 * and redraws for a new place after the device moves. Permission, provider and fix are seeded
 * before start, so the app sees them from its launch.
 */
package app.Widget;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import app.AppHost;
import app.DataUpdate.UpdateHelper;
import app.Widget.Widgets.W2.W2;
import app.Widget.data.WidgetStore;
import app.cities.CitySearch;
import app.cities.CityStore;

import static app.Widget.WidgetHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetLocationTest {

    /**
     * Builds a GPS fix at the given place, stamped with the current time.
     */
    private static Location at(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void aWidgetOfTheTrackedLocationFollowsTheLocationCity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(48.85, 2.35));
        start();
        // The tracked location as the settings screen adds it: the nearest city, as "location".
        CityStore.addCity(CitySearch.searchNearby(app(), at(48.85, 2.35), true).get(0), true, app());
        AppHost.run(3000);

        int id = place(W2.class);
        // The widget stores "location" rather than the city's own key, which lets it follow the
        // device.
        assertEquals("location", WidgetStore.getWidget(id, app()).getCity());
        assertEquals("Paris", text(id, "widget_city"));

        // The device moves to Berlin; the next update-all replaces the "location" city.
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(52.52, 13.40));
        // The update-all reads the new last known fix; the same widget id then shows Berlin and
        // still keeps the key "location".
        UpdateHelper.requestAllUpdates(app());
        AppHost.run(4000);
        assertEquals("Berlin", text(id, "widget_city"));
        assertEquals("location", WidgetStore.getWidget(id, app()).getCity());
    }
}
