// Stand-in for Amazon Maps (host service): builder of a tile overlay; only the provider is set by
// callers, visibility and fade-in start as on the real map (both on).
package com.amazon.geo.mapsv2.model;

public final class TileOverlayOptions {

    private TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
