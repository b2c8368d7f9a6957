/*
 * Probes the class loader for the map and location classes each provider needs and caches the
 * outcome in volatile flags. check runs the probe once under the class lock, and every public
 * method calls it first. Callers therefore need no set-up order and always see a settled answer.
 * The two provider flags exclude each other, because the Amazon classes are only probed when the
 * Google ones are missing.
 */
package ada.Addons;

import android.app.AlertDialog;

import app.ResourceIds;
import app.RootActivity;

/**
 * Decides which map and location provider the device has: Google Play services (Google maps and
 * the fused location provider) when their classes can be loaded, otherwise Amazon maps when
 * those can be loaded (location then comes from the platform's LocationManager). The answer does
 * not change while the process lives, so it is worked out once and cached.
 */
public class PlayServicesChecker {

    private static final String[] GOOGLE_CLASSES = {
            "com.google.android.gms.maps.MapFragment",
            "com.google.android.gms.location.LocationServices"
    };
    private static final String[] AMAZON_CLASSES = {
            "com.amazon.geo.mapsv2.MapFragment"
    };

    private static volatile boolean checked = false;
    private static volatile boolean playServices = false;
    private static volatile boolean amazonMaps = false;

    /**
     * forName with initialize false only looks a class up, without running its static
     * initializers. A single missing or unlinkable class makes the whole list count as absent.
     */
    private static boolean canLoad(String[] names) {
        try {
            final ClassLoader loader = PlayServicesChecker.class.getClassLoader();
            for (String name : names)
                Class.forName(name, false, loader);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    private static synchronized void check() {
        if (checked)
            return;
        playServices = canLoad(GOOGLE_CLASSES);
        // Example: on a device where both sets load, playServices is true and amazonMaps stays
        // false.
        amazonMaps = !playServices && canLoad(AMAZON_CLASSES);
        // Set last, after both answers. A thread that reads checked as true through the volatile
        // field therefore also sees both flags.
        checked = true;
    }

    /**
     * Run at start-up so the screens and the update service find the answer ready.
     */
    public static void checkMapServices(RootActivity activity) {
        check();
    }

    /**
     * Run when the map screen opens: with no map provider at all the user is told the map can't
     * be shown.
     */
    public static void checkPlayServices(RootActivity activity) {
        check();
        // A null or finishing activity gets no dialog, and the cached probe result is kept either
        // way.
        if (playServices || amazonMaps || activity == null || activity.isFinishing())
            return;
        try {
            new AlertDialog.Builder(activity, DialogUtils.getDialogTheme())
                    .setMessage(activity.getResources().getString(ResourceIds.getStringId(activity, "key_maps_unavailable")))
                    .setPositiveButton(activity.getResources().getString(ResourceIds.getStringId(activity, "key_permission_ok")), null)
                    .show();
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    public static boolean isPlayServicesAvailable() {
        check();
        return playServices;
    }

    public static boolean isAmazonMapsAvailable() {
        check();
        return amazonMaps;
    }
}
