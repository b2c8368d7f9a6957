/*
 * Hosts a map fragment in the activity's mapLayout view and draws a city marker and five weather
 * tile layers on it. createMap adds the fragment and asks for the map asynchronously. onMapReady
 * stores the map, sets up the camera listener, builds one tile provider per layer from tileUrl and
 * shows the layer that ScreenMap has selected. showLocation, hideOverlays, showSelectedOverlay and
 * setMapType first check mapFragment and map, so they do nothing before onMapReady or after
 * release. Most methods swallow their exceptions, which leaves the earlier state in place when a
 * step fails.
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

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.CameraUpdate;
import com.amazon.geo.mapsv2.CameraUpdateFactory;
import com.amazon.geo.mapsv2.MapFragment;
import com.amazon.geo.mapsv2.OnMapReadyCallback;
import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.Marker;
import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.amazon.geo.mapsv2.model.TileOverlay;
import com.amazon.geo.mapsv2.model.TileOverlayOptions;

public class AmazonMapController implements OnMapReadyCallback {

    /**
     * Non-null from the moment createMap adds a fragment until release removes it. createMap
     * checks it so that it never adds a second fragment.
     */
    MapFragment mapFragment = null;
    /**
     * Assigned only in onMapReady, so it stays null while the map is being fetched after
     * createMap, and again after release.
     */
    AmazonMap map = null;
    /**
     * Created by the first showLocation on a ready map and moved for every later city. release
     * drops it so that the next map gets a marker of its own.
     */
    Marker marker = null;

    /**
     * createMap adds nothing while this is false.
     */
    boolean enabled = true;

    /**
     * One provider per weather layer, rebuilt each time onMapReady runs. release does not clear
     * them; the next onMapReady replaces them.
     */
    AmazonTileProvider cloudsProvider = null;
    AmazonTileProvider precipitationProvider = null;
    AmazonTileProvider pressureProvider = null;
    AmazonTileProvider windProvider = null;
    AmazonTileProvider temperatureProvider = null;

    /**
     * An overlay exists only once its layer has been shown on the current map, so any of these may
     * be null. Every method below checks for null before using one.
     */
    TileOverlay cloudsOverlay = null;
    TileOverlay precipitationOverlay = null;
    TileOverlay pressureOverlay = null;
    TileOverlay windOverlay = null;
    TileOverlay temperatureOverlay = null;

    /**
     * A type passed before the map is ready is dropped, not queued, and onMapReady then sets its
     * own default type.
     */
    public void setMapType(int mapType){
        if(mapFragment!=null && map!=null)
            map.setMapType(mapType);
    }

    /**
     * Overlays are hidden and caches cleared before the fields are nulled, because hideOverlays
     * does nothing once map is null. commitAllowingStateLoss lets the removal go through even
     * after the activity saved its state. Clearing mapFragment lets createMap build a new
     * fragment, and clearing the overlays lets its map get overlays of its own.
     */
    public void release(){
        try{
            if(this.mapFragment!=null){
                hideOverlays();
                clearTileCaches();
                // With no activity this line throws, and the catch leaves every field set,
                // mapFragment included, so createMap will not add another fragment.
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
     * Adds a new fragment to mapLayout and asks it for its map; setup continues in onMapReady. If
     * adding fails, the catch sets mapFragment back to null so that a later call can try again.
     */
    public void createMap(){
        if(enabled && mapFragment==null)
        try {
            if (this.map == null) {
                this.mapFragment = MapFragment.newInstance();
                FragmentTransaction transaction = WeatherApp.getActivity().getFragmentManager().beginTransaction();
                transaction.add(ResourceIds.getViewId(WeatherApp.getActivity(), "mapLayout"), mapFragment);
                // commit() only schedules the transaction, so the fragment is not yet attached
                // when this returns.
                transaction.commit();

                // The request is posted to the UI thread, and the fragment later calls back into
                // this controller's onMapReady with the map.
                WeatherApp.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mapFragment.getMapAsync(AmazonMapController.this);
                    }
                });
            }
        } catch (Exception ignored) { mapFragment = null; }
    }

    /**
     * Does nothing until onMapReady has stored the map. The marker is created once, hidden at 0,0,
     * and markerCreated is true only on the call that creates it.
     */
    public void showLocation(final WeatherData data){
        try {
            if (this.mapFragment != null && map != null && data != null) {
                boolean markerCreated = false;
                if (marker == null) {
                    markerCreated = true;
                    MarkerOptions options = new MarkerOptions()
                            .position(new LatLng(0,0))
                            .a("")
                            .a(false)
                            .b(false);
                    marker = map.addMarker(options);
                }

                // If either coordinate is null, nothing moves, and a marker created on this call
                // stays hidden at 0,0.
                String latText = data.getLatitude();
                String lngText = data.getLongitude();

                if (latText != null && lngText != null) {
                    // x holds the latitude and y the longitude. For example, "52.5" and "13.4"
                    // give LatLng(52.5, 13.4). A non-numeric string throws here, and the outer
                    // catch skips the whole update.
                    final PointF point = new PointF(Float.valueOf(latText), Float.valueOf(lngText));
                    // Captured as final for the posted Runnable. Only the call that created the
                    // marker takes the animateCamera path with a 1 ms duration, so the first city
                    // appears with almost no animation. Later cities go through map.a instead.
                    final boolean firstPlacement = markerCreated;
                    // A Handler built this way uses the calling thread's looper. The marker and
                    // camera changes therefore run after showLocation returns, and the animator
                    // below is started before them.
                    Handler mainHandler = new Handler();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                double lng = point.y;
                                double lat = point.x;
                                marker.setPosition(new LatLng(lat, lng));
                                // Zoom 8 equals the ceiling that the camera listener in onMapReady
                                // holds.
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                                        new LatLng(lat, lng), 8f);
                                if(firstPlacement)
                                    map.animateCamera(cameraUpdate, 1, null);
                                else
                                    map.a(cameraUpdate);
                                marker.a(1f);
                                marker.a(true);
                                marker.c();
                                if (data != null) {
                                    String title = data.getName();
                                    marker.a(title);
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
                            // The value falls from 500 to 0 over 3000 ms, so scaled runs from 5.0
                            // down to 0.0. The first branch fires on each frame while scaled is
                            // strictly between 1 and 4; a raw value of 250, for example, gives
                            // 2.5. The second branch fires on frames where scaled is 0.1 or less,
                            // which means raw values 10 down to 0.
                            float value = (Integer) updatedAnimation.getAnimatedValue();
                            float scaled = value / 100f;

                            try {
                                if (scaled < 4 && scaled > 1)
                                    marker.d();

                                if (scaled <= .1f)
                                    marker.c();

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
    public void onMapReady(AmazonMap map) {
        try {
            this.map = map;
            this.map.c().d(false);
            this.map.c().b(false);
            this.map.c().c(false);
            this.map.c().e(false);
            this.map.c().f(false);
            // The listener reads the controller's map field, not the parameter, so once release
            // has nulled it a late camera event changes nothing.
            this.map.setOnCameraChangeListener(new AmazonMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    try{
                        if(cameraPosition.d>8){
                            if(AmazonMapController.this.map!=null)
                                AmazonMapController.this.map.a(CameraUpdateFactory.a(8f));
                        }
                    } catch (Exception|OutOfMemoryError ignored){
                    }
                }
            });
            this.map.setMapType(1);
            // Each provider gets the URL template of its own layer, built by tileUrl from the
            // matching ScreenMap id.
            this.cloudsProvider = new AmazonTileProvider(tileUrl(ScreenMap.cloudsLayerId));
            this.precipitationProvider = new AmazonTileProvider(tileUrl(ScreenMap.precipitationLayerId));
            this.pressureProvider = new AmazonTileProvider(tileUrl(ScreenMap.pressureLayerId));
            this.windProvider = new AmazonTileProvider(tileUrl(ScreenMap.windLayerId));
            this.temperatureProvider = new AmazonTileProvider(tileUrl(ScreenMap.temperatureLayerId));
            hideOverlays();
            showSelectedOverlay();
            ScreenMap.updateLegend();
            ScreenMap.toggleMapMode();
            clearTileCaches();
            ScreenMap.refreshData();

            // Runs only when location permission has already been granted.
            if(PermissionHelper.hasLocationPermission())
                this.map.a(true);
        } catch (Exception|OutOfMemoryError ignored) {

        }
    }

    /**
     * Visits only the overlays that exist. Layers never shown on this map have no overlay and are
     * skipped. It is called from onMapReady, and from release before the fields are nulled.
     */
    void clearTileCaches(){
        try {
            if(cloudsOverlay!=null)
                cloudsOverlay.a();
            if(precipitationOverlay!=null)
                precipitationOverlay.a();
            if(pressureOverlay!=null)
                pressureOverlay.a();
            if(windOverlay !=null)
                windOverlay.a();
            if(temperatureOverlay!=null)
                temperatureOverlay.a();

        } catch (Exception|OutOfMemoryError ignored) {

        }
    }

    /**
     * Needs both mapFragment and map, so it does nothing before onMapReady or after release. Each
     * overlay is checked for null first, because layers that were never selected have none.
     */
    public void hideOverlays() {
        try {
            if(mapFragment!=null && map!=null){
                if(cloudsOverlay!=null && cloudsOverlay.b()) cloudsOverlay.b(false);
                if(precipitationOverlay!=null && precipitationOverlay.b()) precipitationOverlay.b(false);
                if(pressureOverlay!=null && pressureOverlay.b()) pressureOverlay.b(false);
                if(windOverlay!=null && windOverlay.b()) windOverlay.b(false);
                if(temperatureOverlay!=null && temperatureOverlay.b()) temperatureOverlay.b(false);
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
                // With no ScreenMap instance, neither an overlay nor fadeInCurrentLayer is
                // touched.
                ScreenMap screen = ScreenMap.get();
                if(screen!=null){
                    if(screen.activeLayer==ScreenMap.cloudsLayerId){
                        if(cloudsOverlay==null)
                            cloudsOverlay = this.map.addTileOverlay(new TileOverlayOptions().tileProvider(cloudsProvider));
                        cloudsOverlay.b(true);

                    } else if(screen.activeLayer==ScreenMap.precipitationLayerId){
                        if(precipitationOverlay==null)
                            precipitationOverlay = this.map.addTileOverlay(new TileOverlayOptions().tileProvider(precipitationProvider));
                        precipitationOverlay.b(true);

                    } else if(screen.activeLayer==ScreenMap.pressureLayerId){
                        if(pressureOverlay==null)
                            pressureOverlay = this.map.addTileOverlay(new TileOverlayOptions().tileProvider(pressureProvider));
                        pressureOverlay.b(true);

                    } else if(screen.activeLayer==ScreenMap.windLayerId){
                        if(windOverlay ==null)
                            windOverlay = this.map.addTileOverlay(new TileOverlayOptions().tileProvider(windProvider));
                        windOverlay.b(true);

                    } else if(screen.activeLayer==ScreenMap.temperatureLayerId){
                        if(temperatureOverlay ==null)
                            temperatureOverlay = this.map.addTileOverlay(new TileOverlayOptions().tileProvider(temperatureProvider));
                        temperatureOverlay.b(true);
                    }

                    // fadeInCurrentLayer repeats the same layer lookup to reach the overlay and
                    // its provider.
                    fadeInCurrentLayer();
                }
            }
        } catch (Exception|OutOfMemoryError ignored){
        }
    }

    /**
     * Picks the active layer's overlay and provider with the same comparison chain as
     * showSelectedOverlay, then applies the layer alpha from Settings to the provider. It does not
     * check map, so if the overlay was never added, only the provider is updated, when it exists.
     */
    public void fadeInCurrentLayer(){
        try{
            TileOverlay visibleOverlay = null;
            AmazonTileProvider visibleProvider = null;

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
                    visibleOverlay.a(true);

                // The alpha is read from Settings on every call, so a changed setting takes effect
                // the next time a layer is shown.
                int alpha = Settings.getLayerAlpha(WeatherApp.getActivity());
                if(visibleProvider!=null)
                    visibleProvider.setAlpha(alpha);
            }

        } catch (Exception|OutOfMemoryError ignored) {

        }
    }

    /**
     * Builds a tile URL template from the base path, one segment for the layer and {z}/{x}/{y}.png
     * placeholders. For the wind id the result ends in /wind/{z}/{x}/{y}.png. The checks are
     * separate ifs, so an id that matches none gives the base path with no layer segment.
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
