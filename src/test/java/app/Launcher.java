/*
 * Runs the real start sequence under Robolectric with native graphics so the window can be drawn
 * to a bitmap. The first launch is closed through its full lifecycle before the second one begins.
 */
package app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * README's start command (not a test: surefire runs it only when named with -Dtest=Launcher). The host
 * starts the app as a device would: a new install first, then, once the user has tapped through the
 * intro, a later start. Each time it prints the screen showing and writes the window to target/start-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        ActivityController<RootActivity> c = AppHost.launch();
        // Long.getLong reads the start.millis system property, falling back to 6000 ms of
        // simulated running when it is unset.
        AppHost.run(Long.getLong("start.millis", 6000));
        show(c.get(), 1, "new install");
        // Taps the intro button; the false passed to answerPermissions then refuses the location
        // request.
        c.get().findViewById(ResourceIds.getViewId(c.get(), "run_root_btn")).performClick();
        AppHost.run(1500);
        AppHost.answerPermissions(c.get(), false);
        AppHost.run(3000);
        System.out.println("The user taps the intro's button and refuses the location permission: screen " + ScreenState.currentScreen);
        // Pausing, stopping and destroying the first activity means the second launch builds a new
        // one from what was stored.
        c.pause().stop().destroy();

        c = AppHost.launch();
        AppHost.run(Long.getLong("start.millis", 6000));
        show(c.get(), 2, "later start");
    }

    private static void show(RootActivity a, int run, String what) throws Exception {
        System.out.println("Start " + run + " (" + what + "): screen " + ScreenState.currentScreen);
        View root = a.getWindow().getDecorView();
        // Math.max keeps both sizes at least 1, because Bitmap.createBitmap throws on a zero width
        // or height, as an unlaid-out view reports.
        Bitmap bm = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        try (FileOutputStream o = new FileOutputStream("target/start-" + run + ".png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Window written to target/start-" + run + ".png");
    }
}
