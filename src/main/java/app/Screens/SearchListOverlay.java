/*
 * Keeps the search results and the tapped result in fields and draws them on a map that only
 * exists after onMapReady. create adds a map fragment and asks for the map; setResults and update
 * store their data and try to draw, which does nothing until the map is set. onMapReady then
 * replays both, results first so the selection's camera move comes last. frameZoom and samePlace
 * are also used by SearchMapOverlay, so changing them changes both maps.
 */
package app.Screens;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;
import app.cities.WeatherData;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Results map of the search screen on a Google map, in the "search_map_bg" frame: every found
 * city is a marker, and the result tapped in the list (update) is centred and its marker's title
 * shown. The map arrives later through onMapReady, so results and a tap that come earlier are
 * kept and shown then; the frame is made visible once the map is there.
 */
public class SearchListOverlay implements OnMapReadyCallback {

    /**
     * create finds a stale fragment by this tag; it differs from SearchMapOverlay's tag.
     */
    static final String FRAGMENT_TAG = "search_map_google";

    /**
     * Zoom of a tapped result, the level the map screen shows a city at.
     */
    static final float SELECTED_ZOOM = 8f;

    MapFragment mapFragment = null;
    /**
     * Null until onMapReady; every show method returns early while it is null, and the stored data
     * is replayed once it is set.
     */
    GoogleMap map = null;

    /**
     * One marker per drawn result, plus any extra marker showSelected adds for a tapped place not
     * among the results.
     */
    final ArrayList<Marker> markers = new ArrayList<>();
    /**
     * setResults fills positions and names in step, so index i of each belongs to the same result.
     */
    final ArrayList<LatLng> positions = new ArrayList<>();
    final ArrayList<String> names = new ArrayList<>();

    /**
     * Last tapped result; setResults clears it.
     */
    LatLng selected = null;
    String selectedName = null;

    /**
     * ScreenSearch never releases the overlay, so a map fragment left by an earlier search screen
     * is removed in the same transaction that adds the new one.
     */
    public void create() {
        // Any failure, for example no activity yet, leaves the overlay without a map; setResults
        // and update still store their data but draw nothing.
        try {
            RootActivity activity = WeatherApp.getActivity();
            FragmentManager manager = activity.getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            Fragment old = manager.findFragmentByTag(FRAGMENT_TAG);
            if (old != null)
                transaction.remove(old);
            mapFragment = MapFragment.newInstance();
            transaction.add(ResourceIds.getViewId(activity, "search_map_bg"), mapFragment, FRAGMENT_TAG);
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state.
            transaction.commitAllowingStateLoss();
            // onMapReady is called later, once the map can be used.
            mapFragment.getMapAsync(this);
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
            this.map.getUiSettings().setRotateGesturesEnabled(false);
            this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Results that came before the map are drawn now, and the selection after them so its
            // camera move replaces the framing of all results.
            showMarkers();
            if (selected != null)
                showSelected();
            // Reached only when the setup above did not throw.
            ScreenSearch.showSearchMapBg();
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    /**
     * The list is copied: the caller's list is cleared and refilled by the next search. Results
     * whose coordinates are not numbers get no marker. A new list drops the previous selection.
     */
    public void setResults(ArrayList<WeatherData> results) {
        positions.clear();
        names.clear();
        selected = null;
        selectedName = null;
        if (results != null) {
            for (WeatherData data : results) {
                try {
                    // A null or unparsable coordinate throws here, before either list is added to,
                    // so positions and names stay aligned.
                    LatLng position = new LatLng(Double.parseDouble(data.getLatitude()), Double.parseDouble(data.getLongitude()));
                    positions.add(position);
                    names.add(data.getName());
                } catch (Exception ignored) {
                }
            }
        }
        // Draws at once if the map is ready; otherwise onMapReady draws them.
        showMarkers();
    }

    /**
     * lat/lon/name of the result tapped in the list.
     */
    public void update(float lat, float lon, String name) {
        // The float coordinates are widened to double, which is why showSelected compares with
        // samePlace rather than equals.
        selected = new LatLng(lat, lon);
        selectedName = name;
        showSelected();
    }

    void showMarkers() {
        try {
            if (map == null)
                return;
            // The previous search's markers are removed from the map first, so they do not stay
            // behind.
            for (Marker marker : markers)
                marker.remove();
            markers.clear();
            for (int i = 0; i < positions.size(); i++)
                markers.add(map.addMarker(new MarkerOptions().position(positions.get(i)).title(names.get(i))));
            if (!positions.isEmpty()) {
                // The bounds start at the opposite ends of the valid ranges, so the first position
                // sets both min and max.
                double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
                for (LatLng p : positions) {
                    minLat = Math.min(minLat, p.latitude);
                    maxLat = Math.max(maxLat, p.latitude);
                    minLon = Math.min(minLon, p.longitude);
                    maxLon = Math.max(maxLon, p.longitude);
                }
                // Example: latitudes 10 and 20 and longitudes 30 and 50 give centre (15, 40) and a
                // largest span of 20, so frameZoom returns floor(log2(18)) = 4.
                LatLng centre = new LatLng((minLat + maxLat) / 2, (minLon + maxLon) / 2);
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(centre, frameZoom(maxLat - minLat, maxLon - minLon)));
            }
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    /**
     * The tapped result's marker is found by its place (the list hands over float coordinates);
     * a result without a marker gets one.
     */
    void showSelected() {
        try {
            if (map == null || selected == null)
                return;
            Marker found = null;
            for (Marker marker : markers) {
                if (samePlace(marker.getPosition().latitude, marker.getPosition().longitude, selected.latitude, selected.longitude)) {
                    found = marker;
                    break;
                }
            }
            // A tapped place with no marker gets one, kept in markers so the next showMarkers
            // removes it too.
            if (found == null) {
                found = map.addMarker(new MarkerOptions().position(selected).title(selectedName));
                markers.add(found);
            }
            found.showInfoWindow();
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(selected, SELECTED_ZOOM));
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }

    /**
     * Whole zoom level at which a span of latSpan x lonSpan degrees fits a phone-wide map (one
     * 256-dp tile covers 360 degrees at zoom 0); a single place gets SELECTED_ZOOM.
     */
    static float frameZoom(double latSpan, double lonSpan) {
        double span = Math.max(latSpan, lonSpan);
        // Results all at one point would give a span of zero and an infinite log, so a near-zero
        // span uses SELECTED_ZOOM.
        if (span < 1e-6)
            return SELECTED_ZOOM;
        // Zoom z covers 360/2^z degrees, so this is the largest whole zoom that still fits the
        // span; a span of 45 gives 3.
        double zoom = Math.floor(Math.log(360.0 / span) / Math.log(2));
        // Clamped to 2..SELECTED_ZOOM: a span of 0.5 gives 9, returned as 8; a span of 200 gives
        // 0, returned as 2.
        return (float) Math.max(2, Math.min(SELECTED_ZOOM, zoom));
    }

    /**
     * Equal to float precision, the precision the list hands a tapped result over in.
     */
    static boolean samePlace(double lat1, double lon1, double lat2, double lon2) {
        // A float keeps about seven significant digits, so a coordinate such as 45.12345 comes
        // back well within 1e-4 of its double value.
        return Math.abs(lat1 - lat2) < 1e-4 && Math.abs(lon1 - lon2) < 1e-4;
    }
}
