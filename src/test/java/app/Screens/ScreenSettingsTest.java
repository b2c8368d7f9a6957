/*
 * Goes through the settings screen row by row. Each test opens Home after a first run located in
 * Paris, switches to the settings tab, and picks menu items by id through the same context-menu
 * dialog a user sees. pick chooses an item, then reopens the menu to check that exactly that item
 * is checked, and closes it again. Tests then check the stored Settings value, the row's shown
 * text, and the effect elsewhere: Home texts, notifications, the wallpaper, or broadcast update
 * requests. The locale is reset after each test because one test switches to Russian.
 */
package app.Screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ada.Addons.PrefsHelper;
import ada.UI.CustomTypefaceSpan;
import app.AppHost;
import app.AppScreens.ScreenId;
import app.ResourceIds;
import app.RootActivity;
import app.ScreenState;
import app.DataUpdate.Cities;
import app.DataUpdate.DataUpdateService;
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
        // Restores the default locale, which the Crimea part changes for the whole process.
        Locale.setDefault(Locale.US);
    }

    /** A first run located in Paris: Home with the nearest city. */
    static RootActivity home() {
        StartTest.locatedAt(48.85, 2.35);
        RootActivity a = StartTest.firstRun();
        AppHost.run(6000);
        // Makes sure the first run has finished on Home before a test goes on.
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
        // Looks the child up by resource name inside the given row, so the same child id in
        // different rows does not clash.
        return ((TextView) v.findViewById(ResourceIds.getViewId(v.getContext(), id))).getText().toString();
    }

    static String value(RootActivity a, String row) {
        // Every row shows its current choice in its item_down text.
        return text(row(a, row), "item_down");
    }

    static String string(Context c, String name) {
        return c.getString(ResourceIds.getStringId(c, name));
    }

    /** Taps the row: the system's context-menu dialog opens with the row's choices. */
    static AlertDialog open(RootActivity a, String row) {
        row(a, row).performClick();
        // Takes the latest dialog, which is the one this row tap has just opened.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(row, d.isShowing());
        return d;
    }

    static List<MenuItem> items(AlertDialog d) {
        List<MenuItem> items = new ArrayList<>();
        ListAdapter ad = d.getListView().getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            // Each entry of a context-menu dialog's list is the MenuItem itself, so its id and
            // checked state can be read.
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
                // The item id is passed as the click's row id, as a real list click reports it.
                list.performItemClick(list, i, itemId);
                AppHost.run(300);
                // A choice must close the dialog; a dialog still showing means the click was not
                // handled.
                assertFalse(d.isShowing());
                return;
            }
        }
        // Reached only when no item in the opened menu has the requested id.
        fail(row + " offers no item " + itemId);
    }

    /** Chooses the item, then opens the menu again: the chosen item is the checked one. */
    public static void pick(RootActivity a, String row, int itemId) {
        choose(a, row, itemId);
        AlertDialog d = open(a, row);
        for (MenuItem m : items(d)) {
            // Only the chosen item may be checked, and the message names the row and item on
            // failure.
            assertEquals(row + " " + m.getItemId(), m.getItemId() == itemId, m.isChecked());
        }
        // Dismissed so the next row tap opens a fresh dialog and getLatestDialog does not return
        // this one.
        d.dismiss();
        AppHost.run(100);
    }

    static float number(View v, String id) {
        // Keeps only digits, dots and minus signs. For example "-3°" gives -3 and "12 km/h" gives
        // 12.
        return Float.parseFloat(text(v, id).replaceAll("[^0-9.-]", ""));
    }

    /** How many full-update requests the app broadcast since the last call. */
    static int updateRequests(RootActivity a) {
        int n = 0;
        for (Intent i : shadowOf(a.getApplication()).getBroadcastIntents()) {
            // Counts actions by suffix, so any package prefix matches; intents without an action
            // are skipped.
            if (i.getAction() != null && i.getAction().endsWith("action_update_all")) n++;
        }
        // Clears the record, so each call counts only since the previous one. Tests call it once
        // first to throw away earlier broadcasts.
        shadowOf(a.getApplication()).clearBroadcastIntents();
        return n;
    }

    @Test
    public void unitsChangeTheCityTextsOnHome() {
        RootActivity a = home();
        View bar = StartTest.find(a, "bar_info"), homeScreen = StartTest.find(a, "screen_home");
        // Readings in the default units, taken before anything changes.
        float fahrenheit = number(bar, "dhu_temp"), mph = number(homeScreen, "dhl_wind_data"), miles = number(homeScreen, "dhl_visibility_data");
        settings(a);
        updateRequests(a);
        pick(a, "item_layer_temperature", 330);
        pick(a, "item_layer_distance", 311);
        pick(a, "item_layer_wind", 322);
        // Each of the three unit changes asks for one full update.
        assertEquals(3, updateRequests(a));
        // The stored codes are not the item ids: 330, 311 and 322 store 0, 1 and 2.
        assertEquals(0, Settings.getTemp(a));
        assertEquals(1, Settings.getDistUnit(a));
        assertEquals(2, Settings.getWindSpeed(a));
        assertEquals(string(a, "settings_temperature_c"), value(a, "item_layer_temperature"));
        assertEquals(string(a, "settings_distance_km"), value(a, "item_layer_distance"));
        assertEquals(string(a, "settings_wind_ms"), value(a, "item_layer_wind"));

        StartTest.tapTab(a, "tabBarItem_Home");
        AppHost.run(2000);
        bar = StartTest.find(a, "bar_info");
        homeScreen = StartTest.find(a, "screen_home");
        // A tolerance of 1 absorbs the rounding of both shown values. For example, 50 °F shown
        // gives an expected 10 °C.
        assertEquals((fahrenheit - 32) / 1.8, number(bar, "dhu_temp"), 1);
        // Multiplying by 0.447 converts mph to m/s, so 10 mph gives 4.47.
        assertEquals(mph * 0.447, number(homeScreen, "dhl_wind_data"), 1);
        // Miles times 1.609: 10 miles gives 16.09 km.
        assertEquals(miles * 1.609, number(homeScreen, "dhl_visibility_data"), 1);
        // The unit suffix must change too, not only the number.
        assertTrue(text(homeScreen, "dhl_visibility_data").endsWith("km"));
    }

    @Test
    public void graphicsSetTheGlobeAndTheIconSet() {
        RootActivity a = settings(home());
        pick(a, "item_layer_quality", 200);
        pick(a, "item_layer_atmosphere", 211);
        pick(a, "item_layer_icons", 221);
        pick(a, "item_layer_alpha", 231);
        assertEquals(0, Settings.getQuality(a));
        assertEquals(1, Settings.getAtmosphere(a));
        assertEquals(1, Settings.getIcons(a));
        // Item 231 stores an alpha of 25, and the row shows it as a percentage.
        assertEquals(25, Settings.getLayerAlpha(a));
        assertEquals(string(a, "settings_quality_low"), value(a, "item_layer_quality"));
        assertEquals(string(a, "settings_atmosphere_off"), value(a, "item_layer_atmosphere"));
        assertEquals(string(a, "settings_icons_new"), value(a, "item_layer_icons"));
        assertEquals("25%", value(a, "item_layer_alpha"));

        StartTest.tapTab(a, "tabBarItem_Home");
        AppHost.run(2000);
        // The globe renderer's static fields take the low-quality and atmosphere-off choices once
        // Home is shown.
        assertEquals(0, app.astro.GlRenderer.qualityLevel);
        assertFalse(app.astro.GlRenderer.showAtmosphere);
        ImageView icon = (ImageView) StartTest.find(a, "bar_info").findViewById(ResourceIds.getViewId(a, "dhu_image"));
        String drawn = a.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Icons of the new set come from drawables whose resource names start with this prefix.
        assertTrue(drawn, drawn.startsWith("_weather_icon2_"));
    }

    @Test
    public void infoRowsShowTheVersionAndOpenTheirLinks() {
        RootActivity a = settings(home());
        assertEquals("1.0.4.49", value(a, "item_layer_version"));
        assertEquals("www.openweathermap.org", value(a, "item_layer_maps"));
        // The spacer row has no text and shows only with an ad banner, which this build has not.
        assertEquals(View.GONE, row(a, "item_layer_empty").getVisibility());
        // Each link row must be visible, and a tap must start a view intent for its address.
        String[][] links = {
                {"item_layer_privacy", "http://vendor-site.example/privacy.html"},
                {"item_layer_term", "http://www.vendor-site.example/term-of-use.html"},
                {"item_layer_site", "http://www.vendor-site.example"},
                {"item_layer_support", "http://support.vendor-company.example"}};
        for (String[] link : links) {
            assertEquals(link[0], View.VISIBLE, row(a, link[0]).getVisibility());
            row(a, link[0]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass of the loop sees
            // only its own tap.
            Intent sent = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, sent.getAction());
            assertEquals(link[1], sent.getDataString());
        }
    }

    @Test
    public void additionalRowsStoreTheirChoices() {
        RootActivity a = home();
        // The station reads 10 degrees above the forecast for the hour under way.
        WeatherData w = CityStore.getCurrentCity(a);
        // parseInt needs the first hourly temperature to be a whole number. The current reading is
        // set 10 above it, so the two sources can be told apart on Home.
        int forecast = Integer.parseInt(w.getHourly().get(0).get("temperature"));
        w.getCurrent().put("temperature", String.valueOf(forecast + 10));
        // Saved before the settings screen is entered, which must then show the provider row.
        CityStore.saveCity(w, a);
        settings(a);
        assertEquals(View.VISIBLE, row(a, "item_layer_temperature_provider").getVisibility());
        pick(a, "item_layer_temperature_provider", 580);
        assertEquals(0, Settings.getTempProvider(a));
        assertEquals(string(a, "settings_temperature_data_station"), value(a, "item_layer_temperature_provider"));
        StartTest.tapTab(a, "tabBarItem_Home");
        // With station data, the bar shows the edited current temperature exactly.
        assertEquals(forecast + 10, number(StartTest.find(a, "bar_info"), "dhu_temp"), 0);
        settings(a);
        pick(a, "item_layer_temperature_provider", 581);
        assertEquals(1, Settings.getTempProvider(a));
        assertEquals(string(a, "settings_temperature_data_48"), value(a, "item_layer_temperature_provider"));
        StartTest.tapTab(a, "tabBarItem_Home");
        // With forecast data, the bar shows the first hour's forecast again.
        assertEquals(forecast, number(StartTest.find(a, "bar_info"), "dhu_temp"), 0);
        settings(a);
        // Hidden under the default US English locale.
        assertEquals(View.GONE, row(a, "item_layer_crimea").getVisibility());

        pick(a, "item_layer_sound", 510);
        pick(a, "item_layer_share", 540);
        pick(a, "item_layer_alerts", 551);
        pick(a, "item_layer_mobile", 560);
        pick(a, "item_layer_rate", 574);
        assertFalse(Settings.isSoundEnabled(a));
        assertFalse(Settings.isShareEnabled(a));
        assertTrue(Settings.isAlertsEnabled(a));
        assertEquals(0, Settings.getMobile(a));
        // Item 574 stores 21600 seconds, which is six hours.
        assertEquals(21600, Settings.getRateIntervalSeconds(a));
        // The on/off rows reuse the atmosphere row's on and off texts.
        assertEquals(string(a, "settings_atmosphere_off"), value(a, "item_layer_sound"));
        assertEquals(string(a, "setting_share_off"), value(a, "item_layer_share"));
        assertEquals(string(a, "settings_atmosphere_on"), value(a, "item_layer_alerts"));
        assertEquals(string(a, "settings_mobile_wifi"), value(a, "item_layer_mobile"));
        assertEquals(string(a, "settings_rate_5"), value(a, "item_layer_rate"));

        // Sound off: the tab bar is silent.
        List<MediaPlayer> played = new ArrayList<>();
        // Every data source reports a 60 s length so a player can be made, and the listener
        // records every player the app creates.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(player));
        StartTest.tapTab(a, "tabBarItem_Home");
        // With sound off, switching tabs creates no player.
        assertTrue(played.isEmpty());
        // Share off: Home's share button shows its empty image.
        ImageView share = (ImageView) StartTest.find(a, "screen_home").findViewById(ResourceIds.getViewId(a, "home_share_image"));
        // Compared by the resource id recorded on the drawable's shadow.
        assertEquals(ResourceIds.getDrawableId(a, "home_update_share_empty"), shadowOf(share.getDrawable()).getCreatedFromResId());

        // A Russian-speaking user also chooses where Crimea belongs.
        Locale.setDefault(new Locale("ru", "RU"));
        // Settings is entered again so the rows are built for the new locale.
        settings(a);
        assertEquals(View.VISIBLE, row(a, "item_layer_crimea").getVisibility());
        pick(a, "item_layer_crimea", 500);
        assertEquals(0, Settings.getCrimea(a));
        assertEquals(string(a, "settings_crimea_russia"), value(a, "item_layer_crimea"));
    }

    /** The system's side of clearing the wallpaper: its default still image replaces any live one. */
    @Implements(WallpaperManager.class)
    public static class SystemWallpaper extends ShadowWallpaperManager {
        /**
         * Clearing stores a 1x1 bitmap as the wallpaper for the given flag, after which the test
         * expects no live wallpaper info.
         */
        @Implementation
        protected void clearWallpaper(int which, int userId) {
            setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), null, true, which);
        }
    }

    @Test
    @Config(shadows = SystemWallpaper.class)
    public void liveWallpaperRowOpensTheChooserAndOffClearsIt() {
        RootActivity a = settings(home());
        WallpaperManager wm = WallpaperManager.getInstance(a);
        // The row reads off while no live wallpaper of the app is set.
        assertEquals(string(a, "settings_atmosphere_off"), value(a, "item_layer_wallpaper"));
        choose(a, "item_layer_wallpaper", 531);
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.intent.getAction());
        // The chooser must be started for a result with this request code, and the result is later
        // delivered for the same intent.
        assertEquals(5555, chooser.requestCode);
        ComponentName service = chooser.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        // The chooser comes preselected with the app's own wallpaper service.
        assertEquals(new ComponentName(a, MyWallpaper_Service.class), service);

        // The user sets the wallpaper in the chooser (a system screen, allowed to) and comes back.
        shadowOf(a.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        wm.setWallpaperComponent(service);
        // Delivering RESULT_OK makes the row read the wallpaper state again, and it now shows on.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals(string(a, "settings_atmosphere_on"), value(a, "item_layer_wallpaper"));

        pick(a, "item_layer_wallpaper", 530);
        // Choosing off clears the wallpaper, leaving no live wallpaper info.
        assertNull(wm.getWallpaperInfo());
        assertEquals(string(a, "settings_atmosphere_off"), value(a, "item_layer_wallpaper"));
    }

    @Test
    public void locationTrackingOffRemovesTheLocationCityAndOnFindsItAgain() {
        RootActivity a = settings(home());
        // After a located first run, tracking is on and the location city is stored under the key
        // "location".
        assertEquals(1, Settings.isTrackingEnabled(a));
        assertNotNull(CityStore.loadCity("location", a));
        assertEquals(string(a, "settings_atmosphere_on"), value(a, "item_layer_tracking"));

        pick(a, "item_layer_tracking", 520);
        assertEquals(0, Settings.isTrackingEnabled(a));
        assertNull(CityStore.loadCity("location", a));
        // The located city was the only city, so the list becomes empty.
        assertEquals(0, CityStore.loadCityList(a).size());
        assertEquals(string(a, "settings_atmosphere_off"), value(a, "item_layer_tracking"));

        // Offline no city is found: the wait ends and the row reads off, as stored.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline part.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the search for the location city fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Uses choose rather than pick, because the stored value stays off and pick's check of the
        // checked item would fail.
        choose(a, "item_layer_tracking", 521);
        AppHost.run(4000);
        assertEquals(0, Settings.isTrackingEnabled(a));
        // No progress dialog may be left showing after the failed search.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof android.app.ProgressDialog && d.isShowing());
        assertEquals(string(a, "settings_atmosphere_off"), value(a, "item_layer_tracking"));
        shadowOf(cm).setActiveNetworkInfo(online);

        // Back online, the same choice finds the location city, stores its forecast and puts it
        // first in the list.
        choose(a, "item_layer_tracking", 521);
        AppHost.run(4000);
        assertEquals(1, Settings.isTrackingEnabled(a));
        WeatherData found = CityStore.loadCity("location", a);
        assertTrue(CityStore.isLocation(found));
        assertFalse(found.getHourly().isEmpty());
        assertTrue(CityStore.loadCityList(a).get(0).isLocation());
        assertEquals(string(a, "settings_atmosphere_on"), value(a, "item_layer_tracking"));
    }

    /** The location city's name as the rows show it: the glyph in the system face, then the name. */
    static void assertLocationName(RootActivity a, String row) {
        CharSequence shown = ((TextView) row(a, row).findViewById(ResourceIds.getViewId(a, "item_down"))).getText();
        // One glyph character, then the stored name of the location city.
        assertEquals("\u27A4" + CityStore.loadCity("location", a).getName(), shown.toString());
        // Exactly one typeface span, and it covers only the first character.
        CustomTypefaceSpan[] glyph = ((Spanned) shown).getSpans(0, 1, CustomTypefaceSpan.class);
        assertEquals(1, glyph.length);
        assertEquals(1, ((Spanned) shown).getSpanEnd(glyph[0]));
    }

    @Test
    public void statusBarNotificationShowsTheChosenCityInItsStyle() {
        RootActivity a = settings(home());
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        String[] options = {"item_layer_style", "item_layer_color", "item_layer_icon"};
        // Without a chosen city, the style, colour and icon rows are hidden.
        assertEquals(string(a, "settings_bar_location_unselected"), value(a, "item_layer_city"));
        for (String o : options) assertEquals(o, View.GONE, row(a, o).getVisibility());

        // Item 20001 picks the location city, the first in the list, and one notification is
        // posted.
        pick(a, "item_layer_city", 20001);
        assertEquals("location", Settings.getNotificationId(a));
        assertLocationName(a, "item_layer_city");
        for (String o : options) assertEquals(o, View.VISIBLE, row(a, o).getVisibility());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        pick(a, "item_layer_style", 9002);
        pick(a, "item_layer_color", 9102);
        pick(a, "item_layer_icon", 9302);
        // Lets the notification be rebuilt in the new style before it is read.
        AppHost.run(500);
        assertEquals(1, Settings.getNotifyStyle(a));
        assertEquals(1, Settings.getNotifyBgColor(a));
        assertEquals(1, Settings.getNotifyIcon(a));
        assertEquals(string(a, "key_notify_style_1"), value(a, "item_layer_style"));
        assertEquals(string(a, "settings_bar_color_transparent"), value(a, "item_layer_color"));
        assertEquals(string(a, "key_notifyicon_style_digit"), value(a, "item_layer_icon"));
        // The digit icon: the temperature drawn as the status-bar icon.
        assertEquals(android.graphics.drawable.Icon.TYPE_BITMAP, shadowOf(nm).getAllNotifications().get(0).getSmallIcon().getType());

        // Item 20000 clears the choice: the id becomes null, the notification is removed and the
        // option rows hide.
        pick(a, "item_layer_city", 20000);
        assertNull(Settings.getNotificationId(a));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        for (String o : options) assertEquals(o, View.GONE, row(a, o).getVisibility());
    }

    @Test
    public void cityMenusPickTheRightCityPastOneWhoseDataIsLost() {
        RootActivity a = home();
        // Berlin and London follow the location city, so the notification menu lists them as 20002
        // and 20003.
        String berlin = Cities.add(a, "Berlin", false), london = Cities.add(a, "London", false);
        settings(a);
        pick(a, "item_layer_city", 20001);
        // Berlin's stored data is removed while Berlin stays in the city list.
        DataUpdateService.removeEntry(berlin);
        PrefsHelper.removeKey(a, "com.deluxeware.weathernow.datascitysv3", berlin);
        // London keeps its item number past the city whose data is gone, in this menu and in the
        // report menu, where it is 10003.
        pick(a, "item_layer_city", 20003);
        assertEquals(london, Settings.getNotificationId(a));
        pick(a, "item_layer_notification_city", 10003);
        assertEquals(london, Settings.getNotificationIdReport(a));
    }

    @Test
    public void reportsGoToTheChosenCityAtTheChosenTimes() {
        RootActivity a = settings(home());
        String[] options = {"item_layer_notification_zero", "item_layer_notification_extreme",
                "item_layer_notification_morning_time", "item_layer_notification_evening_time"};
        // The report option rows stay hidden until a report city is chosen.
        for (String o : options) assertEquals(o, View.GONE, row(a, o).getVisibility());

        pick(a, "item_layer_notification_city", 10001);
        assertEquals("location", Settings.getNotificationIdReport(a));
        assertLocationName(a, "item_layer_notification_city");
        for (String o : options) assertEquals(o, View.VISIBLE, row(a, o).getVisibility());

        // Nonzero last-report timestamps, so the test can see that changing the times resets them.
        Settings.setTimestamp(a, "morning_report1", 1000);
        Settings.setTimestamp(a, "evening_report1", 1000);
        updateRequests(a);
        pick(a, "item_layer_notification_zero", 8001);
        pick(a, "item_layer_notification_extreme", 8011);
        pick(a, "item_layer_notification_morning_time", 8024);
        pick(a, "item_layer_notification_evening_time", 8035);
        // Each of the four report options asks for one full update.
        assertEquals(4, updateRequests(a));
        assertEquals(0, Settings.getNotifyZero(a));
        assertEquals(0, Settings.getNotifyExtremal(a));
        // Items 8024 and 8035 store time codes 3 and 4.
        assertEquals(3, Settings.getMorningTime(a));
        assertEquals(4, Settings.getEveningTime(a));
        // The next report at the new time is due at once.
        assertEquals(0, Settings.getTimestamp(a, "morning_report1"));
        assertEquals(0, Settings.getTimestamp(a, "evening_report1"));
        // Time format 0 means the 24-hour clock, as the expected texts below show.
        boolean is24 = Settings.getTimeFormat(a) == 0;
        assertEquals(string(a, "settings_atmosphere_on"), value(a, "item_layer_notification_zero"));
        assertEquals(string(a, "settings_atmosphere_on"), value(a, "item_layer_notification_extreme"));
        // Morning code 3 shows 07:00 and evening code 4 shows 20:00.
        assertEquals(is24 ? "07:00" : "07:00 AM", value(a, "item_layer_notification_morning_time"));
        assertEquals(is24 ? "20:00" : "08:00 PM", value(a, "item_layer_notification_evening_time"));

        pick(a, "item_layer_notification_city", 10000);
        assertNull(Settings.getNotificationIdReport(a));
        for (String o : options) assertEquals(o, View.GONE, row(a, o).getVisibility());
    }

    @Test
    public void forecastRowsSetPeriodComfortAndYesterday() {
        RootActivity a = settings(home());
        pick(a, "item_layer_period", 702);
        pick(a, "item_layer_comfort", 711);
        pick(a, "item_layer_yesterday", 720);
        // The stored codes are not the item ids: 702, 711 and 720 store 4, 1 and 0.
        assertEquals(4, Settings.getRefreshInterval(a));
        assertEquals(1, Settings.getComfort(a));
        assertEquals(0, Settings.getNeedYesterday(a));
        assertEquals(string(a, "settings_period_4"), value(a, "item_layer_period"));
        assertEquals(string(a, "settings_comfort_trend_off"), value(a, "item_layer_comfort"));
        assertEquals(string(a, "key_conditions_on"), value(a, "item_layer_yesterday"));
    }

    @Test
    public void pressureUnitAltitudeAndTheDeviceSensor() {
        RootActivity a = home();
        View homeScreen = StartTest.find(a, "screen_home");
        // The default pressure is in inches of mercury, read before switching to millibars.
        float inHg = number(homeScreen, "dhl_pressure_data");
        settings(a);
        // The sensor row is hidden while the device has no barometer.
        assertEquals(View.GONE, row(a, "item_layer_sensor").getVisibility());
        pick(a, "item_layer_pressure", 400);
        pick(a, "item_layer_alt", 420);
        assertEquals(0, Settings.getPressure(a));
        assertEquals(0, Settings.getAltitude(a));
        assertEquals(string(a, "settings_pressure_mb"), value(a, "item_layer_pressure"));
        assertEquals(string(a, "setting_pressure_altitude_use"), value(a, "item_layer_alt"));
        StartTest.tapTab(a, "tabBarItem_Home");
        AppHost.run(2000);
        // 33.864 millibars per inch: for example 30.00 gives 1015.92, and the check allows 1
        // either way.
        assertEquals(inHg * 33.864, number(StartTest.find(a, "screen_home"), "dhl_pressure_data"), 1);

        // A device with a barometer offers its own reading.
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        // Registers a pressure sensor, after which the settings screen must offer the device
        // reading.
        shadowOf(sm).addSensor(barometer);
        settings(a);
        assertEquals(View.VISIBLE, row(a, "item_layer_sensor").getVisibility());
        pick(a, "item_layer_sensor", 411);
        assertEquals(0, Settings.getSensor(a));
        assertEquals(string(a, "setting_sensor_pressure_meteo"), value(a, "item_layer_sensor"));
        // Item 410 stores 1, the device sensor, after which the event below reaches the app's
        // listener.
        pick(a, "item_layer_sensor", 410);
        assertEquals(1, Settings.getSensor(a));
        assertEquals(string(a, "setting_sensor_pressure_device"), value(a, "item_layer_sensor"));
        shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(barometer, new float[]{1013.7f}).build());
        // The stored reading is in whole millibars: 1013.7 becomes 1013.
        assertEquals(1013, Settings.getSensorValue(a));
    }

    @Test
    public void timeRowsSetCorrectionAndClock() {
        RootActivity a = settings(home());
        updateRequests(a);
        pick(a, "item_layer_timecorrect", 800);
        pick(a, "item_layer_time_current", 811);
        // Both time rows ask for a full update.
        assertEquals(2, updateRequests(a));
        assertEquals(0, Settings.getTimeCorrect(a));
        // Item 811 stores 1 and shows the GMT clock text.
        assertEquals(1, Settings.getTimeCurrent(a));
        assertEquals(string(a, "settings_atmosphere_off"), value(a, "item_layer_timecorrect"));
        assertEquals(string(a, "settings_current_time_gmt"), value(a, "item_layer_time_current"));
    }
}
