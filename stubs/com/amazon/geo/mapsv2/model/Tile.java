// Stand-in for Amazon Maps (host service): one map tile as a TileProvider returns it (encoded
// image bytes and their size).
package com.amazon.geo.mapsv2.model;

public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
