package app.Widget;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.AppHost;
import app.RootActivity;
import app.Widget.Widgets.W3.W3;
import app.cities.CityStore;
import app.cities.Settings;

import static app.Widget.WidgetHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTapTest {

    @Test
    public void aTapOpensTheAppOnTheWidgetsCity() {
        ActivityController<RootActivity> c = start();
        add("Paris");
        add("London");
        Settings.setActiveCity(app(), 2);
        int id = place(W3.class);
        Settings.setActiveCity(app(), 1);
        c.pause().stop().destroy();

        widgets().getViewFor(id).performClick();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), tap.getComponent().getClassName());
        RootActivity a = AppHost.launch(tap).get();
        AppHost.run(2000);
        assertEquals(2, CityStore.getCurrentIndex(a));
        assertEquals("London", CityStore.getCurrentCity(a).getCityName());
    }
}
