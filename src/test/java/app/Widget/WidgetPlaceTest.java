/*
 * Places every widget provider type after saving a single city and checks both what the widget
 * store records and what the widget draws. It then checks that a deleted widget leaves the store
 * while the other one stays.
 */
package app.Widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.Widget.Widgets.W1.W1;
import app.Widget.Widgets.W2.W2;
import app.Widget.Widgets.W3.W3;
import app.Widget.Widgets.W4.W4;
import app.Widget.Widgets.W5.W5;
import app.Widget.Widgets.W6.W6;
import app.Widget.Widgets.W7.W7;
import app.Widget.Widgets.W8.W8;
import app.Widget.Widgets.W9.W9;
import app.Widget.data.WidgetData;
import app.Widget.data.WidgetStore;

import static app.Widget.WidgetHost.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WidgetPlaceTest {

    @Test
    @SuppressWarnings("unchecked")
    public void placingEachTypeRecordsTheActiveCityAndDrawsIt() {
        start();
        String paris = add("Paris");
        Class<?>[] types = {W1.class, W2.class, W3.class, W4.class, W5.class, W6.class, W7.class, W8.class, W9.class};
        for (int i = 0; i < types.length; i++) {
            int id = place((Class<? extends AppWidgetProvider>) types[i]);
            WidgetData stored = WidgetStore.getWidget(id, app());
            // Stored types are offset from the class numbers: W1 is recorded as 2, and so on up to
            // W9 as 10.
            assertEquals(i + 2, stored.getType());
            // Paris is the only saved city, so it is the active city that each widget records.
            assertEquals(paris, stored.getCity());
            assertEquals("Paris", text(id, "widget_city"));
        }
    }

    @Test
    public void removingAWidgetDropsItFromTheStore() {
        int kept = place(W4.class);
        int removed = place(W5.class);
        // The deletion broadcast is handed straight to the provider's onReceive, as the system
        // does when a widget is removed.
        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, removed);
        widgets().getAppWidgetProviderFor(removed).onReceive(app(), deleted);
        assertNull(WidgetStore.getWidget(removed, app()));
        // The store keeps ids as strings, and only the kept widget remains.
        assertEquals(Collections.singletonList(String.valueOf(kept)), WidgetStore.getWidgetIds(app()));
    }
}
