// Stand-in for Amazon Maps (host service): builder of a marker, the Google maps stand-in's builder
// with the real defaults (visible, not draggable). Shortened library names the app calls:
// a(String) title, a(boolean) draggable, b(boolean) visible.
package com.amazon.geo.mapsv2.model;

public final class MarkerOptions extends com.google.android.gms.maps.model.MarkerOptions {

    public MarkerOptions position(LatLng position) {
        super.position(position);
        return this;
    }

    public MarkerOptions a(String title) {
        title(title);
        return this;
    }

    public MarkerOptions a(boolean draggable) {
        draggable(draggable);
        return this;
    }

    public MarkerOptions b(boolean visible) {
        visible(visible);
        return this;
    }
}
