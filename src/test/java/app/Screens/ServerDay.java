/*
 * Launches a first run at the given coordinates against a weather server that is started apart
 * from the host, and returns the activity after that run has been confirmed.
 */
package app.Screens;

import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

import app.AppHost;
import app.RootActivity;
import app.StartTest;
import stubs.server.WeatherServer;

/**
 * Test fixture: a first run at a place, answered by a weather server whose calendar shows the given
 * day. Its clock keeps the real time of day, which the app compares with its own, so the weather
 * is that of a chosen day (known from the server's rules to have alerts or precipitation at every
 * hour) whenever the test runs.
 */
class ServerDay {

    static RootActivity firstRun(LocalDate day, double lat, double lon) throws IOException {
        StartTest.locatedAt(lat, lon);
        // Whole days from today in UTC to the wanted day: three days ahead gives 3 and moves the
        // server clock three days on, and a past day gives a negative offset.
        long days = LocalDate.now(ZoneOffset.UTC).until(day, ChronoUnit.DAYS);
        WeatherServer server = WeatherServer.start(0, Clock.offset(Clock.systemUTC(), Duration.ofDays(days)));
        ActivityController<RootActivity> c = AppHost.launch();
        // After the host's launch, which points the proxy at its own server.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        AppHost.run(5000);
        // The root button is tapped only after the launch wait, and the longer wait after it lets
        // the app fetch weather from this server.
        StartTest.find(c.get(), "run_root_btn").performClick();
        AppHost.run(7500);
        return c.get();
    }
}
