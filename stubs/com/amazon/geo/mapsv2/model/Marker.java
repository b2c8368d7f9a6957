// Stand-in for Amazon Maps (host service): a marker placed on the map by AmazonMap.addMarker. It
// hands on to the Google maps stand-in's Marker, which keeps its state (one info window open at a
// time, none for a hidden marker or one without a title; remove() takes it off the map).
// Shortened library names the app calls: a(float) alpha, a(boolean) visible, a(String) title,
// c() hide and d() show the info window.
package com.amazon.geo.mapsv2.model;

public final class Marker {

    private final com.google.android.gms.maps.model.Marker marker;

    /**
     * Made by AmazonMap only, around the marker it added to the Google stand-in's map.
     */
    public Marker(com.google.android.gms.maps.model.Marker marker) {
        this.marker = marker;
    }

    public void remove() {
        marker.remove();
    }

    public void setPosition(LatLng position) {
        marker.setPosition(position);
    }

    public LatLng getPosition() {
        com.google.android.gms.maps.model.LatLng p = marker.getPosition();
        return new LatLng(p.latitude, p.longitude);
    }

    public void a(String title) {
        marker.setTitle(title);
    }

    public void a(float alpha) {
        marker.setAlpha(alpha);
    }

    public void a(boolean visible) {
        marker.setVisible(visible);
    }

    public void d() {
        marker.showInfoWindow();
    }

    public void c() {
        marker.hideInfoWindow();
    }
}
