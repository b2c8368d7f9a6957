/*
 * Stand-in for the obfuscated support-library ContextCompat (support-v4 28): a(Context, String) is
 * the permission check, handed on to the served android.support.v4.content.ContextCompat.
 */
package android.support.v4.a;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class a_2 {

    /** ContextCompat.checkSelfPermission: PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED */
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
