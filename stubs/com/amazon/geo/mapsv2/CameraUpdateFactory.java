// Stand-in for Amazon Maps (host service): builds camera changes. a(float) is the zoom-only change
// (its shortened library name).
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(current -> new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate a(final float zoom) {
        return new CameraUpdate(current -> new CameraPosition(current.target, zoom));
    }
}
