/*
 * Captures the visible home or forecast screen as an image, stores it in the media store, and
 * opens a share chooser with a text summary of the current city's weather. startCapture checks the
 * share setting and asks for storage permission; on grant it starts CaptureTask. CaptureTask shows
 * a progress dialog and then picks a capture path from ScreenState.currentScreen. The home path
 * runs on the GL thread so the OpenGL frame can be read before layouts are drawn over it, while
 * the forecast path draws the container layout alone. Both paths end on the UI thread in
 * shareImage, which hides the progress dialog and opens the chooser.
 */
package ada.Addons;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.RelativeLayout;

import app.RootActivity;
import app.WeatherApp;
import app.ResourceIds;
import app.AppScreens;
import app.ScreenState;
import app.astro.GlViewManager;
import app.cities.CityFormatter;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.UnitFormatter;
import app.cities.WeatherData;

import java.io.ByteArrayOutputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class ScreenshotShare {
    /**
     * Holds the most recently started task; each granted request replaces it.
     */
    static CaptureTask captureTask;

    public static void startCapture() {
        RootActivity x = WeatherApp.getActivity();
        if (x != null) {
            if (Settings.isShareEnabled(x)) {
                PermissionHelper.requestStoragePermission(new Runnable() {
                    @Override
                    public void run() {
                        // PermissionHelper runs this granted callback on a newly started thread,
                        // so execute is called from that thread.
                        captureTask = new CaptureTask();
                        captureTask.execute();

                    }
                }, null);
            }
        }
    }

    public static class CaptureTask extends AsyncTask<String, Void, Uri> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The dialog is dismissed in shareImage, just before the chooser opens.
                DialogUtils.showProgressSafely("", WeatherApp.getActivity().getResources().getString(ResourceIds.getStringId(WeatherApp.getActivity(), "key_wait_search")), WeatherApp.getActivity());

            } catch (Exception e) {
            }
        }

        @Override
        protected Uri doInBackground(String... strings) {
            // No background work is done. onPostExecute always receives null and does not use it.
            return null;

        }

        @Override
        protected void onPostExecute(Uri img) {
            super.onPostExecute(img);

            // The home screen needs the GL surface, so the capture is queued onto the GL view's
            // thread.
            if (ScreenState.currentScreen == AppScreens.ScreenId.SCREEN_HOME) {
                if (GlViewManager.view != null) {
                    GlViewManager.view.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            // Rendering switches to on-demand and a redraw is requested before the
                            // pixels are read. Continuous rendering is restored afterwards.
                            GlViewManager.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                            GlViewManager.view.redraw();
                            // This runs on the GL thread, where the current EGL context is the one
                            // captureHomeScreen reads from.
                            final Uri imgHome = captureHomeScreen();
                            GlViewManager.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

                            // startActivity for the chooser is posted back to the UI thread.
                            WeatherApp.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shareImage(imgHome);
                                }
                            });
                        }
                    });
                }
            }

            if (ScreenState.currentScreen == AppScreens.ScreenId.SCREEN_FORECAST) {
                // Runs directly on the onPostExecute thread, since no GL read is involved.
                final Uri imgForecast = captureForecastScreen();

                WeatherApp.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shareImage(imgForecast);
                    }
                });
            }
        }
    }

    /**
     * Reads a GL rectangle into a Bitmap, or returns null when the read throws. glReadPixels
     * writes R, G, B, A bytes; on a little-endian device each int is 0xAABBGGRR, and swapping bits
     * 0-7 with bits 16-23 gives the ARGB int Bitmap expects. Example: bytes 11, 22, 33, FF give
     * 0xFF332211, pb is 0x33, pr is 0x110000, so the result is 0xFF112233.
     */
    private static Bitmap readGlPixels(int x, int y, int width, int height, GL10 gl) {
        int b[] = new int[width * height];
        int bt[] = new int[width * height];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        Bitmap bmp = null;

        try {
            gl.glReadPixels(x, y, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

            // swap red and blue channels and flip the rows vertically
            for (int i = 0, k = 0; i < height; i++, k++) {
                for (int j = 0; j < width; j++) {
                    int pix = b[i * width + j];
                    int pb = (pix >> 16) & 0xff;
                    int pr = (pix << 16) & 0x00ff0000;
                    int pix1 = (pix & 0xff00ff00) | pr | pb;
                    // GL rows start at the bottom, so row i is written to row height-1-i. With
                    // height 4, row 0 lands in row 3.
                    bt[(height - k - 1) * width + j] = pix1;
                }
            }

        } catch (GLException e) {
            // A null return makes captureHomeScreen recycle its canvas bitmap and give up.
            return bmp;
        } catch (Exception err) {
            return bmp;
        }

        // The bitmap is created only after the whole buffer has been converted.
        bmp = Bitmap.createBitmap(bt, width, height, Bitmap.Config.ARGB_8888);
        return bmp;
    }

    /**
     * Renders a layout through its drawing cache and copies the result so the cache can be
     * destroyed. The copy is drawn at x 0 and the given y, then recycled.
     */
    private static boolean drawLayerToCanvas(int resId, Canvas c, int ypos) {
        boolean drawn = false;

        RelativeLayout layout = (RelativeLayout) WeatherApp.getActivity().findViewById(resId);
        layout.buildDrawingCache(true);
        Bitmap b = layout.getDrawingCache(true).copy(Bitmap.Config.ARGB_8888, false);
        layout.destroyDrawingCache();

        if (b != null) {
            c.drawBitmap(b, 0, ypos, new Paint(Paint.ANTI_ALIAS_FLAG));
            b.recycle();

            drawn = true;
        }

        return drawn;
    }

    private static Uri captureForecastScreen() {
        Uri imgUri = null;

        try {
            RootActivity x = WeatherApp.getActivity();

            RelativeLayout containerLayout = (RelativeLayout) WeatherApp.getActivity().findViewById(ResourceIds.getViewId(x, "container"));
            // The canvas has the container's size, and the container itself is the only layer
            // drawn.
            Bitmap bmpWithBackground = Bitmap.createBitmap(containerLayout.getWidth(), containerLayout.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bmpWithBackground);

            // On failure the bitmap is recycled and null is returned; on success it is recycled
            // only after saveBitmap has stored it.
            if (!drawLayerToCanvas(ResourceIds.getViewId(x, "container"), canvas, 0)) {
                bmpWithBackground.recycle();
            } else {
                imgUri = saveBitmap(WeatherApp.getActivity().getApplicationContext(), bmpWithBackground);
                bmpWithBackground.recycle();
            }

        } catch (Exception err) {
        }

        return imgUri;
    }

    private static Uri captureHomeScreen() {
        Uri imgUri = null;

        try {
            RootActivity x = WeatherApp.getActivity();

            RelativeLayout containerLayout = (RelativeLayout) WeatherApp.getActivity().findViewById(ResourceIds.getViewId(x, "fragment_all_bg"));
            Bitmap bmpWithBackground = Bitmap.createBitmap(containerLayout.getWidth(), containerLayout.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bmpWithBackground);

            RelativeLayout glViewParent = (RelativeLayout) WeatherApp.getActivity().findViewById(ResourceIds.getViewId(x, "gl_view_parent"));
            EGL10 egl = (EGL10) EGLContext.getEGL();
            // Uses whichever EGL context is current on the calling thread, so this method must run
            // on the GL thread, as onPostExecute arranges.
            GL10 gl = (GL10) egl.eglGetCurrentContext().getGL();
            // padding is how much taller the GL parent is than the background layout, and the GL
            // image is shifted up by it so the bottom edges line up. Example: a 2000-pixel GL
            // parent over a 1900-pixel container gives padding 100, so the image is drawn from y
            // -100 down to 1900.
            float padding = glViewParent.getHeight() - containerLayout.getHeight();
            Bitmap glBitmap = readGlPixels(0, 0, glViewParent.getWidth(), glViewParent.getHeight(), gl);
            if (glBitmap == null) {
                bmpWithBackground.recycle();
            } else {
                canvas.drawBitmap(glBitmap, 0, -padding, new Paint(android.graphics.Paint.ANTI_ALIAS_FLAG));
                glBitmap.recycle();

                // Layers are painted back to front: the GL scene, the background fragment,
                // bar_buttons at the bottom, bar_cities directly above it, and bar_info at the
                // top. Any failed layer recycles the bitmap and leaves the result null.
                if (!drawLayerToCanvas(ResourceIds.getViewId(x, "fragment_all_bg"), canvas, 0)) {
                    bmpWithBackground.recycle();
                } else {
                    RelativeLayout barButtons = (RelativeLayout) WeatherApp.getActivity().findViewById(ResourceIds.getViewId(x, "bar_buttons"));
                    // Pins bar_buttons to the bottom edge. With a 1900-pixel container and a
                    // 150-pixel bar, ypos is 1750.
                    int ypos = containerLayout.getHeight() - barButtons.getHeight();

                    if (!drawLayerToCanvas(ResourceIds.getViewId(x, "bar_buttons"), canvas, ypos)) {
                        bmpWithBackground.recycle();
                    } else {
                        RelativeLayout barCities = (RelativeLayout) WeatherApp.getActivity().findViewById(ResourceIds.getViewId(x, "bar_cities"));
                        // Stacks bar_cities on top of bar_buttons. A 120-pixel bar_cities moves
                        // ypos from 1750 to 1630.
                        ypos -= barCities.getHeight();

                        if (!drawLayerToCanvas(ResourceIds.getViewId(x, "bar_cities"), canvas, ypos)) {
                            bmpWithBackground.recycle();
                        } else {
                            if (!drawLayerToCanvas(ResourceIds.getViewId(x, "bar_info"), canvas, 0)) {
                                bmpWithBackground.recycle();
                            } else {
                                imgUri = saveBitmap(WeatherApp.getActivity().getApplicationContext(), bmpWithBackground);
                                bmpWithBackground.recycle();
                            }
                        }
                    }
                }
            }

        } catch (Exception err) {
        }

        return imgUri;
    }

    /**
     * Stores the bitmap through MediaStore.Images.Media.insertImage with the title "Title" and
     * returns the content Uri parsed from the returned path. A null path makes Uri.parse throw,
     * which the capture methods catch, leaving their result null.
     */
    public static Uri saveBitmap(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Sends the image Uri and the weather text as a JPEG ACTION_SEND intent. A null Uri still
     * opens the chooser.
     */
    private static void shareImage(Uri imagePath) {
        try {
            RootActivity x = WeatherApp.getActivity();
            String shareBody = buildShareText();

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imagePath);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            shareIntent.setType("image/jpeg");

            DialogUtils.hideProgressSafely();
            // The chooser title is the app_name string.
            x.startActivity(Intent.createChooser(shareIntent, x.getResources().getText(ResourceIds.getStringId(x, "app_name"))));

        } catch (Exception e) {
        }
    }

    /**
     * Builds up to four lines: city name with temperature, comfort temperature, wind, and
     * precipitation. Each optional line is skipped when its formatter returns "--". The result is
     * empty when there is no activity or current city.
     */
    public static String buildShareText() {
        String shareBody = "";

        RootActivity x = WeatherApp.getActivity();
        if (x != null) {
            Resources res = x.getResources();
            WeatherData wd = CityStore.getCurrentCity(x);

            if (wd != null) {
                String tempUnit = "\u00B0F";
                // The unit is °C only when Settings.getTemp returns 0; any other value gives °F.
                if (Settings.getTemp(x) == 0) {
                    tempUnit = "\u00B0C";
                }

                shareBody += wd.getDisplayName() + " " + UnitFormatter.TemperatureFormatter.formatTemperature(CityFormatter.ConditionFormatter.getTemperature(x, wd, true), x) + tempUnit + System.getProperty("line.separator");

                String comfort = UnitFormatter.TemperatureFormatter.formatTemperature(wd.getComfortTemperature(), x);
                if (!comfort.equalsIgnoreCase("--")) {
                    shareBody += res.getString(ResourceIds.getStringId(x, "key_comfort")) + " " + comfort + tempUnit + System.getProperty("line.separator");
                }

                String windSpeed = UnitFormatter.WindFormatter.formatWindSpeed(wd.getWindSpeed(), x);
                if (!windSpeed.equalsIgnoreCase("--")) {
                    shareBody += res.getString(ResourceIds.getStringId(x, "key_Wind")) + " " + wd.getWindDirection() + " " + windSpeed + " " + UnitFormatter.WindFormatter.getWindSpeedUnit(x, false) + System.getProperty("line.separator");
                }

                String rain = buildPrecipText(wd, x);
                if (!rain.equalsIgnoreCase("--")) {
                    shareBody += " " + res.getString(ResourceIds.getStringId(x, "key_Precipitation")) + " " + rain + System.getProperty("line.separator");
                }
            }
        }

        return shareBody;
    }

    /**
     * Returns the precipitation probability of the hourly entry that lies incr hours after the
     * current hour, or "--".
     */
    public static String buildPrecipText(WeatherData wd, Context x) {
        String result = "--";

        try {
            int incr = 0;

            String timeText = CityFormatter.formatTime(WeatherApp.getActivity(), wd, 3);
            // Non-numeric text throws NumberFormatException, which is caught, leaving "--". The
            // text "--" counts as hour 0, which makes endHour 1.
            int endHour = Integer.parseInt(timeText.equalsIgnoreCase("--") ? "0" : timeText);
            int startHour = CityFormatter.ConditionFormatter.getCurrentHour(wd, WeatherApp.getActivity());
            endHour = (endHour + 1) % 24;
            // count the hours between the current hour and the requested one
            for (int i = startHour; i != endHour; i = (i + 1) % 24) {
                incr++;
            }

            final ArrayList<HashMap<String, String>> forecast_hourly_list = wd.getHourly();
            if ((forecast_hourly_list != null) && (forecast_hourly_list.size() > 0)) {
                // An incr beyond the list end throws, which is caught, so the result stays "--".
                String prec = forecast_hourly_list.get(incr).get("precip_prob");

                // The values "0", "-" and "--" are all treated as no precipitation and keep "--".
                if ((prec != null) && (!prec.equalsIgnoreCase("0") && !prec.equalsIgnoreCase("-") && !prec.equalsIgnoreCase("--"))) {
                    result = prec + "%";
                }
            }

        } catch (Exception err) {

        }

        return result;
    }

}
