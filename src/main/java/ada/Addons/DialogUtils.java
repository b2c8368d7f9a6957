/*
 * Shows the app's alerts and its one progress spinner from any thread. Each public call wraps its
 * work in a Runnable passed to the activity's runOnUiThread. hideProgressSafely instead posts to a
 * main-looper Handler, so it still works without a live activity. The shared progress field holds
 * the spinner now on screen, and every show first dismisses the old one, so at most one is up.
 * Message texts are resolved by resource name when the dialog is built. Any failure while building
 * or showing a dialog is swallowed.
 */
package ada.Addons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import app.ResourceIds;
import app.WeatherApp;

import com.google.android.gms.common.ConnectionResult;

/**
 * Message and progress dialogs. Callers run on the UI thread as well as on worker threads, so
 * every dialog call runs on the UI thread: at once when made there, otherwise posted in call
 * order. With no live activity nothing is shown. Texts are string resources looked up by name.
 */
public class DialogUtils {

    /**
     * The one progress dialog; only touched on the UI thread.
     */
    private static ProgressDialog progress = null;

    /**
     * The light alert theme also used by PermissionHelper's rationale dialog.
     */
    public static int getDialogTheme() {
        if (Build.VERSION.SDK_INT < 23)
            return AlertDialog.THEME_HOLO_LIGHT;
        return android.R.style.Theme_Material_Light_Dialog_Alert;
    }

    /**
     * Gates every show: a null or finishing activity gets no dialog at all.
     */
    private static boolean isLive(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * runOnUiThread runs r at once on the UI thread and posts it to the UI queue otherwise. With
     * no live activity, r is dropped rather than queued for later.
     */
    private static void runOnUi(Activity activity, Runnable r) {
        if (isLive(activity))
            activity.runOnUiThread(r);
    }

    /**
     * The name is turned into an id by ResourceIds.getStringId and read in the activity's current
     * locale. Any exception from this lookup reaches the caller's catch block, so that dialog is
     * simply not shown.
     */
    private static String text(Activity activity, String name) {
        return activity.getResources().getString(ResourceIds.getStringId(activity, name));
    }

    /**
     * Shows a non-cancelable spinner with the message; an earlier one still showing is replaced.
     */
    public static void showProgressSafely(final String title, final String message, final Activity activity) {
        runOnUi(activity, new Runnable() {
            @Override
            public void run() {
                try {
                    // Closing the old spinner first keeps the single progress field pointing at
                    // the only one on screen. Otherwise the old spinner would stay up with no
                    // reference left to close it.
                    dismissProgress();
                    // Checked again because the activity may have started finishing between
                    // posting and running this Runnable.
                    if (!isLive(activity))
                        return;
                    ProgressDialog dialog = new ProgressDialog(activity, getDialogTheme());
                    // A null or empty title leaves the dialog without title text.
                    if (title != null && title.length() > 0)
                        dialog.setTitle(title);
                    dialog.setMessage(message);
                    dialog.setIndeterminate(true);
                    // The back key cannot close the spinner. It stays until hideProgressSafely or
                    // the next showProgressSafely removes it.
                    dialog.setCancelable(false);
                    dialog.show();
                    // Stored only after show succeeded. If building or showing throws, progress
                    // stays null, as dismissProgress left it.
                    progress = dialog;
                } catch (Exception | OutOfMemoryError ignored) {
                }
            }
        });
    }

    /**
     * Runs on the main thread without needing a live activity, so a dialog is also closed while
     * its activity is finishing; posted calls keep their order with those of showProgressSafely.
     */
    public static void hideProgressSafely() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissProgress();
            return;
        }
        // A fresh Handler on the main looper is enough here, because posting needs no state kept
        // between calls.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        });
    }

    /**
     * Must run on the UI thread, and every caller ensures that. The field is cleared even when
     * dismiss throws, so a broken dialog is never dismissed a second time.
     */
    private static void dismissProgress() {
        try {
            if (progress != null && progress.isShowing())
                progress.dismiss();
        } catch (Exception | OutOfMemoryError ignored) {
        }
        progress = null;
    }

    /**
     * An alert with the named message and an OK button that only closes it.
     */
    private static void showMessage(final String messageName) {
        // The activity is fetched from WeatherApp at call time, so the message goes to whichever
        // activity is current when the call is made.
        final Activity activity = WeatherApp.getActivity();
        runOnUi(activity, new Runnable() {
            @Override
            public void run() {
                try {
                    // Back also closes this alert, since dialogs from the builder are cancelable
                    // by default.
                    new AlertDialog.Builder(activity, getDialogTheme())
                            .setMessage(text(activity, messageName))
                            .setPositiveButton(text(activity, "key_permission_ok"), null)
                            .show();
                } catch (Exception | OutOfMemoryError ignored) {
                }
            }
        });
    }

    /**
     * Leaving cities or settings needs at least one saved city.
     */
    public static void showCityNotFound() {
        showMessage("key_city_not_found");
    }

    public static void showCityExists() {
        showMessage("key_city_exists");
    }

    /**
     * Like the other one-message alerts, this shows the string resource of that name. Adding such
     * a message means adding a string resource under a new name.
     */
    public static void showCityLimit() {
        showMessage("key_city_limit");
    }

    public static void showConnectionError() {
        showMessage("key_connection_error");
    }

    /**
     * Location is unusable: either the permission is missing or location services are off. OK
     * opens the matching system page (the app's details to grant the permission, otherwise the
     * location settings).
     */
    public static void showLocationPermission() {
        final Activity activity = WeatherApp.getActivity();
        runOnUi(activity, new Runnable() {
            @Override
            public void run() {
                try {
                    new AlertDialog.Builder(activity, getDialogTheme())
                            .setMessage(text(activity, "key_location_unavailable"))
                            .setPositiveButton(text(activity, "key_permission_ok"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent intent;
                                        // Checked when OK is tapped, not when the dialog opened. A
                                        // permission granted in between therefore leads to the
                                        // location settings instead.
                                        if (PermissionHelper.hasLocationPermission()) {
                                            intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        } else {
                                            // A package URI naming this app opens its own details
                                            // page, where the permission can be granted.
                                            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.fromParts("package", activity.getPackageName(), null));
                                        }
                                        // A failure to start the page, such as no activity
                                        // handling the intent, is swallowed and the dialog just
                                        // closes.
                                        activity.startActivity(intent);
                                    } catch (Exception | OutOfMemoryError ignored) {
                                    }
                                }
                            })
                            .setNegativeButton(text(activity, "key_permission_cancel"), null)
                            .show();
                } catch (Exception | OutOfMemoryError ignored) {
                }
            }
        });
    }

    /**
     * Reports that the connection to the location services failed; the result carries no detail
     * that is shown. cancelListener (may be null) runs when the dialog is dismissed without OK.
     */
    public static void showConnectionResultError(final ConnectionResult result, final DialogInterface.OnCancelListener cancelListener, final Activity activity) {
        runOnUi(activity, new Runnable() {
            @Override
            public void run() {
                try {
                    // The cancel listener fires on back or on a touch outside the dialog. It does
                    // not fire on OK, because a button dismisses the dialog rather than cancelling
                    // it.
                    new AlertDialog.Builder(activity, getDialogTheme())
                            .setMessage(text(activity, "key_play_services_error"))
                            .setPositiveButton(text(activity, "key_permission_ok"), null)
                            .setOnCancelListener(cancelListener)
                            .show();
                } catch (Exception | OutOfMemoryError ignored) {
                }
            }
        });
    }
}
