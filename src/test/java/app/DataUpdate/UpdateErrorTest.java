/*
 * Checks that failed updates keep the stored data. In the first case the server refuses an unknown
 * city id, which leaves the city in place with no dialog. In the second the network is removed and
 * both the update_all and update_once broadcasts fail. Berlin's age and temperature stay
 * unchanged, and an alert dialog is shown. The Paris record added first stays in the list, so two
 * cities are expected at the end.
 */
package app.DataUpdate;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.AppHost;
import app.cities.CitySearch;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.WeatherData;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateErrorTest {

    @Test
    public void refusedOrOfflineUpdatesKeepWhatIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.setFirstRun(app, 1);
        AppHost.launch();
        AppHost.run(2000);

        // A saved city the server no longer knows: it answers "error", which is not retried.
        WeatherData gone = CitySearch.searchCities("Paris").get(0);
        // A real search result with its id replaced gives a city the server answers "error" for;
        // adding it starts its first update.
        gone.setCityId("999999");
        CityStore.addCity(gone, false, app);
        AppHost.run(3000);
        // The record is neither removed nor renamed, and the list still holds just this one city.
        assertEquals("Paris", CityStore.loadCity("999999", app).getName());
        assertEquals(1, CityStore.loadCityList(app).size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        String berlin = Cities.add(app, "Berlin", false);
        // Saved before going offline so it can be compared once both updates have failed.
        String temperature = CityStore.loadCity(berlin, app).getTemperature();
        Cities.age(app, berlin, 121);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the active network info and the network list makes the device report no
        // connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        app.sendBroadcast(new Intent("dataupdateserviceWNA03action_update_all"));
        AppHost.run(2000);
        app.sendBroadcast(new Intent("dataupdateserviceWNA03action_update_once").putExtra("cityID", berlin));
        AppHost.run(2000);
        // Still about 121 minutes old, so neither broadcast refreshed Berlin.
        assertEquals(121, Cities.age(app, berlin), 1);
        assertEquals(temperature, CityStore.loadCity(berlin, app).getTemperature());
        assertEquals(2, CityStore.loadCityList(app).size());
        // Unlike the server refusal above, the offline failure leaves an alert dialog behind.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
