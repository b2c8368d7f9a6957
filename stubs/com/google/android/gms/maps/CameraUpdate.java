// Stand-in for Google Maps (host service): a camera change built by CameraUpdateFactory and applied
// by GoogleMap.moveCamera/animateCamera to the current camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Transform {
        CameraPosition apply(CameraPosition current);
    }

    final Transform transform;

    CameraUpdate(Transform transform) {
        this.transform = transform;
    }
}
