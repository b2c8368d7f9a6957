// Stand-in for Amazon Maps (host service): an immutable camera state as the map reports it to camera
// listeners; the zoom level is the field d (its shortened library name).
package com.amazon.geo.mapsv2.model;

public final class CameraPosition {

    public final LatLng target;
    public final float d;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.d = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + d + "}";
    }
}
