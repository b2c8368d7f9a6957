// Stand-in for the crash-reporting kit's bootstrap (host service): it records that the kit was
// initialised and with which application context; nothing is sent anywhere.
package sdk.kits.core.init;

import android.content.Context;

import com.crash.reporting.CrashKit;

public class KitInitializer {

    private static volatile CrashKit kit = null;
    private static volatile Context appContext = null;

    public static void initialize(Context context, CrashKit crashKit) {
        Context app = context.getApplicationContext();
        appContext = (app != null) ? app : context;
        kit = crashKit;
    }

    /** The kit passed to initialize, or null before it was called. */
    public static CrashKit getKit() {
        return kit;
    }

    /** The application context of the initialize call, or null before it was called. */
    public static Context getContext() {
        return appContext;
    }
}
