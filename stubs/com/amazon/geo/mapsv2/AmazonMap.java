// Stand-in for Amazon Maps (host service): the map handed to OnMapReadyCallback by MapFragment. It
// hands every call on to the Google maps stand-in's map of the same fragment, which keeps and draws
// the camera, map type, markers, tile overlays and UI settings (see GoogleMap); this class only
// speaks in the Amazon types and by the shortened library names the app calls: c() = UI settings,
// a(CameraUpdate) = animate the camera, a(boolean) = my-location layer.
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.Marker;
import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.amazon.geo.mapsv2.model.TileOverlay;
import com.amazon.geo.mapsv2.model.TileOverlayOptions;
import com.google.android.gms.maps.GoogleMap;

public final class AmazonMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback extends GoogleMap.CancelableCallback {
    }

    private final GoogleMap map;
    private final UiSettings uiSettings;

    AmazonMap(GoogleMap map) {
        this.map = map;
        this.uiSettings = new UiSettings(map.getUiSettings());
    }

    public UiSettings c() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(final OnCameraChangeListener listener) {
        map.setOnCameraChangeListener(listener == null ? null : new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(com.google.android.gms.maps.model.CameraPosition position) {
                listener.onCameraChange(new CameraPosition(
                        new LatLng(position.target.latitude, position.target.longitude), position.zoom));
            }
        });
    }

    public void setMapType(int type) {
        map.setMapType(type);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(map.addMarker(options));
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return new TileOverlay(map.addTileOverlay(options));
    }

    public void a(CameraUpdate update) {
        map.animateCamera(update.update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        map.animateCamera(update.update, durationMs, callback);
    }

    /**
     * Turns the my-location layer on or off; needs a location permission, like the real map.
     */
    public void a(boolean enabled) {
        map.setMyLocationEnabled(enabled);
    }
}
