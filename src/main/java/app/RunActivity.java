/*
 * Drives the first-run intro: it builds an intro layer over the main container, plays a chain of
 * animations, asks for location permission, picks a starting city from the device position, and
 * then fades the intro away onto the home or cities screen. scheduleRunCheck and
 * scheduleRunRefresh wait two seconds on a Timer thread and hop to the UI thread to call
 * checkRunScreen or refreshRunLayout. refreshRunLayout starts background fade-in, icon slide and
 * text slide; tapping the button slides the text out and, through dispatchCommand(1111), enters
 * the permission and location flow in showRunButton. Every step re-reads the activity from
 * WeatherApp and shares the screen size stored in eScreenWidth and eScreenHeight.
 */
package app;

import ada.Addons.DialogUtils;
import ada.Addons.PermissionHelper;
import ada.Addons.SessionTimer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.Screens.Items.BarButtons;
import app.Screens.Items.BarInfo;
import app.Screens.Items.BarSearch;
import app.DataUpdate.DataUpdateReceiver.WidgetUpdater;
import app.astro.GlViewManager;
import app.cities.CitySearch;
import app.cities.CityStore;
import app.cities.LocationHelper;
import app.cities.RequestHeaders;
import app.cities.Settings;
import app.cities.WeatherData;
import app.device.NetworkUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RunActivity {

    /**
     * Display size in pixels, stored by refreshRunLayout; the slide animations start from or end
     * at these values, so refreshRunLayout must have run before them or they move nothing.
     */
    static int eScreenWidth = 0;
    static int eScreenHeight = 0;
    public static volatile boolean eRunning = false;

    public static void prepare(Context context) {

    }

    public static void logEvent(String event, Context context) {

    }

    /**
     * With no live activity this answers false; otherwise Settings decides.
     */
    public static boolean isFirstRun() {

        RootActivity eActivity =  WeatherApp.getActivity();
        return (eActivity == null) ? false : Settings.isFirstRun(eActivity);
    }

    /**
     * Sets the screen up for the intro, creates the GL view, marks both previous and current
     * screen as SCREEN_RUN, adds the button bar to the container and adds run_root only if it is
     * not already present.
     */
    public static void showRunScreen(final RootActivity eActivity) {

        RunActivity.prepare(eActivity);

        ScreenSetup.apply(true, eActivity);

        GlViewManager.create(eActivity);


        ScreenState.previousScreen  = AppScreens.ScreenId.SCREEN_RUN;
        ScreenState.currentScreen = AppScreens.ScreenId.SCREEN_RUN;
        // The container is used without a null check, so the activity's layout must hold a view
        // named container before this runs.
        RelativeLayout eContainer = (RelativeLayout) eActivity.findViewById(ResourceIds.getViewId(eActivity, "container"));

        // Inflated with the container as parent only for its layout params; attachToRoot is false,
        // so the next line adds it explicitly.
        BarButtons eButtons = (BarButtons) ((LayoutInflater)
                eActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(ResourceIds.getLayoutId(eActivity, "bar_buttons"), eContainer, false);

        eContainer.addView(eButtons);
        eButtons.onShow();
        RelativeLayout eRoot = (RelativeLayout)
                eActivity.findViewById(ResourceIds.getViewId(eActivity, "run_root"));
        // Reusing an existing run_root keeps a repeated call, such as checkRunScreen after
        // refreshRunLayout, from stacking a second intro layer.
        if (eRoot == null) {

            eRoot = (RelativeLayout) ((LayoutInflater)
                    eActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(ResourceIds.getLayoutId(eActivity, "run_root"), eContainer, false);
            eContainer.addView(eRoot);

        }

        // An empty click listener still makes the root clickable, so touches that land on the
        // intro layer stop there instead of reaching views beneath it.
        eRoot.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {


            }
        });

        // Returning false leaves the touch to the view's own handling, so the clickable state set
        // above still takes effect.
        eRoot.setOnTouchListener(new View.OnTouchListener() {

            @Override  public boolean onTouch(View view, final MotionEvent me) {

                return false;

            }
        });



    }

    /**
     * Any exception from Settings is turned into 0.
     */
    public static int getCodeVersion(Context context) {
        int result = 0;
        try {

            result = Settings.getCodeVersion(context);

        } catch (Exception e) {

        }

        return result;
    }

    public static long getRateIntervalSeconds(Context context) {

        return Settings.getRateIntervalSeconds(context);
    }
    public static boolean isInternetEnabled(Context context) {
        return NetworkUtils.isInternetEnabledWithSettings(context);
    }

    public static void updateWidgets(Context context) {

        WidgetUpdater.updateAllWidgets(WidgetUpdater.getWidgetList(context), context, false);

    }

    /**
     * A fresh Timer per call fires the task once after 2000 ms on its own thread; the check is
     * moved to the UI thread because checkRunScreen changes views, and is dropped if no activity
     * is alive at that moment.
     */
    public static void scheduleRunCheck() {

        Timer eRunTimer = new Timer();
        eRunTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer's thread ends after this one task.
                eRunTimer.cancel();
                final RootActivity eActivity = WeatherApp.getActivity();
                if (eActivity != null)
                    eActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkRunScreen();
                        }
                    });

            }
        }, 2000);
    }

    /**
     * Same one-shot two-second pattern as scheduleRunCheck, ending in refreshRunLayout on the UI
     * thread.
     */
    public static void scheduleRunRefresh() {

        Timer eRunTimer = new Timer();
        eRunTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer's thread ends after this one task.
                eRunTimer.cancel();

               final RootActivity eActivity = WeatherApp.getActivity();

                if (eActivity != null)
                    eActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            refreshRunLayout();
                        }
                    });

            }
        }, 2000);
    }

    /**
     * Builds and starts the intro only when no run_root is on screen, so calling it again while
     * the intro is showing does nothing.
     */
    public static void refreshRunLayout() {

        final RootActivity eActivity = WeatherApp.getActivity();

        if (eActivity != null) {

            RelativeLayout eRoot = (RelativeLayout)
                    eActivity.findViewById(ResourceIds.getViewId(eActivity, "run_root"));

            if (eRoot == null) {


                // Must come first: the run_root_bg, run_root_icon and run_root_text views looked
                // up below exist only once this has inflated run_root.
                showRunScreen(eActivity);
                try {

                    RelativeLayout eContainer = (RelativeLayout) eActivity.findViewById(ResourceIds.getViewId(eActivity, "container"));

                    if (eContainer != null)
                        eContainer.setBackgroundResource(ResourceIds.getDrawableId(eActivity,"fon_bg"));

                    RelativeLayout eBg = (RelativeLayout) eActivity.findViewById(ResourceIds.getViewId(eActivity, "run_root_bg"));
                    ImageView eIcon = (ImageView) eActivity.findViewById(ResourceIds.getViewId(eActivity, "run_root_icon"));
                    RelativeLayout eText = (RelativeLayout) eActivity.findViewById(ResourceIds.getViewId(eActivity, "run_root_text"));

                    // Tracking stays on from here unless the later location flow turns it off.
                    Settings.setTrackingEnabled(eActivity, true);
                    eBg.setBackgroundResource(ResourceIds.getDrawableId(eActivity, "____bg"));
                    eIcon.setImageResource(ResourceIds.getDrawableId(eActivity,"____bg_icon"));
                    eText.setBackgroundResource(ResourceIds.getDrawableId(eActivity,"____bg_text"));

                    DisplayMetrics eDisplayMetrics = eActivity.getResources().getDisplayMetrics();
                    eScreenWidth = eDisplayMetrics.widthPixels;
                    eScreenHeight = eDisplayMetrics.heightPixels;
                    RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) eIcon.getLayoutParams();
                    // Example: on a 1080x1920 display the icon gets a top margin of 1920 and a
                    // bottom margin of -1920, moving it one screen height down without resizing
                    // it; slideIconIn later animates this back to 0.
                    iconParams.setMargins(0, eScreenHeight, 0, -eScreenHeight);
                    eIcon.setLayoutParams(iconParams);

                    RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) eText.getLayoutParams();
                    // Same idea sideways: the text block is pushed one screen width to the right
                    // (left 1080, right -1080 on that display) for slideTextIn to bring back.
                    textParams.setMargins(eScreenWidth, 0, -eScreenWidth, 0);
                    eText.setLayoutParams(textParams);

                    // Starts the chain fade-in, icon slide, text slide; an exception anywhere
                    // above stops the intro silently, leaving whatever was already set up.
                    RunAnimations.fadeInBackground();

                } catch (Exception e) {

                } catch (OutOfMemoryError e) {

                }


            }
        }
    }

    /**
     * Acts only when isFirstRun returns false. On any of the listed regular screens it only
     * reapplies screen setup; on SCREEN_RUN or any unlisted screen it rebuilds the intro layer,
     * navigates straight to a target screen and then removes the intro.
     */
    public static void checkRunScreen() {

        if (!isFirstRun()) {

            RootActivity eActivity = WeatherApp.getActivity();

            if (eActivity != null) {

                switch (ScreenState.currentScreen) {

                    case SCREEN_ALERTS_IN:
                    case SCREEN_ALERTS_OUT:
                    case SCREEN_CITIES:
                    case SCREEN_CITIES_FROM_SEARCH:
                    case SCREEN_FORECAST:
                    case SCREEN_HOME:
                    case SCREEN_SEARCH:
                    case SCREEN_SETTINGS:
                    case SCREEN_MAPS: {

                        ScreenSetup.apply(true, eActivity);
                        break;
                    }
                    default: {

                        showRunScreen(eActivity);

                        // Index 0 sends the user to the cities screen, any other index to home;
                        // for example a saved index of 2 opens SCREEN_HOME.
                        int eRunCityIndex = CityStore.getCurrentIndex(eActivity);

                        try {


                            RelativeLayout eContainer = (RelativeLayout) eActivity.findViewById(ResourceIds.getViewId(eActivity, "container"));

                            if (eContainer != null)
                                eContainer.setBackgroundResource(ResourceIds.getDrawableId(eActivity,"fon_bg"));


                            if (eRunCityIndex == 0) {

                                WeatherApp.setScreenWithFlag(AppScreens.ScreenId.SCREEN_CITIES, false);
                            }
                            else {

                                WeatherApp.setScreenWithFlag(AppScreens.ScreenId.SCREEN_HOME, false);

                            }

                            // With no interstitial ready the intro layer fades out at once;
                            // otherwise it is left in place and a session timer is started
                            // instead.
                            if (!WeatherApp.isInterstitialReady()) {

                                RunAnimations.fadeOutRunRoot();
                            }

                            else {

                                SessionTimer.startSession(eActivity);
                            }

                            // The break is inside the try, so an exception skips it; the switch
                            // still ends because default is its last branch.
                            break;


                        } catch (Exception e) {

                        } catch (OutOfMemoryError e) {

                        }

                    }
                }
            }
        }
    }
    /**
     * Intro animation steps, each looking its views up by name on the current activity and
     * starting the next step from onAnimationEnd; an exception in a step ends the chain without
     * notice.
     */
    public static class RunAnimations {

        /**
         * Fades run_root_bg from 0 to 1 over 500 ms after a 500 ms delay, then starts slideIconIn;
         * fadeOutSplash begins immediately, so the splash fades while the background is still
         * waiting to appear.
         */
        static void fadeInBackground() {

            try {

                RootActivity eActivity = WeatherApp.getActivity();
                final RelativeLayout eBg  = (RelativeLayout) eActivity.findViewById(ResourceIds.getViewId(eActivity, "run_root_bg"));
                ValueAnimator eAlphaAnimator = ValueAnimator.ofFloat(0, 1);
                eAlphaAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        slideIconIn();

                    }
                });
                eAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {

                        try {
                            // ofFloat yields boxed Float values, unboxed by this cast.
                            eBg.setAlpha((float) valueAnimator.getAnimatedValue());
                            eBg.requestLayout();

                        }
                        catch (Exception e) {

                        }
                        catch (OutOfMemoryError e) {

                        }
                    }
                });


                eAlphaAnimator.setDuration(500);
                eAlphaAnimator.setStartDelay(500);
                eAlphaAnimator.start();
                fadeOutSplash();

            } catch (Exception e) {

            } catch (OutOfMemoryError e) {

            }
        }

        /**
         * Moves the icon's top margin from eScreenHeight to 0 over 500 ms while raising its alpha,
         * then starts slideTextIn. Example: with height 1920, at value 960 alpha is 1 - 960/1920 =
         * 0.5, and at 0 it is fully opaque.
         */
        static void slideIconIn() {

            try {

                RootActivity eActivity = WeatherApp.getActivity();
                final ImageView eIcon  = (ImageView) eActivity.findViewById(ResourceIds.getViewId(eActivity, "run_root_icon"));
                ValueAnimator eSlideAnimator = ValueAnimator.ofInt(eScreenHeight, 0);
                eSlideAnimator .addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        slideTextIn();
                    }
                });
                eSlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {

                        try {

                            RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams) eIcon.getLayoutParams();
                            // The bottom margin mirrors the top one negated, so the icon shifts
                            // position instead of being stretched.
                            params.setMargins(0, (Integer) valueAnimator.getAnimatedValue(), 0, -(Integer) valueAnimator.getAnimatedValue());
                            eIcon.setLayoutParams(params );
                            float alpha = 1 - ((float) ((Integer) valueAnimator.getAnimatedValue()) / eScreenHeight);
                            eIcon.setAlpha(alpha);
                            eIcon.requestLayout();

                        }
                        catch (Exception e) {

                        }
                        catch (OutOfMemoryError e) {

                        }
                    }
                });

                eSlideAnimator.setDuration(500);
                eSlideAnimator.start();

            } catch (Exception e) {

                Log.e("E:", e.getMessage());

            }
            catch (OutOfMemoryError e) {

                Log.e("E:", e.getMessage());

            }
        }

        /**
         * Slides the text block's left margin from eScreenWidth to 0 over 500 ms after a 100 ms
         * delay; the button gets its listener only when the slide ends, so taps during the slide
         * do nothing.
         */
        static void slideTextIn() {

            try {

                RootActivity eActivity = WeatherApp.getActivity();
                final RelativeLayout eText  = (RelativeLayout) eActivity.findViewById(ResourceIds.getViewId(eActivity, "run_root_text"));
                final TextView eButton  = (TextView) eActivity.findViewById(ResourceIds.getViewId(eActivity, "run_root_btn"));
                ValueAnimator eSlideAnimator = ValueAnimator.ofInt(eScreenWidth, 0);
                eSlideAnimator .addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        try {
                            eButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // The listener removes itself before starting slideOutText, so
                                    // a second quick tap cannot start the exit twice.
                                    try {eButton.setOnClickListener(null); } catch (Exception e) {}
                                    catch (OutOfMemoryError e) {}
                                    slideOutText();
                                }
                            });
                        }
                        catch (Exception e) {

                        }
                        catch (OutOfMemoryError e) {

                        }
                    }
                });
                eSlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {

                        try {

                            RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams) eText.getLayoutParams();
                            params.setMargins((Integer) valueAnimator.getAnimatedValue(), 0, -(Integer) valueAnimator.getAnimatedValue(), 0);
                            eText.setLayoutParams(params );
                            eText.requestLayout();

                        }
                        catch (Exception e) {

                        }
                        catch (OutOfMemoryError e) {

                        }
                    }
                });

                eSlideAnimator.setDuration(500);
                eSlideAnimator.setStartDelay(100);
                eSlideAnimator.start();

            } catch (Exception e) {

            } catch (OutOfMemoryError e) {

            }
        }

        // 1111 starts the location lookup, 1112 is forwarded to the search bar
        public static void dispatchCommand(int code, boolean startLocation) {

            switch (code) {

                case 1111: {

                    showRunButton();

                    break;
                }
                case 1112: {

                    // setSpinner is reached only when startLocation is false, so it always
                    // receives false and resets the search bar's spinner.
                    if (!startLocation)

                        BarSearch.setSpinner(startLocation);

                }

            }
        }

        /**
         * Hides the button and its background, then asks for location permission. On the location
         * path it reads one position, searches nearby cities, stores the first result and targets
         * home; with location unavailable, no position, no result or an exception it turns
         * tracking off and targets the cities screen.
         */
        public static void showRunButton() {

            try {

                RootActivity eActivity = WeatherApp.getActivity();
                RelativeLayout eText  = (RelativeLayout) eActivity.findViewById(ResourceIds.getViewId(eActivity, "run_root_text"));
                TextView eButton  = (TextView) eActivity.findViewById(ResourceIds.getViewId(eActivity, "run_root_btn"));
                ImageView eBg  = (ImageView) eActivity.findViewById(ResourceIds.getViewId(eActivity, "run_root_btn_bg"));
                eButton.setAlpha(0);
                eButton.requestLayout();
                eBg.setAlpha(0);
                eBg.requestLayout();

                // The second runnable turns tracking off and opens the cities screen; the first
                // runs the location path described above.
                PermissionHelper.requestLocationPermission(new Runnable() {
                    @Override
                    public void run() {
                        RootActivity eActivity = WeatherApp.getActivity();
                        if (eActivity != null) {
                            if (!LocationHelper.isAvailable(eActivity)) {

                                Settings.setTrackingEnabled(WeatherApp.getActivity(), false);
                                navigateTo(AppScreens.ScreenId.SCREEN_CITIES);
                            } else {
                                try {


                                    Location eLocation = LocationHelper.getLocation(eActivity);
                                    AppScreens.ScreenId eTargetScreen = AppScreens.ScreenId.SCREEN_HOME;
                                    if (eLocation == null) {

                                        Settings.setTrackingEnabled(eActivity, false);
                                        eTargetScreen = AppScreens.ScreenId.SCREEN_CITIES;

                                    } else {

                                        // A wait dialog covers the nearby search;
                                        // hideProgressSafely is called on both the normal and the
                                        // exception path so the dialog does not stay up.
                                        DialogUtils.showProgressSafely("", eActivity.getResources().getString(ResourceIds.getStringId(eActivity, "key_wait_search")), eActivity);
                                        // Example: if the search returns three cities, only the
                                        // first one, at index 0, is added.
                                        ArrayList<WeatherData> eCities = CitySearch.searchNearby(eActivity, eLocation, false);
                                        if (eCities != null && eCities.size() > 0) {

                                            CityStore.addCity(eCities.get(0), true, eActivity);

                                            // Refreshes the entry named location with the request
                                            // and maximum timeouts from AppConstants (10000 and
                                            // 20000 ms).
                                            CitySearch.updateCity("location", eActivity, RequestHeaders.AppType.APP, AppConstants.requestTimeoutMs, AppConstants.maxTimeoutMs);

                                            eTargetScreen = AppScreens.ScreenId.SCREEN_HOME;

                                        }

                                        else {

                                            Settings.setTrackingEnabled(eActivity, false);
                                            eTargetScreen = AppScreens.ScreenId.SCREEN_CITIES;

                                        }

                                        DialogUtils.hideProgressSafely();

                                    }

                                    // navigateTo moves the work to the main thread when this
                                    // callback runs elsewhere, because navigateAfterDelay creates
                                    // a Handler and starts animators that need that thread's
                                    // Looper.
                                    RunAnimations.navigateTo(eTargetScreen);

                                } catch (Exception e) {
                                    // A failed search ends as one that found no city.
                                    DialogUtils.hideProgressSafely();
                                    Settings.setTrackingEnabled(eActivity, false);
                                    RunAnimations.navigateTo(AppScreens.ScreenId.SCREEN_CITIES);
                                } catch (OutOfMemoryError e) {

                                }
                            }
                        }
                    }
                }, new Runnable() {

                    @Override
                    public void run() {
                        Settings.setTrackingEnabled(WeatherApp.getActivity(), false);
                        RunAnimations.navigateTo(AppScreens.ScreenId.SCREEN_CITIES);
                    }
                });

            } catch (Exception e) {

            }
        }

        /**
         * Reverse of slideTextIn: margins go from 0 to -width on the left and +width on the right,
         * pushing the text off the left edge, then dispatchCommand(1111) starts the location flow.
         * Example with width 1080: it ends at left -1080, right 1080.
         */
        static void slideOutText() {

            try {

                RootActivity eActivity = WeatherApp.getActivity();
                final RelativeLayout eText  = (RelativeLayout) eActivity.findViewById(ResourceIds.getViewId(eActivity, "run_root_text"));
                ValueAnimator eSlideAnimator = ValueAnimator.ofInt(0, eScreenWidth);
                eSlideAnimator .addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        dispatchCommand(1111, false);
                    }
                });
                eSlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {

                        try {

                            RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams) eText.getLayoutParams();
                            params.setMargins(-(Integer) valueAnimator.getAnimatedValue(), 0, (Integer) valueAnimator.getAnimatedValue(), 0);
                            eText.setLayoutParams(params );
                            eText.requestLayout();

                        }
                        catch (Exception e) {

                        }
                        catch (OutOfMemoryError e) {

                        }
                    }
                });

                eSlideAnimator.setDuration(500);
                eSlideAnimator.setStartDelay(100);
                eSlideAnimator.start();

            } catch (Exception e) {

            } catch (OutOfMemoryError e) {

            }
        }

        /**
         * Compares the main looper with the caller's looper; if they differ the same work is
         * posted to a main-thread Handler, so navigateAfterDelay always runs on the UI thread.
         */
        public static void navigateTo(final AppScreens.ScreenId eScreen) {

            if (Looper.getMainLooper().equals(Looper.myLooper())) {

                navigateAfterDelay(eScreen);
            }
            else {

                Handler mainHandler = new Handler(Looper.getMainLooper());

                Runnable eRunnable = new Runnable() {

                    @Override public void run() {

                        navigateAfterDelay(eScreen);

                    }
                };

                mainHandler.post(eRunnable);
            }
        }

        /**
         * Switches to the target screen at once without animation, then after 1000 ms fades
         * background and icon from 1 to 0 over 500 ms. new Handler() binds to the calling thread's
         * Looper, which is why navigateTo routes calls here through the main thread.
         */
        public static void navigateAfterDelay(final AppScreens.ScreenId eScreen) {

            WeatherApp.setScreenWithFlag(eScreen, false);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    try {

                        final RootActivity eActivity = WeatherApp.getActivity();

                        final RelativeLayout eBg  = (RelativeLayout) eActivity.findViewById(ResourceIds.getViewId(eActivity, "run_root_bg"));
                        final ImageView eIcon  = (ImageView) eActivity.findViewById(ResourceIds.getViewId(eActivity, "run_root_icon"));
                        ValueAnimator eAlphaAnimator = ValueAnimator.ofFloat(1, 0);
                        eAlphaAnimator.addListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                fadeOutRunRoot();
                                // Written only after the fade completes; if the animation step
                                // throws, this value is not stored.
                                Settings.setFirstRun(eActivity, 1);

                            }
                        });
                        eAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                                try {
                                    eBg.setAlpha((float) valueAnimator.getAnimatedValue());
                                    eBg.requestLayout();
                                    eIcon.setAlpha((float) valueAnimator.getAnimatedValue());
                                    eIcon.requestLayout();


                                }
                                catch (Exception e) {

                                }
                                catch (OutOfMemoryError e) {

                                }
                            }
                        });

                        eAlphaAnimator.setDuration(500);
                        eAlphaAnimator.start();

                    } catch (Exception e) {

                    } catch (OutOfMemoryError e) {


                    }
                }
            }, 1000);
        }

        /**
         * Fades run_root from 1 to 0 over 500 ms, then removes it from the container, updates the
         * info bar and fades the splash if it is still present. Once removed, refreshRunLayout's
         * null check sees the intro as gone and may build it again.
         */
        public static void fadeOutRunRoot() {

            try {

                final RootActivity eActivity = WeatherApp.getActivity();
                final View eView  = eActivity.findViewById(ResourceIds.getViewId(eActivity, "run_root"));
                ValueAnimator eAlphaAnimator = ValueAnimator.ofFloat(1, 0);
                eAlphaAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        try {

                            RelativeLayout eContainer  = (RelativeLayout) eActivity.findViewById(ResourceIds.getViewId(eActivity, "container"));
                            eContainer.removeView(eView);
                            eContainer.requestLayout();
                            BarInfo.setInfo(false);
                            fadeOutSplash();

                        }
                        catch (Exception e) {

                        }
                        catch (OutOfMemoryError e) {

                        }
                    }
                });
                eAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {

                        try {

                            eView.setAlpha((float) valueAnimator.getAnimatedValue());
                            eView.requestLayout();

                        }
                        catch (Exception e) {

                        }
                        catch (OutOfMemoryError e) {

                        }
                    }
                });

                eAlphaAnimator.setDuration(500);
                eAlphaAnimator.start();

            } catch (Exception e) {

            } catch (OutOfMemoryError e) {

            }
        }
        /**
         * Does nothing when splash_bg is absent; once the splash has been removed from
         * root_container after its 500 ms fade, later calls find nothing and return.
         */
        public static void fadeOutSplash() {

            try {

                final RootActivity eActivity = WeatherApp.getActivity();
                final RelativeLayout eSplashBg  = (RelativeLayout) eActivity.findViewById(ResourceIds.getViewId(eActivity, "splash_bg"));

                if (eSplashBg != null) {

                    ValueAnimator eAlphaAnimator = ValueAnimator.ofFloat(1, 0);
                    eAlphaAnimator.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            try {

                                RelativeLayout eContainer  = (RelativeLayout) eActivity.findViewById(ResourceIds.getViewId(eActivity, "root_container"));
                                eContainer.removeView(eSplashBg);
                                eContainer.requestLayout();
                                BarInfo.setInfo(false);

                            }
                            catch (Exception e) {

                            }
                            catch (OutOfMemoryError e) {

                            }
                        }
                    });
                    eAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {

                            try {

                                eSplashBg.setAlpha((float) valueAnimator.getAnimatedValue());
                                eSplashBg.requestLayout();

                            }
                            catch (Exception e) {

                            }
                            catch (OutOfMemoryError e) {

                            }
                        }
                    });

                    eAlphaAnimator.setDuration(500);
                    eAlphaAnimator.start();

                }

            } catch (Exception e) {

            } catch (OutOfMemoryError e) {

            }
        }
    }
}
