package app;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Resolves resource IDs by name at runtime through getIdentifier. Each lookup returns 0 when the
 * name is not found or the lookup throws. 0 is never a valid resource ID, so callers can test for
 * it.
 */
public class ResourceIds {

    /**
     * Read once, when the class loads.
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * The single-argument forms use the current activity and return 0 when none is attached.
     */
    public static int getDrawableId(String name) {

        RootActivity activity = WeatherApp.getActivity();
        return (activity == null) ? 0 : getDrawableId(activity, name);
    }
    public static int getViewId(String name) {

        RootActivity activity = WeatherApp.getActivity();
        return (activity == null) ? 0 : getViewId(activity, name);
    }
    public static int getStringId(String name) {

        RootActivity activity = WeatherApp.getActivity();
        return (activity == null) ? 0 : getStringId(activity, name);
    }
    public static int getLayoutId(String name) {

        RootActivity activity = WeatherApp.getActivity();
        return (activity == null) ? 0 : getLayoutId(activity, name);
    }
    public static int getDimenId(String name) {

        RootActivity activity = WeatherApp.getActivity();
        return (activity == null) ? 0 : getDimenId(activity, name);
    }
    public static int getIntegerId(String name) {

        RootActivity activity = WeatherApp.getActivity();
        return (activity == null) ? 0 : getIntegerId(activity, name);
    }
    public static int getAnimId(String name) {

        RootActivity activity = WeatherApp.getActivity();
        return (activity == null) ? 0 : getAnimId(activity, name);
    }

    public static int getDrawableId(Context context, String name) {
        int id = 0;
        try {

            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());

        } catch (Exception e) {

            // Only drawable lookups log an exception. A name that is simply not found returns 0
            // with nothing logged.
            Log.e("drawable", name + ", e:" + e.getMessage());

        }
        return id;
    }
    public static int getViewId(Context context, String name) {
        int id = 0;
        try {

            id = context.getResources().getIdentifier(name, "id", context.getPackageName());

        } catch (Exception e) {

        }
        return id;
    }


    public static int getStringId(Context context, String name) {
        int id = 0;
        try {

            id = context.getResources().getIdentifier(name,"string",context.getPackageName());

        } catch (Exception e) {

        }
        return id;
    }

    public static int getLayoutId(Context context, String name) {
        int id = 0;
        try {

            id = context.getResources().getIdentifier(name,"layout",context.getPackageName());

        } catch (Exception e) {

        }
        return id;
    }

    public static int getRawId(Context context, String name) {
        int id = 0;
        try {

            id = context.getResources().getIdentifier(name,"raw",context.getPackageName());

        } catch (Exception e) {

        }
        return id;
    }

    public static int getDimenId(Context context, String name) {
        int id = 0;
        try {

            id = context.getResources().getIdentifier(name,"dimen",context.getPackageName());

        } catch (Exception e) {

        }
        return id;
    }

    public static int getIntegerId(Context context, String name) {
        int id = 0;
        try {

            id = context.getResources().getIdentifier(name,"integer",context.getPackageName());

        } catch (Exception e) {

        }
        return id;
    }

    public static int getAnimId(Context context, String name) {
        int id = 0;
        try {

            id = context.getResources().getIdentifier(name,"anim",context.getPackageName());

        } catch (Exception e) {

        }
        return id;
    }

    public static int getXmlId(Context context, String name) {
        int id = 0;
        try {

            id = context.getResources().getIdentifier(name,"xml",context.getPackageName());

        } catch (Exception e) {

        }
        return id;
    }

    public static int getMipmapId(Context context, String name) {
        int id = 0;
        try {

            id = context.getResources().getIdentifier(name,"mipmap",context.getPackageName());

        } catch (Exception e) {

        }
        return id;
    }

}
