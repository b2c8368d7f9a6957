/*
 * Shows the city search screen as a fade-in layer over the shared root container, turning the
 * search results held in BarSearch.results into list rows and passing them to one search overlay.
 * onShow picks SearchListOverlay when Play Services is available, otherwise SearchMapOverlay when
 * Amazon maps are, or none. Static methods reach the live instance through get() and do nothing
 * when the screen is not attached; refreshAdapter rebuilds the row list and installs a new adapter
 * each time it is called.
 */
package app.Screens;

import ada.Addons.PlayServicesChecker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.Lists.search.SearchResult;
import app.Lists.search.SearchResultAdapter;
import app.RootActivity;
import app.Screens.Items.BarSearch;
import app.ResourceIds;
import app.WeatherApp;
import app.cities.WeatherData;
import app.device.NetworkUtils;

import java.util.ArrayList;

public class ScreenSearch extends ScreenSlideLayout {

    SearchMapOverlay searchMapOverlay = null;
    SearchListOverlay searchListOverlay = null;
    SearchResultAdapter adapter;
    ArrayList<SearchResult> results = new ArrayList<>();
    private ListView listView = null;

    public ScreenSearch(Context context) {
        super(context);
    }

    public ScreenSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Forwards the position and text to whichever overlay exists; with neither created the call
     * has no effect.
     */
    public static void updateSearch(float x, float y, String text) {
        ScreenSearch screen = get();
        if (screen != null) {
            if (screen.searchMapOverlay != null) {
                screen.searchMapOverlay.update(x, y, text);
            }
            if (screen.searchListOverlay != null) {
                screen.searchListOverlay.update(x, y, text);
            }
        }
    }

    /**
     * Same lookup as the other slide screens: activity, fragment_all_bg, then screen_search,
     * returning null on any missing view or exception.
     */
    public static ScreenSearch get() {
        try {
            RootActivity activity = WeatherApp.getActivity();
            if(activity == null) return null;
            RelativeLayout root = (RelativeLayout) activity.findViewById(ResourceIds.getViewId("fragment_all_bg"));
            if (root == null) return null;
            ScreenSearch screen = (ScreenSearch) root.findViewById(ResourceIds.getViewId("screen_search"));
            if (screen != null) {
                return screen;
            }
        } catch (Exception | OutOfMemoryError e) {
        }
        return null;
    }

    /**
     * Runs only when the screen is not attached; the shared results are cleared first so a new
     * search starts empty, and onShow later builds the adapter from that empty list.
     */
    public static void showSearch() {
        ScreenSearch screenSearch = get();
        if (screenSearch == null) {
            BarSearch.results.clear();
            refreshAdapter();
            fadeIn(ResourceIds.getLayoutId("screen_search"), ResourceIds.getViewId("fragment_all_bg"), null, screenSearch);
        }
    }

    public static void hideSearch() {
        ScreenSearch screenSearch = get();
        if (screenSearch != null) {
            fadeOut(null, screenSearch, true);
        }
    }

    @Override
    public void onShow() {
        // The map background starts hidden and becomes visible only through showSearchMapBg.
        FrameLayout mapFrame = (FrameLayout) findViewById(ResourceIds.getViewId("search_map_bg"));
        mapFrame.setVisibility(View.GONE);

        listView = (ListView) findViewById(ResourceIds.getViewId("searchListView"));

        // Play Services gets the list overlay and Amazon maps the map overlay; at most one is
        // created, and rebuildResults guards each with a null check.
        if (PlayServicesChecker.isPlayServicesAvailable()) {
            searchListOverlay = new SearchListOverlay();
            searchListOverlay.create();
        } else if (PlayServicesChecker.isAmazonMapsAvailable()) {
            searchMapOverlay = new SearchMapOverlay();
            searchMapOverlay.create();
        }
        // Runs after the overlay is created so the overlay also receives the current results
        // through rebuildResults.
        refreshAdapter();
    }

    public static void showSearchMapBg() {
        ScreenSearch screen = get();
        if (screen != null) {
            FrameLayout mapFrame = (FrameLayout) screen.findViewById(ResourceIds.getViewId("search_map_bg"));
            mapFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A fresh adapter is built over the rebuilt list on each call; without an activity the list is
     * rebuilt but the ListView keeps its old adapter.
     */
    public static void refreshAdapter() {
        ScreenSearch screen = get();
        if (screen != null) {
            screen.rebuildResults();
            RootActivity activity = WeatherApp.getActivity();
            if (activity != null) {
                screen.adapter = new SearchResultAdapter(activity, screen.results);
                if(screen.listView != null) screen.listView.setAdapter(screen.adapter);
            }
        }
    }

    /**
     * The row list is cleared before refilling so repeated calls never duplicate rows; the
     * overlays receive BarSearch.results unchanged.
     */
    void rebuildResults() {
        results.clear();

        if (searchMapOverlay != null) {
            searchMapOverlay.setResults(BarSearch.results);
        }
        if (searchListOverlay != null) {
            searchListOverlay.setResults(BarSearch.results);
        }

        for (WeatherData result : BarSearch.results){
            String city = result.getCity();
            String province = result.getProvince();
            String country = result.getCountryName();
            // The fourth SearchResult argument is filled from getDistance() despite the variable's
            // name.
            String weatherString = result.getDistance();

            // Under a Russian locale the country text is replaced by NetworkUtils.getCountryName,
            // keeping the original country when that returns null.
            if(NetworkUtils.isRussianLocale()){
                String countryName = NetworkUtils.getCountryName(province, city, WeatherApp.getActivity());
                if(countryName!=null) country = countryName;
            }

            results.add(new SearchResult(city, province, country, weatherString));
        }
    }
}
