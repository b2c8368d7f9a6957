// Stand-in for Amazon Maps (host service): a tile layer added by AmazonMap.addTileOverlay. It hands
// on to the Google maps stand-in's TileOverlay, which asks the provider for tiles and keeps them until
// the cache is cleared. Shortened library names the app calls: a() clear the tile cache, b() is
// visible, b(boolean) set visible, a(boolean) set fade-in.
package com.amazon.geo.mapsv2.model;

public final class TileOverlay {

    private final com.google.android.gms.maps.model.TileOverlay overlay;

    /**
     * Made by AmazonMap only, around the overlay it added to the Google stand-in's map.
     */
    public TileOverlay(com.google.android.gms.maps.model.TileOverlay overlay) {
        this.overlay = overlay;
    }

    public void a() {
        overlay.clearTileCache();
    }

    public boolean b() {
        return overlay.isVisible();
    }

    public void b(boolean visible) {
        overlay.setVisible(visible);
    }

    public void a(boolean fadeIn) {
        overlay.setFadeIn(fadeIn);
    }
}
