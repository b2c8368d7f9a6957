/*
 * Switches the app between its screens by showing and hiding bars and screen views with
 * slide-direction requests, and records each change in ScreenState. navigateTo first reads saved
 * launch-intent requests (edit, home, forecast), which can redirect the target. It then drops
 * repeated or blocked requests, checks that a city list exists where one is needed, and prepares
 * the GL view. Last, it runs one branch per target screen. Most branches raise transitioning while
 * views change, set currentScreen, then pass the current and previous ids to
 * BarButtons.switchScreen. resetButtons and startScreenAnimations start the animators of each bar
 * and screen.
 */
package app;

import ada.Addons.DialogUtils;
import ada.Addons.IntentState;
import ada.Addons.MyFabric;
import ada.Addons.PlayServicesChecker;
import ada.Addons.SoundPlayer;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import app.AppScreens.ScreenId;
import app.AppScreens.ScreenRequest;
import app.Screens.Items.BarButtons;
import app.Screens.Items.BarCities;
import app.Screens.Items.BarInfo;
import app.Screens.Items.BarSearch;
import app.Screens.ScreenAlerts;
import app.Screens.ScreenCities;
import app.Screens.ScreenForecast;
import app.Screens.ScreenForecastImage15Detail;
import app.Screens.ScreenForecastImage48Detail;
import app.Screens.ScreenHome;
import app.Screens.ScreenMap;
import app.Screens.ScreenSearch;
import app.Screens.ScreenSettings;
import app.astro.GlRenderer;
import app.astro.GlViewManager;
import app.cities.CityStore;
import app.cities.Settings;
import app.device.NetworkUtils;

import java.util.ArrayList;

public class ScreenNavigator {

    /**
     * Raised for the duration of the home, forecast, maps, cities and settings branches of
     * navigateTo(), and lowered after currentScreen has been updated.
     */
    public static volatile boolean transitioning = false;
    /**
     * Reloaded from CityStore on every navigation that passes the early returns, and read for the
     * empty city list check.
     */
    public static volatile ArrayList<CityStore.CityEntry> cachedCities = null;

    /**
     * Requests SCREEN_CITIES_FROM_SEARCH, which with SCREEN_RUN are the only targets navigateTo()
     * lets through while the search screen is current.
     */
    public static void openCitiesFromSearch() {
        WeatherApp.setScreenWithFlag(AppScreens.ScreenId.SCREEN_CITIES_FROM_SEARCH, true);
    }

    /**
     * The target can be changed by saved intent requests before any check runs, so later checks
     * compare against the redirected target. Alert targets only show or hide an overlay and leave
     * the screen ids as they were.
     */
    public static void navigateTo(ScreenId targetScreen, final boolean animate) {
        GlRenderer.loadAtmosphereSetting();
        GlRenderer.loadQuality();

        // While a forecast update is pending, every target except the forecast screen is ignored.
        // onResumeActivity() clears this flag.
        if (ScreenForecast.pendingUpdate && targetScreen != ScreenId.SCREEN_FORECAST) {
            return;
        }

        boolean forecastRequested = false;

        // Starting from the run screen, a saved edit request turns a request for home into a
        // request for cities.
        if (IntentState.hasSavedState(IntentState.TYPE_EDIT) && targetScreen == ScreenId.SCREEN_HOME && ScreenState.currentScreen == ScreenId.SCREEN_RUN) {
            targetScreen = ScreenId.SCREEN_CITIES;
        }

        // Requests saved from the launch intent redirect to the matching screen
        if (IntentState.hasSavedState(IntentState.TYPE_HOME)) {
            // From home, the request only stores the city and marks the details panel open. From
            // run, forecast, maps, cities or settings it also redirects to home. On any other
            // screen it stays saved for onResumeActivity().
            switch (ScreenState.currentScreen) {
                case SCREEN_HOME:
                    Settings.setActiveCity(WeatherApp.getActivity(), IntentState.getSavedState(IntentState.TYPE_HOME));
                    ScreenState.homeDetailsOpen = true;
                    IntentState.clearState(IntentState.TYPE_HOME);
                    break;
                case SCREEN_RUN:
                case SCREEN_FORECAST:
                case SCREEN_MAPS:
                case SCREEN_CITIES:
                case SCREEN_SETTINGS:
                    Settings.setActiveCity(WeatherApp.getActivity(), IntentState.getSavedState(IntentState.TYPE_HOME));
                    ScreenState.homeDetailsOpen = true;
                    IntentState.clearState(IntentState.TYPE_HOME);
                    targetScreen = ScreenId.SCREEN_HOME;
                    break;
                default:
                    break;
            }
        }

        // forecastRequested is set whenever a forecast request exists, even when the current
        // screen leaves it saved. Later it forces the forecast branch to switch screens and hides
        // the GL view when leaving home.
        if (IntentState.hasSavedState(IntentState.TYPE_FORECAST)) {
            forecastRequested = true;
            switch (ScreenState.currentScreen) {
                case SCREEN_HOME:
                case SCREEN_MAPS:
                case SCREEN_CITIES:
                case SCREEN_SETTINGS:
                case SCREEN_RUN:
                    Settings.setActiveCity(WeatherApp.getActivity(), IntentState.getSavedState(IntentState.TYPE_FORECAST));
                    IntentState.clearState(IntentState.TYPE_FORECAST);
                    targetScreen = ScreenId.SCREEN_FORECAST;
                    break;
                case SCREEN_FORECAST:
                    Settings.setActiveCity(WeatherApp.getActivity(), IntentState.getSavedState(IntentState.TYPE_FORECAST));
                    IntentState.clearState(IntentState.TYPE_FORECAST);
                    break;
                default:
                    break;
            }
        }

        // Asking for the run screen while it is current resets currentScreen to SCREEN_NONE and
        // removes the run_root view. The method then goes on with SCREEN_NONE as the current
        // screen, so the GL view can be shown below, and no target branch matches SCREEN_RUN.
        // Errors while removing the view are ignored.
        if (ScreenState.currentScreen == targetScreen && targetScreen == ScreenId.SCREEN_RUN) {
            ScreenState.currentScreen = ScreenId.SCREEN_NONE;
            try {
                final RootActivity activity = WeatherApp.getActivity();
                if (activity != null) {
                    final View runRoot = activity.findViewById(ResourceIds.getViewId(activity, "run_root"));
                    if (runRoot != null) {
                        final ViewManager parent = (ViewManager) runRoot.getParent();
                        if (parent != null) parent.removeView(runRoot);
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Any request for the current screen stops here. While search is current, every target
        // except SCREEN_CITIES_FROM_SEARCH and SCREEN_RUN also stops here.
        if (ScreenState.currentScreen == targetScreen || (ScreenState.currentScreen == ScreenId.SCREEN_SEARCH && targetScreen != ScreenId.SCREEN_CITIES_FROM_SEARCH && targetScreen != ScreenId.SCREEN_RUN))
            return;

        final RootActivity activity = WeatherApp.getActivity();
        if (activity == null)
            return;

        cachedCities = CityStore.loadCityList(activity);
        // A city is needed when leaving settings for any screen but cities, or when leaving cities
        // for any screen but search, run or settings. For example, going from cities to home with
        // an empty list shows the not-found dialog and stays on cities.
        boolean citiesRequired = ScreenState.currentScreen == ScreenId.SCREEN_SETTINGS
                && targetScreen != ScreenId.SCREEN_CITIES;
        if (ScreenState.currentScreen == ScreenId.SCREEN_CITIES
                && targetScreen != ScreenId.SCREEN_SEARCH
                && targetScreen != ScreenId.SCREEN_RUN
                && targetScreen != ScreenId.SCREEN_SETTINGS) {
            citiesRequired = true;
        }

        if (citiesRequired && (cachedCities == null || cachedCities.size() == 0)) {
            DialogUtils.showCityNotFound();
            return;
        }

        // previousScreen still holds its old value here because it is only updated further down,
        // so the click is muted for the first navigation after leaving run.
        if (ScreenState.previousScreen != ScreenId.SCREEN_RUN)
            SoundPlayer.playClickSound();

        if (targetScreen == ScreenId.SCREEN_ALERTS_IN) {
            ScreenAlerts.showAlerts();
            return;
        }
        if (targetScreen == ScreenId.SCREEN_ALERTS_OUT) {
            ScreenAlerts.hideAlerts();
            return;
        }

        final RelativeLayout glParent = (RelativeLayout) activity.findViewById(ResourceIds.getViewId(activity, "gl_view_parent"));
        // The hidden GL parent is shown only on the first switch away from SCREEN_NONE or
        // SCREEN_RUN. It is moved one screen width to the left and 64 dp up: on a 1080 px wide
        // display, margins are left -1080, top -64 dp, right 1080. It then renders once, on
        // demand.
        if (glParent != null && glParent.getVisibility() == View.GONE
                && (ScreenState.currentScreen == ScreenId.SCREEN_NONE || ScreenState.currentScreen == ScreenId.SCREEN_RUN)) {
            final int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            final RelativeLayout.LayoutParams glParams = (RelativeLayout.LayoutParams) glParent.getLayoutParams();
            glParams.setMargins(-screenWidth, -(int) NetworkUtils.dpToPx(activity, 64.0f), screenWidth, 0);
            glParent.setLayoutParams(glParams);
            glParent.requestLayout();
            glParent.setVisibility(View.VISIBLE);
            GlViewManager.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            GlViewManager.setVisible(true);
            GlViewManager.view.requestRender();
        }

        final View runRoot = activity.findViewById(ResourceIds.getViewId(activity, "run_root"));
        // When leaving home, the GL view is hidden if no interstitial is ready or a forecast
        // request was seen.
        if ((!WeatherApp.isInterstitialReady() || forecastRequested) && ScreenState.currentScreen == ScreenId.SCREEN_HOME) {
            GlViewManager.setVisible(false);
            GlViewManager.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        // Set before the branches so each one can choose a slide direction from the screen being
        // left and pass both ids to BarButtons.switchScreen.
        ScreenState.previousScreen = ScreenState.currentScreen;

        if (targetScreen == ScreenId.SCREEN_HOME) {
            transitioning = true;
            // Locations are loaded on a separate thread, so the views below are switched without
            // waiting for them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GlRenderer.loadLocations();
                }
            }).start();
            Settings.setFirstRun(activity, 1);
            MyFabric.send("Select screen", "SCREEN_HOME", "");
            BarCities.showBar(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
            BarInfo.showBar(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
            BarSearch.hide(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
            ScreenHome.show(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
            ScreenSettings.hide(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
            ScreenCities.hide(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
            ScreenForecast.hide(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
            ScreenMap.hideMap(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
            GlViewManager.setVisible(true);
            // currentScreen is set only after all show and hide calls have been made.
            ScreenState.currentScreen = targetScreen;
            transitioning = false;
            BarButtons.switchScreen(ScreenState.currentScreen, ScreenState.previousScreen, animate);
            if (runRoot != null) runRoot.bringToFront();
            BarInfo.animateShareOut(activity);
            return;
        }

        if (targetScreen == ScreenId.SCREEN_FORECAST) {
            transitioning = true;
            MyFabric.send("Select screen", "SCREEN_FORECAST", "");
            ScreenForecastImage15Detail.hideDetail();
            ScreenForecastImage48Detail.hideDetail();
            // The message stays null if the string is missing or cannot be loaded.
            String noForecastMsg = null;
            try {
                noForecastMsg = activity.getResources().getString(ResourceIds.getStringId(activity, "forecastnone"));
            } catch (Exception ignored) {
            }
            if (!WeatherApp.isInterstitialReady() || forecastRequested || noForecastMsg != null) {
                BarInfo.showBar(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
                BarCities.showBar(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
                BarSearch.hide(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
                // Coming from home, the forecast slides in from right to left; from any other
                // screen it slides in from left to right.
                if (ScreenState.previousScreen == ScreenId.SCREEN_HOME) {
                    ScreenForecast.show(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
                } else {
                    ScreenForecast.show(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
                }
                ScreenSettings.hide(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
                ScreenHome.hide(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
                ScreenCities.hide(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
                ScreenMap.hideMap(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
                ScreenState.currentScreen = targetScreen;
                transitioning = false;
                BarButtons.switchScreen(ScreenState.currentScreen, ScreenState.previousScreen, animate);
                BarInfo.animateShareIn(activity);
            }
            // When the show/hide block above was skipped, no views change and currentScreen keeps
            // its old value, though previousScreen has already been overwritten.
            if (runRoot != null) runRoot.bringToFront();
            return;
        }

        if (targetScreen == ScreenId.SCREEN_MAPS) {
            transitioning = true;
            MyFabric.send("Select screen", "SCREEN_MAPS", "");
            BarCities.showBar(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
            BarSearch.hide(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
            BarInfo.hideBar(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
            // From forecast or home the map slides in from right to left, otherwise from left to
            // right. Play services are checked only after the switch is finished.
            if (ScreenState.currentScreen == ScreenId.SCREEN_FORECAST || ScreenState.currentScreen == ScreenId.SCREEN_HOME) {
                ScreenMap.showMap(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
            } else {
                ScreenMap.showMap(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
            }
            ScreenSettings.hide(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
            ScreenHome.hide(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
            ScreenCities.hide(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
            ScreenForecast.hide(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
            ScreenState.currentScreen = targetScreen;
            transitioning = false;
            BarButtons.switchScreen(ScreenState.currentScreen, ScreenState.previousScreen, animate);
            if (runRoot != null) runRoot.bringToFront();
            PlayServicesChecker.checkPlayServices(activity);
            return;
        }

        if (targetScreen == ScreenId.SCREEN_CITIES) {
            transitioning = true;
            Settings.setFirstRun(activity, 1);
            MyFabric.send("Select screen", "SCREEN_CITIES", "");
            ScreenForecastImage15Detail.hideDetail();
            ScreenForecastImage48Detail.hideDetail();
            // Leaving run for cities hides the GL view and its parent, which were just shown by
            // the GL setup block above.
            if (ScreenState.currentScreen == ScreenId.SCREEN_RUN) {
                GlViewManager.setVisible(false);
                GlViewManager.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                activity.findViewById(ResourceIds.getViewId(activity, "gl_view_parent")).setVisibility(View.GONE);
            }
            // citiesEditMode is true only when an edit request is saved. onResumeActivity() reads
            // it to decide whether edit mode was already handled.
            ScreenState.citiesEditMode = false;
            if (IntentState.hasSavedState(IntentState.TYPE_EDIT)) {
                ScreenState.citiesEditMode = true;
            }
            // Only when coming from settings do the search bar and the cities list slide from left
            // to right.
            if (ScreenState.previousScreen == ScreenId.SCREEN_SETTINGS) {
                BarSearch.show(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
                ScreenCities.show(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
            } else {
                BarSearch.show(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
                ScreenCities.show(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
            }
            BarInfo.hideBar(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
            BarCities.hideBar(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
            ScreenSettings.hide(ScreenRequest.FROM_LEFT_TO_RIGHT, animate);
            ScreenHome.hide(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
            ScreenForecast.hide(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
            ScreenMap.hideMap(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
            BarSearch.refreshState();
            // currentScreen must be SCREEN_CITIES before the right search button is updated.
            ScreenState.currentScreen = targetScreen;
            BarSearch.updateRightButton(true);
            transitioning = false;
            BarButtons.switchScreen(ScreenState.currentScreen, ScreenState.previousScreen, animate);
            if (runRoot != null) runRoot.bringToFront();
            return;
        }

        // Closes search back to cities without animation and without raising transitioning. The id
        // stored is SCREEN_CITIES, so SCREEN_CITIES_FROM_SEARCH is never a current screen, and
        // edit mode is cleared.
        if (targetScreen == ScreenId.SCREEN_CITIES_FROM_SEARCH) {
            BarButtons.resetTabIcons();
            ScreenState.citiesEditMode = false;
            ScreenCities.reloadCities();
            ScreenSearch.hideSearch();
            ScreenState.currentScreen = ScreenId.SCREEN_CITIES;
            BarSearch.refreshState();
            BarButtons.switchScreen(ScreenState.currentScreen, ScreenState.previousScreen, false);
            return;
        }

        // Every view slides from right to left when entering settings.
        if (targetScreen == ScreenId.SCREEN_SETTINGS) {
            transitioning = true;
            MyFabric.send("Select screen", "SCREEN_SETTINGS", "");
            BarSearch.hide(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
            BarInfo.hideBar(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
            BarCities.hideBar(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
            ScreenSettings.show(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
            ScreenHome.hide(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
            ScreenCities.hide(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
            ScreenForecast.hide(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
            ScreenMap.hideMap(ScreenRequest.FROM_RIGHT_TO_LEFT, animate);
            ScreenState.currentScreen = targetScreen;
            transitioning = false;
            BarButtons.switchScreen(ScreenState.currentScreen, ScreenState.previousScreen, animate);
            if (runRoot != null) runRoot.bringToFront();
            return;
        }

        // Once search is current, the guard above blocks every later target except
        // SCREEN_CITIES_FROM_SEARCH and SCREEN_RUN. This branch does not raise transitioning.
        if (targetScreen == ScreenId.SCREEN_SEARCH) {
            MyFabric.send("Select screen", "SCREEN_SEARCH", "");
            BarButtons.refreshTabIcons();
            ScreenSearch.showSearch();
            ScreenCities.close();
            ScreenState.currentScreen = targetScreen;
            BarSearch.refreshState();
            BarButtons.switchScreen(ScreenState.currentScreen, ScreenState.previousScreen, animate);
        }
    }

    /**
     * Animators are started only when animate is true; the button bar's transitioning flag is
     * lowered either way.
     */
    public static void resetButtons(final AppScreens.ScreenId selected, final boolean animate) {
        if (animate) {
            startScreenAnimations();
        }
        BarButtons.transitioning = false;
    }

    /**
     * Starts the animator of each bar and screen, whether or not it is visible.
     */
    public static void startScreenAnimations() {
        BarSearch.startAnimator();
        BarInfo.startAnimator();
        BarCities.startAnimator();
        ScreenMap.startMapAnimation();
        ScreenCities.playEntryAnimation();
        ScreenHome.startScreenAnimation();
        ScreenSettings.startAnimation();
        ScreenForecast.playEntryAnimation();
    }

}
