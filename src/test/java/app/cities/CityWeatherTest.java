/*
 * Robolectric tests for fetching a city's weather through CitySearch.updateCity and storing it
 * with CityStore. The first test fetches the same answer directly from the URL InfoLib.checkUpdate
 * builds and checks field by field that the formatters read back what the server sent. The second
 * marks the stored copy with a sentinel comfort value to show an update is skipped until the
 * stored update time is older than the rate interval. The third starts a second WeatherServer
 * whose clock sits on a different UTC day, points the http proxy at it for one update, then
 * restarts the default server, and checks that the stored offset for a half-hour zone still yields
 * the server's local time.
 */
package app.cities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import ada.Info.InfoLib;
import app.AppHost;
import app.RootActivity;
import app.cities.CityFormatter.ConditionFormatter;
import app.device.TimeUtil;
import stubs.server.WeatherServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CityWeatherTest {

    /** Yakutsk, saved from a search: the city with the coldest weather (and its alerts) in the table. */
    static RootActivity startWithYakutsk() {
        RootActivity a = CitySearchTest.start();
        CityStore.addCity(CitySearch.searchCities("Yakutsk").get(0), false, a);
        return a;
    }

    static void update(RootActivity a) {
        // 1044 is the id the stub search gives Yakutsk. The same id is used for every load in
        // these tests.
        CitySearch.updateCity("1044", a, RequestHeaders.AppType.APP, 10000, 20000);
    }

    @Test
    public void updateCityStoresWhatTheServerSentAndTheScreensReadItBack() throws Exception {
        RootActivity a = startWithYakutsk();
        Settings.setAlertsEnabled(a, true);
        update(a);

        // What the server answers for the URL the app asks
        String url = InfoLib.checkUpdate("1044", "0", a, true);
        JSONObject sent;
        try (InputStream in = new URL(url).openStream()) {
            sent = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        WeatherData w = CityStore.loadCity("1044", a);
        assertEquals(sent.getJSONObject("current").getString("comfort"), ConditionFormatter.getComfort(a, w, false));
        assertEquals(sent.getJSONObject("current").getString("humidity"), ConditionFormatter.getHumidity(a, w));
        // The stored hourly list has 48 entries, matching the hourly_48 array, and keeps the
        // server's order.
        assertEquals(48, w.getHourly().size());
        assertEquals(sent.getJSONArray("hourly_48").getJSONObject(0).getString("iso8601"), w.getHourly().get(0).get("iso8601"));
        JSONArray days = sent.getJSONArray("daily_15");
        assertEquals(days.length(), w.getDaily().size());
        // The entry at index 1 of daily_15 is the one whose high is shown as today's temperature.
        assertEquals(days.getJSONObject(1).getString("high_temp"), ConditionFormatter.getTodayTemperature(a, w, false));
        JSONArray alerts = sent.getJSONArray("alerts");
        assertEquals(alerts.length(), w.getAlerts().size());
        for (int i = 0; i < alerts.length(); i++) {
            // Alerts are stored in the server's order, one for each alert sent, because alerts
            // were enabled before the update.
            assertEquals(alerts.getJSONObject(i).getString("description"), w.getAlerts().get(i).get("description"));
        }
    }

    @Test
    public void freshCityIsNotFetchedAgainUntilItIsDue() {
        RootActivity a = startWithYakutsk();
        Settings.setAlertsEnabled(a, true);
        update(a);
        WeatherData w = CityStore.loadCity("1044", a);
        // -999 is a sentinel: it survives only while no new fetch overwrites the stored current
        // conditions.
        w.getCurrent().put("comfort", "-999");
        CityStore.saveCity(w, a);

        // Called straight after the first update, so the city is still fresh and the sentinel
        // stays.
        update(a);
        assertEquals("-999", CityStore.loadCity("1044", a).getComfortTemperature());

        // Last updated one minute more than the update interval ago; alerts now off
        w.setUpdateTime(String.valueOf(TimeUtil.getTimeKey() - Settings.getRateIntervalSeconds(a) / 60 - 1));
        CityStore.saveCity(w, a);
        Settings.setAlertsEnabled(a, false);
        update(a);
        WeatherData again = CityStore.loadCity("1044", a);
        assertNotEquals("-999", again.getComfortTemperature());
        // With alerts now off, the refetch stores no alerts.
        assertTrue(again.getAlerts().isEmpty());
    }

    @Test
    public void correctedOffsetKeepsTheHalfHourWestOfGmtAndTheServerClockOnAnotherDay() throws Exception {
        RootActivity a = CitySearchTest.start();
        WeatherData found = CitySearch.searchCities("Gander").get(0);
        CityStore.addCity(found, false, a);
        String gander = found.getCityId();
        CitySearch.updateCity(gander, a, RequestHeaders.AppType.APP, 10000, 20000);
        WeatherData w = CityStore.loadCity(gander, a);
        // The clocks agree: "-0230" in summer, "-0330" in winter
        assertEquals(w.getTimeZoneOffset(), w.getGmtOffset(a));

        // The server's clock just before GMT's day began, or just after it ends
        ZonedDateTime gmt = ZonedDateTime.now(ZoneOffset.UTC);
        ZonedDateTime day = gmt.truncatedTo(ChronoUnit.DAYS);
        // Before 11:00 UTC the server clock is set 30 seconds before today's UTC midnight;
        // otherwise 30 seconds after tonight's. At 14:00 UTC, for example, the server reads
        // 00:00:30 of the next day, so its date differs from the device's.
        Clock clock = Clock.offset(Clock.systemUTC(), Duration.between(gmt, gmt.getHour() < 11 ? day.minusSeconds(30) : day.plusDays(1).plusSeconds(30)));
        // Port 0 lets the system choose a free port, read back through port().
        WeatherServer server = WeatherServer.start(0, clock);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            w.setUpdateTime(String.valueOf(TimeUtil.getTimeKey() - Settings.getRateIntervalSeconds(a) / 60 - 1));
            CityStore.saveCity(w, a);
            CitySearch.updateCity(gander, a, RequestHeaders.AppType.APP, 10000, 20000);
        } finally {
            server.stop();
            // Restarts the default stub server so later tests find it again.
            AppHost.startServer();
        }
        // The city's time is the server's, to the quarter hour the offset is rounded to
        int shown = LocalTime.now(ZoneOffset.of(CityStore.loadCity(gander, a).getGmtOffset(a))).toSecondOfDay() / 60;
        int there = LocalTime.now(clock.withZone(ZoneId.of("America/St_Johns"))).toSecondOfDay() / 60;
        // The difference in minutes is wrapped into -720..719 before comparing, with 8 minutes
        // allowed. Example: shown 1439 and there 2 give floorMod(2157, 1440) = 717, minus 720 =
        // -3, which passes instead of failing on 1437.
        assertEquals(0, Math.floorMod(shown - there + 720, 1440) - 720, 8);
    }
}
