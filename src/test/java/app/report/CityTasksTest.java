/*
 * Robolectric test of the status bar notification, id 2, for a chosen city. Once a style is set,
 * UpdateHelper.setNotificationCity posts the notification at once. The test inflates its
 * RemoteViews to read the city name and text colour, switches the small icon from a resource to a
 * bitmap through a settings change and CityTasks.refreshReport, and expects
 * UpdateHelper.clearNotificationCity to cancel it.
 */
package app.report;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.AppHost;
import app.DataUpdate.Cities;
import app.DataUpdate.UpdateHelper;
import app.ResourceIds;
import app.RootActivity;
import app.cities.Settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityTasksTest {

    @Test
    public void statusBarNotificationShowsTheChosenCity() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Settings.setFirstRun(app, 1);
        RootActivity activity = AppHost.launch().get();
        AppHost.run(2000);
        // Cities.add returns the key the city is stored under, which the later calls pass on.
        String berlin = Cities.add(app, "Berlin", false);
        // Adding a city alone posts no notification.
        assertNull(shadowOf(nm).getNotification(2));

        Settings.setNotifyStyle(app, 1);
        UpdateHelper.setNotificationCity(app, berlin);
        Notification notification = shadowOf(nm).getNotification(2);
        assertEquals(Icon.TYPE_RESOURCE, notification.getSmallIcon().getType());
        // The icon is a drawable resource whose entry name starts with "_weather_icon_s_".
        assertTrue(app.getResources().getResourceEntryName(notification.getSmallIcon().getResId()).startsWith("_weather_icon_s_"));
        // contentView is applied into a throwaway FrameLayout so its texts and colours can be read
        // like ordinary views.
        View content = notification.contentView.apply(app, new FrameLayout(app));
        TextView city = content.findViewById(ResourceIds.getViewId(app, "notification_city_name"));
        assertEquals("Berlin", city.getText().toString());
        assertEquals(Color.WHITE, city.getCurrentTextColor());

        Settings.setNotifyIcon(app, 1);
        CityTasks.refreshReport(activity);
        AppHost.run(500);
        // After the icon setting changes and the report refreshes, the small icon is a bitmap
        // instead of a resource.
        assertEquals(Icon.TYPE_BITMAP, shadowOf(nm).getNotification(2).getSmallIcon().getType());

        UpdateHelper.clearNotificationCity(app);
        assertNull(shadowOf(nm).getNotification(2));
    }
}
