/*
 * Looks up Android resource identifiers at run time by name and type within the app's own package,
 * through Resources.getIdentifier. The one-argument overloads borrow the context from the activity
 * held by WeatherApp and return 0 when no activity is alive. The two-argument overloads do the
 * lookup and return 0 when the name is not found or the call throws. Callers therefore receive 0
 * for every kind of failure and must check for it before using the id.
 */
package app;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class ResourceIds {

    /**
     * SDK level of the running device, read once when the class is first loaded.
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Example: getDrawableId("fon_bg") resolves against the current activity; before
     * WeatherApp.setActivity runs, or after the activity has been collected, it yields 0 without
     * attempting a lookup.
     */
    public static int getDrawableId(String n) {

        RootActivity eActivity = WeatherApp.getActivity();
        return (eActivity == null) ? 0 : getDrawableId(eActivity, n);
    }
    public static int getViewId(String n) {

        RootActivity eActivity = WeatherApp.getActivity();
        return (eActivity == null) ? 0 : getViewId(eActivity, n);
    }
    public static int getStringId(String n) {

        RootActivity eActivity = WeatherApp.getActivity();
        return (eActivity == null) ? 0 : getStringId(eActivity, n);
    }
    public static int getLayoutId(String n) {

        RootActivity eActivity = WeatherApp.getActivity();
        return (eActivity == null) ? 0 : getLayoutId(eActivity, n);
    }
    public static int getDimenId(String p) {

        RootActivity eActivity = WeatherApp.getActivity();
        return (eActivity == null) ? 0 : getDimenId(eActivity, p);
    }
    public static int getIntegerId(String n) {

        RootActivity eActivity = WeatherApp.getActivity();
        return (eActivity == null) ? 0 : getIntegerId(eActivity, n);
    }
    public static int getAnimId(String n) {

        RootActivity eActivity = WeatherApp.getActivity();
        return (eActivity == null) ? 0 : getAnimId(eActivity, n);
    }

    /**
     * Only this overload logs a failure, tagging the message with the resource name; getIdentifier
     * returns 0 for an unknown name rather than throwing, so the log catches failures such as a
     * null context.
     */
    public static int getDrawableId(Context k, String h) {
        int eId = 0;
        try {

            eId = k.getResources().getIdentifier(h, "drawable", k.getPackageName());

        } catch (Exception e) {

            Log.e("drawable", h + ", e:" + e.getMessage());

        }
        return eId;
    }
    /**
     * Failures here and in the overloads below are dropped silently, so a 0 result cannot tell a
     * missing name from a thrown exception.
     */
    public static int getViewId(Context k, String h) {
        int eId = 0;
        try {

            eId = k.getResources().getIdentifier(h, "id", k.getPackageName());

        } catch (Exception e) {

        }
        return eId;
    }


    public static int getStringId(Context k, String h) {
        int eId = 0;
        try {

            eId = k.getResources().getIdentifier(h,"string",k.getPackageName());

        } catch (Exception e) {

        }
        return eId;
    }

    public static int getLayoutId(Context k, String h) {
        int eId = 0;
        try {

            eId = k.getResources().getIdentifier(h,"layout",k.getPackageName());

        } catch (Exception e) {

        }
        return eId;
    }

    /**
     * The raw, xml and mipmap lookups exist only in this context-taking form.
     */
    public static int getRawId(Context k, String h) {
        int eId = 0;
        try {

            eId = k.getResources().getIdentifier(h,"raw",k.getPackageName());

        } catch (Exception e) {

        }
        return eId;
    }

    public static int getDimenId(Context k, String h) {
        int eId = 0;
        try {

            eId = k.getResources().getIdentifier(h,"dimen",k.getPackageName());

        } catch (Exception e) {

        }
        return eId;
    }

    public static int getIntegerId(Context k, String h) {
        int eId = 0;
        try {

            eId = k.getResources().getIdentifier(h,"integer",k.getPackageName());

        } catch (Exception e) {

        }
        return eId;
    }

    public static int getAnimId(Context k, String h) {
        int eId = 0;
        try {

            eId = k.getResources().getIdentifier(h,"anim",k.getPackageName());

        } catch (Exception e) {

        }
        return eId;
    }

    public static int getXmlId(Context k, String h) {
        int eId = 0;
        try {

            eId = k.getResources().getIdentifier(h,"xml",k.getPackageName());

        } catch (Exception e) {

        }
        return eId;
    }

    public static int getMipmapId(Context k, String h) {
        int eId = 0;
        try {

            eId = k.getResources().getIdentifier(h,"mipmap",k.getPackageName());

        } catch (Exception e) {

        }
        return eId;
    }

}
