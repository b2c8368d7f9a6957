// Stand-in for Amazon Maps (host service): a platform Fragment whose view is a plain map surface.
// Its map exists once the view is made; getMapAsync hands it to the callback on the main thread
// then, or at once (posted) when the view already exists. The Google maps stand-in's fragment base
// does this work; its map is handed on as one AmazonMap per fragment.
package com.amazon.geo.mapsv2;

import com.google.android.gms.maps.MapFragmentBase;

public class MapFragment extends MapFragmentBase {

    private AmazonMap map;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        whenReady(ready -> {
            if (map == null) map = new AmazonMap(ready);
            callback.onMapReady(map);
        });
    }
}
