package ada.Addons;

import android.app.Activity;
import android.content.Context;

public class StoreRateLauncher {

    /**
     * All three branches pass identical settings and differ only in the store constant. Any type
     * other than 2 or 1, including Samsung (3) and unknown (0), uses GOOGLEPLAY. Exceptions and
     * OutOfMemoryError end the call silently.
     */
    public static void showRateDialog(Activity x) {
        try {

            // 2 = Amazon store, 1 = Google Play
            int storeType = InstallSource.getStoreType(x);
            if (storeType == 2) {
                a.a.a.a_2.a((Context) x)
                        .a(a.a.a.h.AMAZON)
                        .b(7)
                        .a(10)
                        .c(7)
                        .a(true)
                        .c(false)
                        .b(false)
                        .a(new a.a.a.e() {
                            // The callback ignores its argument.
                            @Override
                            public void a(int which) {
                            }
                        }).a();
                a.a.a.a_2.a(x);
            } else if (storeType == 1) {
                a.a.a.a_2.a((Context) x)
                        .a(a.a.a.h.GOOGLEPLAY)
                        .b(7)
                        .a(10)
                        .c(7)
                        .a(true)
                        .c(false)
                        .b(false)
                        .a(new a.a.a.e() {
                            @Override
                            public void a(int which) {
                            }
                        }).a();
                a.a.a.a_2.a(x);
            } else {
                a.a.a.a_2.a((Context) x)
                        .a(a.a.a.h.GOOGLEPLAY)
                        .b(7)
                        .a(10)
                        .c(7)
                        .a(true)
                        .c(false)
                        .b(false)
                        .a(new a.a.a.e() {
                            @Override
                            public void a(int which) {
                            }
                        }).a();
                a.a.a.a_2.a(x);
            }


        } catch (Exception | OutOfMemoryError err) {
        }
    }
}
