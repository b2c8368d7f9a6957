/*
 * Drives the Cities screen's edit mode. It taps the right header button, whose icon tells which
 * mode is active, and renames a row through its dialog with each of the three buttons. It then
 * deletes a row in front of the active city and leaves edit mode again. The helpers tapRight,
 * rename and stored are shared with the other Cities tests.
 */
package app.Screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.AppHost;
import app.ResourceIds;
import app.RootActivity;
import app.ScreenState;
import app.StartTest;
import app.cities.CityStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CitiesEditTest {

    /**
     * Taps the right header button and asserts the icon it then shows: "_icon_cancel" after
     * entering edit mode, "_icon_edit" after leaving it.
     */
    static void tapRight(RootActivity a, String icon) {
        ImageButton b = (ImageButton) StartTest.find(a, "cities_button_right");
        b.performClick();
        AppHost.run(1000);
        // The Robolectric shadow's getCreatedFromResId gives the resource id the drawable was
        // loaded from, so the icon can be compared by id.
        assertEquals(ResourceIds.getDrawableId(icon), shadowOf(b.getDrawable()).getCreatedFromResId());
    }

    /** Opens the rename dialog of a row, sets the field to text (null: leave it) and taps the button. */
    static void rename(RootActivity a, int row, String text, int button) {
        CitiesListTest.row(a, row).findViewById(ResourceIds.getViewId(a, "all_table_button_edit")).performClick();
        AppHost.run(1500);
        // The rename dialog just opened by the edit button is the latest dialog.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = d.findViewById(ResourceIds.getViewId(a, "edit_field"));
        if (text != null) field.setText(text);
        d.getButton(button).performClick();
        AppHost.run(1000);
    }

    /**
     * Reads the i-th entry of the stored list and loads that city's record by id, so the name
     * comes from storage rather than from the row's view.
     */
    static String stored(RootActivity a, int i) {
        return CityStore.loadCity(CityStore.loadCityList(a).get(i).getCityId(), a).getDisplayName();
    }

    @Test
    public void editModeRenamesAndDeletesCitiesThenTogglesBack() {
        RootActivity a = CitiesListTest.citiesWith("Berlin", "Paris", "Tokyo");
        // Tapping row 2 makes Tokyo active; the stored index is one-based, so row 2 gives index 3.
        CitiesListTest.row(a, 2).performClick();
        AppHost.run(3000);
        StartTest.tapTab(a, "tabBarItem_Cities");
        assertEquals(3, CityStore.getCurrentIndex(a));

        tapRight(a, "_icon_cancel");
        assertTrue(ScreenState.citiesEditMode);
        View row = CitiesListTest.row(a, 1);
        // In edit mode the row's buttons have slid fully in: their right edge meets the row's
        // right edge.
        assertEquals(row.getWidth(), row.findViewById(ResourceIds.getViewId(a, "rlWeatherButtons")).getRight());

        // The negative button discards the typed name, so Paris stays stored.
        rename(a, 1, "Lutetia", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Paris", stored(a, 1));
        rename(a, 1, "Lutetia", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Lutetia", stored(a, 1));
        assertEquals("Lutetia", CitiesListTest.text(CitiesListTest.row(a, 1), "all_table_city"));
        // The neutral button, with the field left as it is, brings back the original name, both in
        // storage and in the row.
        rename(a, 1, null, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Paris", stored(a, 1));
        assertEquals("Paris", CitiesListTest.text(CitiesListTest.row(a, 1), "all_table_city"));

        // Deleting a city before the active one keeps the same city active.
        CitiesListTest.row(a, 0).findViewById(ResourceIds.getViewId(a, "all_table_button_delete")).performClick();
        AppHost.run(2000);
        assertEquals(2, CityStore.loadCityList(a).size());
        assertEquals("Paris", CitiesListTest.text(CitiesListTest.row(a, 0), "all_table_city"));
        // Tokyo moves from row 2 to row 1 after the delete, so the index drops from 3 to 2 to
        // follow it.
        assertEquals(2, CityStore.getCurrentIndex(a));
        assertEquals("Tokyo", stored(a, 1));

        tapRight(a, "_icon_edit");
        assertFalse(ScreenState.citiesEditMode);
        row = CitiesListTest.row(a, 0);
        // Out of edit mode the buttons are pushed past the row's right edge, so they are off
        // screen.
        assertTrue(row.findViewById(ResourceIds.getViewId(a, "rlWeatherButtons")).getLeft() >= row.getWidth());
    }
}
