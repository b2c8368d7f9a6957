// Stand-in for Google Maps (host service): the map handed to OnMapReadyCallback by MapFragment. It
// keeps the camera, map type, markers, tile overlays, UI settings and the camera listener, so
// every call has an effect that can be read back (getCameraPosition, getMapType, getMarkers,
// getTileOverlays, isMyLocationEnabled). Nothing is rendered frame by frame, so an animated camera
// move ends at once: the camera takes its new place, the camera listener hears of it, then the
// callback's onFinish runs. Zoom is kept within 2..21 as on the real normal map.
// The Amazon maps stand-in (com.amazon.geo.mapsv2) hands on to this map and its model classes.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            View s = surface;
            if (s != null) s.postInvalidate();
        }
    };

    private View surface;
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled = false;
    private OnCameraChangeListener cameraChangeListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    void attach(View surface) {
        this.surface = surface;
        redraw.run();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setMapType(int type) {
        mapType = type;
        redraw.run();
    }

    public int getMapType() {
        return mapType;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        if (options.getTileProvider() == null) throw new IllegalArgumentException("TileProvider must not be null");
        TileOverlay overlay = new TileOverlay(options, redraw);
        tileOverlays.add(overlay);
        redraw.run();
        return overlay;
    }

    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(tileOverlays);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        // Here any thread may move the camera, whereas the real map throws IllegalStateException
        // when called off the main thread.
        apply(update);
    }

    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (durationMs <= 0) throw new IllegalArgumentException("durationMs must be positive");
        apply(update);
        // onCancel never runs here, because nothing can interrupt a move that has already ended;
        // on the real map a later camera move cancels a running animation.
        if (callback != null) callback.onFinish();
    }

    /**
     * Needs a location permission, like the real map.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
        redraw.run();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    private void apply(CameraUpdate update) {
        CameraPosition next = update.transform.apply(camera);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        redraw.run();
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
    }
}
