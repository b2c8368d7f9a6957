/*
 * Ends the interstitial session as soon as it starts by fading out the run overlay through
 * RunActivity.RunAnimations, the same step taken when no interstitial is ready.
 */
package ada.Addons;

import app.RootActivity;
import app.RunActivity;

/**
 * Stand-in for the ad service's interstitial session. RunActivity.checkRunScreen starts it instead
 * of removing the run overlay when an interstitial is ready. No ads are shown here, so the session
 * ends at once: the overlay is faded out as on the path without an interstitial.
 */
public class SessionTimer {

    public static void startSession(RootActivity activity) {
        RunActivity.RunAnimations.fadeOutRunRoot();
    }
}
