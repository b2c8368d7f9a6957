/*
 * Checks that DataUpdateService comes back after the system stops it: first from the boot
 * broadcast, then from the repeating watchdog alarm to MyAlarmReceiver, then from launching the
 * app. Each stop clears AppHost's service map, so every restart builds a new instance, which
 * assertNotSame checks.
 */
package app.DataUpdate;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;

import app.AppHost;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataUpdateServiceTest {

    final Application app = RuntimeEnvironment.getApplication();
    final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Test
    public void bootAlarmAndAppStartRestartTheService() {
        AppHost.startServer();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.run(500);
        DataUpdateService booted = DataUpdateService.getInstance();
        assertNotNull(booted);
        ScheduledAlarm watchdog = watchdog();
        // Twenty minutes: 20 × 60 × 1000 = 1,200,000 ms.
        assertEquals(20 * 60 * 1000L, watchdog.interval);
        com.google.android.gms.common.api.GoogleApiClient client = DataUpdateService.apiClient;
        assertTrue(client.isConnected());

        systemStops(booted);
        shadowOf(alarms).fireAlarm(watchdog);
        AppHost.run(500);
        DataUpdateService restarted = DataUpdateService.getInstance();
        assertNotSame(booted, restarted);
        // A later trigger time shows the restart scheduled the alarm anew rather than keeping the
        // fired one.
        assertTrue(watchdog().triggerAtTime > watchdog.triggerAtTime);
        // The new service's client replaces the old one, which lets go of the old service.
        assertFalse(client.isConnected());

        systemStops(restarted);
        AppHost.launch();
        AppHost.run(500);
        assertNotSame(restarted, DataUpdateService.getInstance());
    }

    /** The repeating alarm to MyAlarmReceiver. */
    ScheduledAlarm watchdog() {
        // Picks a repeating alarm whose pending intent targets MyAlarmReceiver, and gives null
        // when none is scheduled.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            if (alarm.interval > 0 && MyAlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                return alarm;
        return null;
    }

    /** The system ends the service: onDestroy, and it is no longer listed as running. */
    void systemStops(DataUpdateService service) {
        service.onDestroy();
        // onDestroy alone leaves the service listed, so the running list is emptied by hand. reset
        // makes AppHost build a fresh instance at the next start.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(new ArrayList<>());
        AppHost.reset();
    }
}
