/*
 * Robolectric test of the freezing-temperature alert, notification id 12, for the report city.
 * storeFreezing rewrites the stored city as cold and older so the next update-all broadcast
 * fetches new data and compares it. The first broadcast, with the default setting, must post
 * nothing; after Settings.setNotifyZero(app, 0) the same steps must post an alert titled with the
 * city name.
 */
package app.report;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import app.AppHost;
import app.DataUpdate.Cities;
import app.DataUpdate.UpdateHelper;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.WeatherData;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TemperatureAlertsTest {

    /**
     * Both fields are built afresh for each test; the manager is the shadowed system service whose
     * posted notifications the test reads.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void freezingRiseAlertsOnlyWhenEnabled() {
        Settings.setFirstRun(app, 1);
        AppHost.launch();
        AppHost.run(2000);
        String singapore = Cities.add(app, "Singapore", false);
        UpdateHelper.setReportCity(app, singapore);

        // Before every broadcast the city is stored cold again, since each update overwrites the
        // stored data.
        storeFreezing(singapore);
        // Sends the app's update-all action, which refreshes the saved cities; the wait lets that
        // finish.
        app.sendBroadcast(new Intent("dataupdateserviceWNA03action_update_all"));
        AppHost.run(3000);
        assertNull(shadowOf(nm).getNotification(12));

        Settings.setNotifyZero(app, 0);
        storeFreezing(singapore);
        app.sendBroadcast(new Intent("dataupdateserviceWNA03action_update_all"));
        AppHost.run(3000);
        Notification alert = shadowOf(nm).getNotification(12);
        assertEquals("Singapore", alert.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /** Stores the city as it was two hours ago at 20 °F. */
    void storeFreezing(String key) {
        WeatherData w = CityStore.loadCity(key, app);
        // The copy is changed and set back through setCurrent, leaving the map w returned
        // untouched.
        HashMap<String, String> current = new HashMap<>(w.getCurrent());
        current.put("temperature", "20");
        w.setCurrent(current);
        CityStore.saveCity(w, app);
        Cities.age(app, key, 121);
    }
}
