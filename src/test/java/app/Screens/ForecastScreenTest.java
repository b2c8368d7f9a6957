/*
 * Starts with the location set to Paris and opens the Forecast tab. It reads back the hourly and
 * daily strips pixel by pixel. ForecastViews keeps each graph's points (slot x, y of each
 * temperature dot, values) and scale, and the bitmaps are sampled in bands measured up from the
 * bottom in design units times that scale. The other tests tap slots to open the detail panels,
 * show which tab changes close them, and check that slots stay tappable after a release with no
 * city or during a redraw. The last one checks the share chooser. forecast calls enter, which
 * waits for the daily strip, so every test starts with both strips drawn.
 */
package app.Screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.AppHost;
import app.AppScreens.ScreenId;
import app.ResourceIds;
import app.RootActivity;
import app.ScreenState;
import app.StartTest;
import app.cities.CitySearch;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.WeatherData;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The forecast tab for the city found at start: both strips drawn, a tapped slot's detail, the share icon. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone of 1080x1920: the slots are drawn at about their design size, so their parts can be read back.
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ForecastScreenTest {

    static RootActivity forecast() {
        StartTest.locatedAt(48.85, 2.35);
        RootActivity a = StartTest.firstRun();
        AppHost.run(6000);
        return enter(a);
    }

    /** Taps the Forecast tab and waits until both strips are drawn. */
    static RootActivity enter(RootActivity a) {
        StartTest.tapTab(a, "tabBarItem_Forecast");
        assertEquals(ScreenId.SCREEN_FORECAST, ScreenState.currentScreen);
        // Polls up to 30 times, 500 ms each (15 s of simulated time), until the daily strip is
        // visible, then runs a further 500 ms so that its drawing finishes.
        for (int i = 0; i < 30 && StartTest.find(a, "scrollView15").getVisibility() != View.VISIBLE; i++)
            AppHost.run(500);
        AppHost.run(500);
        return a;
    }

    static ImageView image(RootActivity a, String slot) {
        return (ImageView) StartTest.find(a, slot).findViewById(ResourceIds.getViewId(a, "image"));
    }

    static Bitmap bitmap(RootActivity a, String slot) {
        BitmapDrawable d = (BitmapDrawable) image(a, slot).getDrawable();
        // A slot with no drawable returns null; this is how the tests detect a slot past the last
        // point.
        return d == null ? null : d.getBitmap();
    }

    /** The highest alpha in rows y0..y1 of the slot's picture. */
    static int maxAlpha(Bitmap b, float y0, float y1) {
        // The row bounds are truncated to ints and y1 is excluded; an empty range or fully
        // transparent rows give 0. For example, y0 = 10.7 starts at row 10.
        int max = 0;
        for (int y = (int) y0; y < (int) y1; y++)
            for (int x = 0; x < b.getWidth(); x++)
                max = Math.max(max, Color.alpha(b.getPixel(x, y)));
        return max;
    }

    static void tap(View v) {
        // Down and up at (10, 10) in the view's coordinates, 50 ms apart, make a tap that stays
        // inside the slot.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AppHost.run(1000);
    }

    static String text(RootActivity a, String id) {
        return ((TextView) StartTest.find(a, id)).getText().toString();
    }

    @Test
    public void hourlyStripDrawsEveryFourthHourIntoItsSlotsAndScrolls() {
        RootActivity a = forecast();
        List<HashMap<String, String>> hours = CityStore.getCurrentCity(a).getHourly();
        List<ForecastViews.ForecastPoint> points = ForecastViews.hourlyGraph.points;
        // The default period is 4 hours: 12 of the 48 hours, each in its own slot.
        assertEquals(12, points.size());
        for (int i = 0; i < 12; i++) {
            ForecastViews.ForecastPoint p = points.get(i);
            // Slot i holds hour 4 × i, so the last slot, 11, is hour 44.
            assertEquals(hours.get(4 * i).get("iso8601"), p.isoTime);
            // The drawn temperature is the server value rounded to the nearest whole degree.
            assertEquals(Math.round(Float.parseFloat(hours.get(4 * i).get("temperature"))), p.temp);
            Bitmap b = bitmap(a, "imageView48_" + i);
            // The bands below sit at fixed design offsets from the bottom, multiplied by the
            // graph's scale. With s = 3, the icon band runs from h − 522 up to h − 288.
            float s = ForecastViews.hourlyGraph.scale, h = b.getHeight();
            // The white centre of the temperature dot, the weather icon, the hour under it.
            assertEquals(Color.WHITE, b.getPixel((int) p.x, (int) p.tempY));
            assertTrue(maxAlpha(b, h - 174 * s, h - 96 * s) > 0xc0);
            assertTrue(maxAlpha(b, h - 80 * s, h - 60 * s) > 0x60);
            // The chance of precipitation is written only where there is one.
            assertEquals(p.precipChance > 0, maxAlpha(b, h - 215 * s, h - 190 * s) > 0xc0);
        }
        // There are only 12 points, so slot 12 has no picture and the extra slot "imageView48_A"
        // has no width.
        assertNull(bitmap(a, "imageView48_12"));
        assertEquals(0, StartTest.find(a, "imageView48_A").getWidth());

        View strip = StartTest.find(a, "scrollView48");
        assertEquals(View.VISIBLE, strip.getVisibility());
        long t = SystemClock.uptimeMillis();
        // The finger moves from x = 900 to x = 100 in 50-pixel steps, advancing t by 20 ms each
        // time, so the strip must have scrolled right by the end.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 100, 0));
        for (int x = 850; x >= 100; x -= 50)
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, x, 100, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        AppHost.run(1000);
        assertTrue(strip.getScrollX() > 0);
    }

    @Test
    public void dailyStripStartsTodayWithHighLowAndDayLabels() {
        RootActivity a = forecast();
        List<HashMap<String, String>> days = CityStore.getCurrentCity(a).getDaily();
        List<ForecastViews.ForecastPoint> points = ForecastViews.dailyGraph.points;
        // By default yesterday (the server's first day) is left out.
        assertEquals(days.size() - 1, points.size());
        for (int i = 0; i < points.size(); i++) {
            ForecastViews.ForecastPoint p = points.get(i);
            // Point i is server entry i + 1 because entry 0, yesterday, is skipped.
            assertEquals(days.get(i + 1).get("iso8601"), p.isoTime);
            assertEquals(Math.round(Float.parseFloat(days.get(i + 1).get("high_temp"))), p.hiTemp);
            assertEquals(Math.round(Float.parseFloat(days.get(i + 1).get("low_temp"))), p.loTemp);
            Bitmap b = bitmap(a, "imageView15_" + i);
            // Both the high and the low dot have a white centre at the point's x.
            assertEquals(Color.WHITE, b.getPixel((int) p.x, (int) p.hiTempY));
            assertEquals(Color.WHITE, b.getPixel((int) p.x, (int) p.loTempY));
            float s = ForecastViews.dailyGraph.scale, h = b.getHeight();
            assertTrue(maxAlpha(b, h - 132 * s, h - 54 * s) > 0xc0);
            assertTrue(maxAlpha(b, h - 40 * s, h - 17 * s) > 0x60);
        }
        // The slot after the last point has no picture.
        assertNull(bitmap(a, "imageView15_" + points.size()));
        // The first slot is today on the city's clock.
        String iso = points.get(0).isoTime;
        // The first 10 characters are the date. Everything after the 19-character date-and-time
        // part is the zone offset, which gives the city's own "today".
        LocalDate first = LocalDate.parse(iso.substring(0, 10));
        assertEquals(LocalDate.now(ZoneOffset.of(iso.substring(19))), first);
        // dayLabel is the short English weekday name of that date.
        assertEquals(first.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US), points.get(0).dayLabel);
    }

    @Test
    public void tappedSlotShowsItsEntryUntilCitiesOrForecastIsEntered() {
        RootActivity a = forecast();
        WeatherData d = CityStore.getCurrentCity(a);
        tap(image(a, "imageView48_3"));
        // get returns the open hourly detail, or null when none is shown.
        ScreenForecastImage48Detail hour = ScreenForecastImage48Detail.get();
        assertNotNull(hour);
        // Slot 3 at the 4-hour period is hour 12.
        assertEquals(ForecastViews.ForecastDrawing.HourFormatter.formatHour(d.getHourly().get(12).get("iso8601"), a), text(a, "detail48_time"));
        StartTest.tapTab(a, "tabBarItem_Cities");
        // Entering Cities removes the detail from its parent view.
        assertNull(hour.getParent());

        enter(a);
        // With yesterday left out, slot 2 is the third entry after it.
        tap(image(a, "imageView15_2"));
        assertNotNull(ScreenForecastImage15Detail.get());
        // The detail's high starts with the rounded high of entry 3, which is daily slot 2 after
        // yesterday is skipped.
        assertTrue(text(a, "detail15_high").startsWith(Math.round(Float.parseFloat(d.getDaily().get(3).get("high_temp"))) + ""));
        StartTest.tapTab(a, "tabBarItem_Home");
        enter(a);
        // Leaving for Home and coming back to Forecast closes the daily detail.
        assertNull(ScreenForecastImage15Detail.get());
    }

    @Test
    public void slotsStayTappableAfterAReleaseWithNoCityOrDuringARedraw() {
        RootActivity a = forecast();
        // Released while there is no current city (only the location's, with tracking off): nothing
        // opens, and another slot opens after.
        Settings.setTrackingEnabled(a, false);
        tap(image(a, "imageView48_3"));
        assertNull(ScreenForecastImage48Detail.get());
        Settings.setTrackingEnabled(a, true);
        tap(image(a, "imageView48_2"));
        assertNotNull(ScreenForecastImage48Detail.get());

        // A finger rests on slot 3 while the strip is swiped to a second city, and is lifted during the redraw.
        CityStore.addCity(CitySearch.searchCities("Tokyo").get(0), false, a);
        AppHost.run(3000);
        StartTest.tapTab(a, "tabBarItem_Cities");
        enter(a);
        long t = SystemClock.uptimeMillis();
        // The finger rests on slot 3 while the flag strip is swiped 600 pixels left in 60-pixel
        // steps. It waits up to 30 × 100 ms while the hourly strip is hidden for the redraw, then
        // lifts the finger on slot 3 and waits for the strip to come back.
        image(a, "imageView48_3").dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        View strip = StartTest.find(a, "pager_container_flags");
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 800, 30, 0));
        for (int k = 1; k <= 10; k++)
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, 800 - 60 * k, 30, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 200, 30, 0));
        for (int i = 0; i < 30 && StartTest.find(a, "scrollView48").getVisibility() == View.VISIBLE; i++)
            AppHost.run(100);
        image(a, "imageView48_3").dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, 10, 0));
        for (int i = 0; i < 30 && StartTest.find(a, "scrollView48").getVisibility() != View.VISIBLE; i++)
            AppHost.run(500);
        // The swipe made the second city current, with index 2; a fresh tap on another slot must
        // still open its detail.
        assertEquals(2, CityStore.getCurrentIndex(a));
        tap(image(a, "imageView48_2"));
        assertNotNull(ScreenForecastImage48Detail.get());
    }

    @Test
    public void shareIconOnForecastOpensTheShareChooser() {
        RootActivity a = forecast();
        // The share icon is fully opaque on the Forecast tab.
        assertEquals(1f, StartTest.find(a, "home_share_image").getAlpha(), 0f);
        tap(StartTest.find(a, "home_share_touch"));
        // The true passed to answerPermissions grants the permission that the share flow asks for
        // before it starts the chooser.
        AppHost.answerPermissions(a, true);
        AppHost.run(2000);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent, which carries what is shared.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }
}
