// Stand-in for Google Maps (host service): builder of a marker, with the real defaults
// (visible, not draggable, opaque).
package com.google.android.gms.maps.model;

/**
 * Keeps only position, title, draggable and visible; the real class also takes icon and alpha.
 */
public class MarkerOptions {

    private LatLng position;
    private String title;
    private boolean draggable = false;
    private boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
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
