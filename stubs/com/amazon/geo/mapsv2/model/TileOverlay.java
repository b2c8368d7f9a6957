// Stand-in for Amazon Maps (host service): a tile layer added by AmazonMap.addTileOverlay. The map
// asks it for tiles through getTile, which keeps what the provider returned until clearTileCache;
// visibility and fade-in are kept so they can be read back. Shortened library names the app calls:
// a() clear the tile cache, b() is visible, b(boolean) set visible, a(boolean) set fade-in.
package com.amazon.geo.mapsv2.model;

import java.util.HashMap;
import java.util.Map;

public final class TileOverlay {

    private final Runnable changed;
    private final TileProvider tileProvider;
    private final Map<String, Tile> cache = new HashMap<>();

    private boolean visible = true;
    private boolean fadeIn = true;

    /**
     * Made by AmazonMap only: changed redraws the map.
     */
    public TileOverlay(TileOverlayOptions options, Runnable changed) {
        this.changed = changed;
        this.tileProvider = options.getTileProvider();
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    /**
     * The tile the map draws at x, y, zoom: from the cache, else from the provider. A null answer
     * (not available yet) is not cached, so the next request asks again.
     */
    public synchronized Tile getTile(int x, int y, int zoom) {
        String key = zoom + "/" + x + "/" + y;
        Tile tile = cache.get(key);
        if (tile == null && tileProvider != null) {
            tile = tileProvider.getTile(x, y, zoom);
            if (tile != null) cache.put(key, tile);
        }
        return tile;
    }

    public synchronized void a() {
        cache.clear();
        changed.run();
    }

    public boolean b() {
        return visible;
    }

    public void b(boolean visible) {
        this.visible = visible;
        changed.run();
    }

    public boolean getFadeIn() {
        return fadeIn;
    }

    public void a(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }
}
