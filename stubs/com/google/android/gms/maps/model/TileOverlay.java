// Stand-in for Google Maps (host service): a tile layer added by GoogleMap.addTileOverlay. The map
// asks it for tiles through getTile (off the UI thread), which keeps what the provider returned until
// clearTileCache, and draws those it keeps (cachedTile); visibility and fade-in are kept so they can
// be read back.
package com.google.android.gms.maps.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TileOverlay {

    private final Runnable changed;
    private final TileProvider tileProvider;
    private final Map<String, Tile> cache = new ConcurrentHashMap<>();

    private volatile boolean visible = true;
    /**
     * This is only kept: tiles appear at once here, without the fade the real overlay shows when
     * this is on.
     */
    private boolean fadeIn = true;

    /**
     * Made by GoogleMap only: changed redraws the map.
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
    public Tile getTile(int x, int y, int zoom) {
        String key = zoom + "/" + x + "/" + y;
        Tile tile = cache.get(key);
        if (tile == null && tileProvider != null) {
            tile = tileProvider.getTile(x, y, zoom);
            if (tile != null) cache.put(key, tile);
        }
        return tile;
    }

    /**
     * The kept tile at x, y, zoom, or null; never asks the provider.
     */
    public Tile cachedTile(int x, int y, int zoom) {
        return cache.get(zoom + "/" + x + "/" + y);
    }

    public void clearTileCache() {
        cache.clear();
        changed.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed.run();
    }

    public boolean getFadeIn() {
        return fadeIn;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }
}
