// Stand-in for the obfuscated rate-prompt library the app was built against: a small working
// replacement. monitor (a()) counts launches and notes the install date in SharedPreferences;
// a(Activity) shows the rate dialog when the set conditions are met, and "rate" opens the store
// page by ACTION_VIEW (market:// for Google Play, amzn:// for Amazon).
//
// The obfuscated setters are read in the order StoreRateLauncher calls them, as a builder of this
// kind is usually written:
//   a(h)       store type
//   b(int)     install days: days since the first launch before the dialog may show
//   a(int)     launch times: launches before the dialog may show
//   c(int)     remind interval: days after "later" before it shows again
//   a(boolean) show the "later" button
//   b(boolean) show the "never" button
//   c(boolean) debug: show on every call regardless of the conditions
//   a(e)       button listener
//   a()        monitor
package a.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class a_2 {

    private static final String PREFS = "rate_prompt";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_REMIND_DATE = "remind_date";
    private static final String KEY_OPT_OUT = "opt_out";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static a_2 instance = null;

    private final Context context;
    private h storeType = h.GOOGLEPLAY;
    private int installDays = 10;
    private int launchTimes = 10;
    private int remindInterval = 1;
    private boolean showLater = true;
    private boolean showNever = true;
    private boolean debug = false;
    private e listener = null;

    private a_2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The shared prompt, created on first use. */
    public static synchronized a_2 a(Context context) {
        if (instance == null)
            instance = new a_2(context);
        return instance;
    }

    public a_2 a(h storeType) {
        this.storeType = storeType;
        return this;
    }

    public a_2 b(int installDays) {
        this.installDays = installDays;
        return this;
    }

    public a_2 a(int launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    public a_2 c(int remindInterval) {
        this.remindInterval = remindInterval;
        return this;
    }

    public a_2 a(boolean showLater) {
        this.showLater = showLater;
        return this;
    }

    public a_2 b(boolean showNever) {
        this.showNever = showNever;
        return this;
    }

    public a_2 c(boolean debug) {
        this.debug = debug;
        return this;
    }

    public a_2 a(e listener) {
        this.listener = listener;
        return this;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Monitor: one more launch; the first one also stores the install date. */
    public void a() {
        SharedPreferences p = prefs();
        SharedPreferences.Editor ed = p.edit();
        if (p.getLong(KEY_INSTALL_DATE, 0) == 0)
            ed.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        ed.putInt(KEY_LAUNCH_TIMES, p.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        ed.apply();
    }

    private boolean meetsConditions() {
        if (debug)
            return true;
        SharedPreferences p = prefs();
        if (p.getBoolean(KEY_OPT_OUT, false))
            return false;
        long now = System.currentTimeMillis();
        if (p.getInt(KEY_LAUNCH_TIMES, 0) < launchTimes)
            return false;
        if (now - p.getLong(KEY_INSTALL_DATE, now) < installDays * DAY_MS)
            return false;
        long remindDate = p.getLong(KEY_REMIND_DATE, 0);
        return remindDate == 0 || now - remindDate >= remindInterval * DAY_MS;
    }

    /**
     * Shows the rate dialog when the prompt exists and its conditions are met; true when shown.
     */
    public static boolean a(Activity activity) {
        final a_2 rate;
        synchronized (a_2.class) {
            rate = instance;
        }
        if (rate == null || activity == null || activity.isFinishing() || !rate.meetsConditions())
            return false;
        rate.show(activity);
        return true;
    }

    private void show(final Activity activity) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity)
                .setTitle(text(activity, "rate_dialog_title"))
                .setMessage(text(activity, "rate_dialog_message"))
                .setPositiveButton(text(activity, "rate_dialog_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs().edit().putBoolean(KEY_OPT_OUT, true).apply();
                        openStore(activity);
                        notifyListener(which);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        remindLater();
                    }
                });
        if (showLater) {
            b.setNeutralButton(text(activity, "rate_dialog_later"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    remindLater();
                    notifyListener(which);
                }
            });
        }
        if (showNever) {
            b.setNegativeButton(text(activity, "rate_dialog_never"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prefs().edit().putBoolean(KEY_OPT_OUT, true).apply();
                    notifyListener(which);
                }
            });
        }
        b.show();
    }

    private void remindLater() {
        prefs().edit().putLong(KEY_REMIND_DATE, System.currentTimeMillis()).apply();
    }

    private void notifyListener(int which) {
        if (listener != null)
            listener.a(which);
    }

    private void openStore(Activity activity) {
        String pkg = activity.getPackageName();
        Uri uri = storeType == h.AMAZON
                ? Uri.parse("amzn://apps/android?p=" + pkg)
                : Uri.parse("market://details?id=" + pkg);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private static String text(Context c, String name) {
        return c.getResources().getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
    }
}
