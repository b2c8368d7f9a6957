// Stand-in for Amazon Maps (host service): receives the map once its fragment has a view.
package com.amazon.geo.mapsv2;

public interface OnMapReadyCallback {

    void onMapReady(AmazonMap map);
}
