/*
 * Maps the package that installed this app, as reported by the package manager, to a small store
 * code. It returns 0 when the installer is empty, unrecognised, or the lookup throws.
 */
package ada.Addons;

import android.content.Context;
import android.text.TextUtils;

public class InstallSource {

    // 1 = Google Play, 2 = Amazon, 3 = Samsung, 0 = other
    public static int getStoreType(Context context) {
        int store = 0;

        try {

            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (!TextUtils.isEmpty(installer)) {
                if (installer.equalsIgnoreCase("com.android.vending")) {
                    store = 1;
                } else if (installer.equalsIgnoreCase("com.amazon.venezia")) {
                    store = 2;
                } else if (installer.equalsIgnoreCase("com.sec.android.app.samsungapps")) {
                    store = 3;
                }
            }

        } catch (Exception ex) {
        } catch (Throwable ex) {
        }

        // Any exception leaves store at 0, so a failed lookup reads the same as an unknown
        // installer.
        return store;
    }
}
