// Stand-in for Google Maps (host service): receives the map once its fragment has a view.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
