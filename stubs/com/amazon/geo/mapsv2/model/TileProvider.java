// Stand-in for Amazon Maps (host service): the source of a tile overlay's images, usable wherever the
// Google maps stand-in takes one. getTile returns NO_TILE where no tile exists and null where it is
// not available yet.
package com.amazon.geo.mapsv2.model;

public interface TileProvider extends com.google.android.gms.maps.model.TileProvider {

    Tile NO_TILE = new Tile(-1, -1, null);

    @Override
    Tile getTile(int x, int y, int zoom);
}
