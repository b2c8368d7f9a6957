/*
 * Saves one city, switches the Cities list to edit mode and deletes that row. The list must end
 * empty, with current index 0 and the search screen showing.
 */
package app.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppHost;
import app.AppScreens.ScreenId;
import app.ResourceIds;
import app.RootActivity;
import app.ScreenState;
import app.cities.CityStore;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CitiesDeleteLastTest {

    @Test
    public void deletingTheLastCityOpensSearch() {
        RootActivity a = CitiesListTest.citiesWith("Berlin");
        CitiesEditTest.tapRight(a, "_icon_cancel");
        CitiesListTest.row(a, 0).findViewById(ResourceIds.getViewId(a, "all_table_button_delete")).performClick();
        AppHost.run(2500);
        assertTrue(CityStore.loadCityList(a).isEmpty());
        // With no cities left the index is 0; when cities exist it is one-based, so index 1 is the
        // first city.
        assertEquals(0, CityStore.getCurrentIndex(a));
        assertEquals(ScreenId.SCREEN_SEARCH, ScreenState.currentScreen);
    }
}
