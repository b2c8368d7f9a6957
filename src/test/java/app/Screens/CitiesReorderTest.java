/*
 * Long-presses the first row in edit mode, then drags it down by sending moves to the list's
 * scroll view. It checks that the new order shows in the rows and in storage, and that the active
 * index follows the moved city.
 */
package app.Screens;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppHost;
import app.RootActivity;
import app.StartTest;
import app.cities.CityStore;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CitiesReorderTest {

    @Test
    public void longPressAndDragMovesTheCityAndStoresTheOrder() {
        RootActivity a = CitiesListTest.citiesWith("Berlin", "Paris", "Tokyo");
        CitiesEditTest.tapRight(a, "_icon_cancel");

        // Berlin, the active city, is dragged below the two others.
        View row = CitiesListTest.row(a, 0);
        // The long press starts the drag; later moves go to the enclosing scroll view, which
        // follows the finger.
        row.performLongClick();
        View scroll = StartTest.find(a, "scrollviewcitys");
        long now = SystemClock.uptimeMillis();
        int y = 10;
        // The finger moves from y = 10 in 10-pixel steps to two row heights plus a margin lower.
        // For example, rows 100 pixels high give 22 moves, ending at y = 220. The 100 ms run after
        // each move lets the list react.
        for (; y <= 10 + 2 * row.getHeight() + 10; y += 10) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, y, 0));
            AppHost.run(100);
        }
        // After the loop y is the first value past the bound, so the finger is lifted just below
        // the last move.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, y, 0));
        AppHost.run(1000);

        String[] order = {"Paris", "Tokyo", "Berlin"};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], CitiesListTest.text(CitiesListTest.row(a, i), "all_table_city"));
            assertEquals(order[i], CitiesEditTest.stored(a, i));
        }
        // The dragged row is visible again after the drop.
        assertEquals(View.VISIBLE, row.getVisibility());
        // Berlin stays active, and its index moves to 3, the one-based position it was dragged to.
        assertEquals(3, CityStore.getCurrentIndex(a));
    }
}
