/*
 * Requests the storage and fine-location runtime permissions and runs caller-supplied callbacks on
 * new threads once the outcome is known. The callbacks are kept in two maps, keyed by request
 * code, on a singleton created by init. init must run before any request or result, or the null
 * instance throws and the exception is swallowed. The activity's permission result must be
 * forwarded to onRequestPermissionsResult to reach the stored callbacks.
 */
package ada.Addons;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import app.RootActivity;
import app.WeatherApp;
import app.ResourceIds;

import java.util.HashMap;

public class PermissionHelper {
    private static PermissionHelper instance;
    private HashMap<Integer, Runnable> grantedCallbacks = new HashMap<Integer, Runnable>();
    private HashMap<Integer, Runnable> deniedCallbacks = new HashMap<Integer, Runnable>();

    /**
     * The activity argument is not used. Each call builds a fresh instance, which drops any
     * callbacks registered earlier.
     */
    public static void init(Activity activity) {
        instance = new PermissionHelper();
    }

    /**
     * Only grantResults[0] decides the outcome, which fits the single-permission requests issued
     * here. An empty array throws ArrayIndexOutOfBoundsException, which is caught, so neither
     * callback runs. Callbacks stay in the maps after running, so a later result with the same
     * code runs them again.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if ((grantResults != null) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (instance.grantedCallbacks.containsKey(requestCode)) {
                    Runnable r = instance.grantedCallbacks.get(requestCode);
                    if (r != null) {
                        // The callback runs on a new background thread, not the UI thread, so it
                        // must post to the UI thread itself before touching views.
                        new Thread(r).start();
                    }
                }
            } else {
                if (instance.deniedCallbacks.containsKey(requestCode)) {
                    Runnable r = instance.deniedCallbacks.get(requestCode);
                    if (r != null) {
                        new Thread(r).start();
                    }
                }
            }
        } catch (Exception | OutOfMemoryError err) {
        }
    }

    public static void requestStoragePermission(Runnable grantedCallback, Runnable deniedCallback) {
        try {
            RootActivity activity = WeatherApp.getActivity();
            if (activity != null) {
                Resources res = activity.getResources();
                // Request code 16248523 keeps storage results apart from location results
                // (16248522) in both callback maps.
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, res.getString(ResourceIds.getStringId(activity, "key_permission_message_write")), res.getString(ResourceIds.getStringId(activity, "key_permission_ok")), res.getString(ResourceIds.getStringId(activity, "key_permission_cancel")), 16248523, grantedCallback, deniedCallback);
            }

        } catch (Exception | OutOfMemoryError err) {
        }
    }

    public static void requestLocationPermission(Runnable grantedCallback, Runnable deniedCallback) {
        try {
            RootActivity activity = WeatherApp.getActivity();
            if (activity != null) {
                Resources res = activity.getResources();
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, res.getString(ResourceIds.getStringId(activity, "key_permission_message_location")), res.getString(ResourceIds.getStringId(activity, "key_permission_ok")), res.getString(ResourceIds.getStringId(activity, "key_permission_cancel")), 16248522, grantedCallback, deniedCallback);
            }

        } catch (Exception | OutOfMemoryError err) {
        }
    }

    /**
     * A null callback skips the put, so an earlier callback stored under the same request code
     * stays in place; a non-null one replaces it.
     */
    private static void requestPermission(final String permission, String rationale, String okButton, String cancelButton, final int requestCode, final Runnable grantedCallback, final Runnable deniedCallback) {
        try {
            final RootActivity activity = WeatherApp.getActivity();

            if (activity != null) {
                if (grantedCallback != null) {
                    instance.grantedCallbacks.put(requestCode, grantedCallback);
                }
                if (deniedCallback != null) {
                    instance.deniedCallbacks.put(requestCode, deniedCallback);
                }

                // If the permission is already held, the granted callback runs at once and the
                // system is not asked. The callback still stays registered for later results with
                // this code.
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                    if (grantedCallback != null) {
                        new Thread(grantedCallback).start();
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    int theme;
                    // Below API 23 the Holo light dialog theme is used; from 23 on, the Material
                    // light alert theme.
                    if (Build.VERSION.SDK_INT < 23) {
                        theme = AlertDialog.THEME_HOLO_LIGHT;
                    } else {
                        theme = android.R.style.Theme_Material_Light_Dialog_Alert;
                    }
                    new AlertDialog.Builder(activity, theme)
                            .setMessage(rationale)
                            .setPositiveButton(okButton, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    try {
                                        // The activity is looked up again at click time rather
                                        // than reusing the one captured when the dialog was built.
                                        RootActivity current = WeatherApp.getActivity();
                                        if (current != null) {
                                            ActivityCompat.requestPermissions(current, new String[]{permission}, requestCode);
                                        }

                                    } catch (Exception | OutOfMemoryError err) {
                                    }
                                }
                            })
                            .setNegativeButton(cancelButton, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        if (deniedCallback != null) {
                                            // Cancelling the rationale dialog runs the denied
                                            // callback directly, without any system permission
                                            // request.
                                            new Thread(deniedCallback).start();
                                        }
                                    } catch (Exception | OutOfMemoryError err) {
                                    }

                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                } else {
                    // When no rationale is needed, the system dialog is shown directly. Its answer
                    // comes back through onRequestPermissionsResult with this request code.
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                }
            }

        } catch (Exception | OutOfMemoryError err) {
        }
    }

    public static boolean hasLocationPermission() {
        return checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Checks through checkCallingOrSelfPermission on the current activity. It returns false when
     * there is no activity or the check throws.
     */
    private static boolean checkPermission(String permission) {
        boolean enabled = false;
        try {

            RootActivity activity = WeatherApp.getActivity();
            if (activity != null) {
                if (activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
                    enabled = true;
            }

        } catch (Exception | OutOfMemoryError err) {
        }
        return enabled;
    }

}
