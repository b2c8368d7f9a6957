// Stand-in for Amazon Maps (host service): a camera change built by CameraUpdateFactory and applied
// by AmazonMap.moveCamera/animateCamera to the current camera.
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.CameraPosition;

public final class CameraUpdate {

    interface Transform {
        CameraPosition apply(CameraPosition current);
    }

    final Transform transform;

    CameraUpdate(Transform transform) {
        this.transform = transform;
    }
}
