// Stand-in for Amazon Maps (host service): one map tile as a TileProvider returns it (encoded
// image bytes and their size), the Google maps stand-in's Tile under the Amazon name.
package com.amazon.geo.mapsv2.model;

public final class Tile extends com.google.android.gms.maps.model.Tile {

    public Tile(int width, int height, byte[] data) {
        super(width, height, data);
    }
}
