/*
 * One static method with no state of its own: it recomputes the ScreenScaler scale, then edits the
 * decor view's system UI flags and, on API 21 and later, the bar colours. All of this runs inside
 * one catch that drops any failure.
 */
package app;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.device.ScreenScaler;

/**
 * Prepares the window and the layout scale before RunActivity builds the GL view and the tab bar,
 * and re-applies both when the run check finds a regular screen already showing (the system can
 * reset the system UI flags, and the scale follows the current display).
 */
public class ScreenSetup {

    /**
     * With drawUnderStatusBar the content is laid out under a transparent status bar, as
     * RootActivityHelper.setUpActivity first set it up; without it the content starts below the
     * status bar. The layout scale of ScreenScaler is recomputed in both cases.
     */
    public static void apply(boolean drawUnderStatusBar, RootActivity activity) {
        if (activity == null)
            return;
        try {
            // The scale is set first, so a failure in the window calls below still leaves the
            // scale matching the current display.
            ScreenScaler.initScale(activity);

            final Window window = activity.getWindow();
            final View decor = window.getDecorView();
            // The flags are read, one bit is changed and the result is written back, so any other
            // system UI flags already set are kept.
            int flags = decor.getSystemUiVisibility();
            if (drawUnderStatusBar)
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            else
                flags &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decor.setSystemUiVisibility(flags);

            if (Build.VERSION.SDK_INT >= 21) {
                // setStatusBarColor and setNavigationBarColor exist from API 21 on, and they only
                // take effect while the window draws the system bar backgrounds.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(drawUnderStatusBar ? Color.TRANSPARENT : Color.BLACK);
                window.setNavigationBarColor(Color.BLACK);
            }
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }
}
