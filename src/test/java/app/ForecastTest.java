package app;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.AppScreens.ScreenId;
import app.cities.CityStore;
import app.cities.WeatherData;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForecastTest {
    @Test
    public void explore() {
        StartTest.locatedAt(48.85, 2.35);
        RootActivity a = StartTest.firstRun();
        AppHost.run(6000);
        StartTest.tapTab(a, "tabBarItem_Forecast");
        AppHost.run(4000);
        assertEquals(ScreenId.SCREEN_FORECAST, ScreenState.currentScreen);
        WeatherData d = CityStore.getCurrentCity(a);
        System.out.println("hourly " + d.getHourly().size() + " daily " + d.getDaily().size());
        System.out.println("h0 " + d.getHourly().get(0));
        System.out.println("d0 " + d.getDaily().get(0));
        for (int i = 0; i < 48; i++) {
            View slot = StartTest.find(a, "imageView48_" + i);
            ImageView img = (ImageView) slot.findViewById(ResourceIds.getViewId(a, "image"));
            Object dr = img.getDrawable();
            System.out.println("48_" + i + " vis " + img.getVisibility() + " " + (dr == null ? null : ((BitmapDrawable) dr).getBitmap().getWidth() + "x" + ((BitmapDrawable) dr).getBitmap().getHeight()));
        }
        for (int i = 0; i < 16; i++) {
            View slot = StartTest.find(a, "imageView15_" + i);
            ImageView img = (ImageView) slot.findViewById(ResourceIds.getViewId(a, "image"));
            Object dr = img.getDrawable();
            System.out.println("15_" + i + " vis " + img.getVisibility() + " " + dr);
        }
        System.out.println("scroll48 vis " + StartTest.find(a, "scrollView48").getVisibility() + " w " + StartTest.find(a, "scrollView48").getWidth());
    }
}
