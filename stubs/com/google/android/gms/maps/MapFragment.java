// Stand-in for Google Maps (host service): a platform Fragment whose view is a plain map surface.
// Its map exists once the view is made; getMapAsync hands it to the callback on the main thread
// then, or at once (posted) when the view already exists (MapFragmentBase does this work).
package com.google.android.gms.maps;

public class MapFragment extends MapFragmentBase {

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // This is accepted from any thread, whereas the real fragment throws IllegalStateException
        // unless getMapAsync is called on the main thread.
        whenReady(ready -> callback.onMapReady(ready));
    }

    /**
     * The map of this fragment, or null before its view was made.
     */
    public GoogleMap getMap() {
        return map();
    }
}
