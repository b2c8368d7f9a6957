/*
 * Application class that keeps a weak reference to the current RootActivity for static helpers
 * across the app, forwards screen changes to ScreenNavigator, and recomputes screen scaling when
 * it is created and when the configuration changes. Through the weak reference the activity can
 * still be collected; getActivity then yields null, so callers must check.
 */
package app;

import ada.Addons.MyFabric;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import app.astro.GlRenderer;
import app.device.ScreenScaler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

public class WeatherApp extends Application {

    private static WeakReference<RootActivity> activityRef = null;

    public static boolean isInterstitialReady() {

        return false;
    }

    public static void setActivity(RootActivity activity) {
        activityRef = new WeakReference<RootActivity>(activity);

    }

    public static RootActivity getActivity() {

        return (activityRef == null) ? null: activityRef.get();
    }

    public static void setScreen(AppScreens.ScreenId screen) {

    }

    public static boolean isAdsEnabled(Context context) {

        return false;
    }

    public static AdView createAd(Activity activity, int u, AdListener listener, boolean e) {

        return null;

    }

    public static void setScreenWithFlag(AppScreens.ScreenId screen, boolean animate) {

        ScreenNavigator.navigateTo(screen, animate);

    }

    private void sendScreenStats() {


        try {

            // Maps the check_screen integer to a label: 0 Normal, 1 or 3 Large, 2 xLarge, anything
            // else NoData. If the resource is missing the id is 0, getInteger throws, and the
            // catch drops it so no event is sent.
            switch (getResources().getInteger(ResourceIds.getIntegerId(this,"check_screen"))) {

                case 0: {

                    MyFabric.send("Screen", "Normal", null);
                    break;
                }
                case 1:
                case 3: {

                    MyFabric.send("Screen", "Large", null);
                    break;
                }
                case 2: {

                    MyFabric.send("Screen", "xLarge", null);
                    break;
                }

                default: {

                    MyFabric.send("Screen", "NoData", null);
                    break;
                }


            }

        }

        catch (Exception e) {


        }

        catch (OutOfMemoryError e) {


        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        GlRenderer.running = true;

        sendScreenStats();
        ScreenScaler.initScale(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Scaling is recomputed here as well, since a change such as rotation can alter the
        // display size.
        ScreenScaler.initScale(this);
    }


}
