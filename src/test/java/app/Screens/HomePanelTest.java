/*
 * Checks the detail panel on Home. A short upward drag on the handle sets the panel's height to
 * the open dimension and hides the handle. Drags on the touch zone close the panel only when they
 * pass half its height, and a near-still touch closes it too. drag sends one down, two moves and
 * one up with timestamps 50 ms apart, then lets the app run so the panel settles before heights
 * are read.
 */
package app.Screens;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.AppHost;
import app.ResourceIds;
import app.RootActivity;
import app.StartTest;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HomePanelTest {

    /** A finger put down on the view at screen height fromY, moved to toY and lifted. */
    static void drag(View v, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        // All four events share the same downTime, as one gesture needs, and x stays at 100 so
        // only vertical motion varies.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, toY, 0));
        // Lets the panel finish moving to its end height before the caller reads the layout
        // params.
        AppHost.run(500);
    }

    @Test
    public void detailPanelOpensByDragUpAndClosesByDragDownOrTap() {
        StartTest.locatedAt(52.52, 13.40);
        RootActivity a = StartTest.firstRun();
        AppHost.run(6000);
        View handle = StartTest.find(a, "button_detailed_root"), zone = StartTest.find(a, "dhl_touch_zone");
        View panel = StartTest.find(a, "rdHomeDetailed");
        // Open height in pixels for this density, taken from the same dimension resource the app
        // uses.
        int open = (int) a.getResources().getDimension(ResourceIds.getDimenId(a, "dim_home_heightUpD"));
        // Closed means a height of zero, not a hidden view.
        assertEquals(0, panel.getLayoutParams().height);

        drag(handle, 400, 350);
        assertEquals(open, panel.getLayoutParams().height);
        assertEquals(View.GONE, handle.getVisibility());

        // Less than half way down springs back; past half way closes.
        drag(zone, 200, 200 + open / 3f);
        // A third of the height, for example 150 px of a 450 px panel, is less than half, so the
        // panel springs back to fully open.
        assertEquals(open, panel.getLayoutParams().height);
        // Two thirds, for example 300 of 450, passes half, so the panel closes and the handle
        // comes back.
        drag(zone, 200, 200 + open * 2 / 3f);
        assertEquals(0, panel.getLayoutParams().height);
        assertEquals(View.VISIBLE, handle.getVisibility());

        // Reopens the panel so the tap below has something to close.
        drag(handle, 400, 350);
        // A one-pixel move acts as a tap on the zone, which closes the open panel.
        drag(zone, 200, 201);
        assertEquals(0, panel.getLayoutParams().height);
    }
}
