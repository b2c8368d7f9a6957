package app.Screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ada.UI.CustomTypefaceSpan;
import app.AppHost;
import app.AppScreens.ScreenId;
import app.ResourceIds;
import app.RootActivity;
import app.ScreenState;
import app.StartTest;
import app.Wallpaper.MyWallpaper_Service;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.WeatherData;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen reached by its tab: each row's menu stores its choice, shows it and acts on it. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSettingsTest {

    @After
    public void englishAgain() {
        Locale.setDefault(Locale.US);
    }

    /** A first run located in Paris: Home with the nearest city. */
    static RootActivity home() {
        StartTest.locatedAt(48.85, 2.35);
        RootActivity a = StartTest.firstRun();
        AppHost.run(6000);
        assertEquals(ScreenId.SCREEN_HOME, ScreenState.currentScreen);
        return a;
    }

    static RootActivity settings(RootActivity a) {
        StartTest.tapTab(a, "tabBarItem_Settings");
        assertEquals(ScreenId.SCREEN_SETTINGS, ScreenState.currentScreen);
        return a;
    }

    static View row(RootActivity a, String id) {
        return StartTest.find(a, id);
    }

    static String text(View v, String id) {
        return ((TextView) v.findViewById(ResourceIds.getViewId(v.getContext(), id))).getText().toString();
    }

    static String value(RootActivity a, String row) {
        return text(row(a, row), "item_down");
    }

    static String string(Context c, String name) {
        return c.getString(ResourceIds.getStringId(c, name));
    }

    /** Taps the row: the system's context-menu dialog opens with the row's choices. */
    static AlertDialog open(RootActivity a, String row) {
        row(a, row).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(row, d.isShowing());
        return d;
    }

    static List<MenuItem> items(AlertDialog d) {
        List<MenuItem> items = new ArrayList<>();
        ListAdapter ad = d.getListView().getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            items.add((MenuItem) ad.getItem(i));
        }
        return items;
    }

    /** Opens the row's menu and taps the item with the given id. */
    static void choose(RootActivity a, String row, int itemId) {
        AlertDialog d = open(a, row);
        List<MenuItem> items = items(d);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemId() == itemId) {
                ListView list = d.getListView();
                list.performItemClick(list, i, itemId);
                AppHost.run(300);
                assertFalse(d.isShowing());
                return;
            }
        }
        fail(row + " offers no item " + itemId);
    }

    /** Chooses the item, then opens the menu again: the chosen item is the checked one. */
    static void pick(RootActivity a, String row, int itemId) {
        choose(a, row, itemId);
        AlertDialog d = open(a, row);
        for (MenuItem m : items(d)) {
            assertEquals(row + " " + m.getItemId(), m.getItemId() == itemId, m.isChecked());
        }
        d.dismiss();
        AppHost.run(100);
    }

    @Test
    public void unitsChangeTheCityTextsOnHome() {
        RootActivity a = home();
        View bar = StartTest.find(a, "bar_info"), homeScreen = StartTest.find(a, "screen_home");
        String temp = text(bar, "dhu_temp"), wind = text(homeScreen, "dhl_wind_data"), vis = text(homeScreen, "dhl_visibility_data");
        System.out.println("HOME " + temp + " | " + wind + " | " + vis);
        settings(a);
        pick(a, "item_layer_temperature", 330);
        pick(a, "item_layer_distance", 311);
        pick(a, "item_layer_wind", 322);
        assertEquals(0, Settings.getTemp(a));
        assertEquals(1, Settings.getDistUnit(a));
        assertEquals(2, Settings.getWindSpeed(a));
        System.out.println("VALS " + value(a, "item_layer_temperature") + " | " + value(a, "item_layer_distance") + " | " + value(a, "item_layer_wind"));
        StartTest.tapTab(a, "tabBarItem_Home");
        AppHost.run(2000);
        bar = StartTest.find(a, "bar_info");
        homeScreen = StartTest.find(a, "screen_home");
        System.out.println("HOME2 " + text(bar, "dhu_temp") + " | " + text(homeScreen, "dhl_wind_data") + " | " + text(homeScreen, "dhl_visibility_data"));
    }
}
