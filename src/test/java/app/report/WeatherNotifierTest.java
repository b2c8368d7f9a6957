/*
 * Robolectric test of the morning report, notification id 10. The default time zone is shifted so
 * the device clock reads between 08:00 and 08:29, the report city is set, and ACTION_TIME_TICK
 * broadcasts stand in for the minute ticks that trigger the report. The report is posted on the
 * first tick and not again on a later tick within the hour after being cancelled. Choosing the
 * morning time again in Settings posts it anew, and choosing no report city cancels it.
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

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import app.AppHost;
import app.DataUpdate.Cities;
import app.DataUpdate.UpdateHelper;
import app.RootActivity;
import app.Screens.ScreenSettingsTest;
import app.StartTest;
import app.cities.Settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherNotifierTest {

    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void morningReportAtItsHourOncePerHour() {
        // The device clock shows 08:00-08:29.
        ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);
        // Rounds the UTC minute of the day, minus 8 hours, down to a half hour, negates it and
        // wraps it into -720..719. Example: 14:40 UTC is 880; floorDiv(400, 30) = 13 gives 390, so
        // the offset is -390 minutes and local time is 08:10.
        int offset = Math.floorMod(-Math.floorDiv(utc.getHour() * 60 + utc.getMinute() - 480, 30) * 30 + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)));
        Settings.setFirstRun(app, 1);
        RootActivity activity = AppHost.launch().get();
        AppHost.run(2000);
        String berlin = Cities.add(app, "Berlin", false);
        // Both times use the same value. Only the morning report (10) follows the tick, and the
        // evening one (11) stays absent.
        Settings.setMorningTime(app, 4);
        Settings.setEveningTime(app, 4);
        UpdateHelper.setReportCity(app, berlin);

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppHost.run(3000);
        Notification morning = shadowOf(nm).getNotification(10);
        assertEquals("Today in Berlin", morning.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(shadowOf(nm).getNotification(11));

        nm.cancel(10);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppHost.run(3000);
        // A second tick in the same hour does not repost the cancelled report.
        assertNull(shadowOf(nm).getNotification(10));

        // The morning time chosen again in Settings sends the report anew; no report city then removes it.
        StartTest.tapTab(activity, "tabBarItem_Settings");
        ScreenSettingsTest.pick(activity, "item_layer_notification_morning_time", 8025);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppHost.run(3000);
        assertNotNull(shadowOf(nm).getNotification(10));
        ScreenSettingsTest.pick(activity, "item_layer_notification_city", 10000);
        assertNull(shadowOf(nm).getNotification(10));
    }
}
