/*
 * getTile builds the URL with tileUrl, passes it to loadTile with the current alpha, and maps the
 * three outcomes for the map: a TileImage with data becomes a Tile, one without data becomes
 * NO_TILE, and null (a failed download) stays null. tileUrl, TileImage and loadTile are
 * package-visible, so AmazonTileProvider reuses them unchanged.
 */
package app.Screens;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Weather tiles of one map layer for the Google map. The URL template holds {z}, {x} and {y}
 * (GoogleMapController.tileUrl); each tile is downloaded as PNG and drawn again with the layer
 * alpha from the settings (0..100 %, 100 leaves the tile as it came), so the map shows through.
 */
public class GoogleTileProvider implements TileProvider {

    /**
     * Times are in milliseconds: up to 10 s to connect and 15 s between reads before loadTile
     * gives up and returns null.
     */
    static final int CONNECT_TIMEOUT = 10000;
    static final int READ_TIMEOUT = 15000;

    final String urlTemplate;
    /**
     * Volatile, so a value from setAlpha is seen by the threads that call getTile.
     */
    volatile int alpha = 100;

    public GoogleTileProvider(String urlTemplate) {
        this.urlTemplate = urlTemplate;
    }

    /**
     * Percent opacity of the tiles fetched from now on; values outside 0..100 are clamped.
     */
    public void setAlpha(int percent) {
        alpha = Math.max(0, Math.min(100, percent));
    }

    public URL getTileUrl(int x, int y, int zoom) {
        return tileUrl(urlTemplate, x, y, zoom);
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        URL url = getTileUrl(x, y, zoom);
        // A template that makes no URL is answered with NO_TILE rather than null, so it is not
        // treated like a failed download.
        if (url == null)
            return NO_TILE;
        TileImage image = loadTile(url, alpha);
        if (image == null)
            return null;
        if (image.data == null)
            return NO_TILE;
        return new Tile(image.width, image.height, image.data);
    }

    /**
     * Null when the template does not make a valid URL.
     */
    static URL tileUrl(String urlTemplate, int x, int y, int zoom) {
        try {
            // Placeholders are replaced literally, and a template without them gives the same URL
            // for every tile. Example: ".../{z}/{x}/{y}.png" with x 3, y 5 and zoom 4 becomes
            // ".../4/3/5.png".
            return new URL(urlTemplate
                    .replace("{z}", Integer.toString(zoom))
                    .replace("{x}", Integer.toString(x))
                    .replace("{y}", Integer.toString(y)));
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * A tile image as PNG bytes with its size. data is null when the server has no such tile
     * (a reply other than 200, or bytes that are no image).
     */
    static class TileImage {
        final int width;
        final int height;
        final byte[] data;

        TileImage(int width, int height, byte[] data) {
            this.width = width;
            this.height = height;
            this.data = data;
        }
    }

    /**
     * Downloads the tile and applies the alpha. Returns null when the download failed (the map
     * asks again later).
     */
    static TileImage loadTile(URL url, int alphaPercent) {
        byte[] bytes;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // Any reply other than 200 counts as no tile rather than a failure, so getTile answers
            // it with NO_TILE.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return new TileImage(-1, -1, null);
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Reads the whole body in 8 KB chunks until the end of the stream.
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
                bytes = out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Covers connecting, the reply code and reading; the finally below still disconnects.
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        Bitmap source = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Bytes that decode to no bitmap, an empty body included, also count as no tile.
        if (source == null)
            return new TileImage(-1, -1, null);
        int width = source.getWidth();
        int height = source.getHeight();
        // At full opacity the downloaded bytes are returned as they are, with no second PNG
        // encode; the bitmap was decoded only for its size.
        if (alphaPercent >= 100) {
            source.recycle();
            return new TileImage(width, height, bytes);
        }

        Bitmap faded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // Converts percent to the paint's 0..255 scale: 50 gives round(127.5) = 128, and 0 gives a
        // fully transparent tile that is still sent.
        paint.setAlpha(Math.round(alphaPercent * 255 / 100f));
        new Canvas(faded).drawBitmap(source, 0, 0, paint);
        source.recycle();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        faded.compress(Bitmap.CompressFormat.PNG, 100, png);
        faded.recycle();
        return new TileImage(width, height, png.toByteArray());
    }
}
