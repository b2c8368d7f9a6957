/*
 * Embeds a map fragment in the activity's mapLayout view, keeps a marker on the current city and
 * draws one of five weather tile layers over the map. createMap adds the fragment and requests the
 * map. When onMapReady receives it, the controller turns off the map's built-in controls, caps
 * zoom at 8, builds a tile provider per layer from tileUrl and shows the layer that ScreenMap has
 * selected. showLocation, hideOverlays, showSelectedOverlay and setMapType check mapFragment and
 * map first, so calls made before onMapReady or after release do nothing. Most methods swallow
 * exceptions, which leaves the earlier state in place.
 */
package app.Screens;

import android.animation.ValueAnimator;
import android.app.FragmentTransaction;
import android.graphics.PointF;
import android.os.Handler;

import ada.Addons.PermissionHelper;
import app.ResourceIds;
import app.WeatherApp;
import app.cities.Settings;
import app.cities.WeatherData;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

public class GoogleMapController implements OnMapReadyCallback {

    /**
     * Non-null from createMap until release. createMap checks it so that a second fragment is
     * never added while one is present.
     */
    MapFragment mapFragment = null;
    /**
     * Set only in onMapReady, so it is null while the map is being fetched after createMap, and
     * again after release.
     */
    GoogleMap map = null;
    /**
     * Made by the first showLocation on a ready map and reused for every later city. release drops
     * it together with the map.
     */
    Marker marker = null;

    /**
     * createMap adds nothing while this is false.
     */
    boolean enabled = true;

    /**
     * One provider per layer, replaced each time onMapReady runs. release leaves them in place.
     */
    GoogleTileProvider cloudsProvider = null;
    GoogleTileProvider precipitationProvider = null;
    GoogleTileProvider pressureProvider = null;
    GoogleTileProvider windProvider = null;
    GoogleTileProvider temperatureProvider = null;

    /**
     * Added to the map only when their layer is first shown, so any of these may be null. All of
     * them are nulled when the map is released.
     */
    TileOverlay cloudsOverlay = null;
    TileOverlay precipitationOverlay = null;
    TileOverlay pressureOverlay = null;
    TileOverlay windOverlay = null;
    TileOverlay temperatureOverlay = null;

    /**
     * A type set before the map is ready is lost, and onMapReady then applies MAP_TYPE_NORMAL.
     */
    public void setMapType(int mapType){
        if(mapFragment!=null && map!=null)
            map.setMapType(mapType);
    }

    /**
     * Overlays are hidden and caches cleared before the fields are nulled, because hideOverlays
     * does nothing once map is null. commitAllowingStateLoss avoids the exception commit() throws
     * after the activity saved its state. Clearing mapFragment lets createMap build a new
     * fragment, and clearing the overlays lets its map get overlays of its own.
     */
    public void release(){
        try{
            if(this.mapFragment!=null){
                hideOverlays();
                clearTileCaches();
                // Without an activity this throws, and the catch keeps every field, including
                // mapFragment, unchanged.
                FragmentTransaction transaction = WeatherApp.getActivity().getFragmentManager().beginTransaction();
                transaction.remove(this.mapFragment);
                transaction.commitAllowingStateLoss();

                this.map = null;
                this.mapFragment = null;
                this.marker = null;
                this.cloudsOverlay = this.precipitationOverlay = this.pressureOverlay = this.windOverlay = this.temperatureOverlay = null;
            }
        } catch (Exception|OutOfMemoryError ignored) {
        }
    }

    /**
     * Adds a new fragment to mapLayout and requests its map; the rest of the setup happens in
     * onMapReady. If anything fails, the catch resets mapFragment so that a later call can try
     * again.
     */
    public void createMap(){
        if(enabled && mapFragment==null)
            try {
                if (this.map == null) {
                    this.mapFragment = MapFragment.newInstance();
                    FragmentTransaction transaction = WeatherApp.getActivity().getFragmentManager().beginTransaction();
                    transaction.add(ResourceIds.getViewId(WeatherApp.getActivity(), "mapLayout"), mapFragment);
                    // commit() only schedules the transaction, so the fragment is not attached yet
                    // when it returns.
                    transaction.commit();

                    // getMapAsync is posted to the UI thread and later calls onMapReady on this
                    // controller.
                    WeatherApp.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mapFragment.getMapAsync(GoogleMapController.this);
                        }
                    });
                }
            } catch (Exception ignored) { mapFragment = null; }
        }

    /**
     * Does nothing until onMapReady has stored the map. The marker is created once, invisible at
     * 0,0, and markerCreated is true only on the call that creates it.
     */
    public void showLocation(final WeatherData data){
        try {
            if (this.mapFragment != null && map != null && data != null) {
                boolean markerCreated = false;
                if (marker == null) {
                    markerCreated = true;
                    MarkerOptions options = new MarkerOptions()
                            .position(new LatLng(0,0))
                            .title("")
                            .draggable(false)
                            .visible(false);
                    // The marker starts invisible and untitled at 0,0. It becomes visible only in
                    // the posted Runnable, once real coordinates are known.
                    marker = map.addMarker(options);
                }

                // If either coordinate is null, nothing is moved, and a marker made on this call
                // stays invisible.
                String latText = data.getLatitude();
                String lngText = data.getLongitude();

                if (latText != null && lngText != null) {
                    // x holds the latitude and y the longitude. For example, "52.5" and "13.4"
                    // give LatLng(52.5, 13.4). A non-numeric string throws here, and the outer
                    // catch skips the whole update.
                    final PointF point = new PointF(Float.valueOf(latText), Float.valueOf(lngText));
                    // Only the call that created the marker uses animateCamera with a 1 ms
                    // duration, so the first city appears almost at once. Later cities get the
                    // default camera animation.
                    final boolean firstPlacement = markerCreated;
                    // The Handler uses the calling thread's looper, so the marker and camera
                    // updates run after showLocation returns, and the animator below is started
                    // first.
                    Handler mainHandler = new Handler();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                double lng = point.y;
                                double lat = point.x;
                                marker.setPosition(new LatLng(lat, lng));
                                // Zoom 8 matches the ceiling that the camera listener keeps.
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                                        new LatLng(lat, lng), 8);
                                if(firstPlacement)
                                    map.animateCamera(cameraUpdate, 1, null);
                                else
                                    map.animateCamera(cameraUpdate);
                                // Alpha and visibility are set again on every placement. The info
                                // window is closed before the title changes, so a window left open
                                // from an earlier city does not go on showing the old name.
                                marker.setAlpha(1);
                                marker.setVisible(true);
                                marker.hideInfoWindow();
                                if (data != null) {
                                    marker.setTitle(data.getName());
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    });


                    // Toggles the marker's info window while the value runs down from 500 to 0
                    final ValueAnimator pinger = ValueAnimator.ofInt(500, 0);
                    pinger.cancel();
                    pinger.removeAllUpdateListeners();
                    pinger.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                            // Over the 3000 ms run the value falls from 500 to 0, so scaled goes
                            // from 5.0 to 0.0. While scaled is strictly between 1 and 4, for
                            // example raw 250 giving 2.5, each frame calls showInfoWindow. Once
                            // scaled reaches 0.1 or less, raw 10 down to 0, hideInfoWindow closes
                            // the window, so it opens in the middle of the run and closes at the
                            // end.
                            float value = (Integer) updatedAnimation.getAnimatedValue();
                            float scaled = value / 100f;

                            try {
                                if (scaled < 4 && scaled > 1)
                                    marker.showInfoWindow();

                                if (scaled <= .1f)
                                    marker.hideInfoWindow();

                            } catch (Exception ex) {
                            }
                        }
                    });
                    pinger.setDuration(3000);
                    pinger.start();
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        try {
            this.map = map;
            this.map.getUiSettings().setMapToolbarEnabled(false);
            this.map.getUiSettings().setCompassEnabled(false);
            this.map.getUiSettings().setIndoorLevelPickerEnabled(false);
            this.map.getUiSettings().setMyLocationButtonEnabled(false);
            this.map.getUiSettings().setRotateGesturesEnabled(false);
            // Any camera change past zoom 8 animates back to 8, which makes 8 the effective
            // maximum. A pinch to zoom 10 fires this listener and zoomTo(8) moves the camera back;
            // the next callback, at 8, does nothing. The listener reads the controller's map
            // field, so after release it ignores late events.
            this.map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    try{
                        if(cameraPosition.zoom>8){
                            if(GoogleMapController.this.map!=null)
                                GoogleMapController.this.map.animateCamera(CameraUpdateFactory.zoomTo(8));
                        }
                    } catch (Exception|OutOfMemoryError ignored){
                    }
                }
            });
            this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Each provider receives its own layer's URL template from tileUrl.
            this.cloudsProvider = new GoogleTileProvider(tileUrl(ScreenMap.cloudsLayerId));
            this.precipitationProvider = new GoogleTileProvider(tileUrl(ScreenMap.precipitationLayerId));
            this.pressureProvider = new GoogleTileProvider(tileUrl(ScreenMap.pressureLayerId));
            this.windProvider = new GoogleTileProvider(tileUrl(ScreenMap.windLayerId));
            this.temperatureProvider = new GoogleTileProvider(tileUrl(ScreenMap.temperatureLayerId));
            hideOverlays();
            showSelectedOverlay();
            ScreenMap.updateLegend();
            ScreenMap.toggleMapMode();
            clearTileCaches();
            ScreenMap.refreshData();

            // setMyLocationEnabled needs a granted location permission, so it is called only after
            // that check.
            if(PermissionHelper.hasLocationPermission())
                this.map.setMyLocationEnabled(true);
        } catch (Exception|OutOfMemoryError ignored) {

        }
    }

    /**
     * clearTileCache makes an existing overlay drop its tiles and request them again from its
     * provider. Layers never shown have no overlay and are skipped.
     */
    void clearTileCaches(){
        try {
            if(cloudsOverlay!=null)
                cloudsOverlay.clearTileCache();
            if(precipitationOverlay!=null)
                precipitationOverlay.clearTileCache();
            if(pressureOverlay!=null)
                pressureOverlay.clearTileCache();
            if(windOverlay !=null)
                windOverlay.clearTileCache();
            if(temperatureOverlay!=null)
                temperatureOverlay.clearTileCache();

        } catch (Exception|OutOfMemoryError ignored) {

        }
    }

    /**
     * Needs both mapFragment and map, so it does nothing before onMapReady or after release.
     * Overlays that were never created are skipped by the null checks.
     */
    public void hideOverlays() {
        try {
            if(mapFragment!=null && map!=null){
                if(cloudsOverlay!=null && cloudsOverlay.isVisible()) cloudsOverlay.setVisible(false);
                if(precipitationOverlay!=null && precipitationOverlay.isVisible()) precipitationOverlay.setVisible(false);
                if(pressureOverlay!=null && pressureOverlay.isVisible()) pressureOverlay.setVisible(false);
                if(windOverlay!=null && windOverlay.isVisible()) windOverlay.setVisible(false);
                if(temperatureOverlay!=null && temperatureOverlay.isVisible()) temperatureOverlay.setVisible(false);
            }
        } catch (Exception|OutOfMemoryError ignored){

        }
    }

    /**
     * Each overlay is created the first time its layer is selected and reused after that. An
     * activeLayer that matches none of the five ids shows nothing.
     */
    public void showSelectedOverlay(){
        try {
            if(mapFragment!=null && map!=null){
                // Without a ScreenMap instance, neither an overlay nor fadeInCurrentLayer is
                // touched.
                ScreenMap screen = ScreenMap.get();
                if(screen!=null){
                    if(screen.activeLayer==ScreenMap.cloudsLayerId){
                        if(cloudsOverlay==null)
                            cloudsOverlay = this.map.addTileOverlay(new TileOverlayOptions().tileProvider(cloudsProvider));
                        cloudsOverlay.setVisible(true);

                    } else if(screen.activeLayer==ScreenMap.precipitationLayerId){
                        if(precipitationOverlay==null)
                            precipitationOverlay = this.map.addTileOverlay(new TileOverlayOptions().tileProvider(precipitationProvider));
                        precipitationOverlay.setVisible(true);

                    } else if(screen.activeLayer==ScreenMap.pressureLayerId){
                        if(pressureOverlay==null)
                            pressureOverlay = this.map.addTileOverlay(new TileOverlayOptions().tileProvider(pressureProvider));
                        pressureOverlay.setVisible(true);

                    } else if(screen.activeLayer==ScreenMap.windLayerId){
                        if(windOverlay ==null)
                            windOverlay = this.map.addTileOverlay(new TileOverlayOptions().tileProvider(windProvider));
                        windOverlay.setVisible(true);

                    } else if(screen.activeLayer==ScreenMap.temperatureLayerId){
                        if(temperatureOverlay ==null)
                            temperatureOverlay = this.map.addTileOverlay(new TileOverlayOptions().tileProvider(temperatureProvider));
                        temperatureOverlay.setVisible(true);
                    }

                    // fadeInCurrentLayer looks the active layer up again to reach its overlay and
                    // provider.
                    fadeInCurrentLayer();
                }
            }
        } catch (Exception|OutOfMemoryError ignored){
        }
    }

    /**
     * Finds the active layer's overlay and provider with the same comparison chain as
     * showSelectedOverlay. It turns on fade-in for that overlay's tiles and applies the alpha from
     * Settings to the provider. It does not check map, so before the overlay exists only the
     * provider, if any, is updated.
     */
    public void fadeInCurrentLayer(){
        try{
            TileOverlay visibleOverlay = null;
            GoogleTileProvider visibleProvider = null;

            ScreenMap screen = ScreenMap.get();
            if(screen!=null){
                if(screen.activeLayer==ScreenMap.cloudsLayerId){
                    visibleOverlay = cloudsOverlay;
                    visibleProvider = cloudsProvider;

                } else if(screen.activeLayer==ScreenMap.precipitationLayerId){
                    visibleOverlay = precipitationOverlay;
                    visibleProvider = precipitationProvider;

                } else if(screen.activeLayer==ScreenMap.pressureLayerId){
                    visibleOverlay = pressureOverlay;
                    visibleProvider = pressureProvider;

                } else if(screen.activeLayer==ScreenMap.windLayerId){
                    visibleOverlay = windOverlay;
                    visibleProvider = windProvider;

                } else if(screen.activeLayer==ScreenMap.temperatureLayerId){
                    visibleOverlay = temperatureOverlay;
                    visibleProvider = temperatureProvider;
                }

                if(visibleOverlay!=null)
                    visibleOverlay.setFadeIn(true);

                 // Read from Settings on every call, so a changed alpha takes effect the next time
                 // a layer is shown.
                 int alpha = Settings.getLayerAlpha(WeatherApp.getActivity());
                if(visibleProvider!=null)
                    visibleProvider.setAlpha(alpha);
            }

        } catch (Exception|OutOfMemoryError ignored) {

        }
    }

    /**
     * Builds a URL template from the base path, a segment for the layer and {z}/{x}/{y}.png
     * placeholders. The temperature id, for example, gives a template ending in
     * /temp/{z}/{x}/{y}.png. The checks are independent ifs, so an unknown id gets no layer
     * segment at all.
     */
    private static String tileUrl(int layerTypeId){
        String url = "http://maptiles.example/tiles/android";

        if(layerTypeId== ScreenMap.cloudsLayerId)
            url += "/clouds";

        if(layerTypeId== ScreenMap.precipitationLayerId)
            url += "/precipitation";

        if(layerTypeId== ScreenMap.pressureLayerId)
            url += "/pressure";

        if(layerTypeId== ScreenMap.windLayerId)
            url += "/wind";

        if(layerTypeId== ScreenMap.temperatureLayerId)
            url += "/temp";

        url += "/{z}/{x}/{y}.png";
        return url;
    }
}
