/*
 * Handles touches on the image tiles of the 48-hour and 15-day forecast strips and opens a detail
 * screen for the tapped tile. The listeners sit on a child view and act on its parent frame. The
 * frame's resource entry name starts with imageView48_ or imageView15_, and showSelector finds a
 * frame again by that prefix plus an index. On ACTION_DOWN, onTouchListener records the pressed
 * frame. On ACTION_UP it shows that frame's selector, waits 100 ms on a background thread, hides
 * the selectors and opens the detail view on the UI thread, then clears the press with
 * resetSelection. While a press is recorded, all three listeners ignore other frames.
 */
package app.Screens;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ada.debug.DebugLog;
import app.RootActivity;
import app.Screens.Items.carousel.CityCarousel;
import app.WeatherApp;
import app.cities.CityStore;
import app.cities.WeatherData;

import java.util.ArrayList;
import java.util.HashMap;

public class ForecastPressHandler {
    /**
     * Resource id of the frame that received ACTION_DOWN; 0 means no press is active. The threads
     * started for ACTION_UP clear it through resetSelection, posted back to the UI thread.
     */
    static volatile Integer pressedId = 0;
    /**
     * Touch coordinates from ACTION_DOWN, relative to the touched child view. resetSelection sets
     * them back to zero.
     */
    static volatile Float pressedX = 0.0f;
    static volatile Float pressedY = 0.0f;


    /**
     * Returning true consumes the long press. A long press on a different frame while another
     * frame is pressed is consumed without any action.
     */
    public static View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean result = false;
            v = (View) v.getParent();
            int pressID = v.getId();
            DebugLog.trace("onLongClickListener press:" + pressID + ", pressedID:" + pressedId);

            if (pressedId != 0 && pressID != pressedId)
                return true;

            String resName =
                    WeatherApp.getActivity().getResources().getResourceEntryName(pressID);
            // The entry name alone decides the strip: a name starting with imageView48_ means the
            // hourly strip, and any other name is treated as the 15-day strip.
            boolean is48 = resName.startsWith("imageView48_");

            // A press passes only when no forecast update is pending. A 48-hour tile also needs
            // the carousel not to be updating, and a 15-day tile needs the carousel not yet
            // initialized. For example, with the carousel initialized and idle, 48-hour tiles
            // respond and 15-day tiles do not.
            if (!ScreenForecast.pendingUpdate && (is48 || !CityCarousel.initialized) && (!is48 || !CityCarousel.updating)) {
                showSelector(
                        ForecastViews.indexOfView(v, is48),
                        is48);

                // result stays false when the gate blocks, so the long press is not consumed.
                result = true;
            }

            return result;
        }
    };

    /**
     * Only shows the selector. Opening the detail screen happens in onTouchListener's ACTION_UP
     * path.
     */
    public static View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            v = (View) v.getParent();
            int pressID = v.getId();
            DebugLog.trace("onClickListener press:" + pressID + ", pressedID:" + pressedId);

            if (pressedId != 0 && pressID != pressedId)
                return;

            String resName =
                    WeatherApp.getActivity().getResources().getResourceEntryName(pressID);
            boolean is48 = resName.startsWith("imageView48_");

            if (!ScreenForecast.pendingUpdate && (is48 || !CityCarousel.initialized) && (!is48 || !CityCarousel.updating)) {
                showSelector(
                        ForecastViews.indexOfView(v, is48),
                        is48);
            }
        }
    };

    /**
     * Returns false on every path, so the view still runs its own click and long-click handling
     * after this listener.
     */
    public static View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View view, MotionEvent event) {
            try {
                int action = event.getAction();
                View v = (View) view.getParent();
                int pressID = v.getId();
                DebugLog.trace("onTouchListener press:" + pressID + ", pressedID:" + pressedId + ", action:" + action);

                if (pressedId != 0 && pressID != pressedId)
                    return false;

                String resName =
                        WeatherApp.getActivity().getResources().getResourceEntryName(pressID);
                boolean is48 = resName.startsWith("imageView48_");

                if (action == MotionEvent.ACTION_DOWN) {
                    if (!ScreenForecast.pendingUpdate && (is48 || !CityCarousel.initialized) && (!is48 || !CityCarousel.updating)) {
                        int index = ForecastViews.indexOfView(v, is48);
                        // pressedId is set only when the gate passes, so a blocked press does not
                        // lock out other frames.
                        pressedId = pressID;
                        pressedX = event.getX();
                        pressedY = event.getY();
                    }

                } else if (action == MotionEvent.ACTION_CANCEL) {
                    // A cancelled gesture clears the recorded press, so other frames accept
                    // touches again.
                    resetSelection();

                } else if (action == MotionEvent.ACTION_UP && !ScreenForecast.pendingUpdate && (is48 || !CityCarousel.initialized) && (!is48 || !CityCarousel.updating)) {
                    RootActivity activity = WeatherApp.getActivity();
                    if (activity != null) {
                        final int index = ForecastViews.indexOfView(v, is48);
                        // The selector appears at once. The 100 ms sleep runs on a separate
                        // thread, which keeps the selector visible briefly without blocking the UI
                        // thread.
                        showSelector(index, is48);
                        // The city is read here on the UI thread and captured for the threads
                        // started below.
                        final WeatherData weatherData = CityStore.getCurrentCity(activity);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SystemClock.sleep(100);

                                WeatherApp.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ForecastViews.hideSelectors();
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The hourly and daily lists are read on a
                                                // background thread, and the results go back to the
                                                // UI thread through runOnUiThread.
                                                ArrayList<HashMap<String, String>> forecast48 = weatherData == null ? null : weatherData.getHourly();
                                                ArrayList<HashMap<String, String>> forecast15 = weatherData == null ? null : weatherData.getDaily();

                                                // A 48-hour index must lie in 0..47 with a non-empty
                                                // hourly list. A 15-day index must be below the size
                                                // of the daily list, so index 9 with seven daily
                                                // entries falls through to the last branch.
                                                if (is48 && forecast48 != null && forecast48.size() != 0 && index >= 0 && index < 48 && weatherData != null) {
                                                    WeatherApp.getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ScreenForecastImage48Detail.show(index);
                                                            resetSelection();
                                                        }
                                                    });

                                                } else if (!is48 && forecast15 != null && forecast15.size() != 0 && index >= 0 && index < forecast15.size() && weatherData != null) {
                                                    WeatherApp.getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ScreenForecastImage15Detail.show(index);
                                                            resetSelection();
                                                        }
                                                    });
                                                } else {
                                                    // Each branch ends in resetSelection, so the press
                                                    // is released even when there is nothing to show.
                                                    WeatherApp.getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            resetSelection();
                                                        }
                                                    });
                                                }
                                            }
                                        }).start();
                                    }
                                });
                            }
                        }).start();
                    }
                }
            } catch (Exception ignored) {
            }

            return false;
        }
    };
    /**
     * Builds the frame's id name from the prefix and the index and looks it up in that strip's
     * layout. Index 5 on the 48-hour strip, for example, gives imageView48_5. It then makes the
     * frame's child named selector visible. If the frame is not found, findViewById returns null,
     * the next call throws and the catch skips the whole step.
     */
    public static void showSelector(int index, boolean is48){
        try{
            RootActivity activity = WeatherApp.getActivity();
            if(activity!=null){
                Resources resources = activity.getResources();
                String packageName = activity.getPackageName();
                ScreenForecast screen = ScreenForecast.get();
                if(screen!=null){
                    String resIndexPrefix = is48 ? "imageView48_" : "imageView15_";
                    int imageID = 0;
                    RelativeLayout imageFrame;
                    if(is48){
                        imageID = resources.getIdentifier(resIndexPrefix + index, "id", packageName);
                        imageFrame = (RelativeLayout) screen.forecast48Layout.findViewById(imageID);
                    } else {
                        imageID = resources.getIdentifier(resIndexPrefix + index, "id", packageName);
                        imageFrame = (RelativeLayout) screen.forecast15Layout.findViewById(imageID);
                    }

                    LinearLayout selector = (LinearLayout) imageFrame.findViewById(
                            activity.getResources().getIdentifier("selector", "id", activity.getPackageName()));
                    selector.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ignored){}
    }


    /**
     * Does nothing while no press is recorded. Otherwise it hides the selectors and clears the
     * press, so every frame accepts touches again.
     */
    public static void resetSelection() {
        DebugLog.trace("reset:");

        if(pressedId!=0) {
            ForecastViews.hideSelectors();
            pressedX = pressedY = 0f;
            pressedId = 0;
        }
    }
}
