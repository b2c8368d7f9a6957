/*
 * Ages two cities past the two-hour default, sends update_once with Berlin's id in the "cityID"
 * extra, and checks that Berlin is refreshed while Paris keeps its age.
 */
package app.DataUpdate;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.AppHost;
import app.cities.Settings;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UpdateOnceTest {

    @Test
    public void updateOnceRefreshesOnlyThatCity() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.setFirstRun(app, 1);
        AppHost.launch();
        AppHost.run(2000);
        String berlin = Cities.add(app, "Berlin", false);
        String paris = Cities.add(app, "Paris", false);
        Cities.age(app, berlin, 121);
        Cities.age(app, paris, 121);

        app.sendBroadcast(new Intent("dataupdateserviceWNA03action_update_once").putExtra("cityID", berlin));
        AppHost.run(3000);
        assertTrue(Cities.age(app, berlin) <= 1);
        // Paris was also due, so keeping its 121-minute age shows the broadcast ignores every city
        // other than the one named in the extra.
        assertEquals(121, Cities.age(app, paris), 1);
    }
}
