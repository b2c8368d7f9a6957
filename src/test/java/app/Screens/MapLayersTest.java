/*
 * Checks the five weather-layer buttons on the map screen. Each tap must leave exactly one visible
 * tile overlay with the right URL path and alpha, set the matching legend drawable, and highlight
 * only its own button. The last choice must survive a relaunch. A second test walks through each
 * unit code of temperature, wind and pressure and checks which legend drawable the map shows.
 * visibleTiles, legend and assertHighlighted read this state back from the overlays, the legend
 * view and the button backgrounds.
 */
package app.Screens;

import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppHost;
import app.ResourceIds;
import app.RootActivity;
import app.StartTest;
import app.cities.Settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapLayersTest {

    /**
     * The order matches the path and legend arrays in the first test, which are indexed together
     * with it.
     */
    static final String[] BUTTONS = {"msbClouds", "msbPrecipitation", "msbPressure", "msbWind", "msbTemperature"};

    static int legend(RootActivity a) {
        // Compares resource ids rather than pixels, since the Robolectric shadow records which
        // resource a drawable was created from.
        return shadowOf(((ImageView) StartTest.find(a, "imageViewLegend")).getDrawable()).getCreatedFromResId();
    }

    /** The one visible overlay's tile URL for tile 3/4 at zoom 5, and its provider's alpha. */
    static String visibleTiles(GoogleMap m) {
        String shown = null;
        for (TileOverlay o : m.getTileOverlays()) {
            if (o.isVisible()) {
                // Fails when a second visible overlay turns up, so the helper also proves that
                // only one layer shows at a time.
                assertNull("one layer at a time", shown);
                GoogleTileProvider p = (GoogleTileProvider) o.getTileProvider();
                // Tile x 3, y 4 at zoom 5 with the provider's alpha appended, so one string checks
                // both. The method returns null when no overlay is visible.
                shown = p.getTileUrl(3, 4, 5) + " " + p.alpha;
            }
        }
        return shown;
    }

    static void assertHighlighted(RootActivity a, String button) {
        for (String b : BUTTONS) {
            int color = ((ColorDrawable) StartTest.find(a, b).getBackground()).getColor();
            // The chosen button has a translucent white background and every other button is fully
            // transparent, 0.
            assertEquals(b, b.equals(button) ? 0x88ffffff : 0, color);
        }
    }

    @Test
    public void layerButtonsSwitchOverlayLegendAndHighlightAndAreRemembered() {
        StartTest.locatedAt(48.85, 2.35);
        RootActivity a = StartTest.firstRun();
        AppHost.run(6000);
        // Units are set before the map opens, so the legends expected are the Celsius, km/h and
        // millibar ones, and the alpha in the URL check is 50.
        Settings.setLayerAlpha(a, 50);
        Settings.setTemp(a, 0);
        Settings.setWindSpeed(a, 1);
        Settings.setPressure(a, 0);
        GoogleMap m = MapScreenTest.openMap(a);
        String[] paths = {"clouds", "precipitation", "pressure", "wind", "temp"};
        String[] legends = {"legend_clouds", "legend_precip", "legend_pressure_mb", "legend_wind_kmh", "legend_temp_c"};
        for (int i = 0; i < BUTTONS.length; i++) {
            StartTest.find(a, BUTTONS[i]).performClick();
            AppHost.run(300);
            // The URL path order is zoom, x, y, so tile (3, 4) at zoom 5 becomes 5/3/4.
            assertEquals("http://maptiles.example/tiles/android/" + paths[i] + "/5/3/4.png 50", visibleTiles(m));
            assertEquals(ResourceIds.getDrawableId(a, legends[i]), legend(a));
            assertHighlighted(a, BUTTONS[i]);
        }

        // Relaunch: the map must open on temperature, the last layer picked in the loop.
        a = AppHost.launch().get();
        AppHost.run(4000);
        m = MapScreenTest.openMap(a);
        assertEquals("http://maptiles.example/tiles/android/temp/5/3/4.png 50", visibleTiles(m));
        assertEquals(ResourceIds.getDrawableId(a, "legend_temp_c"), legend(a));
        assertHighlighted(a, "msbTemperature");
    }

    @Test
    public void legendUnitsFollowTheSettings() {
        StartTest.locatedAt(48.85, 2.35);
        RootActivity a = StartTest.firstRun();
        AppHost.run(6000);
        MapScreenTest.openMap(a);
        // Each row is button, kind, unit code and expected legend. Wind codes 3 and 4 both expect
        // the knots legend.
        Object[][] cases = {
                {"msbTemperature", "temp", 0, "legend_temp_c"}, {"msbTemperature", "temp", 1, "legend_temp_f"},
                {"msbWind", "wind", 0, "legend_wind_mph"}, {"msbWind", "wind", 1, "legend_wind_kmh"},
                {"msbWind", "wind", 2, "legend_wind_ms"}, {"msbWind", "wind", 3, "legend_wind_knots"},
                {"msbWind", "wind", 4, "legend_wind_knots"},
                {"msbPressure", "pressure", 0, "legend_pressure_mb"}, {"msbPressure", "pressure", 1, "legend_pressure_inches"},
                {"msbPressure", "pressure", 2, "legend_pressure_mm"}, {"msbPressure", "pressure", 3, "legend_pressure_kpa"}};
        for (Object[] c : cases) {
            int unit = (Integer) c[2];
            if (c[1].equals("temp")) Settings.setTemp(a, unit);
            else if (c[1].equals("wind")) Settings.setWindSpeed(a, unit);
            else Settings.setPressure(a, unit);
            // Switches to another layer and back, so the chosen button sets its legend again after
            // the unit change.
            StartTest.find(a, "msbClouds").performClick();
            StartTest.find(a, (String) c[0]).performClick();
            // The expected legend name leads the failure message, so a failing case is identified.
            assertEquals(c[3] + "", ResourceIds.getDrawableId(a, (String) c[3]), legend(a));
        }
    }
}
