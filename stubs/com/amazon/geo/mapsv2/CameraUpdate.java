// Stand-in for Amazon Maps (host service): a camera change built by CameraUpdateFactory and applied
// by AmazonMap to the current camera; it carries the Google maps stand-in's change of the same kind.
package com.amazon.geo.mapsv2;

public final class CameraUpdate {

    final com.google.android.gms.maps.CameraUpdate update;

    CameraUpdate(com.google.android.gms.maps.CameraUpdate update) {
        this.update = update;
    }
}
