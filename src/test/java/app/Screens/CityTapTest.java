/*
 * Saves Berlin and Tokyo, taps Tokyo's row on the Cities screen, and expects Home to open with
 * Tokyo as the current city.
 */
package app.Screens;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppHost;
import app.AppScreens.ScreenId;
import app.RootActivity;
import app.ScreenState;
import app.StartTest;
import app.cities.CityStore;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CityTapTest {

    @Test
    public void tapOnCityOpensItOnHome() {
        RootActivity a = CitiesListTest.citiesWith("Berlin", "Tokyo");
        // After citiesWith the first city, Berlin, is active; the index is one-based.
        assertEquals(1, CityStore.getCurrentIndex(a));
        CitiesListTest.row(a, 1).performClick();
        AppHost.run(3000);
        assertEquals(ScreenId.SCREEN_HOME, ScreenState.currentScreen);
        // Row 1 becomes index 2, one more than its row position.
        assertEquals(2, CityStore.getCurrentIndex(a));
        assertEquals("Tokyo", ((TextView) StartTest.find(a, "dhu_city_name")).getText().toString());
    }
}
