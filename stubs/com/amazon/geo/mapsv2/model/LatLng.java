// Stand-in for Amazon Maps (host service): a geographic point, the Google maps stand-in's LatLng
// (latitude clamped to [-90, 90], longitude wrapped into [-180, 180)) under the Amazon name.
package com.amazon.geo.mapsv2.model;

public final class LatLng extends com.google.android.gms.maps.model.LatLng {

    public LatLng(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
