/*
 * Turns the type and city extras of a start intent into one pending request slot per type. Screen
 * code polls the slots with hasSavedState and getSavedState and clears them with clearState after
 * acting. saved and pending are indexed directly by the type constants, so those must stay small
 * positive numbers with TYPE_EDIT the largest. Every method synchronizes on the class, so a
 * request written while screens read it is never seen half set.
 */
package ada.Addons;

import android.content.Intent;

/**
 * Requests carried by the intent that starts or re-enters RootActivity (for example from a
 * widget), kept until the screen code consumes them.
 *
 * Intent extras:
 * <ul>
 * <li>"type" (int): TYPE_HOME (1) opens a city on the home screen, TYPE_FORECAST (2) opens a city
 * on the forecast screen, TYPE_EDIT (3) opens the cities list in edit mode.</li>
 * <li>"city" (int): the 1-based number of the city in the saved list, for TYPE_HOME and
 * TYPE_FORECAST; ignored for TYPE_EDIT.</li>
 * </ul>
 *
 * restoreFromIntent saves the request and removes both extras from the intent, so the same
 * request is not saved again on the next focus gain. A new request replaces one still pending.
 * ScreenNavigator.navigateTo, RootActivityHelper.onResumeActivity and BarSearch.refreshState
 * read the saved request and clear it once applied.
 */
public class IntentState {

    public static final int TYPE_HOME = 1;
    public static final int TYPE_FORECAST = 2;
    public static final int TYPE_EDIT = 3;

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_CITY = "city";

    /**
     * Saved city number per type, 0 when nothing is saved. Index 0 is unused.
     */
    private static final int[] saved = new int[TYPE_EDIT + 1];
    /**
     * Only one entry is true at a time, because restoreFromIntent clears all three before setting
     * one.
     */
    private static final boolean[] pending = new boolean[TYPE_EDIT + 1];

    private static boolean isType(int type) {
        return type == TYPE_HOME || type == TYPE_FORECAST || type == TYPE_EDIT;
    }

    public static synchronized boolean hasSavedState(int type) {
        // isType runs first, so an unknown type never indexes outside the arrays.
        return isType(type) && pending[type];
    }

    /**
     * The 1-based city number saved with the request, or 0 when none is saved.
     */
    public static synchronized int getSavedState(int type) {
        // For TYPE_EDIT this is always 0 even while a request is pending, so test for a request
        // with hasSavedState.
        return hasSavedState(type) ? saved[type] : 0;
    }

    public static synchronized void clearState(int type) {
        if (isType(type)) {
            pending[type] = false;
            saved[type] = 0;
        }
    }

    /**
     * Does nothing for a null intent, an intent without a known "type", or a home/forecast
     * request without a city number of 1 or more.
     */
    public static synchronized void restoreFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_TYPE))
            return;
        try {
            final int type = intent.getIntExtra(EXTRA_TYPE, 0);
            final int city = intent.getIntExtra(EXTRA_CITY, 0);
            // Extras are removed before validation, so even a malformed request is consumed and
            // not parsed again on the next focus gain.
            intent.removeExtra(EXTRA_TYPE);
            intent.removeExtra(EXTRA_CITY);

            if (!isType(type))
                return;
            // Example: type 2 with city 0 (a missing extra) is dropped, while type 3 with no city
            // is kept.
            if (type != TYPE_EDIT && city < 1)
                return;

            // Clearing all three is what lets a new request replace a pending one of another type.
            // For example, a pending forecast request for city 4 is dropped when a home request
            // for city 2 arrives.
            clearState(TYPE_HOME);
            clearState(TYPE_FORECAST);
            clearState(TYPE_EDIT);
            pending[type] = true;
            saved[type] = (type == TYPE_EDIT) ? 0 : city;
        } catch (Exception ignored) {
        }
    }
}
