/*
 * Draws the map view into a bitmap after picking the temperature layer, and reads one pixel east
 * of the city at 50% and at 100% layer alpha. With simple blending, the half-alpha pixel must lie
 * midway between the bare ground colour and the full-alpha pixel in each colour channel.
 */
package app.Screens;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.AppHost;
import app.ResourceIds;
import app.RootActivity;
import app.StartTest;
import app.cities.Settings;

import static org.junit.Assert.*;

/** The weather layer picked on Map is drawn over the map around the city, with the settings' layer alpha. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTilesTest {

    /**
     * nearCity keeps redrawing while the sampled pixel still has this colour, which it reads as no
     * tile drawn there yet.
     */
    static final int GROUND = Color.rgb(0xaa, 0xd3, 0xdf);

    /** Opens Map, picks the layer and gives the map view's colour east of the city once a tile is drawn there. */
    static int nearCity(RootActivity a, String layer) {
        MapScreenTest.openMap(a);
        StartTest.find(a, layer).performClick();
        View map = a.getFragmentManager().findFragmentById(ResourceIds.getViewId(a, "mapLayout")).getView();
        Bitmap bm = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        // Three quarters across and halfway down the map view, east of the centred city.
        int x = map.getWidth() * 3 / 4, y = map.getHeight() / 2;
        // Redraws after each 500 ms of app time, up to 60 tries or 30 s, and stops as soon as the
        // pixel changes. The first pass always runs, because the new bitmap is still empty.
        for (int i = 0; i < 60 && (i == 0 || bm.getPixel(x, y) == GROUND); i++) {
            AppHost.run(500);
            map.draw(new Canvas(bm));
        }
        // If no tile arrived in time the ground colour comes back, and the assertions then reject
        // it.
        return bm.getPixel(x, y);
    }

    @Test
    public void pickedLayerIsDrawnAroundTheCityWithTheLayerAlpha() {
        StartTest.locatedAt(48.85, 2.35);
        RootActivity a = StartTest.firstRun();
        AppHost.run(6000);
        Settings.setLayerAlpha(a, 50);
        int half = nearCity(a, "msbTemperature");
        // Leaving the map lets the next nearCity reopen it with the new alpha.
        StartTest.tapTab(a, "tabBarItem_Home");
        Settings.setLayerAlpha(a, 100);
        int full = nearCity(a, "msbTemperature");
        assertNotEquals(GROUND, full);
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals((GROUND >> shift & 0xff) + (full >> shift & 0xff), 2 * (half >> shift & 0xff), 4);
    }
}
