/*
 * Shows the info bar over the forecast and home screens: city name, a location marker, temperature
 * and range, a weather icon, a date split across four text views, and a share button. Static
 * methods find the bar through the activity's container on each call instead of keeping a
 * reference, so each one returns quietly when the activity or bar is gone. setInfo either
 * refreshes at once or runs a shared hide animator that fades the bar and related forecast and
 * home views to zero, swaps in new data in its end listener, then runs a shared show animator to
 * fade them back and reload the forecast. updateInfo fills name, icon and temperature, then has
 * refreshDates run on the main thread to set each date view through setAnimatedText, which
 * reapplies padding on the next pre-draw.
 */
package app.Screens.Items;

import ada.Addons.FontLoader;
import ada.Addons.ScreenshotShare;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppScreens;
import app.RootActivity;
import app.ResourceIds;
import app.ScreenState;
import app.Screens.ForecastViews;
import app.Screens.ScreenForecast;
import app.Screens.ScreenForecastImage15Detail;
import app.Screens.ScreenForecastImage48Detail;
import app.Screens.ScreenHome;
import app.Screens.ScreenSlideLayout;
import app.WeatherApp;
import app.cities.CityFormatter;
import app.cities.CityStore;
import app.cities.WeatherData;
import app.device.AnimationHelper;
import app.device.NetworkUtils;
import app.device.ScreenScaler;

/**
 * Slide-in layout holding the bar's views; the instance fields are filled by onShow and read by
 * the static update methods through get().
 */
public class BarInfo extends ScreenSlideLayout {

    TextView tempRangeText = null;
    TextView tempText = null;
    ImageView weatherImage = null;
    TextView cityName = null;
    TextView cityNameLocal = null;
    TextView hourText = null;
    TextView dayText = null;
    TextView monthText = null;
    TextView amPmText = null;
    /**
     * Visible share icon; its alpha is driven by ScreenHome.setShareState and the share in/out
     * animations below.
     */
    public ImageView shareImage = null;
    /**
     * Touch target for sharing; its click listener starts a capture only while the forecast screen
     * is current.
     */
    public ImageView shareTouch = null;

    // fade animators for the info bar (opacity of this bar plus forecast and home views)
    static volatile boolean animating = false;
    /**
     * Both animators are static and shared by every bar instance; setInfo removes and re-adds
     * their listeners on each fade so listeners from an earlier fade do not pile up.
     */
    static volatile ValueAnimator hideAnimator = ValueAnimator.ofFloat(1, 0);
    static volatile ValueAnimator showAnimator = ValueAnimator.ofFloat(0, 1);

    // start the layout animator if present
    public static void startAnimator() {
        // Uses get(), so nothing starts when the bar is not attached to the container.
        ScreenSlideLayout bar = BarInfo.get();
        if (bar != null && bar.animator != null)
            bar.animator.start();
    }

    /**
     * Looks up the container in the current activity, then the bar inside it by id; returns null
     * when the activity, container or bar is missing, or when the lookup or cast throws.
     */
    public static BarInfo get() {
        try {
            RootActivity activity = WeatherApp.getActivity();
            if (activity == null)
                return null;

            RelativeLayout container = (RelativeLayout)activity.findViewById(ResourceIds.getViewId("container"));
            if (container == null)
                return null;

            return (BarInfo)container.findViewById(ResourceIds.getViewId("bar_info"));
        }
        catch (Exception ignored) { }
        catch (OutOfMemoryError ignored) { }
        return null;
    }

    public BarInfo(Context context) {
        super(context);
    }

    public BarInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarInfo(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    public void onShow() {
        try {
            // Clears the flag so a fade left marked by an earlier bar does not make the setInfo
            // call below return early.
            animating = false;
            Typeface mediumFont = FontLoader.getMediumFont(WeatherApp.getActivity());
            Typeface lightFont = FontLoader.getLightFont(WeatherApp.getActivity());
            Typeface thinFont = FontLoader.getThinFont(WeatherApp.getActivity());

            hourText = (TextView)findViewById(ResourceIds.getViewId("dhu_time_h"));
            // Tag "0" marks no padding update pending; setAnimatedText calls getTag().equals, so
            // without a tag that call would throw, be swallowed, and leave the view's text
            // unchanged.
            hourText.setTag("0");
            ScreenScaler.applyTypeface(hourText, thinFont, 0f);
            hourText.setTypeface(thinFont);

            dayText = (TextView)findViewById(ResourceIds.getViewId("dhu_time_d"));
            dayText.setTag("0");
            ScreenScaler.applyTypeface(dayText, lightFont, 0f);

            monthText = (TextView)findViewById(ResourceIds.getViewId("dhu_time_m"));
            monthText.setTag("0");
            ScreenScaler.applyTypeface(monthText, lightFont, 0f);

            amPmText = (TextView)findViewById(ResourceIds.getViewId("dhu_time_am"));
            amPmText.setTag("0");
            ScreenScaler.applyTypeface(amPmText, lightFont, 0f);

            tempRangeText = (TextView)findViewById(ResourceIds.getViewId("dhu_temp_gr"));
            ScreenScaler.applyTypeface(tempRangeText, lightFont, 0f);

            tempText = (TextView)findViewById(ResourceIds.getViewId("dhu_temp"));
            ScreenScaler.applyTypeface(tempText, thinFont, 0f);

            weatherImage = (ImageView)findViewById(ResourceIds.getViewId("dhu_image"));

            cityName = (TextView)findViewById(ResourceIds.getViewId("dhu_city_name"));
            ScreenScaler.applyTypeface(cityName, mediumFont, 0f);

            cityNameLocal = (TextView)findViewById(ResourceIds.getViewId("dhu_city_name_loc"));
            ScreenScaler.applyTypeface(cityNameLocal, mediumFont, 0f);
            // Replaces the medium font just applied; updateInfo measures this view with whatever
            // typeface it holds, so this default font is what its padding is computed from.
            cityNameLocal.setTypeface(FontLoader.loadDefaultFont(WeatherApp.getActivity()));

            shareImage = (ImageView)findViewById(ResourceIds.getViewId("home_share_image"));
            // Stops a share animation that may still be running before the icon is set to its
            // hidden state.
            shareImage.clearAnimation();
            shareTouch = (ImageView)findViewById(ResourceIds.getViewId("home_share_touch"));

            // set hidden share state
            ScreenHome.setShareState(shareImage, 0f);
            // Taps on other screens are ignored, so a capture only starts from the forecast
            // screen.
            shareTouch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ScreenState.currentScreen != AppScreens.ScreenId.SCREEN_FORECAST)
                        return;
                    ScreenshotShare.startCapture();
                }
            });

            // Fills the bar without fading; since the whole setup is one try block, a missing view
            // id ends setup at that point with no error shown.
            setInfo(false);
        }
        catch (Exception ignored) { }
        catch (OutOfMemoryError ignored) { }
    }

    /**
     * Returns without touching the icon if the animation resource cannot be loaded.
     */
    public static void animateShareIn(Context context) {
        Animation animShareIn;
        try {
            animShareIn = AnimationUtils.loadAnimation(context, ResourceIds.getAnimId("animation_share_in"));
            animShareIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The icon is held at alpha 0 during the start offset; setting it to 1 only
                    // when the animation starts keeps it hidden for the delay instead of showing
                    // at its old alpha.
                    try {
                        BarInfo info = BarInfo.get();
                        if (info != null)
                            info.shareImage.setAlpha(1f);
                    }
                    catch (Exception ignored) { }
                }

                @Override
                public void onAnimationEnd(Animation animation) { }

                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
        }
        catch (Exception ignored) { return; }
        try {
            BarInfo info = BarInfo.get();
            if (info != null) {
                info.shareImage.setAlpha(0f);
                // Delays the share-in animation by 1000 ms after the call.
                animShareIn.setStartOffset(1000);
                info.shareImage.startAnimation(animShareIn);
            }
        }
        catch (Exception ignored) { }
    }

    /**
     * Plays the share-out animation on the icon if the bar exists; returns early if the resource
     * cannot be loaded.
     */
    public static void animateShareOut(Context context) {
        Animation animShareOut;
        try {
            animShareOut = AnimationUtils.loadAnimation(context, ResourceIds.getAnimId("animation_share_out"));
            animShareOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // A view Animation changes only how the view is drawn, not its properties, so
                    // alpha is set to 0 at the end to keep the icon hidden afterwards.
                    try {
                        BarInfo info = BarInfo.get();
                        if (info != null)
                            info.shareImage.setAlpha(0f);
                    }
                    catch (Exception ignored) { }
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
        }
        catch (Exception ignored) { return; }
        try {
            BarInfo info = BarInfo.get();
            if (info != null)
                info.shareImage.startAnimation(animShareOut);
        }
        catch (Exception ignored) { }
    }

    /**
     * With fade false, data is applied at once; with fade true, the bar and related views fade out
     * over 150 ms, get new data, and fade back in over 150 ms.
     */
    public static void setInfo(boolean fade) {

        // check for animation capability
        boolean isFade = fade;
        boolean animForecast = false;
        // When isAtLeastMarshmallow is false the fade is forced off and the forecast is reloaded
        // right away, since no show animator will run to reload it.
        if (!AnimationHelper.isAtLeastMarshmallow()) {
            isFade = false;
            animForecast = true;
        }

        // A running or queued fade turns this call into a no-op; the pending hide end listener
        // calls updateInfo itself, so the current city is still read when the data is swapped.
        if (hideAnimator.isRunning() || showAnimator.isRunning() || animating)
            return;

        // no fade, just set info
        if (!isFade) {
            updateInfo();
            ScreenHome.refreshData();
            if (animForecast)
                ScreenForecast.loadForecast();
            return;
        }
        // Set before the animator starts so a second call arriving before hideAnimator reports
        // running is also rejected.
        animating = true;

        // set animation listener to set new data and fade back in
        hideAnimator.removeAllListeners();
        // The data swap happens here, while every faded view is at alpha 0, so the change is never
        // seen half drawn.
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // set new data when view is fully hidden
                    animating = false;
                    updateInfo();
                    ScreenHome.refreshData();
                    ForecastViews.showDetail();

                    // set fade in animator
                    showAnimator.removeAllUpdateListeners();
                    // Mirrors the hide update listener with values rising from 0 to 1, so the same
                    // set of views comes back together.
                    showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            try {
                                BarInfo info = BarInfo.get();
                                if (info != null) {
                                    // The cast works because an ofFloat animator yields Float
                                    // values.
                                    info.setAlpha((float) animation.getAnimatedValue());
                                    info.requestLayout();
                                }

                                float alpha = (float) animation.getAnimatedValue();
                                ScreenForecast screen = ScreenForecast.get();
                                // The detail images faded out with the hide animator fade back in
                                // with everything else.
                                ScreenForecastImage15Detail.setDetailAlpha(alpha);
                                ScreenForecastImage48Detail.setDetailAlpha(alpha);
                                if (screen != null) {
                                    if (screen.scroll48 != null) {
                                        screen.scroll48.setAlpha(alpha);
                                        screen.scroll48.requestLayout();
                                    }
                                    if (screen.scroll15 != null) {
                                        screen.scroll15.setAlpha(alpha);
                                        screen.scroll15.requestLayout();
                                    }
                                }
                                ScreenHome home = ScreenHome.get();
                                if (home != null) {
                                    if (home.upperLayout != null) {
                                        home.upperLayout.setAlpha(alpha);
                                        home.upperLayout.requestLayout();
                                    }
                                    if (home.detailedContainer != null) {
                                        home.detailedContainer.setAlpha(alpha);
                                        home.detailedContainer.requestLayout();
                                    }
                                }
                            }
                            catch (Exception ignored) { }
                            catch (OutOfMemoryError ignored) { }
                        }
                    });
                    showAnimator.removeAllListeners();
                    // The forecast is reloaded only after the fade-in completes, not while views
                    // are still transparent.
                    showAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // refresh forecast view
                            ScreenForecast.loadForecast();
                        }
                    });
                    showAnimator.setDuration(150);
                    showAnimator.start();
                }
                catch (Exception ignored) { }
                catch (OutOfMemoryError ignored) { }
            }
        });

        // set fade out animator
        hideAnimator.removeAllUpdateListeners();
        // Each frame sets the same alpha, going from 1 to 0, on the bar, both forecast scrolls,
        // the home upper layout and detailed container, and the detail images; null checks skip
        // screens that are not present.
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // update this view's alpha
                    BarInfo info = BarInfo.get();
                    if (info != null) {
                        info.setAlpha((float) animation.getAnimatedValue());
                        info.requestLayout();
                    }

                    // update forecast view alpha
                    float alpha = (float) animation.getAnimatedValue();
                    ScreenForecast screen = ScreenForecast.get();
                    if (screen != null) {
                        if (screen.scroll48 != null) {
                            screen.scroll48.setAlpha(alpha);
                            screen.scroll48.requestLayout();
                        }
                        if (screen.scroll15 != null) {
                            screen.scroll15.setAlpha(alpha);
                            screen.scroll15.requestLayout();
                        }
                    }
                    ScreenHome home = ScreenHome.get();
                    if (home != null) {
                        if (home.upperLayout != null) {
                            home.upperLayout.setAlpha(alpha);
                            home.upperLayout.requestLayout();
                        }
                        if (home.detailedContainer != null) {
                            home.detailedContainer.setAlpha(alpha);
                            home.detailedContainer.requestLayout();
                        }
                    }

                    // update detail images alpha
                    ScreenForecastImage15Detail.setDetailAlpha(alpha);
                    ScreenForecastImage48Detail.setDetailAlpha(alpha);
                }
                catch (Exception ignored) { }
                catch (OutOfMemoryError ignored) { }
            }
        });

        // start fade out animation
        hideAnimator.setDuration(150);
        // Starts only after both listener sets above are attached, so the first frame and the end
        // are both handled.
        hideAnimator.start();
    }

    /**
     * Returns without changes when the bar, the activity or a current city is missing.
     */
    public static void updateInfo() {
        BarInfo info = get();
        if (info == null) // screen doesn't exist
            return;

        RootActivity activity = WeatherApp.getActivity();
        if (activity == null) // app isn't running
            return;

        try {
            WeatherData data = CityStore.getCurrentCity(activity);
            if (data == null) // no current city
                return;

            // get formatted city name, temperature and icon
            String name = (data == null) ? "" : data.getDisplayName();
            String temperature = (data == null) ? null : CityFormatter.ConditionFormatter.getTemperatureText(activity, data, false);
            String iconName = (data == null) ? null : CityFormatter.ConditionFormatter.getIconName(data, activity);

            // update weather icon and temperature
            NetworkUtils.setWeatherIcon(info.weatherImage, iconName, false, activity);
            NetworkUtils.setTemperatureText(info.tempText, temperature, false, activity);
            // Follows the colour that setTemperatureText just gave the temperature, so both texts
            // match.
            info.tempRangeText.setTextColor(info.tempText.getCurrentTextColor());

            // set location status with correct padding
            Paint paint = new Paint();
            Rect bounds = new Rect();
            // The location marker text comes from FontLoader.alphaSuffix, depending on whether the
            // current city is a location entry.
            String locText = FontLoader.alphaSuffix(CityStore.isLocation(data));
            paint.setTypeface(info.cityNameLocal.getTypeface());
            paint.setTextSize(info.cityNameLocal.getTextSize());
            // getTextBounds measures the glyphs' ink relative to the drawing origin, so
            // bounds.left is the left side bearing of the first glyph.
            paint.getTextBounds(locText, 0, locText.length(), bounds);
            // A negative left padding of that bearing pulls the ink to the view's edge; for
            // example, bounds.left = 3 gives padding -3, moving the text 3 px left.
            info.cityNameLocal.setPadding(-bounds.left, 0, 0, 0);
            info.cityNameLocal.setText(locText);

            // update city name with proper padding
            paint.setTypeface(info.cityName.getTypeface());
            paint.setTextSize(info.cityName.getTextSize());
            // bounds is reused; getTextBounds overwrites it with the name's measurement before the
            // name's padding is set.
            paint.getTextBounds(name, 0, name.length(), bounds);
            info.cityName.setPadding(-bounds.left, 0, 0, 0);
            info.cityName.setText(name);

            synchronized (BarInfo.class) {
                // Resets the pending counter before the date views are updated again.
                pendingUpdates = 0;
            }
            // The date refresh goes through refreshOnMainThread because updateInfo may be reached
            // off the main thread, and date views must be touched on it.
            refreshOnMainThread();
        }
        catch (Exception ignored) { }
        catch (OutOfMemoryError ignored) { }
    }

    /**
     * Counts setAnimatedText calls: incremented on every call, decremented when a pre-draw
     * listener runs, and reset to 0 by updateInfo; guarded by the class lock.
     */
    static int pendingUpdates = 0;
    /**
     * Runs refreshDates directly on the main looper; from any other thread it posts it to a
     * Handler on the main looper, so the work happens later.
     */
    public static synchronized void refreshOnMainThread() {
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            refreshDates();
        }
        else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshDates();
                }
            });
        }
    }

    // requires main thread
    public static synchronized void refreshDates() {
        // Returns without changes when the bar, the activity or a current city is missing.
        BarInfo info = get();
        if (info == null) // screen doesn't exist
            return;

        RootActivity activity = WeatherApp.getActivity();
        if (activity == null) // app isn't running
            return;

        try {
            synchronized (BarInfo.class) {
                if (pendingUpdates != 0) { }
            }

            WeatherData data = CityStore.getCurrentCity(activity);
            if (data == null) // no current city
                return;

            // get formatted date data
            String text = CityFormatter.formatDatePart(WeatherApp.getActivity(), data, 0);
            setAnimatedText(info.hourText, text);
            // The day view gets its own current text back, so for it only the padding step runs.
            text = info.dayText.getText().toString();
            setAnimatedText(info.dayText, text);
            text = CityFormatter.formatDatePart(WeatherApp.getActivity(), data, 1);
            setAnimatedText(info.monthText, text);
            text = CityFormatter.formatDatePart(WeatherApp.getActivity(), data, 2);
            setAnimatedText(info.amPmText, text);
        }
        catch (Exception ignored) { }
        catch (OutOfMemoryError ignored) { }
    }

    /**
     * Tag "1" means text was set and padding waits for the next pre-draw; a call arriving in that
     * window skips the view, so its text is not applied.
     */
    static void setAnimatedText(final TextView view, String text) {
        try {
            synchronized (BarInfo.class) {pendingUpdates ++;}
            // skip if an update is already pending for this view
            if (!view.getTag().equals("1")) {
                view.setTag("1");
                // Padding is reset to 0 so the new text is laid out without the old offset before
                // applyPadding measures it.
                view.setPadding(0, 0, 0, 0);
                view.setText(text);

                // apply view padding on next draw: this requires the text view to be laid out already
                view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        try {
                            // prevent this listener from updating on new pre-draw calls
                            view.setTag("0");
                            // Removed after one run so later frames do not reapply padding.
                            view.getViewTreeObserver().removeOnPreDrawListener(this);

                            // update with proper padding
                            ScreenScaler.applyPadding(view, true, true, false, false);
                        }
                        catch (Exception ignored) { }
                        catch (OutOfMemoryError ignored) { }
                        synchronized (BarInfo.class) { pendingUpdates --; }
                        // Returning false cancels this drawing pass, so the view draws again with
                        // the new padding instead of showing one frame without it.
                        return false;
                    }
                });
            }
        }
        catch (Exception ignored) { }
    }

    /**
     * If the bar exists it is refreshed in place; otherwise the bar layout is slid into the
     * container and refreshed in the callback once get() finds it.
     */
    public static void showBar(AppScreens.ScreenRequest request, boolean animated) {
        if (get() != null) {
            setInfo(false);
        }
        else {
            slideIn(request, ResourceIds.getLayoutId("bar_info"), ResourceIds.getViewId("container"), new Runnable() {
                @Override
                public void run() {
                    if (BarInfo.get() != null)
                        setInfo(false);
                }
            }, animated);
        }
    }

    /**
     * Slides the bar out only when it is present; with no bar this does nothing.
     */
    public static void hideBar(AppScreens.ScreenRequest request, boolean animated) {
        BarInfo info = get();
        if (info != null)
            slideOut(request, ResourceIds.getLayoutId("bar_info"), null, info, animated);
    }
}
