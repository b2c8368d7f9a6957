/*
 * Sets metric units and a 24-hour clock, makes a first run for a served city, and compares each
 * text on Home with values computed here from the stored current conditions and hourly list.
 * celsius converts the stored Fahrenheit values. sunEvent predicts sunrise or sunset from the
 * city's coordinates and UTC offset. minutes parses the shown clock times, so sun times can be
 * compared within three minutes.
 */
package app.Screens;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;

import app.AppScreens.ScreenId;
import app.RootActivity;
import app.ScreenState;
import app.StartTest;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.WeatherData;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HomeConditionsTest {

    static String text(RootActivity a, String id) {
        return ((TextView) StartTest.find(a, id)).getText().toString();
    }

    static long celsius(String fahrenheit) {
        // The result is rounded to the nearest whole degree. For example "41" gives 5.0, which
        // becomes 5, and "-4" gives -20.
        return Math.round((Float.parseFloat(fahrenheit) - 32) * 5 / 9);
    }

    /** Sunrise or sunset in minutes after local midnight, by NOAA's general solar position equations. */
    static double sunEvent(LocalDate day, double lat, double lon, int offsetMinutes, boolean rise) {
        // Fractional year in radians; the first day of the year gives 0.
        double g = 2 * Math.PI / 365 * (day.getDayOfYear() - 1);
        // Equation of time in minutes, the gap between clock noon and solar noon.
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g) - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        // Solar declination in radians, used by the hour angle below.
        double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        double phi = Math.toRadians(lat);
        // Hour angle in degrees at which the sun's centre is 0.833 degrees below the horizon.
        // Where the sun does not rise or set that day, acos returns NaN and the assertion
        // comparing against it fails.
        double ha = Math.toDegrees(Math.acos(Math.cos(Math.toRadians(90.833)) / (Math.cos(phi) * Math.cos(decl)) - Math.tan(phi) * Math.tan(decl)));
        // Each degree of longitude is four minutes of time, with east positive. Sunrise comes
        // earlier and sunset later by the hour angle. Adding the offset turns the result from UTC
        // minutes into local minutes.
        return 720 - 4 * (lon + (rise ? ha : -ha)) - eqTime + offsetMinutes;
    }

    static int minutes(String hhmm) {
        // Expects two-digit hours, a separator, then minutes: "07:45" gives 7 * 60 + 45 = 465.
        // substring(3) reads everything after the separator, so a trailing AM or PM would not
        // parse, which is why the 24-hour clock is set.
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    @Test
    public void homeShowsTheCurrentConditionsInTheChosenUnits() throws Exception {
        // Metric units as the settings screen stores them, and a device on the 24-hour clock.
        Context app = RuntimeEnvironment.getApplication();
        // Unit codes as the settings store them; the labels checked below confirm Celsius, km/h,
        // kilometres and millibars.
        Settings.setTemp(app, 0);
        Settings.setWindSpeed(app, 1);
        Settings.setDistUnit(app, 1);
        Settings.setPressure(app, 0);
        // The device clock setting is switched to 24-hour so sunrise and sunset appear as HH:mm.
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.TIME_12_24, "24");
        // Anchorage on a day when precipitation is likely at every hour.
        RootActivity a = ServerDay.firstRun(LocalDate.of(2027, 1, 16), 61.2, -149.9);
        assertEquals(ScreenId.SCREEN_HOME, ScreenState.currentScreen);

        WeatherData city = CityStore.getCurrentCity(a);
        HashMap<String, String> now = city.getCurrent();
        assertEquals(now.get("description"), text(a, "dhl_discription"));
        // Comfort and dew point are shown as whole Celsius degrees with a degree sign.
        assertEquals(celsius(now.get("comfort")) + "°", text(a, "dhl_comfort_data"));
        assertEquals(celsius(now.get("dew_point")) + "°", text(a, "dhl_dewpoint_data"));
        assertEquals("Wind (km/h)", text(a, "dhl_wind"));
        // The server sends mph and miles; the app converts with 1.6 and 1.609.
        assertEquals(Math.round(Float.parseFloat(now.get("wind_speed")) * 1.6) + " " + now.get("wind_short"), text(a, "dhl_wind_data"));
        assertEquals("Pressure (mb)", text(a, "dhl_pressure"));
        // Multiplying by 33.864 converts inches of mercury to millibars. The tolerance of 5
        // absorbs the screen's rounding.
        assertEquals(Float.parseFloat(now.get("elevation_pressure")) * 33.864, Float.parseFloat(text(a, "dhl_pressure_data")), 5);
        assertEquals(now.get("humidity") + "%", text(a, "dhl_humidity_data"));
        assertEquals(Math.round(Float.parseFloat(now.get("visibility")) * 1.609) + " km", text(a, "dhl_visibility_data"));

        // The chance of precipitation of the hour under way, with its icon.
        ZoneOffset zone = ZoneOffset.of(city.getGmtOffset(a));
        // The current time at the city's own offset, not the device's zone, decides the hour and
        // the date that are expected.
        ZonedDateTime local = ZonedDateTime.now(zone);
        // Hourly entries are matched by "T", the two-digit hour and a colon inside the ISO
        // timestamp, for example T14:.
        String hour = local.format(DateTimeFormatter.ofPattern("'T'HH:"));
        String chance = null;
        // The loop walks backwards and keeps overwriting, so the earliest matching entry wins when
        // the same hour appears on two days. If nothing matches, chance stays null and the
        // expected text becomes "null%".
        for (int i = city.getHourly().size() - 1; i >= 0; i--) {
            if (city.getHourly().get(i).get("iso8601").contains(hour)) chance = city.getHourly().get(i).get("precip_prob");
        }
        assertEquals(chance + "%", text(a, "home_precip"));
        assertNotNull(((ImageView) StartTest.find(a, "home_precip_image")).getDrawable());

        // Sunrise and sunset today at the city, and the city's date.
        int offset = zone.getTotalSeconds() / 60;
        double lat = Double.parseDouble(city.getLatitude()), lon = Double.parseDouble(city.getLongitude());
        // Three minutes of slack covers the formula's error and the screen's rounding to whole
        // minutes.
        assertEquals(sunEvent(local.toLocalDate(), lat, lon, offset, true), minutes(text(a, "dhl_sunrise_data")), 3);
        assertEquals(sunEvent(local.toLocalDate(), lat, lon, offset, false), minutes(text(a, "dhl_sunset_data")), 3);
        // English weekday abbreviation, day without a leading zero and full month name, matching
        // what Home shows for the city's date.
        assertEquals(local.format(DateTimeFormatter.ofPattern("EEE, d MMMM", Locale.ENGLISH)), text(a, "home_data"));
    }
}
