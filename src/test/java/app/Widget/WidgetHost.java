/*
 * Static helpers shared by the widget tests: they start a later run of the app, save a city, place
 * a widget of a given provider type, and read views from what the shadow AppWidgetManager holds
 * for it. All of them work through the application context and the same shadow manager, so what
 * one helper builds within a test is visible to the others.
 */
package app.Widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.AppHost;
import app.ResourceIds;
import app.RootActivity;
import app.cities.CitySearch;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.WeatherData;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's part for the widget tests: the app started, cities added, widgets placed and read. */
class WidgetHost {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app()));
    }

    /** A later start of the app (the first run done). */
    static ActivityController<RootActivity> start() {
        // Marking the first run as done before the launch skips the intro.
        Settings.setFirstRun(app(), 1);
        ActivityController<RootActivity> c = AppHost.launch();
        AppHost.run(2000);
        return c;
    }

    /** Saves the first city the app's search finds, as the search list does; returns its key. */
    static String add(String name) {
        WeatherData city = CitySearch.searchCities(name).get(0);
        // The test requires a positive result from addCity for the saved city.
        assertTrue(CityStore.addCity(city, false, app()) > 0);
        // Three seconds let the new city's data arrive before any widget is drawn for it.
        AppHost.run(3000);
        return city.getCityId();
    }

    /** Places a widget: the system's APPWIDGET_UPDATE reaches the provider. */
    static int place(Class<? extends AppWidgetProvider> type) {
        // Every type is placed with the same widget_weather layout, so the view names read below
        // are shared across types.
        return widgets().createWidget(type, ResourceIds.getLayoutId(app(), "widget_weather"));
    }

    static View view(int widgetId, String name) {
        return widgets().getViewFor(widgetId).findViewById(ResourceIds.getViewId(app(), name));
    }

    static String text(int widgetId, String name) {
        return ((TextView) view(widgetId, name)).getText().toString();
    }
}
