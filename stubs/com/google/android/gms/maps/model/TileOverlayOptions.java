// Stand-in for Google Maps (host service): builder of a tile overlay; only the provider is set by
// callers, visibility and fade-in start as on the real map (both on).
package com.google.android.gms.maps.model;

public class TileOverlayOptions {

    private TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
