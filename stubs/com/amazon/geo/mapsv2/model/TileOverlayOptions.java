// Stand-in for Amazon Maps (host service): builder of a tile overlay, the Google maps stand-in's
// builder taking the Amazon provider; only the provider is set by callers, visibility and fade-in
// start as on the real map (both on).
package com.amazon.geo.mapsv2.model;

public final class TileOverlayOptions extends com.google.android.gms.maps.model.TileOverlayOptions {

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        super.tileProvider(tileProvider);
        return this;
    }
}
