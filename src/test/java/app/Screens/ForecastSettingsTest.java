/*
 * Checks that the temperature unit, forecast period, comfort trend and yesterday settings change
 * what the forecast strips show. It first records what the hourly and daily strips show by
 * default. It then goes through the settings tab's menus and re-enters the forecast to read the
 * graphs again. choose taps a settings row and clicks the matching item in the dialog that opens.
 * comfortGreen samples the drawn picture of an hourly slot just below its comfort point, before
 * and after the comfort trend is turned off. Graph points are read from the static fields of
 * ForecastViews after each entry.
 */
package app.Screens;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

import app.AppHost;
import app.RootActivity;
import app.StartTest;
import app.cities.CityStore;

import static org.junit.Assert.*;

/** Units, period, comfort trend and yesterday chosen in the settings change what the forecast strips show. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ForecastSettingsTest {

    /** Taps the settings row and the menu item with the given id, as the user does. */
    static void choose(RootActivity a, String row, int itemId) {
        StartTest.find(a, row).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = d.getListView();
        // Scans every entry of the dialog's list and clicks each one whose menu item id matches.
        // With no match nothing is clicked and the dialog stays open, so a wrong id shows up later
        // as failed assertions rather than here.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId)
                list.performItemClick(list, i, itemId);
        // Gives the app time to apply the choice before the next row is tapped.
        AppHost.run(300);
    }

    /** The green of the hourly slot's picture just under its comfort point: the comfort curve is white, the rest red or dark. */
    static int comfortGreen(RootActivity a, int slot) {
        ForecastViews.ForecastPoint p = ForecastViews.hourlyGraph.points.get(slot);
        Bitmap b = ForecastScreenTest.bitmap(a, "imageView48_" + slot);
        // The offset is multiplied by the graph's scale so the sample lands at the same spot on
        // any density. Both coordinates are truncated to whole pixels before getPixel.
        return Color.green(b.getPixel((int) p.x, (int) (p.comfortY + 5 * ForecastViews.hourlyGraph.scale)));
    }

    @Test
    public void settingsChangeUnitsPeriodComfortAndYesterdayOfTheStrips() {
        RootActivity a = ForecastScreenTest.forecast();
        List<HashMap<String, String>> hours = CityStore.getCurrentCity(a).getHourly();
        List<HashMap<String, String>> days = CityStore.getCurrentCity(a).getDaily();
        // By default the hourly strip holds 12 points and the daily strip leaves out one day of
        // the stored list, which the yesterday setting later brings back.
        assertEquals(12, ForecastViews.hourlyGraph.points.size());
        assertEquals(days.size() - 1, ForecastViews.dailyGraph.points.size());
        // The stored data is in Fahrenheit and the strip keeps the rounded value, for example 41.6
        // becomes 42.
        int f = Math.round(Float.parseFloat(hours.get(0).get("temperature")));
        assertEquals(f, ForecastViews.hourlyGraph.points.get(0).temp);
        // Taken while the comfort trend is still on, so the two samples compare the same slot with
        // the trend on and off.
        int comfortShown = comfortGreen(a, 0);

        StartTest.tapTab(a, "tabBarItem_Settings");
        choose(a, "item_layer_temperature", 330);   // Celsius
        choose(a, "item_layer_period", 700);        // every hour
        choose(a, "item_layer_comfort", 711);       // comfort trend off
        choose(a, "item_layer_yesterday", 720);     // yesterday shown
        ForecastScreenTest.enter(a);

        List<ForecastViews.ForecastPoint> points = ForecastViews.hourlyGraph.points;
        // Hourly every hour gives 48 points, one per stored hour and in the same order as the
        // list.
        assertEquals(48, points.size());
        for (int i = 0; i < 48; i++)
            assertEquals(hours.get(i).get("iso8601"), points.get(i).isoTime);
        assertNotNull(ForecastScreenTest.bitmap(a, "imageView48_47"));
        // The same first hour converted to Celsius: 41.6 gives (41.6 - 32) * 5 / 9 = 5.33, shown
        // as 5.
        assertEquals(Math.round((Float.parseFloat(hours.get(0).get("temperature")) - 32) * 5 / 9f), points.get(0).temp);
        assertEquals(days.size(), ForecastViews.dailyGraph.points.size());
        // With yesterday shown, the daily strip starts at the first day of the stored list.
        assertEquals(days.get(0).get("iso8601"), ForecastViews.dailyGraph.points.get(0).isoTime);
        // The thresholds bound the green channel. A white curve gives a high green value, and the
        // red or dark fill without the curve gives a low one.
        assertTrue(comfortShown > 0x40);
        assertTrue(comfortGreen(a, 0) < 0x10);
    }
}
