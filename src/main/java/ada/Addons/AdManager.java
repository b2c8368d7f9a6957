/*
 * Holds the ad hooks that RootActivity calls over its lifecycle (init, resume, pause, destroy) and
 * the banner queries, and all of them do nothing. hasBanner always answers false and adVisible is
 * never raised here, so callers always take their path without ads.
 */
package ada.Addons;

import android.app.Activity;

import app.RootActivity;

/**
 * Stand-in for the ad service: no ad is ever loaded or shown. adVisible (a full-screen ad in front
 * of the activity) therefore stays false, and there is no banner.
 */
public class AdManager {

    /**
     * True while a full-screen ad covers the activity; RootActivity skips its resume and pause
     * work then. Never set here.
     */
    public static volatile boolean adVisible = false;

    public static void init(RootActivity activity) {
        // no ad to load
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

    public static void refreshBanner() {
        // no banner to reload
    }

    public static boolean hasBanner() {
        return false;
    }
}
