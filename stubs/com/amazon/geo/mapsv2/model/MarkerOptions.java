// Stand-in for Amazon Maps (host service): builder of a marker, with the real defaults
// (visible, not draggable). Shortened library names the app calls: a(String) title,
// a(boolean) draggable, b(boolean) visible.
package com.amazon.geo.mapsv2.model;

public final class MarkerOptions {

    private LatLng position;
    private String title;
    private boolean draggable = false;
    private boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions a(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions b(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isVisible() {
        return visible;
    }
}
