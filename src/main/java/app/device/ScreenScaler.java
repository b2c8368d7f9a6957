/*
 * Scales view sizes, margins and text sizes given in pixels of a 1440 px wide design to the
 * current screen, using static factors that initScale computes from the display. Until initScale
 * runs every factor is 1, so values pass through unscaled. The layout helpers write scaled values
 * into the layout params of a view's parent type; layoutSearchItem and layoutWeatherItem apply
 * fixed design values to row children found by resource name. The padding helpers instead measure
 * rendered text to adjust the space around its glyphs.
 */
package app.device;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ada.Addons.FontLoader;
import app.RootActivity;
import app.WeatherApp;
import app.ResourceIds;

public class ScreenScaler {
    /**
     * Design-to-screen factor for widths and horizontal margins; scaleY is set equal to it, so
     * scaling stays uniform.
     */
    private static float scaleX = 1f;
    private static float scaleY = 1f;
    /**
     * Factor that turns a design pixel size into the value passed to setTextSize.
     */
    private static float textScale = 1f;

    /**
     * Reads the default display's metrics; any exception or OutOfMemoryError leaves the factors as
     * they were.
     */
    public static void initScale(Context context) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            Resources resources = context.getResources();
            // layout values are given for a 1440 px wide screen
            scaleX = metrics.widthPixels / 1440f;
            scaleY = scaleX;
            // Dividing by scaledDensity undoes the sp conversion setTextSize applies. Example:
            // 1080 px wide, scaledDensity 3, fontScale 1 gives scaleX 0.75 and textScale 0.25, so
            // 72 design px becomes 18 sp, which renders as 54 px, that is 72 × 0.75.
            textScale = scaleY / metrics.scaledDensity;
            float fontScale = resources.getConfiguration().fontScale;
            textScale /= fontScale;
        }
        catch (Exception e){} catch (OutOfMemoryError e){}
    }

    public static void applyPadding(TextView v) {
        applyPadding(v, true, false, false, false);
    }

    /**
     * Each side flagged true gets the measured value from computePaddingDelta, which measures the
     * text again per side; unflagged sides keep their current padding.
     */
    public static void applyPadding(TextView v, boolean left, boolean top, boolean right, boolean bottom) {
        try {
            int paddingLeft = (!left ) ? (v.getPaddingLeft()) : getLeftPadding(v);
            int paddingTop = (!top) ? (v.getPaddingTop()) : getTopPadding(v);
            int paddingRight = (!right) ? (v.getPaddingRight()) : getRightPadding(v);
            int paddingBottom = (!bottom) ? (v.getPaddingBottom()) : getBottomPadding(v);
            v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        catch (Exception e){}
    }

    public static int getLeftPadding(TextView view) {
        return computePaddingDelta(view, true, false, false, false);
    }

    public static int getTopPadding(TextView view) {
        return computePaddingDelta(view, false, true, false, false);
    }

    public static int getRightPadding(TextView view) {
        return computePaddingDelta(view, false, false, true, false);
    }

    public static int getBottomPadding(TextView view) {
        return computePaddingDelta(view, false, false, false, true);
    }

    /**
     * Measures the text's ink bounds with a Paint carrying the view's size and typeface, then
     * returns the value for the first flagged side in the order left, top, right, bottom; no flag
     * or any exception gives 0. Example: ink starting 3 px right of the origin gives a left value
     * of -3.
     */
    public static int computePaddingDelta(TextView view, boolean left, boolean top, boolean right, boolean bottom) {
        try {
            Paint paint = new Paint();
            Rect bounds = new Rect();
            String text = view.getText().toString();
            paint.setTextSize(view.getTextSize());
            paint.setTypeface(view.getTypeface());
            paint.getTextBounds(text, 0, text.length(), bounds);

            int marginLeft = -bounds.left;
            int marginRight = bounds.right - view.getWidth();
            // Top and bottom are derived from the ink height, the view's baseline and its current
            // height, so they change with the view's layout state.
            int marginTop = bounds.height() - view.getBaseline() - bounds.bottom;
            int marginBottom = bounds.height() - marginTop - view.getHeight();

            if (left) {
                return marginLeft;
            } else if (top) {
                return marginTop;
            } else if (right) {
                return marginRight;
            } else if (bottom) {
                return marginBottom;
            }
        }
        catch (Exception e){}
        return 0;
    }

    /**
     * Design values are multiplied by the scale factors and truncated: 110 at scale 0.75 gives 82.
     * A zero argument leaves that field untouched, so a size or margin cannot be set to 0 here,
     * while negative margins pass through. v's params must be RelativeLayout.LayoutParams or the
     * cast throws.
     */
    public static void layoutRelative(View v, float w, float h, float left, float top, float right, float bottom) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v
                .getLayoutParams();
        if (w != 0)
            lp.width = (int) (w * scaleX);
        if (h != 0)
            lp.height = (int) (h * scaleY);
        if (left != 0)
            lp.leftMargin = (int) (left * scaleX);
        if (top != 0)
            lp.topMargin = (int) (top * scaleY);
        if (right != 0)
            lp.rightMargin = (int) (right * scaleX);
        if (bottom != 0)
            lp.bottomMargin = (int) (bottom * scaleY);

        v.setLayoutParams(lp);
    }

    /**
     * Same rules as layoutRelative, for views whose params are LinearLayout.LayoutParams.
     */
    public static void layoutLinear(View v, float w, float h, float left, float top, float right, float bottom) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v
                .getLayoutParams();
        if (w != 0)
            lp.width = (int) (w * scaleX);
        if (h != 0)
            lp.height = (int) (h * scaleY);
        if (left != 0)
            lp.leftMargin = (int) (left * scaleX);
        if (top != 0)
            lp.topMargin = (int) (top * scaleY);
        if (right != 0)
            lp.rightMargin = (int) (right * scaleX);
        if (bottom != 0)
            lp.bottomMargin = (int) (bottom * scaleY);

        v.setLayoutParams(lp);
    }

    /**
     * Row height is 234 design px, and the row's params must be AbsListView.LayoutParams. The
     * children are declared as View, so the View overload of applyTypeface is used: a size such as
     * 72 becomes 72 × textScale sp regardless of the current size.
     */
    public static void layoutSearchItem(View v) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) v
                .getLayoutParams();

        lp.height = (int) (234 * scaleY);
        v.setLayoutParams(lp);

        RootActivity activity = WeatherApp.getActivity();
        Typeface tfRegular = FontLoader.getRegularFont(activity);
        Typeface tfLight = FontLoader.getLightFont(activity);


        View target = v.findViewById(ResourceIds.getViewId("search_table_item_city"));
        ScreenScaler.layoutLinear(target, 0, 110,
                36, 12, 0,
                0);
        ScreenScaler.applyTypeface(target, tfRegular, 72);

        target = v.findViewById(ResourceIds.getViewId("search_table_item_country"));
        ScreenScaler.layoutLinear(target, 0, 60,
                36, 0, 0,
                0);
        ScreenScaler.applyTypeface(target, tfLight, 48);

        target = v.findViewById(ResourceIds.getViewId("search_table_item_state"));
        // The -24 top margin pulls the state text 24 design px up.
        ScreenScaler.layoutLinear(target, 0, 60,
                36, -24, 0,
                0);
        ScreenScaler.applyTypeface(target, tfLight, 48);

        target = v.findViewById(ResourceIds.getViewId("search_table_item_distance"));
        ScreenScaler.applyTypeface(target, tfLight, 72);

        target = v.findViewById(ResourceIds.getViewId("search_table_item_button_add"));
        // The add button is sized through RelativeLayout params: 158 design px square with a 15 px
        // right margin; the -4 top margin pulls it up slightly.
        ScreenScaler.layoutRelative(target, 158, 158, 0, -4, 15,
                0);
    }

    /**
     * Unlike the search row, this row's own params must be LinearLayout.LayoutParams, and the
     * children are looked up inside the rlWeatherText and rlWeatherTemp containers, which must
     * exist in the row.
     */
    public static void layoutWeatherItem(View v) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v
                .getLayoutParams();

        lp.height = (int) (234 * scaleY);
        v.setLayoutParams(lp);

        RootActivity activity = WeatherApp.getActivity();
        Typeface tfRegular = FontLoader.getRegularFont(activity);
        Typeface tfLight = FontLoader.getLightFont(activity);
        Typeface tfThin = FontLoader.getThinFont(activity);

        View target = v.findViewById(ResourceIds.getViewId("rlWeatherImage"));
        ScreenScaler.layoutRelative(target, 234, 134, 30,
                0, 0, 0);

        View texts = v.findViewById(ResourceIds.getViewId("rlWeatherText"));

        target=texts.findViewById(ResourceIds.getViewId("all_table_flag_image"));
        ScreenScaler.layoutRelative(target, 58, 58, 42,
                0, 0, 48);

        target = texts.findViewById(ResourceIds.getViewId("all_table_city"));
        ScreenScaler.layoutRelative(target, 0, 120, 0,
                16, 0,
                0);
        ScreenScaler.applyTypeface(target, tfRegular, 72);

        target = texts.findViewById(ResourceIds.getViewId("all_table_city_loc"));
        ScreenScaler.layoutRelative(target, 0, 0, 0,
                16, 0,
                0);
        ScreenScaler.applyTypeface(target, tfRegular, 72);


        target = texts.findViewById(ResourceIds.getViewId("all_table_country"));
        // The country top margin comes from an integer resource and is applied only when an
        // activity is available; the typeface and size below are applied either way.
        if(activity!=null)
        ScreenScaler.layoutRelative(target, 0, 70, 20,
                activity.getResources().getInteger(ResourceIds.getIntegerId("dim_citylist_country_top_margin")), 0,
                0);
        ScreenScaler.applyTypeface(target, tfLight, 48);


        View temp = v.findViewById(ResourceIds.getViewId("rlWeatherTemp"));

        target = temp.findViewById(ResourceIds.getViewId("all_table_temperature"));
        ScreenScaler.layoutRelative(target, 0, 0, 0,
                0, 10,
                0);
        ScreenScaler.applyTypeface(target, tfThin, 150);

        target = temp.findViewById(ResourceIds.getViewId("all_table_temperature_g"));
        ScreenScaler.layoutRelative(target, 0, 0, 0,
                44, 0,
                0);
        ScreenScaler.applyTypeface(target, tfLight, 60);
    }

    /**
     * Reads the metric straight from the display without touching the cached factors.
     */
    public static float getScaledDensity(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.scaledDensity;
    }

    public static void applyTypeface(TextView view, Typeface tf, float textSize) {
        if (tf != null) view.setTypeface(tf);
        if (textSize != 0) {
            float currentSize = view.getTextSize();
            // Scales relative to the view's current pixel size: with 48 px current, textSize 72
            // and textScale 0.25 the new size is 48 / 72 × 4 × 0.25 ≈ 0.67 sp. A zero textSize
            // skips resizing, which also avoids dividing by zero.
            float size = currentSize / textSize * 4 * textScale;
            view.setTextSize(size);
        }
    }

    /**
     * Sets an absolute size of textSize × textScale sp; view must be a TextView or the cast
     * throws.
     */
    public static void applyTypeface(View view, Typeface tf, float textSize) {
        if (tf != null) ((TextView) view).setTypeface(tf);
        if (textSize != 0) ((TextView) view).setTextSize(textSize * textScale);
    }
}
