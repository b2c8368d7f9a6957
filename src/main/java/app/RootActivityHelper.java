/*
 * Drives the root activity's lifecycle and applies requests saved from the launch intent. Setup
 * resets the shared ScreenState to SCREEN_NONE, inflates the root layout, makes the system bars
 * draw over the content, and starts the add-on helpers, ending with IntentState.restoreFromIntent.
 * onResumeActivity refreshes scaling, the GL view, the service and the cities status. It then
 * handles saved edit, home and forecast requests: it switches to the matching screen first, and
 * clears and applies a request only once that screen is current. Pause and destroy release the GL
 * view, request data updates and release the beacon detector.
 */
package app;

import ada.Addons.BeaconInitializer;
import ada.Addons.IntentState;
import ada.Addons.PermissionHelper;
import ada.Addons.PlayServicesChecker;
import ada.Addons.StoreRateLauncher;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.AppScreens.ScreenId;
import app.DataUpdate.DataUpdateService;
import app.DataUpdate.UpdateHelper;
import app.Screens.Items.BarCities;
import app.Screens.Items.BarInfo;
import app.Screens.Items.BarSearch;
import app.Screens.Items.carousel.CityCarousel;
import app.Screens.ScreenCities;
import app.Screens.ScreenForecast;
import app.Screens.ScreenHome;
import app.astro.GlViewManager;
import app.cities.Settings;
import app.device.NetworkUtils;
import app.device.ScreenScaler;

public class RootActivityHelper {

    public static void setUpActivity(final RootActivity activity) {
        NetworkUtils.registerPressureListener(activity);
        // With both ids at SCREEN_NONE, a first onResumeActivity skips every screen switch for
        // saved edit, home and forecast requests, because each switch excludes SCREEN_NONE.
        ScreenState.currentScreen = ScreenId.SCREEN_NONE;
        ScreenState.previousScreen = ScreenId.SCREEN_NONE;
        WeatherApp.setActivity(activity);

        // The layout id is looked up by name at run time, so a renamed layout fails here rather
        // than at compile time.
        activity.setContentView(ResourceIds.getLayoutId(activity, "activity_root"));
        NetworkUtils.ServiceMonitor.restartServiceIfStopped(activity);

        // From API 16 the content is laid out under the status bar; from API 21 that bar is
        // transparent and the navigation bar is black.
        if (Build.VERSION.SDK_INT >= 16)
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= 21) {
            final Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.BLACK);
        }

        BeaconInitializer.initBeaconDetector(activity);
        StoreRateLauncher.showRateDialog(activity);
        PermissionHelper.init(activity);
        PlayServicesChecker.checkMapServices(activity);
        IntentState.restoreFromIntent(activity.getIntent());
    }

    /**
     * Runs on every resume. The data refresh happens first; saved requests are handled afterwards
     * in a fixed order: edit, then home, then forecast.
     */
    public static void onResumeActivity(final RootActivity activity) {
        ScreenScaler.initScale(activity);
        GlViewManager.resume();
        // Clearing this lets navigateTo() accept targets other than the forecast screen again.
        ScreenForecast.pendingUpdate = false;
        NetworkUtils.ServiceMonitor.restartServiceIfStopped(activity);
        ScreenCities.updateStatusText();
        ScreenCities.updateProgressAnimation();
        DataUpdateService.sendUpdateBroadcast(activity, null, true);

        // A pending edit request from the launch intent is handled on the cities screen
        if (IntentState.hasSavedState(IntentState.TYPE_EDIT) && ScreenState.currentScreen != ScreenId.SCREEN_RUN && ScreenState.currentScreen != ScreenId.SCREEN_NONE) {
            // The citiesEditMode flag only counts while the cities screen is showing.
            if (ScreenState.currentScreen != ScreenId.SCREEN_CITIES && ScreenState.citiesEditMode) {
                ScreenState.citiesEditMode = false;
            }
            // citiesEditMode is set by navigateTo() when cities opened with an edit request already
            // saved. Such a request is dropped here instead of starting edit mode a second time.
            if (ScreenState.citiesEditMode) {
                IntentState.clearState(IntentState.TYPE_EDIT);
                if (BarSearch.get() != null) {
                    BarSearch.updateRightButton(false);
                }
            } else {
                // Off the cities screen, this asks for a switch to cities and returns with the
                // edit request still saved, so home and forecast requests are not handled in this
                // call.
                if (ScreenState.currentScreen != ScreenId.SCREEN_CITIES) {
                    WeatherApp.setScreenWithFlag(ScreenId.SCREEN_CITIES, false);
                    return;
                }
                // The edit request is cleared before edit mode is toggled on the search bar, if
                // that bar exists, so a later resume does not toggle it back.
                IntentState.clearState(IntentState.TYPE_EDIT);
                final BarSearch search = BarSearch.get();
                if (search != null && !ScreenState.citiesEditMode) {
                    search.toggleEditMode();
                }
            }
        }

        // Only the screen now showing, home or forecast, has its data and the city bar refreshed.
        if (ScreenState.currentScreen == ScreenId.SCREEN_HOME) {
            BarInfo.setInfo(false);
            ScreenHome.refreshData();
            BarCities.refreshList();
        }
        if (ScreenState.currentScreen == ScreenId.SCREEN_FORECAST) {
            BarInfo.setInfo(false);
            ScreenForecast.loadForecast();
            BarCities.refreshList();
        }

        // The active city is stored on any screen. From another shown screen the request first
        // moves to home (navigateTo() clears it there); on home it is applied and cleared here.
        if (IntentState.hasSavedState(IntentState.TYPE_HOME)) {
            final int city = IntentState.getSavedState(IntentState.TYPE_HOME);
            Settings.setActiveCity(WeatherApp.getActivity(), city);
            if (ScreenState.currentScreen != ScreenId.SCREEN_HOME && ScreenState.currentScreen != ScreenId.SCREEN_RUN && ScreenState.currentScreen != ScreenId.SCREEN_NONE)
                WeatherApp.setScreenWithFlag(ScreenId.SCREEN_HOME, false);
            if (ScreenState.currentScreen == ScreenId.SCREEN_HOME) {
                IntentState.clearState(IntentState.TYPE_HOME);
                BarCities.ensureCityList();
                // The carousel is indexed from zero while the saved city value is passed minus
                // one: a saved 3 selects carousel position 2.
                CityCarousel.selectCity(city - 1);
                ScreenHome.refreshData();
                BarInfo.setInfo(false);
                if (!ScreenState.homeDetailsOpen) return;
                return;
            }
        }
        // Works like the home request: the active city is always stored. Other shown screens
        // switch to forecast first. Once forecast is current, the request is cleared, the city is
        // selected and the forecast is reloaded. On SCREEN_RUN or SCREEN_NONE the request stays
        // saved.
        if (IntentState.hasSavedState(IntentState.TYPE_FORECAST)) {
            final int city = IntentState.getSavedState(IntentState.TYPE_FORECAST);
            Settings.setActiveCity(WeatherApp.getActivity(), city);
            if (ScreenState.currentScreen != ScreenId.SCREEN_FORECAST && ScreenState.currentScreen != ScreenId.SCREEN_RUN && ScreenState.currentScreen != ScreenId.SCREEN_NONE)
                WeatherApp.setScreenWithFlag(ScreenId.SCREEN_FORECAST, false);
            if (ScreenState.currentScreen == ScreenId.SCREEN_FORECAST) {
                IntentState.clearState(IntentState.TYPE_FORECAST);
                BarCities.ensureCityList();
                CityCarousel.selectCity(city - 1);
                ScreenForecast.loadForecast();
                BarInfo.setInfo(false);
            }
        }
    }

    /**
     * GL rendering is paused before updates for all data are requested.
     */
    public static void onPauseActivity(final RootActivity activity) {
        GlViewManager.pause();
        UpdateHelper.requestAllUpdates(activity);
    }

    /**
     * The service is checked before the GL view and the beacon detector are released.
     */
    public static void onDestroyActivity(final RootActivity activity) {
        NetworkUtils.ServiceMonitor.restartServiceIfStopped(activity);
        GlViewManager.destroy();
        BeaconInitializer.releaseDetector();
    }

}
