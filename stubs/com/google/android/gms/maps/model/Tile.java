// Stand-in for Google Maps (host service): one map tile as a TileProvider returns it (encoded
// image bytes and their size).
package com.google.android.gms.maps.model;

public class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
