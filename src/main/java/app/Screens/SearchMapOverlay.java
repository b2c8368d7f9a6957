/*
 * Same flow as SearchListOverlay, on another map library: results and the tapped result are kept
 * in fields and drawn once onMapReady has set the map. create replaces any earlier fragment and
 * asks for the map; setResults and update store their data and try to draw. The zoom rule, the
 * place comparison and the selected zoom all come from SearchListOverlay, so both variants frame
 * and select alike.
 */
package app.Screens;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;
import app.cities.WeatherData;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.CameraUpdateFactory;
import com.amazon.geo.mapsv2.MapFragment;
import com.amazon.geo.mapsv2.OnMapReadyCallback;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.Marker;
import com.amazon.geo.mapsv2.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Results map of the search screen on an Amazon map (SearchListOverlay is the Google one), in the
 * "search_map_bg" frame: every found city is a marker, and the result tapped in the list (update)
 * is centred and its marker's title shown. The map arrives later through onMapReady, so results
 * and a tap that come earlier are kept and shown then; the frame is made visible once the map is
 * there.
 */
public class SearchMapOverlay implements OnMapReadyCallback {

    /**
     * create finds a stale fragment by this tag; it differs from SearchListOverlay's tag.
     */
    static final String FRAGMENT_TAG = "search_map_amazon";

    MapFragment mapFragment = null;
    /**
     * Null until onMapReady; showMarkers and showSelected return early while it is null, so data
     * set before then waits in the fields below.
     */
    AmazonMap map = null;

    /**
     * One marker per drawn result, plus any extra marker showSelected adds for a tapped place
     * outside the results.
     */
    final ArrayList<Marker> markers = new ArrayList<>();
    /**
     * setResults fills positions and names in step, so index i of each belongs to the same result.
     */
    final ArrayList<LatLng> positions = new ArrayList<>();
    final ArrayList<String> names = new ArrayList<>();

    LatLng selected = null;
    String selectedName = null;

    /**
     * ScreenSearch never releases the overlay, so a map fragment left by an earlier search screen
     * is removed in the same transaction that adds the new one.
     */
    public void create() {
        try {
            // If there is no activity or frame, the exception is swallowed and the overlay never
            // gets a map.
            RootActivity activity = WeatherApp.getActivity();
            FragmentManager manager = activity.getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            Fragment old = manager.findFragmentByTag(FRAGMENT_TAG);
            if (old != null)
                transaction.remove(old);
            mapFragment = MapFragment.newInstance();
            transaction.add(ResourceIds.getViewId(activity, "search_map_bg"), mapFragment, FRAGMENT_TAG);
            transaction.commitAllowingStateLoss();
            // onMapReady follows later, once the map can be used.
            mapFragment.getMapAsync(this);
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
            this.map.c().f(false);
            this.map.setMapType(1);
            // Results stored before the map was ready are drawn first; the selection comes after
            // so its camera move replaces the framing of all results.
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
                    // A null or unparsable coordinate throws before either list is added to,
                    // keeping positions and names aligned.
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
        // The float coordinates are widened to double, hence the tolerant comparison in
        // showSelected.
        selected = new LatLng(lat, lon);
        selectedName = name;
        showSelected();
    }

    void showMarkers() {
        try {
            if (map == null)
                return;
            // The previous search's markers are removed first so they do not stay on the map.
            for (Marker marker : markers)
                marker.remove();
            markers.clear();
            for (int i = 0; i < positions.size(); i++)
                markers.add(map.addMarker(new MarkerOptions().position(positions.get(i)).a(names.get(i))));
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
                LatLng centre = new LatLng((minLat + maxLat) / 2, (minLon + maxLon) / 2);
                // The zoom comes from SearchListOverlay.frameZoom, so both map variants pick the
                // same level for the same span; for example, a span of 45 degrees gives 3.
                map.a(CameraUpdateFactory.newLatLngZoom(centre, SearchListOverlay.frameZoom(maxLat - minLat, maxLon - minLon)));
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
                // selected came from float coordinates and will rarely equal a marker's double
                // position exactly, so the tolerant samePlace is used.
                if (SearchListOverlay.samePlace(marker.getPosition().latitude, marker.getPosition().longitude, selected.latitude, selected.longitude)) {
                    found = marker;
                    break;
                }
            }
            // A tapped place with no marker gets one, kept in markers so the next showMarkers
            // removes it.
            if (found == null) {
                found = map.addMarker(new MarkerOptions().position(selected).a(selectedName));
                markers.add(found);
            }
            found.d();
            // Uses the same zoom as the other overlay for a tapped result.
            map.a(CameraUpdateFactory.newLatLngZoom(selected, SearchListOverlay.SELECTED_ZOOM));
        } catch (Exception | OutOfMemoryError ignored) {
        }
    }
}
