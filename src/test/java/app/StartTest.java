/*
 * Robolectric checks of the app's start: the first-run intro and where it leads with or without a
 * location fix, a network or the location permission, then later launches, the tab bar, launch
 * intents and a rotation. Each test seeds the device shadows, starts RootActivity through AppHost
 * and advances time with AppHost.run before it reads the static ScreenState.currentScreen. The
 * public static helpers are reused by the widget tests. Where a test wants a fix, locatedAt is
 * called before firstRun, so the fix is already in place when the intro's button is clicked.
 */
package app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import ada.Addons.IntentState;
import app.AppScreens.ScreenId;
import app.Screens.Items.BarButtons;
import app.cities.CityStore;
import app.cities.Settings;
import app.device.ScreenScaler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Resolves the id from the view's resource name at run time through ResourceIds, so callers
     * pass names rather than generated ids.
     */
    public static View find(RootActivity a, String id) {
        return a.findViewById(ResourceIds.getViewId(a, id));
    }

    /** A device with location on and permission granted, at the given place. */
    public static void locatedAt(double lat, double lon) {
        Context app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted, so the app never has to ask for either of them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // The fix is stamped with the current wall time, so it is as recent as the test itself.
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** A new install: the intro overlay, then a tap on its button. */
    public static RootActivity firstRun() {
        ActivityController<RootActivity> c = AppHost.launch();
        // Five seconds bring the launch to the intro screen, SCREEN_RUN, which is asserted before
        // its button is clicked.
        AppHost.run(5000);
        assertEquals(ScreenId.SCREEN_RUN, ScreenState.currentScreen);
        find(c.get(), "run_root_btn").performClick();
        // Only 1.5 s pass after the click; callers run the clock further where they wait for
        // location, data or the next screen.
        AppHost.run(1500);
        return c.get();
    }

    /** Taps the tab bar over the named item, as a finger does. */
    public static void tapTab(RootActivity a, String item) {
        // The tab only supplies the point; the event goes to the bar, which chooses the tab from
        // the x position.
        View bar = find(a, "tabBarItems"), tab = find(a, item);
        int[] at = new int[2];
        tab.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // Each test restarts the clock, while this static outlives a test: no earlier tap, as in a new process.
        BarButtons.lastTapTime = 0;
        // Only a down event is sent, at the tab's horizontal centre and 5 px below the bar's top;
        // the screen checks after tapTab show the bar acts on the down alone. For example, a tab
        // at x 240 that is 120 wide is hit at 300.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + tab.getWidth() / 2f, 5, 0));
        AppHost.run(1500);
    }

    @Test
    public void firstRunWithLocationOpensHomeAndLaterStartsToo() {
        locatedAt(48.85, 2.35);
        RootActivity a = firstRun();
        AppHost.run(6000);
        assertEquals(ScreenId.SCREEN_HOME, ScreenState.currentScreen);
        // Index 1 is the city saved for the fix; the refused-permission test shows that 0 means no
        // city is saved.
        assertEquals(1, CityStore.getCurrentIndex(a));
        assertFalse(Settings.isFirstRun(a));

        // A second launch after the first run skips the intro and opens on Home directly.
        AppHost.launch();
        AppHost.run(4000);
        assertEquals(ScreenId.SCREEN_HOME, ScreenState.currentScreen);
    }

    @Test
    public void firstRunOfflineOpensCities() {
        locatedAt(48.85, 2.35);
        // A null active network is how the shadow reports that there is no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RootActivity a = firstRun();
        AppHost.run(3000);
        assertEquals(ScreenId.SCREEN_CITIES, ScreenState.currentScreen);
        assertEquals(0, Settings.isTrackingEnabled(a));
        // Every dialog ever shown is inspected, and only a progress dialog that is still up fails
        // the test.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void refusedPermissionOpensCitiesWhichCannotBeLeftEmpty() {
        RootActivity a = firstRun();
        AppHost.answerPermissions(a, false);
        AppHost.run(3000);
        assertEquals(ScreenId.SCREEN_CITIES, ScreenState.currentScreen);
        // No city is saved when the permission is refused.
        assertEquals(0, CityStore.getCurrentIndex(a));

        a = AppHost.launch().get();
        AppHost.run(4000);
        assertEquals(ScreenId.SCREEN_CITIES, ScreenState.currentScreen);
        // Leaving Cities with no saved city is refused: the screen stays and an alert is shown
        // instead.
        tapTab(a, "tabBarItem_Home");
        assertEquals(ScreenId.SCREEN_CITIES, ScreenState.currentScreen);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
    }

    @Test
    public void tabBarSwitchesScreensWithClickSound() {
        locatedAt(51.5, -0.12);
        RootActivity a = firstRun();
        AppHost.run(6000);
        List<MediaPlayer> played = new ArrayList<>();
        // Every data source is given a 60-second media info, so the shadow players accept whatever
        // click sound the app loads; the listener collects each player created.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(player));
        String[] tabs = {"tabBarItem_Forecast", "tabBarItem_Maps", "tabBarItem_Cities", "tabBarItem_Settings", "tabBarItem_Home"};
        ScreenId[] screens = {ScreenId.SCREEN_FORECAST, ScreenId.SCREEN_MAPS, ScreenId.SCREEN_CITIES, ScreenId.SCREEN_SETTINGS, ScreenId.SCREEN_HOME};
        for (int i = 0; i < tabs.length; i++) {
            tapTab(a, tabs[i]);
            assertEquals(screens[i], ScreenState.currentScreen);
        }
        // The first move after the intro's own move to Home is silent, as navigateTo says.
        assertEquals(tabs.length - 1, played.size());
        // The last click played is in the STARTED state.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(played.get(played.size() - 1)).getState());
    }

    @Test
    public void launchIntentOpensCityOnForecast() {
        locatedAt(40.71, -74.0);
        firstRun();
        AppHost.run(6000);
        // The city extra is the 1-based index, so 1 is the city saved on the first run.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class)
                .putExtra("type", IntentState.TYPE_FORECAST).putExtra("city", 1);
        AppHost.launch(i);
        AppHost.run(4000);
        assertEquals(ScreenId.SCREEN_FORECAST, ScreenState.currentScreen);
        // Once the launch has used the intent, its saved forecast state is gone.
        assertFalse(IntentState.hasSavedState(IntentState.TYPE_FORECAST));
    }

    @Test
    public void rotationRescalesAndResumeKeepsTheScreen() {
        locatedAt(35.68, 139.69);
        ActivityController<RootActivity> c = AppHost.launch();
        AppHost.run(5000);
        find(c.get(), "run_root_btn").performClick();
        // These are the same steps as firstRun, with a longer wait after the click so the app
        // reaches Home.
        AppHost.run(8000);
        RootActivity a = c.get();
        TextView probe = new TextView(a);
        // The probe takes its text size from the scaler's current factor for a base of 72, so
        // comparing sizes before and after the rotation compares the scale.
        ScreenScaler.applyTypeface((View) probe, null, 72);
        float portrait = probe.getTextSize();

        RuntimeEnvironment.setQualifiers("+land");
        // The new landscape configuration is handed to the application by hand, which makes the
        // scaler recompute.
        a.getApplication().onConfigurationChanged(a.getResources().getConfiguration());
        ScreenScaler.applyTypeface((View) probe, null, 72);
        assertTrue(probe.getTextSize() > portrait);

        // This leaves the app and returns to it; the screen stays Home rather than going back
        // through the intro.
        c.pause().stop();
        AppHost.run(500);
        c.restart().resume();
        AppHost.run(1500);
        assertEquals(ScreenId.SCREEN_HOME, ScreenState.currentScreen);
    }
}
