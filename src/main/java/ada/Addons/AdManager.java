package ada.Addons;

import android.app.Activity;
import android.view.View;

import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;

/**
 * Stand-in for the ad service: no ad is ever loaded or shown. adVisible (a full-screen ad in front
 * of the activity) therefore stays false, there is no banner, and the ad slot "app_root_add" of
 * the layout is kept hidden.
 */
public class AdManager {

    /**
     * True while a full-screen ad covers the activity; RootActivity skips its resume and pause
     * work then. Never set here.
     */
    public static volatile boolean adVisible = false;

    /**
     * Run after setContentView, so the ad slot can be found and hidden.
     */
    public static void init(RootActivity activity) {
        hideSlot(activity);
    }

    public static void resumeAds(RootActivity activity) {
        // no ad view to resume
    }

    public static void pauseAds(Activity activity) {
        // no ad view to pause
    }

    public static void destroyAds(RootActivity activity) {
        // no ad view to release
    }

    /**
     * Called when the cities list has been rebuilt; with no banner to reload the slot stays
     * hidden.
     */
    public static void refreshBanner() {
        hideSlot(WeatherApp.getActivity());
    }

    public static boolean hasBanner() {
        return false;
    }

    private static void hideSlot(Activity activity) {
        try {
            if (activity != null) {
                View slot = activity.findViewById(ResourceIds.getViewId(activity, "app_root_add"));
                if (slot != null)
                    slot.setVisibility(View.GONE);
            }
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }
}
