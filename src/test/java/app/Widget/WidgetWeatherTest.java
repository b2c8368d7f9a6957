/*
 * Checks what a weather widget shows for its city: name, temperature in the chosen unit,
 * description, icon and a hidden notice. It then checks that an update-all redraws the widget, and
 * that a single slow update shows the updating state and clears it when the request fails, leaving
 * the weather in place.
 */
package app.Widget;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

import app.AppHost;
import app.DataUpdate.UpdateHelper;
import app.Widget.Widgets.W1.W1;
import app.cities.CityFormatter;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.WeatherData;

import static app.Widget.WidgetHost.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WidgetWeatherTest {

    private static float fahrenheit(String city) {
        WeatherData data = CityStore.loadCity(city, app());
        // The flag is false and the result is converted below while the unit setting is 0, so the
        // test relies on this value being Fahrenheit whatever the setting is.
        return Float.parseFloat(CityFormatter.ConditionFormatter.getTemperature(app(), data, false));
    }

    @Test
    public void showsTheCityWeatherInTheChosenUnitAndFollowsUpdates() throws Exception {
        start();
        String paris = add("Paris");
        // Unit 1 is Fahrenheit here: the widget shows the rounded Fahrenheit number with a degree
        // sign.
        Settings.setTemp(app(), 1);
        int id = place(W1.class);
        WeatherData data = CityStore.loadCity(paris, app());
        assertEquals("Paris", text(id, "widget_city"));
        assertEquals(Math.round(fahrenheit(paris)) + "\u00B0", text(id, "widget_temp"));
        assertFalse(data.getDescription().isEmpty());
        assertEquals(data.getDescription(), text(id, "widget_desc"));
        assertNotNull(((ImageView) view(id, "widget_icon")).getDrawable());
        // The notice is hidden while no update is running.
        assertEquals(View.GONE, view(id, "widget_notice").getVisibility());

        // An update-all redraws it, now in Celsius.
        Settings.setTemp(app(), 0);
        UpdateHelper.requestAllUpdates(app());
        AppHost.run(2000);
        // For example, 68 Fahrenheit gives (68 - 32) * 5 / 9 = 20, shown as "20°".
        String celsius = Math.round((fahrenheit(paris) - 32) * 5 / 9) + "\u00B0";
        assertEquals(celsius, text(id, "widget_temp"));

        // An update-once shows 'updating' while the server is slow to answer; when the request
        // fails in the end, the widget keeps its weather and leaves the updating state.
        try (ServerSocket slow = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            // The http.proxyPort system property is pointed at the silent socket.
            System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
            UpdateHelper.requestUpdate(app(), paris, false);
            AppHost.run(1000);
            assertEquals(View.VISIBLE, view(id, "widget_progress").getVisibility());
            assertEquals("Updating\u2026", text(id, "widget_notice"));
        }
        // After the socket closes, two seconds let the failure reach the widget.
        AppHost.run(2000);
        assertEquals(View.GONE, view(id, "widget_progress").getVisibility());
        assertEquals(View.GONE, view(id, "widget_notice").getVisibility());
        assertEquals(celsius, text(id, "widget_temp"));
    }
}
