/*
 * Static wrappers over SharedPreferences. Each method opens the named private preferences file
 * (table) and reads or writes one key. Every method is synchronized on the class and swallows
 * exceptions, reporting failure through a false return or a fallback value. Writes call commit, so
 * they finish synchronously before the method returns.
 */
package ada.Addons;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class PrefsHelper {
    /**
     * Fallback returned by getString2 when the key is missing or the read fails.
     */
    public final static String defaultValue = null;

    /**
     * Copies the file's key set into a new list. An empty or unreadable file yields an empty list,
     * never null.
     */
    synchronized public static ArrayList<String> getAllKeys(Context context, String table) {
        ArrayList<String> keys = new ArrayList<String>();

        try {
            SharedPreferences preferences = context.getSharedPreferences(table, Context.MODE_PRIVATE);
            Map<String, ?> prefsMap = preferences.getAll();
            if ((prefsMap != null) && (!prefsMap.isEmpty())) {
                Set<String> keySet = prefsMap.keySet();
                if (keySet != null) {
                    for (String k : keySet) {
                        keys.add(k);
                    }
                }
            }
        } catch (Exception e) {
        }

        return keys;
    }

    synchronized public static boolean putString(Context context, String table, String key, String pref) {
        boolean success = false;

        // A null value is refused without touching storage, and the method returns false.
        if (pref != null) {
            try {

                SharedPreferences preferences = context.getSharedPreferences(table, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(key, pref);
                editor.commit();
                success = true;

            } catch (Exception e) {
            }
        }

        return success;
    }

    synchronized public static String getString2(Context context, String table, String key) {
        String result = defaultValue;

        try {
            SharedPreferences preferences = context.getSharedPreferences(table, Context.MODE_PRIVATE);
            // An absent key yields null. A value stored under another type makes getString throw
            // ClassCastException, which is caught and also yields null.
            result = preferences.getString(key, defaultValue);

        } catch (Exception e) {
        }

        return result;
    }

    synchronized public static boolean putFloat(Context context, String table, String key, float pref) {
        boolean success = false;

        try {

            SharedPreferences preferences = context.getSharedPreferences(table, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat(key, pref);
            editor.commit();
            success = true;

        } catch (Exception e) {
        }

        return success;
    }

    synchronized public static float getFloat2(Context context, String table, String key) {
        float result = 0f;
        try {
            SharedPreferences preferences = context.getSharedPreferences(table, Context.MODE_PRIVATE);
            // 0f is both the missing-key fallback and a storable value, so callers cannot tell a
            // stored zero from an absent key.
            result = preferences.getFloat(key, 0f);

        } catch (Exception e) {
        }

        return result;
    }

    synchronized public static boolean putLong(Context context, String table, String key, long pref) {
        boolean success = false;

        try {

            SharedPreferences preferences = context.getSharedPreferences(table, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, pref);
            editor.commit();
            success = true;

        } catch (Exception e) {
        }

        return success;
    }

    synchronized public static long getLong2(Context context, String table, String key) {
        // -1 marks an absent key or a failed read; a stored -1 reads the same.
        long result = -1;
        try {
            SharedPreferences preferences = context.getSharedPreferences(table, Context.MODE_PRIVATE);
            result = preferences.getLong(key, -1l);

        } catch (Exception e) {
        }

        return result;
    }

    synchronized public static boolean removeKey(Context context, String table, String key) {
        boolean success = false;

        try {
            SharedPreferences preferences = context.getSharedPreferences(table, Context.MODE_PRIVATE);
            // A key that is not present returns false without opening an editor, so true means
            // something was actually removed.
            if (preferences.contains(key)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(key);
                editor.commit();
                success = true;
            }
        } catch (Exception e) {
        }

        return success;
    }

    synchronized public static boolean putInt(Context context, String table, String key, int pref) {
        boolean success = false;

        try {
            SharedPreferences preferences = context.getSharedPreferences(table, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, pref);

            editor.commit();
            success = true;
        } catch (Exception e) {
        }

        return success;
    }

    synchronized public static int getInt2(Context context, String table, String key) {
        int result = -1;

        try {
            SharedPreferences preferences = context.getSharedPreferences(table, Context.MODE_PRIVATE);
            // As with getLong2, -1 covers a missing key, a failed read and a genuinely stored -1
            // alike.
            result = preferences.getInt(key, -1);

        } catch (Exception e) {
        }

        return result;
    }
}
