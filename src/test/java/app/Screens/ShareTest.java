/*
 * Follows Share on Home as far as the storage permission, then shares from Forecast while
 * capturing both the saved image and the chooser intent. The media store's output for the expected
 * URI goes to a byte buffer, so the screenshot can be decoded and compared with the container
 * view's size. The shared text is compared line by line with the current city's stored data.
 * Sharing is then turned off, and the same tap must start nothing.
 */
package app.Screens;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import app.AppHost;
import app.ResourceIds;
import app.RootActivity;
import app.StartTest;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.WeatherData;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share on Home also needs the globe's frame, read on the GL thread, which this host does not run:
 * Home's tap is followed up to the storage permission, and the capture and text are checked on
 * the forecast screen, whose capture is the views alone.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void shareOffersAScreenshotWithTheWeatherText() {
        StartTest.locatedAt(48.85, 2.35);
        RootActivity a = StartTest.firstRun();
        AppHost.run(6000);
        StartTest.find(a, "home_share_touch").performClick();
        AppHost.run(500);
        // Only the first requested permission is checked, and it is granted before leaving Home.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        AppHost.answerPermissions(a, true);
        AppHost.run(1000);

        StartTest.tapTab(a, "tabBarItem_Forecast");
        AppHost.run(2000);
        // Where the media store keeps the image it is given.
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        Uri image = Uri.parse("content://media/external/images/media/1");
        // Registered before the tap, so the bytes written for this URI land in stored.
        shadowOf(a.getContentResolver()).registerOutputStream(image, stored);
        // Drains everything started so far, so the next read returns this tap's chooser alone.
        while (shadowOf(a).getNextStartedActivity() != null) { }
        // The control is searched inside bar_info, because Home's share control has the same id.
        View share = StartTest.find(a, "bar_info").findViewById(ResourceIds.getViewId(a, "home_share_touch"));
        share.performClick();
        AppHost.run(2000);

        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Decoding the buffer shows a whole image was written, at the container's width and
        // height.
        Bitmap shot = BitmapFactory.decodeByteArray(stored.toByteArray(), 0, stored.size());
        View screen = StartTest.find(a, "container");
        assertEquals(screen.getWidth(), shot.getWidth());
        assertEquals(screen.getHeight(), shot.getHeight());
        WeatherData paris = CityStore.getCurrentCity(a);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        String[] lines = text.split("\n");
        // Values come from the stored current city, so the test follows whatever the server sent,
        // in °F and mph.
        assertEquals("Paris " + paris.getTemperature() + "°F", lines[0]);
        assertEquals("Feels like " + paris.getCurrent().get("comfort") + "°F", lines[1]);
        assertEquals("Wind " + paris.getCurrent().get("wind_short") + " " + paris.getCurrent().get("wind_speed") + " mph", lines[2]);

        // With sharing turned off the tap does nothing.
        Settings.setShareEnabled(a, false);
        share.performClick();
        AppHost.run(2000);
        // Null holds because the chooser from the first tap was already consumed above.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
