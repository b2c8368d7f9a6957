// Stand-in for Google Maps (host service): a marker placed on the map by GoogleMap.addMarker.
// It keeps its state so it can be read back; as on the real map only one info window is open at
// a time, a hidden marker or one without a title opens none, and remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final Collection<Marker> owner;
    private final Runnable changed;

    private LatLng position;
    private String title;
    /**
     * This is only kept: a long press never drags the marker here, as it would on the real map.
     */
    private final boolean draggable;
    private boolean visible;
    private float alpha = 1f;
    private boolean infoWindowShown = false;

    /**
     * Made by GoogleMap only: owner is the map's marker list, changed redraws the map.
     */
    public Marker(MarkerOptions options, Collection<Marker> owner, Runnable changed) {
        this.owner = owner;
        this.changed = changed;
        this.position = options.getPosition() != null ? options.getPosition() : new LatLng(0, 0);
        this.title = options.getTitle();
        this.draggable = options.isDraggable();
        this.visible = options.isVisible();
    }

    public void remove() {
        infoWindowShown = false;
        owner.remove(this);
        changed.run();
    }

    public void setPosition(LatLng position) {
        if (position == null) throw new NullPointerException("latlng cannot be null - a position is required.");
        this.position = position;
        changed.run();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
        changed.run();
    }

    public String getTitle() {
        return title;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        changed.run();
    }

    public float getAlpha() {
        return alpha;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) infoWindowShown = false;
        changed.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void showInfoWindow() {
        if (!visible || title == null || title.isEmpty()) return;
        for (Marker m : owner) {
            m.infoWindowShown = false;
        }
        infoWindowShown = true;
        changed.run();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        changed.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
