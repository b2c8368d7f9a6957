package app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

/**
 * README's start command: the host starts the app as a device would, a new install first and then a
 * later start, prints the screen showing each time and writes a PNG of the window under target/.
 * Not a test (surefire runs it only when named with -Dtest=Launcher).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        for (int run = 1; run <= 2; run++) {
            ActivityController<RootActivity> c = AppHost.launch();
            AppHost.run(Long.getLong("start.millis", 8000));
            RootActivity a = c.get();
            System.out.println("Start " + run + (run == 1 ? " (new install)" : " (later start)")
                    + ": screen " + ScreenState.currentScreen);
            View root = a.getWindow().getDecorView();
            int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
            Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bm));
            try (FileOutputStream o = new FileOutputStream("target/start-" + run + ".png")) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("Window written to target/start-" + run + ".png");
            c.pause().stop().destroy();
        }
    }
}
