/*
 * Shows the user's saved cities as a vertical list of rows and lets them be reordered by dragging.
 * loadCities builds the rows on a worker thread from CityStore, then adds them on the UI thread
 * above a bottom spacer view tagged "-1000". In edit mode a long click on a row starts a drag: the
 * row is drawn into a highlighted bitmap that floats over the children, and the real row is
 * hidden. The scroll view's touch listener then moves that bitmap and swaps rows as it passes
 * them, saving each swap through CityStore. On release, the bitmap slides back into the row's slot
 * and the row is shown again. Most methods reach the list through ScreenCities.get() rather than
 * through this instance.
 */
package app.Lists.Citys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.AppConstants;
import app.AppScreens;
import app.ResourceIds;
import app.RootActivity;
import app.ScreenState;
import app.Screens.ScreenCities;
import app.WeatherApp;
import app.cities.CityFormatter;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.WeatherData;
import app.device.NetworkUtils;
import app.DataUpdate.UpdateHelper;
import ada.Addons.AdManager;

import java.util.ArrayList;

public class MyCitysList extends LinearLayout {

    /**
     * Height of the first row, read at the start of each drag and shared by every instance. It is
     * 1 until a drag starts. It clamps the dragged bitmap and sets how far a displaced row starts
     * its slide.
     */
    static int itemHeight = 1;

    private final int dragThreshold = 15;
    private final int dragDelay = 150;
    /**
     * Y of the first ACTION_MOVE seen for the tracked pointer. Every drag offset is measured from
     * it.
     */
    private int downY = -1;
    private final int noPointer = -1;
    /**
     * Stays at noPointer (-1) until the first ACTION_MOVE. cancelDrag and finishDrag set it back,
     * so the next gesture records a fresh downY.
     */
    private int activePointerId = -1;
    private int currentY = -1;
    private boolean dragging = false;
    /**
     * Row rectangle at the moment the snapshot was taken. The drag moves only its copy,
     * dragBounds, so startBounds keeps the original left and top.
     */
    private Rect startBounds;
    private Rect dragBounds;
    /**
     * Non-null only from startDrag until resetDrag. dispatchDraw draws it only while it is set.
     */
    private BitmapDrawable dragDrawable;
    /**
     * Added to every computed drag top. startDrag resets it to 0.
     */
    private int scrollOffset = 0;
    private int edgePadding = 0;
    /**
     * Set again from needsScroll after each drag move, and cleared on cancel or finish.
     */
    private boolean edgeScrollActive = false;
    private final int noTarget = -1;
    /**
     * Positions of the dragged row and its neighbours, matched against each row's indexPosition.
     * noTarget (-1) means there is no such row.
     */
    private int dragPosition = -1;
    private int previousPosition = -1;
    private int nextPosition = -1;
    /**
     * Rows in the order they were loaded. Dragging reorders the child views but not this list, so
     * rows are looked up by indexPosition rather than by list index.
     */
    ArrayList<MyCitysListItem> items = new ArrayList<>();
    public MyCitysList(Context context) {
        super(context);
    }
    public MyCitysList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MyCitysList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Attached to the scroll view only while moving is enabled. It returns true, and so consumes
     * the event, only during an active drag; otherwise the scroll view scrolls normally.
     */
    public OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = false;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_MOVE: {
                    // init downY with the first input received for this pointer
                    if (activePointerId == noPointer) {
                        downY = (int) event.getY();
                        activePointerId = event.getPointerId(0);
                    }
                    // check that the event pertains to the active pointer
                    int index = event.findPointerIndex(activePointerId);
                    currentY = (int) event.getY(index);
                    int deltaY = (currentY - downY);
                    if (dragging) {
                        int top = deltaY + startBounds.top + scrollOffset;
                        // Keeps the bitmap inside this view. With a height of 1000 and itemHeight
                        // of 150, top is clamped to the range 0..850.
                        if (top < 0) top = 0;
                        if (top + itemHeight > getHeight())
                            top = getHeight() - itemHeight;
                        dragBounds.offsetTo(startBounds.left, top);
                        dragDrawable.setBounds(dragBounds);
                        invalidate();
                        // Runs after the bounds update. moveItem works out the same top without
                        // the clamp to decide whether to swap rows.
                        moveItem();
                        edgeScrollActive = false;
                        updateEdgeState();
                        result = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // Pulls the index of the lifted pointer out of the action bits. Only lifting
                    // the tracked pointer ends the drag; other fingers are ignored.
                    int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        finishDrag();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    finishDrag();
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    // A cancelled gesture restores the row at once, with no slide-back animation.
                    cancelDrag();
                    break;
                }
            }
            return result;
        }
    };

    /**
     * Over 200 ms, moves each row's temperature block and button strip by changing their right
     * margins and fading the temperature. The direction depends on ScreenState.citiesEditMode at
     * each frame, so this should be called after that flag changes.
     */
    public void animateButtons() {
        ValueAnimator animation = ValueAnimator.ofFloat(0f, 100f);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                try {
                    Float value = (Float) valueAnimator.getAnimatedValue();
                    Float other = 100f - value;
                    Float fraction = value / 100f;
                    // fraction goes from 0 to 1 and remaining from 1 to 0. For example, at value
                    // 25 fraction is 0.25 and remaining is 0.75.
                    Float remaining = other / 100f;
                    for (MyCitysListItem item : items) {
                        RelativeLayout weatherTemp = (RelativeLayout) item.findViewById(ResourceIds.getViewId(WeatherApp.getActivity(),"rlWeatherTemp"));
                        LinearLayout weatherButtons = (LinearLayout) item.findViewById(ResourceIds.getViewId(WeatherApp.getActivity(),"rlWeatherButtons"));
                        RelativeLayout.LayoutParams buttonsLP = (RelativeLayout.LayoutParams) weatherButtons.getLayoutParams();
                        RelativeLayout.LayoutParams tempLP = (RelativeLayout.LayoutParams) weatherTemp.getLayoutParams();
                        // The location row has no edit controls. It always keeps the shown margins
                        // and full opacity.
                        if (item.cityKey.equalsIgnoreCase("location")) {
                            buttonsLP.rightMargin = MyCitysListItem.buttonsMargin;
                            tempLP.rightMargin = MyCitysListItem.tempShownMargin;
                            weatherTemp.setAlpha(1);
                        } else {
                            if (ScreenState.citiesEditMode && !item.cityKey.equalsIgnoreCase("location")) {
                                // Entering edit mode: the buttons margin shrinks from
                                // buttonsMargin to 0, the temperature margin grows to
                                // tempHiddenMargin, and the temperature fades out.
                                buttonsLP.rightMargin = (int) (remaining*MyCitysListItem.buttonsMargin);
                                tempLP.rightMargin = (int) (fraction*MyCitysListItem.tempHiddenMargin);
                                weatherTemp.setAlpha(remaining);
                            } else {
                                // Leaving edit mode runs the same change in reverse.
                                buttonsLP.rightMargin = (int) (fraction*MyCitysListItem.buttonsMargin);
                                tempLP.rightMargin = (int) (remaining*MyCitysListItem.tempHiddenMargin);
                                weatherTemp.setAlpha(fraction);
                            }
                        }
                        // Setting the params again makes the new margins take effect.
                        weatherTemp.setLayoutParams(tempLP);
                        weatherButtons.setLayoutParams(buttonsLP);
                    }
                } catch (Exception ignored) {}
            }
        });
        animation.setDuration(200);
        animation.start();
    }

    public void loadCities() {
        float scale
                = getResources().getDisplayMetrics().density;
        int paddingDp = 15;
        edgePadding = (int) (paddingDp / scale);
        final ScreenCities scr = ScreenCities.get();
        if (scr != null) {
            try {
                ProgressBar pb = (ProgressBar) scr.findViewById(ResourceIds.getViewId(WeatherApp.getActivity(),"scrollcitys_progressbar"));
                pb.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {}
            // Removes the current rows, which are children 1 through items.size(). Child 0 and the
            // trailing spacer are kept. This needs the rows to sit together starting at child 1.
            scr.cityList.removeViews(1, scr.cityList.items.size());
            scr.cityList.items.clear();
            // Rows are inflated on a worker thread. They join the list and the layout only on the UI
            // thread below.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    RootActivity activity = WeatherApp.getActivity();
                    if (activity != null) {
                        LayoutInflater inflater = (LayoutInflater)WeatherApp.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        // CityStore is read and rows are inflated off the UI thread. The rows are
                        // not attached to any parent until the UI-thread block below.
                        final ArrayList<CityStore.CityEntry> cities = CityStore.loadCityList(activity);
                        final ArrayList<MyCitysListItem> rows = new ArrayList<>();
                        if (cities != null) {
                            // i counts only cities whose data loaded, so each built row gets the
                            // same value as both its data index and its position.
                            int i = 0;
                            for (CityStore.CityEntry city : cities) {
                                String cityId = city.getCityId();
                                // A location entry is stored under the key "location" rather than
                                // under its city id.
                                WeatherData data = CityStore.loadCity(city.isLocation() ? "location" : cityId, activity);
                                if (data != null) {
                                    String cityName = data.getDisplayName();
                                    String countryName = data.getCountryName();
                                    String flagCode = data.getIconCode();
                                    String cityKey = data.getCityId();
                                    // Setting the key to "location" lets animateButtons and
                                    // updateItem recognise this row.
                                    if (CityStore.isLocation(data)) cityKey = "location";
                                    String weatherIcon = CityFormatter.ConditionFormatter.getIconName(data, activity);
                                    String temperature = CityFormatter.ConditionFormatter.getTemperature(activity, data, false);

                                    // Under a Russian locale, the country name and flag code come
                                    // from NetworkUtils lookups. The name falls back to the stored
                                    // country name, and the flag is replaced only when a code is
                                    // found.
                                    if (NetworkUtils.isRussianLocale()) {
                                        String region = data.getProvince();
                                        String name = NetworkUtils.getCountryName(region, cityName, activity);
                                        if (name == null) name = countryName;
                                        String code = NetworkUtils.getCountryCode(cityName, region, activity);
                                        if (code != null) {
                                            flagCode = code;
                                        }
                                        countryName = name;
                                    }

                                    // If the screen is gone, no row is built for this city.
                                    final ScreenCities scr = ScreenCities.get();
                                    if (scr != null) {
                                        try {
                                            MyCitysListItem cityItem = (MyCitysListItem)inflater.inflate(ResourceIds.getLayoutId(activity,"view_search_list_item_all_city"), scr.cityList, false);
                                            cityItem.setIndexData(i);
                                            cityItem.setIndexPosition(i);
                                            cityItem.bind(cityKey, cityName, countryName, flagCode, temperature, weatherIcon);
                                            // Shows the loading state when UpdateHelper reports
                                            // this city's data as registered.
                                            cityItem.setLoading(UpdateHelper.isRegistered(data));
                                            cityItem.refresh();
                                            rows.add(cityItem);
                                        } catch (Exception ignored) {}
                                    }

                                    i++;
                                }

                            }
                        }

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                final ScreenCities scr = ScreenCities.get();
                                if (scr != null && scr.cityList != null) {
                                    // the bottom spacer view is tagged "-1000"; items go above it
                                    View lastView = scr.cityList.getChildAt((scr.cityList.getChildCount() - 1));
                                    // offset is 1 when the last child is the spacer, so that new
                                    // rows are inserted before it and the spacer stays last.
                                    int offset = lastView.getTag() == "-1000" ? 1 : 0;
                                    if (scr != null)
                                        for (final MyCitysListItem item : rows) {
                                            scr.cityList.items.add(item);
                                            scr.cityList.addView(item, scr.cityList.getChildCount() - offset);
                                            // New rows get the click listener. setMovingEnabled
                                            // later swaps it for the long-click listener.
                                            item.setOnClickListener(scr.cityList.clickListener);
                                        }
                                    // The row count has changed, so the spacer is added or resized
                                    // to fill the remaining screen height.
                                    setBottomViewHeight(true);
                                    ProgressBar pb = (ProgressBar) scr.findViewById(ResourceIds.getViewId(WeatherApp.getActivity(),"scrollcitys_progressbar"));
                                    pb.setVisibility(View.GONE);
                                    AdManager.refreshBanner();
                                }
                            }
                        });
                    }
                }
            }); thread.start();
        }
    }

    /**
     * Linear search by indexPosition. Returns null when no row has that position.
     */
    public View getViewAtPosition(int position) {
        for (MyCitysListItem item : items) {
            if (item.getIndexPosition() == position)
                return item;
        }
        return null;
    }

    /**
     * Moves every row at or after a removed slot up by one. Data index and position are checked
     * separately. For example, with positions 0 to 3, shiftIndices(1, 1) turns 2 into 1 and 3 into
     * 2.
     */
    public void shiftIndices(int index, int position) {
        for (MyCitysListItem item : items) {
            int currIndex = item.getIndexData();
            int currPosition = item.getIndexPosition();
            if (currIndex >= index) {
                item.setIndexData(currIndex - 1);
            }
            if (currPosition >= position) {
                item.setIndexPosition(currPosition - 1);
            }
        }
    }

    /**
     * A row matches when cityId ends with its cityKey, so one call can update several rows. Each
     * match posts its own UI-thread task, and the lock covers only the loop, not those tasks.
     */
    public synchronized void updateItem(String cityId, final String newCityName) {
        for (final MyCitysListItem item : items) {
            if (cityId.endsWith(item.cityKey)) {
                WeatherApp.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WeatherData data = CityStore.loadCity(item.cityKey, WeatherApp.getActivity());
                        // The location row takes all of its text and icons from the stored data,
                        // and only when that data loaded.
                        if (item.cityKey.equalsIgnoreCase("location")) {
                            if (data != null) {
                                item.cityName = data.getDisplayName();
                                item.countryName = data.getCountryName();
                                item.flagCode = data.getIconCode();
                                item.weatherIcon = CityFormatter.ConditionFormatter.getIconName(data, WeatherApp.getActivity());
                                item.temperature = CityFormatter.ConditionFormatter.getTemperature(WeatherApp.getActivity(), data, false);
                            }
                        } else {
                            // For other rows, the name is replaced only when a new one is given,
                            // then the weather is reloaded for the row's key.
                            if (newCityName != null) {
                                item.cityName = newCityName;
                            }
                            item.reloadWeather(item.cityKey);
                        }
                        item.setLoading(UpdateHelper.isRegistered(data));
                        item.refresh();
                    }
                });
            }
        }
    }

    /**
     * Same as updateItem, but the displayed name is left as it is.
     */
    public synchronized void refreshItem(String cityId) {
        updateItem(cityId, null);
    }

    /**
     * Searches the rows of the screen's list, not this instance's own list. Returns null when
     * there is no screen or no match.
     */
    public static MyCitysListItem findItemByPosition(int itemIndex) {
        ScreenCities scr = ScreenCities.get();
        if (scr != null) {
            for (MyCitysListItem item : scr.cityList.items) {
                if (item.getIndexPosition() == itemIndex) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Adds the "-1000" spacer when the last child is not the spacer, otherwise resizes it. This
     * keeps the list filling the display.
     */
    static void setBottomViewHeight(boolean load) {
        ScreenCities scr = ScreenCities.get();
        try {
            if (scr != null) {
                View lastView = scr.cityList.getChildAt((scr.cityList.getChildCount() - 1));
                boolean addNew = lastView.getTag() != "-1000";
                Resources res = scr.getResources();
                DisplayMetrics metrics = res.getDisplayMetrics();
                int childCount = scr.cityList.getChildCount();
                // Screen height minus 52 dp for each child except one. For example, 1920 px at
                // density 3 with 5 children gives 1920 - 156*4 = 1296.
                int freeHeight = (metrics.heightPixels - (int) NetworkUtils.dpToPx(WeatherApp.getActivity(), 52f) * (childCount - 1));
                WeatherApp.isAdsEnabled(WeatherApp.getActivity());
                if (addNew) {
                    View bottomView = new RelativeLayout(WeatherApp.getActivity());
                    bottomView.setTag("-1000");
                    // A new spacer subtracts 120 dp, the search bar dimension and the status bar
                    // from the free height. The result has a floor of 4 px.
                    int newHeight = (int) ((int) (freeHeight - NetworkUtils.dpToPx(WeatherApp.getActivity(), 120f)) - res.getDimension(ResourceIds.getDimenId(WeatherApp.getActivity(),"dim_search_all_h"))) - NetworkUtils.getStatusBarHeight();
                    newHeight = newHeight >= 4 ? newHeight : 4;
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, newHeight);
                    bottomView.setLayoutParams(layoutParams);
                    scr.cityList.addView(bottomView);
                } else {
                    int index = childCount - 1;
                    RelativeLayout view = (RelativeLayout) scr.cityList.getChildAt(index);
                    if (view != null) {
                        // Resizing subtracts 68 dp instead of 120 dp. Here childCount already
                        // includes the spacer.
                        int newHeight = (int) ((int) (freeHeight - NetworkUtils.dpToPx(WeatherApp.getActivity(), 68f)) - res.getDimension(ResourceIds.getDimenId(WeatherApp.getActivity(),"dim_search_all_h"))) - NetworkUtils.getStatusBarHeight();
                        newHeight = newHeight < 4 ? 4 : newHeight;
                        // This LinearLayout converted the spacer's RelativeLayout params into
                        // LinearLayout.LayoutParams when it was added, which is why this cast
                        // holds.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.height = newHeight;
                        view.setLayoutParams(layoutParams);
                    }
                }
            }
        } catch (Exception | OutOfMemoryError ignored) {}
    }

    /**
     * When enabled, rows start a drag on long click and lose their click handler, and the scroll
     * view sends touches to touchListener. When disabled, plain clicks open a city and the scroll
     * view handles touches itself.
     */
    public static synchronized void setMovingEnabled(boolean enabled) {
        ScreenCities scr = ScreenCities.get();
        if (scr != null) {
            if (scr.cityList != null && scr.cityList.items != null) {
                for (MyCitysListItem item : scr.cityList.items) {
                    item.setOnLongClickListener(enabled ? scr.cityList.longClickListener : null);
                    item.setOnClickListener(!enabled ? scr.cityList.clickListener : null);
                }
            }

            if (scr.scrollView != null) {
                scr.scrollView.setOnTouchListener(enabled ? scr.cityList.touchListener : null);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragDrawable != null) {
            dragDrawable.draw(canvas);
        }
    }

    /**
     * Interpolates each edge of the rectangle linearly, for ObjectAnimator. For example, a top
     * going from 100 to 300 at fraction 0.5 gives 200; the cast truncates any fractional part.
     */
    private static final TypeEvaluator<Rect> rectEvaluator = new TypeEvaluator<Rect>() {
        @Override
        public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
            return interpolateRect(fraction, startValue, endValue);
        }

        public Rect interpolateRect(float fraction, Rect start, Rect end) {
            return new Rect(
                    interpolateInt(start.left, end.left, fraction),
                    interpolateInt(start.top, end.top, fraction),
                    interpolateInt(start.right, end.right, fraction),
                    interpolateInt(start.bottom, end.bottom, fraction));
        }
        public int interpolateInt(int start, int end, float fraction) {
            int diff = end - start;
            return (int) (start + fraction * diff);
        }
    };

    /**
     * Shows the hidden row again, clears the drag positions and the bitmap, hides the touch layer,
     * and redraws to remove the bitmap. The row is looked up before dragPosition is cleared,
     * because it is found by that position.
     */
    private void resetDrag() {
        ScreenCities scr = ScreenCities.get();
        if (scr != null) {
            scr.touchLayer.setOnTouchListener(null);
            scr.touchLayer.setVisibility(View.GONE);
        }

        View v = findItemByPosition(dragPosition);
        if (v != null) v.setVisibility(View.VISIBLE);
        previousPosition = noTarget;
        dragPosition = noTarget;
        nextPosition = noTarget;
        dragDrawable = null;
        invalidate();
    }

    /**
     * Resets the drag right away, without animation. The pointer and scroll flags are cleared even
     * when no drag was running.
     */
    public void cancelDrag() {
        if (dragging) {
            resetDrag();
        }
        dragging = false;
        edgeScrollActive = false;
        activePointerId = noPointer;
    }

    private void finishDrag() {
        // Looked up before the flags are cleared. It is the row's current child, which sits in the
        // slot of the last swap.
        final View itemV = findItemByPosition(dragPosition);

        if (dragging || pendingScroll) {
            dragging = false;
            pendingScroll = false;
            edgeScrollActive = false;
            activePointerId = noPointer;

            // While scrollState is not 0, the drag flags are already cleared but the animation is
            // put off. pendingScroll lets a later finishDrag call still run it.
            if (scrollState != 0) {
                pendingScroll = true;
                return;
            }

            // The target is the row's current layout top, at the original left edge.
            dragBounds.offsetTo(startBounds.left, itemV.getTop());
            final ObjectAnimator anim =
                    ObjectAnimator.ofObject(dragDrawable, "bounds", rectEvaluator, dragBounds);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    invalidate();
                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Disabling the view during the slide-back blocks interaction until resetDrag
                    // has restored the row.
                    setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    resetDrag();
                    setEnabled(true);
                }
            });
            anim.start();
        } else {
            // With no drag running, this only resets the pointer and flags.
            cancelDrag();
        }
    }

    private void updateEdgeState() {
        edgeScrollActive = needsScroll(dragBounds);
    }


    /**
     * Returns true when the dragged top is at or above the scroll view's scrollY and scrollY > 0,
     * or when the dragged bottom reaches this view's height while scrolling has not reached the
     * end of the range. For example, with scrollY at 200, a top of 180 returns true.
     */
    public boolean needsScroll(Rect bounds) {
        boolean scroll = false;
        ScreenCities scr = ScreenCities.get();
        if (scr != null) {
            int scrollY = scr.scrollView.getScrollY();
            int scrollViewHeight = this.getHeight();
            int scrollViewExtent = computeVerticalScrollExtent();
            int scrollViewRange = computeVerticalScrollRange();
            int boundsTop = bounds.top;
            int boundsHeight = bounds.height();
            if (boundsTop <= scrollY && scrollY > 0) {
                scroll = true;
            }
            else if ((boundsTop + boundsHeight) >= scrollViewHeight && (scrollY + scrollViewExtent) < scrollViewRange) {
                scroll = true;
            }
        }
        return scroll;
    }

    private void moveItem() {
        // The same top as in touchListener, but unclamped. A swap happens once it passes the top
        // of a neighbouring row.
        int top = startBounds.top + scrollOffset + currentY - downY;
        final MyCitysListItem nextV = findItemByPosition(nextPosition);
        MyCitysListItem dragV = findItemByPosition(dragPosition);
        MyCitysListItem prevV = findItemByPosition(previousPosition);
        boolean isGoNext = nextV != null && top > nextV.getTop();
        boolean isGoPrevious = prevV != null && top < prevV.getTop();

        if (isGoNext || isGoPrevious) {

            final MyCitysListItem itemView = isGoNext ? nextV : prevV;
            final int prevPosition = dragPosition;
            int itemPosition = isGoNext ? nextPosition : previousPosition;

            if (itemView != null) {

                // Child index is position + 1, because child 0 comes before the rows. For example,
                // dragging position 2 past row 3 removes child 3 and reinserts it at child 4, so
                // row 3 moves up into child 3.
                removeViewAt(prevPosition + 1);
                addView(dragV, itemPosition + 1);
                // Both rows swap data index and position so that lookups follow the new order. The
                // stored order is then swapped to match.
                dragV.setIndexData(itemPosition);
                itemView.setIndexData(prevPosition);
                dragV.setIndexPosition(itemPosition);
                itemView.setIndexPosition(prevPosition);

                CityStore.swapCities(prevPosition, itemPosition);

                dragPosition = itemPosition;

                // The neighbours are recomputed around the new position. Next becomes -1 past the
                // last row.
                setNextIndex();
                setPreviousIndex();

                final ViewTreeObserver observer = getViewTreeObserver();
                // Runs once, before the next frame after the relayout. The displaced row starts
                // one itemHeight back toward its old place, then slides to its new slot over 150
                // ms.
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    public boolean onPreDraw() {
                        observer.removeOnPreDrawListener(this);
                        itemView.setTranslationY(isGoNext ? itemHeight : -itemHeight);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(itemView, View.TRANSLATION_Y, 0f);
                        animator.setDuration(150);
                        animator.start();
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Always returns false, except for a ScrollView, which returns true without dragging. Outside
     * edit mode it does nothing. It uses the first row's height as itemHeight, takes a snapshot of
     * the pressed row, hides the row, and sets its neighbours.
     */
    public boolean startDrag(View view) {
        if (view.getClass().getSimpleName().equalsIgnoreCase("ScrollView")) return true;
        // Dragging is only possible while ScreenState.citiesEditMode is set.
        if (!ScreenState.citiesEditMode) return false;
        ScreenCities scr = ScreenCities.get();
        if (scr != null) {
            if (scr.cityList == null) return false;
            if (scr.cityList.items.size() <= 0) return false;

            MyCitysListItem item = scr.cityList.items.get(0);
            if (item == null) return false;

            itemHeight = item.getHeight();
            scrollOffset = 0;

            View v;
            dragPosition = ((MyCitysListItem) view).getIndexPosition();
            v = scr.cityList.getViewAtPosition(dragPosition);

            dragDrawable = createDragDrawable(v);
            v.setVisibility(View.INVISIBLE);
            dragging = true;
            setPreviousIndex();
            setNextIndex();
        }
        return false;
    }

    private void setPreviousIndex() {
        // Can become -1 at the top row. No row has that position, so an upward swap cannot happen.
        previousPosition = dragPosition - 1;
    }

    private void setNextIndex() {
        nextPosition = dragPosition + 1;
        // For example, with 4 rows and dragPosition 3, nextPosition would be 4, so it becomes -1.
        if (nextPosition >= items.size()) nextPosition = -1;
    }

    /**
     * Draws the row into an ARGB_4444 bitmap, then onto a second bitmap filled with
     * colorBrightBlue, so the highlight shows through the row's transparent parts. For a row at
     * left 0, top 300, 1080x150, startBounds is (0, 300, 1080, 450).
     */
    private BitmapDrawable createDragDrawable(View v) {
        final int w = v.getWidth();
        final int h = v.getHeight();
        final int top = v.getTop();
        final int left = v.getLeft();
        final Bitmap snapshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_4444);
        final Canvas canvas = new Canvas(snapshot);
        v.draw(canvas);
        final Bitmap highlighted = Bitmap.createBitmap(snapshot.getWidth(), snapshot.getHeight(), Bitmap.Config.ARGB_4444);
        highlighted.eraseColor(Color.TRANSPARENT);
        final Canvas highlightCanvas = new Canvas(highlighted);
        final Rect rect = new Rect(0, 0, snapshot.getWidth(), snapshot.getHeight());
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(AppConstants.colorBrightBlue);
        highlightCanvas.drawRect(rect, paint);
        highlightCanvas.drawBitmap(snapshot, 0, 0, null);
        final BitmapDrawable drawable = new BitmapDrawable(getResources(), highlighted);
        startBounds = new Rect(left, top, w + left, h + top);
        dragBounds = new Rect(startBounds);
        drawable.setBounds(dragBounds);
        return drawable;
    }

    /**
     * Ignored in edit mode. Otherwise it highlights the row, waits 150 ms, then passes position +
     * 1 as the active city and opens the home screen; position 0 gives 1.
     */
    public OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ScreenState.citiesEditMode) return;

            final int position = ((MyCitysListItem) v).getIndexPosition();
            MyCitysListItem clicked = findItemByPosition(position);
            clicked.setBackgroundColor(AppConstants.colorBrightBlue);

            ValueAnimator animation = ValueAnimator.ofInt(0, 100);
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Settings.setActiveCity(WeatherApp.getActivity(), position + 1);
                    WeatherApp.setScreenWithFlag(AppScreens.ScreenId.SCREEN_HOME, true);
                }
            });

            animation.setDuration(150);
            animation.start();
        }
    };

    /**
     * Marks a finish that was put off while scrollState was not 0. finishDrag clears it when it
     * runs.
     */
    private boolean pendingScroll = false;
    private int scrollState = 0;

    /**
     * Starts a drag through startDrag and returns that result as the long-click result.
     */
    public OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return startDrag(v);

        }
    };

}
