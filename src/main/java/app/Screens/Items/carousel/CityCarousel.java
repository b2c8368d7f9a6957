/*
 * Builds a horizontally paged carousel of city cards inside the cities bar, each card a bitmap
 * showing the city's flag, its name, an optional location marker and an optional alert badge. The
 * constructor checks that a city list exists, sets up the ViewPager inside the PagerContainer with
 * an adapter and a carousel scaling effect, and jumps to the stored active city. When a swipe
 * settles on a page other than the stored one, selectCity saves it and refreshes the screen. The
 * adapter reloads the city list on each count, instantiate and refresh call, and keeps its pages
 * in a sparse array so refreshCities can redraw them in place through drawCityCard.
 */
package app.Screens.Items.carousel;

import ada.Addons.FontLoader;
import ada.Carousel.CarouselEffect;
import ada.Carousel.core.PagerContainer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.RootActivity;
import app.ScreenNavigator;
import app.ResourceIds;
import app.Screens.Items.BarCities;
import app.WeatherApp;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.WeatherData;
import app.device.NetworkUtils;

import java.util.ArrayList;

public class CityCarousel {

    public static boolean initialized = false;
    public static boolean updating = false;

    /**
     * Loaded once by the first drawCityCard call and then shared by every instance.
     */
    static Typeface cityTypeface = null;

    public static boolean enabled = false;

    ViewPager viewPager = null;

    /**
     * Design-space card width: drawCityCard divides the real card width by it to get scale, so a
     * 448 px card gives scale 2 and every hard-coded size or offset (text 38, baseline 210, flag
     * 150) doubles.
     */
    float baseWidth = 224;
    float baseHeight = 257;
    float scale = 1f;

    public CityCarousel() {

        CityCarousel.initialized = false;
        CityCarousel.updating = false;

        RootActivity act = WeatherApp.getActivity();
        if (act == null)
            return;

        // The list is only checked for null here; the adapter loads its own copy whenever it needs
        // one.
        ArrayList<CityStore.CityEntry> list = null;
        if(ScreenNavigator.transitioning)
            list = ScreenNavigator.cachedCities;
        else
            list = CityStore.loadCityList(act);

        if (list == null)
            return;

        BarCities barCities = BarCities.get();
        if(barCities == null)
            return;

        PagerContainer container = (PagerContainer) barCities.findViewById(ResourceIds.getViewId("pager_container_flags"));

        // Setting a listener, even an empty one, makes the container clickable, so taps on it are
        // handled there.
        container.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            }
        });

        viewPager = container.getViewPager();

        viewPager.removeAllViews();

        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // An existing adapter is kept, so its cached pages survive the removeAllViews above and
        // instantiateItem attaches them again.
        if(viewPager.getAdapter() == null)
            viewPager.setAdapter(new CityPagerAdapter());

        viewPager.setClipChildren(false);
        // Keeps up to ten pages on each side of the current one instantiated, so short city lists
        // are never torn down while swiping.
        viewPager.setOffscreenPageLimit(10);
        // Clearing first stops each new carousel from stacking another listener on the same pager.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override public void onPageScrollStateChanged(int state) {
                // Acting only when scrolling goes idle selects a city once per settled swipe, not
                // on every scroll frame.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int page = viewPager.getCurrentItem();
                    RootActivity act = WeatherApp.getActivity();
                    if(act != null)
                    if(page != CityStore.getCurrentIndex(act) - 1) {
                        selectCity(page);
                    }
                }
            }

            @Override public void onPageSelected(int position) {
            }

            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        new CarouselEffect.Builder().with(viewPager).scale(0.3f).pagerMargin(0.07f).spaceSize(-10f).rotationY(0).apply();

        int position = CityStore.getCurrentIndex(act);

        // Converts the one-based stored index to a page and jumps there without animation.
        viewPager.setCurrentItem(position - 1, false);
    }

    /**
     * Redraws the kept pages in place through the adapter's notifyDataSetChanged override.
     */
    public void refreshCities() {
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Persists a zero-based page as the one-based active city, moves the pager to it and redraws
     * the screen; page 0 stores city 1.
     */
    public static void selectCity(int page) {

        RootActivity act = WeatherApp.getActivity();
        if(act == null)
            return;

        Settings.setActiveCity(act, page + 1); // stored city index is one-based
        BarCities bar = BarCities.get();
        // Each link is checked because the bar or its carousel may not be built yet; the setting
        // is saved regardless.
        if(bar != null && bar.cityList != null && bar.cityList.viewPager != null)
            bar.cityList.viewPager.setCurrentItem(page, false);

        CityStore.refreshScreen();
    }

    // draw the city card with its flag icon
    public void drawCityCard(String cityName, String flagCode, boolean drawAlert, View.OnClickListener handler, ImageView imageView, int idx, boolean showLocation) {

        RootActivity act = WeatherApp.getActivity();
        if(act == null)
            return;

        // Alerts turned off in settings override the caller's flag.
        if(!Settings.isAlertsEnabled(act))
            drawAlert = false;

        Resources res = act.getResources();

        float w = res.getDimension(ResourceIds.getDimenId("dim_city_width"));
        float h = res.getDimension(ResourceIds.getDimenId("dim_city_height"));

        scale = w / baseWidth;

        // Each call draws into a new bitmap the size of the card dimension resources.
        Bitmap bitmap = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.LEFT);

        paint.setLinearText(true);
        paint.setTextSize(38 * scale);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        RectF targetRect = new RectF(0, 0, w, h);
        // Baseline at 210 of the 257-unit design height, below the flag, which spans 16 to 166.
        int textY = (int) (210 * scale);

        int cardWidth = (int) targetRect.width();

        float slotWidth = 0;
        float suffixLeft = 0;

        Typeface locationFont = null;
        Rect textBounds = new Rect();

        // The location marker is measured first so slotWidth can reserve its width plus a 12-unit
        // gap before the name is ellipsized.
        if(showLocation) {
            locationFont = FontLoader.loadDefaultFont(act);
            paint.setTypeface(locationFont);
            String suffix = FontLoader.alphaSuffix(true);

            paint.getTextBounds(suffix, 0, suffix.length(), textBounds);
            slotWidth = (textBounds.width() + 12 * scale);

            // A negative or positive left bearing is kept so the marker's ink, not its origin,
            // starts at x.
            suffixLeft = textBounds.left;
        }

        if (CityCarousel.cityTypeface == null)
            CityCarousel.cityTypeface = FontLoader.getRegularFont(act);

        paint.setTypeface(cityTypeface);

        if(cityName == null)
            cityName = "";

        // The name is shortened with an ellipsis to fit the card width minus the marker slot.
        String name = TextUtils.ellipsize(cityName, paint, cardWidth - slotWidth, TextUtils.TruncateAt.END).toString();

        paint.getTextBounds(name, 0, name.length(), textBounds);
        float nameWidth = textBounds.width();
        float nameLeft = textBounds.left;

        // Centres marker and name together: a 224-wide card with a 120-wide name and a 30-wide
        // slot gives x = 37.
        float x = (cardWidth - nameWidth - slotWidth) / 2;

        if(showLocation) {

            paint.setTypeface(locationFont);

            canvas.drawText(FontLoader.alphaSuffix(true), x - suffixLeft, textY, paint);

            // The name starts 4 units inside the slot, so in that example the marker sits at 37
            // and the name at 63.
            float nameShift = slotWidth - 4 * scale;
            x += nameShift;
        }

        paint.setTypeface(CityCarousel.cityTypeface);
        // Subtracting the left bearing makes the name's ink start exactly at x.
        canvas.drawText(name, x - nameLeft, textY, paint);

        // Any failure loading or drawing icons is swallowed, leaving a card with text only.
        try {

            Drawable flag = NetworkUtils.loadFlagAsset(flagCode, WeatherApp.getActivity());

            if(flag != null) {

                float iconSize = 150 * scale;
                float iconLeft = (w - iconSize) / 2;
                float top = 16 * scale;

                // A 150-unit square centred horizontally; w - iconLeft equals iconLeft + iconSize.
                flag.setBounds((int) (iconLeft), (int) (top), (int) (w - iconLeft), (int) (top + iconSize));
                flag.draw(canvas);

                // alerts
                if(drawAlert) {
                    // The badge is drawn only when the flag itself loaded, as a 60-unit square 14
                    // units from the right edge and 6 from the top.
                    Drawable alert = NetworkUtils.loadFlagAsset("alert", WeatherApp.getActivity());
                    if(alert != null) {
                        iconSize = 60 * scale;
                        iconLeft = w - iconSize - 14 * scale;
                        top = 6 * scale;
                        alert.setBounds((int) (iconLeft), (int) (top), (int) (iconLeft + iconSize), (int) (top + iconSize));
                        alert.draw(canvas);
                    }
                }
            }

        } catch (Exception e) {
        }

        imageView.setSoundEffectsEnabled(false);
        // The tag holds the page index as a string for the click listener to read.
        imageView.setTag("" + idx);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                String tag = (String) v.getTag();

                Integer.valueOf(Integer.parseInt(tag));
            }
        });

        imageView.setImageBitmap(null);

        imageView.setImageBitmap(bitmap);
    }

    // Pager adapter
    private class CityPagerAdapter extends PagerAdapter {

        /**
         * Pages the pager holds, keyed by position; notifyDataSetChanged redraws these in place.
         */
        SparseArray<View> views = new SparseArray<>();

        /**
         * Reloads the list on each call; returns 0 when there is no activity or no list.
         */
        @Override public int getCount() {

            int ret = 0;

            RootActivity act = WeatherApp.getActivity();
            if(act == null)
                return ret;

            ArrayList<CityStore.CityEntry> list = CityStore.loadCityList(act);
            if(list != null)
                ret = list.size();

            return ret;
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {

            boolean isNew = false;
            // Reuses the card kept for this position if there is one, otherwise inflates a new
            // card; an inflation failure returns null.
            View layout = views.get(position);
            if (layout == null) {
                try {
                    layout = LayoutInflater.from(WeatherApp.getActivity()).inflate(ResourceIds.getLayoutId("bar_cities_item"), null);
                    isNew = true;
                } catch (Exception e) {
                    return null;
                }
            }

            ImageView imageView = (ImageView) layout.findViewById(ResourceIds.getViewId("imageCity"));

            // Detaching first lets a reused card that is still attached be added again without
            // addView rejecting a child that already has a parent.
            try {
                container.removeView(layout);
            } catch (IllegalStateException ise) {
            } catch (Exception e) {
            }

            container.addView(layout);

            views.put(position, layout);

            RootActivity act = WeatherApp.getActivity();
            if(act == null)
                return layout;

            ArrayList<CityStore.CityEntry> list = CityStore.loadCityList(act);
            if(list == null)
                return layout;

            CityStore.CityEntry entry = list.get(position);
            String id = entry.getCityId();

            // The location entry's weather is stored under the fixed id "location", not its city
            // id.
            if(entry.isLocation())
                id = "location";

            WeatherData weatherData = CityStore.loadCity(id, act);
            if (weatherData == null)
                return layout;

            String country = weatherData.getCountryName();
            String cityName = weatherData.getName();
            String fileName = weatherData.getIconCode();
            String ccode = NetworkUtils.getCountryCode(cityName, country, act);

            // Falls back to the weather icon code when no country code is found for the city.
            if(ccode == null)
                ccode = fileName;

            boolean showLocation = false;
            // The location marker shows only when tracking is set to 1 and this entry is the
            // location one.
            if (1 == Settings.isTrackingEnabled(WeatherApp.getActivity())) {
                showLocation = entry.isLocation();
            }

            drawCityCard(cityName, ccode, weatherData.hasAlerts(), null, imageView, position, showLocation);

            return layout;
        }

        /**
         * This overload removes the view at once, unlike the posted removal in the ViewGroup
         * overload.
         */
        @Override public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
            views.remove(position);
        }

        /**
         * This overload drops the page from the views map at once and posts the removal to the UI
         * thread; without an activity the view stays attached.
         */
        @Override public void destroyItem(ViewGroup container, int position, Object object) {

            views.remove(position);
            RootActivity act = WeatherApp.getActivity();
            if(act != null) {

                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView((View) object);
                    }
                });
            }
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            // Each page object is the layout view that instantiateItem returned.
            return view == object;
        }

        /**
         * Returning early (no activity or no list) skips super.notifyDataSetChanged; a card whose
         * city has no weather data is left as it is.
         */
        @Override public void notifyDataSetChanged() {
            try {
                RootActivity act = WeatherApp.getActivity();
                if(act == null)
                    return;

                ArrayList<CityStore.CityEntry> list = CityStore.loadCityList(act);
                if(list == null)
                    return;

                // Walks only the positions held in the map, redrawing each card's ImageView with
                // fresh data.
                for (int i = 0; i < views.size(); ++i) {
                    int position = views.keyAt(i);
                    View layout = views.get(position);

                    CityStore.CityEntry entry = list.get(position);
                    String id = entry.getCityId();

                    if(entry.isLocation())
                        id = "location";

                    WeatherData weatherData = CityStore.loadCity(id, act);
                    if (weatherData == null)
                        continue;

                    String country = weatherData.getCountryName();
                    String cityName = weatherData.getName();
                    String fileName = weatherData.getIconCode();
                    String ccode = NetworkUtils.getCountryCode(cityName, country, act);
                    if(ccode == null)
                        ccode = fileName;

                    boolean showLocation = false;
                    if (1 == Settings.isTrackingEnabled(WeatherApp.getActivity())) {
                        showLocation = entry.isLocation();
                    }

                    ImageView imageView = (ImageView) layout.findViewById(ResourceIds.getViewId("imageCity"));
                    drawCityCard(cityName, ccode, weatherData.hasAlerts(), null, imageView, position, showLocation);
                }

            } catch (Exception e) {
            }
            // An exception partway through the loop leaves the rest of the cards undrawn, but the
            // pager is still told about the change.
            super.notifyDataSetChanged();
        }
    }

}
