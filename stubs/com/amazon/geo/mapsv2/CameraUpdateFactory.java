// Stand-in for Amazon Maps (host service): builds camera changes, made by the Google maps stand-in's
// CameraUpdateFactory. a(float) is the zoom-only change (its shortened library name).
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    public static CameraUpdate a(final float zoom) {
        return new CameraUpdate(com.google.android.gms.maps.CameraUpdateFactory.zoomTo(zoom));
    }
}
