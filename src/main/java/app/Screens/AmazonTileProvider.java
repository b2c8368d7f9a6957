/*
 * Holds only the template and a volatile alpha. URL building and the download are
 * GoogleTileProvider.tileUrl and loadTile, and getTile turns their results into this map's
 * answers: no URL or no image gives NO_TILE, and a failed download gives null.
 */
package app.Screens;

import com.amazon.geo.mapsv2.model.Tile;
import com.amazon.geo.mapsv2.model.TileProvider;

import java.net.URL;

/**
 * Weather tiles of one map layer for the Amazon map: the same URL template and layer alpha as
 * GoogleTileProvider, whose download and alpha code it uses, answered in the Amazon tile type.
 */
public class AmazonTileProvider implements TileProvider {

    final String urlTemplate;
    /**
     * Volatile, so an alpha set on one thread is seen by the threads that call getTile.
     */
    volatile int alpha = 100;

    public AmazonTileProvider(String urlTemplate) {
        this.urlTemplate = urlTemplate;
    }

    /**
     * Percent opacity of the tiles fetched from now on; values outside 0..100 are clamped.
     */
    public void setAlpha(int percent) {
        alpha = Math.max(0, Math.min(100, percent));
    }

    public URL getTileUrl(int x, int y, int zoom) {
        return GoogleTileProvider.tileUrl(urlTemplate, x, y, zoom);
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        URL url = getTileUrl(x, y, zoom);
        if (url == null)
            return NO_TILE;
        GoogleTileProvider.TileImage image = GoogleTileProvider.loadTile(url, alpha);
        if (image == null)
            return null;
        if (image.data == null)
            return NO_TILE;
        return new Tile(image.width, image.height, image.data);
    }
}
