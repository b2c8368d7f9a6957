/*
 * Runs the weather map screen: it slides the screen in and out of the shared root container, binds
 * the legend, header and five layer buttons when shown, and drives whichever map controller the
 * device supports (Google when Play Services is present, otherwise Amazon). Static entry points
 * locate the live instance through get() and do nothing when the screen is not attached, so
 * callers may invoke them at any time. The active layer is a view id that is persisted through
 * Settings and drives both the highlighted button and the legend image; the map/satellite mode is
 * persisted the same way and flipped by a touch handler on the layer button.
 */
package app.Screens;

import ada.Addons.FontLoader;
import ada.Addons.MyFabric;
import ada.Addons.PlayServicesChecker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppScreens;
import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;
import app.cities.CityStore;
import app.cities.Settings;

import java.util.Locale;

import com.google.android.gms.maps.GoogleMap;

public class ScreenMap extends ScreenSlideLayout {

    /**
     * Each layer is identified by the view id of its button, so a clicked button's getId() is
     * directly the layer value that selectLayer, updateLegend and Settings work with.
     */
    static final int cloudsLayerId = ResourceIds.getViewId("msbClouds");
    static final int precipitationLayerId = ResourceIds.getViewId("msbPrecipitation");
    static final int pressureLayerId = ResourceIds.getViewId("msbPressure");
    static final int windLayerId = ResourceIds.getViewId("msbWind");
    static final int temperatureLayerId = ResourceIds.getViewId("msbTemperature");

    /**
     * Starts the inherited animator of the attached screen; it is silently skipped if the screen
     * is absent or no animator has been set.
     */
    public static void startMapAnimation() {
        ScreenMap v = get();
        if (v != null) {
            if (v.animator != null) {
                v.animator.start();
            }
        }
    }

    public ScreenMap(Context context) {
        super(context);
    }

    public ScreenMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Walks activity, then the fragment_all_bg container, then the screen_map view; any missing
     * step, a wrong view type (ClassCastException) or any other failure yields null, which every
     * static method treats as "screen not shown".
     */
    public static ScreenMap get() {
        try {
            RootActivity a = WeatherApp.getActivity();
            if(a == null) return null;
            RelativeLayout root = (RelativeLayout) a.findViewById(ResourceIds.getViewId("fragment_all_bg"));
            if (root == null) return null;
            ScreenMap v = (ScreenMap) root.findViewById(ResourceIds.getViewId("screen_map"));
            if (v != null) {
                return v;
            }
        }catch (Exception|OutOfMemoryError e){}
        return null;
    }

    /**
     * Inflates and slides in the screen only when it is not already attached, so repeated calls do
     * not stack copies; the screen id is recorded in the Runnable passed to slideIn.
     */
    public static void showMap(final AppScreens.ScreenRequest screenRequest, boolean useAnimation) {
        if (get() == null) {
            slideIn(screenRequest, ResourceIds.getLayoutId("screen_map"), ResourceIds.getViewId("fragment_all_bg"), new Runnable() {
                @Override
                public void run() {
                    WeatherApp.setScreen(AppScreens.ScreenId.SCREEN_MAPS);
                }
            }, useAnimation);
        }
    }

    /**
     * Both map controllers are released before the slide-out starts, so their map resources are
     * freed even while the view is still animating away.
     */
    public static void hideMap(AppScreens.ScreenRequest screenRequest, boolean useAnimation) {
        ScreenMap v = get();
        if (v != null) {
            if (v.mapOverlay != null) {
                v.mapOverlay.release();
            }
            if (v.mapOverlayLegacy != null) {
                v.mapOverlayLegacy.release();
            }
            slideOut(screenRequest, ResourceIds.getLayoutId("screen_map"), null, v, useAnimation);
        }
    }

    TextView header1 = null;
    TextView header2 = null;

    ImageView legendImage = null;

    RelativeLayout cloudsButton = null;
    RelativeLayout precipitationButton = null;
    RelativeLayout pressureButton = null;
    RelativeLayout windButton = null;
    RelativeLayout temperatureButton = null;

    /**
     * Holds a layer button view id, not an index; 0 means nothing chosen yet and is replaced by
     * the clouds id in onShow.
     */
    int activeLayer = 0;

    ImageButton layerButton = null;

    /**
     * True for the normal map and false for satellite; it mirrors Settings.getMapEarth, where 0
     * stores the normal map.
     */
    boolean mapView = true;

    @Override
    public void onShow() {
        try {
            // Bottom margin is the cities bar dimension plus 64 dp so the map ends above the
            // bottom bars; e.g. with a 100 px bar dimension and a density of 2, the margin is 100
            // + 128 = 228 px.
            FrameLayout mapLayout = (FrameLayout) findViewById(ResourceIds.getViewId("mapLayout"));
            RelativeLayout.LayoutParams frameLay = (RelativeLayout.LayoutParams) mapLayout.getLayoutParams();

            int barHeight = (int) app.device.NetworkUtils.dpToPx(WeatherApp.getActivity(), 64.0F);

            frameLay.setMargins(0, 0, 0, (int) getResources().getDimension(ResourceIds.getDimenId("dim_barcities_h")) + barHeight);
            mapLayout.setLayoutParams(frameLay);

            RelativeLayout itemsLayout = (RelativeLayout) findViewById(ResourceIds.getViewId("itemsLayout"));
            legendImage = (ImageView) itemsLayout.findViewById(ResourceIds.getViewId("imageViewLegend"));

            FrameLayout headerLayout = (FrameLayout) itemsLayout.findViewById(ResourceIds.getViewId("headerLayout"));
            header1 = (TextView) headerLayout.findViewById(ResourceIds.getViewId("textViewHeader1"));
            header2 = (TextView) headerLayout.findViewById(ResourceIds.getViewId("textViewHeader2"));


            LinearLayout msll = (LinearLayout) itemsLayout.findViewById(ResourceIds.getViewId("mapSettingsLayout"));
            LinearLayout buttonLayout = (LinearLayout) msll.findViewById(ResourceIds.getViewId("mapSettingsButtonLayout"));
            cloudsButton = (RelativeLayout) buttonLayout.findViewById(cloudsLayerId);
            precipitationButton = (RelativeLayout) buttonLayout.findViewById(precipitationLayerId);
            pressureButton = (RelativeLayout) buttonLayout.findViewById(pressureLayerId);
            windButton = (RelativeLayout) buttonLayout.findViewById(windLayerId);
            temperatureButton = (RelativeLayout) buttonLayout.findViewById(temperatureLayerId);

            Typeface tf = FontLoader.getRegularFont(WeatherApp.getActivity());

            ((TextView) cloudsButton.findViewById(ResourceIds.getViewId("msbCloudsTV"))).setTypeface(tf);

            TextView tvPrecipitation = ((TextView) precipitationButton.findViewById(ResourceIds.getViewId("msbPrecipitationTV")));
            tvPrecipitation.setTypeface(tf);
            // Only the German locale gets this text override; other languages keep the layout's
            // text.
            Locale l = Locale.getDefault();
            if (l.getLanguage().equalsIgnoreCase("de")) {
                tvPrecipitation.setText("Niederschlag");
            }
            ((TextView) pressureButton.findViewById(ResourceIds.getViewId("msbPressureTV"))).setTypeface(tf);
            ((TextView) windButton.findViewById(ResourceIds.getViewId("msbWindTV"))).setTypeface(tf);
            ((TextView) temperatureButton.findViewById(ResourceIds.getViewId("msbTemperatureTV"))).setTypeface(tf);

            cloudsButton.setOnClickListener(layerClickListener);
            precipitationButton.setOnClickListener(layerClickListener);
            pressureButton.setOnClickListener(layerClickListener);
            windButton.setOnClickListener(layerClickListener);
            temperatureButton.setOnClickListener(layerClickListener);

            layerButton = (ImageButton) findViewById(ResourceIds.getViewId("mapLayerButton"));
            layerButton.setOnTouchListener(layerButtonTouchListener);

            // Restores the persisted mode before any controller exists, so the touch handler flips
            // from the saved state.
            mapView = app.cities.Settings.getMapEarth(WeatherApp.getActivity()) == 0;

            // A stored 0 means no layer was saved, so clouds is the default; setLayerButtonActive
            // then persists it and refreshes the legend and button highlight.
            activeLayer = app.cities.Settings.getMapLayer(WeatherApp.getActivity());
            if (activeLayer == 0) {
                activeLayer = cloudsLayerId;
            }
            setLayerButtonActive(activeLayer);

            // At most one controller is created, Google first, so later calls see one non-null
            // field or none and guard each with a null check.
            if (PlayServicesChecker.isPlayServicesAvailable()) {
                mapOverlay = new GoogleMapController();
                mapOverlay.createMap();
            } else if (PlayServicesChecker.isAmazonMapsAvailable()) {
                mapOverlayLegacy = new AmazonMapController();
                mapOverlayLegacy.createMap();
            }
        }catch (Exception|OutOfMemoryError e){}
    }

    /**
     * Centres each existing controller on the current city from CityStore.
     */
    public static void refreshData() {
        ScreenMap v = get();
        if (v != null) {
            try {
                if (v.mapOverlay != null) {
                    v.mapOverlay.showLocation(CityStore.getCurrentCity(WeatherApp.getActivity()));
                }
                if (v.mapOverlayLegacy != null) {
                    v.mapOverlayLegacy.showLocation(CityStore.getCurrentCity(WeatherApp.getActivity()));
                }
            }catch (Exception|OutOfMemoryError e){}
        }
    }

    /**
     * Returns the name of the child view to animate inside the clicked button, or null when the
     * layer is already active, the screen is absent, the id matches none of the five layers, or an
     * error is swallowed; e.g. clicking the pressure button while clouds is active returns "bg3"
     * and stores the pressure id.
     */
    public static String selectLayer(int layer) {
        String overlay = null;
        ScreenMap v = get();
        if (v != null) {
            try {
                if (layer != v.activeLayer) {

                    if (layer == cloudsLayerId) {
                        overlay = "bg1";
                        MyFabric.send("Select map layer", "Cloud", "");
                    } else if (layer == precipitationLayerId) {
                        overlay = "bg2";
                        MyFabric.send("Select map layer", "Precipitetion", "");
                    } else if (layer == pressureLayerId) {
                        overlay = "bg3";
                        MyFabric.send("Select map layer", "Pressure", "");
                    } else if (layer == windLayerId) {
                        overlay = "bg4";
                        MyFabric.send("Select map layer", "Wind", "");
                    } else if (layer == temperatureLayerId) {
                        overlay = "bg5";
                        MyFabric.send("Select map layer", "Temperature", "");
                    }

                    // The new layer is stored and the legend updated before the overlays are
                    // redrawn, so showSelectedOverlay runs after activeLayer has changed.
                    setLayerButtonActive(layer);

                    if (v.mapOverlay != null) {
                        v.mapOverlay.hideOverlays();
                        v.mapOverlay.showSelectedOverlay();
                    }

                    if (v.mapOverlayLegacy != null) {
                        v.mapOverlayLegacy.hideOverlays();
                        v.mapOverlayLegacy.showSelectedOverlay();
                    }
                }
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
        }
        return overlay;
    }

    /**
     * Static, so it works only through get(); the clicked view's id is passed straight to
     * selectLayer as the layer.
     */
    static View.OnClickListener layerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String overlay = selectLayer(v.getId());
            // The animation runs only on Marshmallow or later and only for a real layer change,
            // since a non-null overlay name is required.
            if (app.device.AnimationHelper.isAtLeastMarshmallow() && overlay != null) {
                app.device.AnimationHelper.runAfterAnimation(null, (RelativeLayout) v.findViewById(ResourceIds.getViewId(overlay)), WeatherApp.getActivity());
            }
        }
    };

    // Negative padding enlarges the button while it is pressed; releasing it toggles the map mode
    View.OnTouchListener layerButtonTouchListener = new View.OnTouchListener() {
        private Rect bounds;
        boolean pressed = false;
        // Pixels passed to setPadding; the negative value lets the image extend past the button
        // edges while pressed.
        final int padding = -8;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Bounds are in the parent's coordinates (left/top/right/bottom), captured
                    // once per press for the MOVE checks below.
                    bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    layerButton.setPadding(padding, padding, padding, padding);
                    pressed = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled touch is no tap: it only disarms the press.
                    pressed = false;
                // Reached both by a real release and by falling through from CANCEL; only a
                // still-armed press flips mapView and applies it.
                case MotionEvent.ACTION_UP:
                    layerButton.setPadding(0, 0, 0, 0);
                    if (pressed) {
                        if (mapView)
                            mapView = false;
                        else
                            mapView = true;

                        toggleMapMode();

                        pressed = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Event coordinates are relative to the view, so the view's left/top are added
                    // to compare them with parent-space bounds; e.g. a button at left 100 and 60
                    // px wide has right 160, and a touch at x 70 maps to 170, disarming the press.
                    if (!bounds.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                        pressed = false;
                        layerButton.setPadding(0, 0, 0, 0);
                    } else {
                        pressed = true;
                        layerButton.setPadding(padding, padding, padding, padding);
                    }
                    break;
            }
            // Consumes every event, so the button never reaches click handling; the tap is
            // recognised only through this state machine.
            return true;
        }
    };

    /**
     * Applies the current mapView value to both controllers, to the button icon and to the stored
     * setting; the icon shows the mode the next tap switches to (map icon while satellite).
     */
    public static void toggleMapMode() {
        ScreenMap v = get();
        if (v != null) {
            try {
                try {
                    if (!v.mapView) {
                        if (v.mapOverlay != null) {
                            v.mapOverlay.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        }
                        if (v.mapOverlayLegacy != null) {
                            // The Amazon controller takes its own numeric map type: 2 in the
                            // satellite branch here, 1 in the normal branch below.
                            v.mapOverlayLegacy.setMapType(2);
                        }
                        v.layerButton.setImageResource(ResourceIds.getDrawableId("map_button_map"));
                        app.cities.Settings.setMapEarth(WeatherApp.getActivity(), 1);
                    } else {
                        if (v.mapOverlay != null) {
                            v.mapOverlay.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                        if (v.mapOverlayLegacy != null) {
                            v.mapOverlayLegacy.setMapType(1);
                        }
                        v.layerButton.setImageResource(ResourceIds.getDrawableId("map_button_earth"));
                        app.cities.Settings.setMapEarth(WeatherApp.getActivity(), 0);
                    }
                } catch (Exception e) {
                }
            } catch (OutOfMemoryError e) {
            }
        }
    }

    /**
     * Clears all five button backgrounds first, then highlights only the active one with
     * semi-transparent white (alpha 0x88), so exactly one or no button is marked.
     */
    public static void updateLegend() {
        ScreenMap v = get();
        if (v != null) {
            int selected = Color.parseColor("#88ffffff");
            int transparent = Color.parseColor("#00000000");

            v.cloudsButton.setBackgroundColor(transparent);
            v.precipitationButton.setBackgroundColor(transparent);
            v.pressureButton.setBackgroundColor(transparent);
            v.windButton.setBackgroundColor(transparent);
            v.temperatureButton.setBackgroundColor(transparent);

            RootActivity a = WeatherApp.getActivity();
            try {
                if (v.activeLayer == cloudsLayerId) {
                    v.legendImage.setImageResource(ResourceIds.getDrawableId("legend_clouds"));
                    v.cloudsButton.setBackgroundColor(selected);
                } else if (v.activeLayer == precipitationLayerId) {
                    v.legendImage.setImageResource(ResourceIds.getDrawableId("legend_precip"));
                    v.precipitationButton.setBackgroundColor(selected);
                } else if (v.activeLayer == pressureLayerId) {

                    // The legend follows the user's pressure unit setting; a value outside 0 to 3
                    // leaves the previous legend image in place while the button is still
                    // highlighted.
                    switch (Settings.getPressure(a)) {
                        case 0:
                            v.legendImage.setImageResource(ResourceIds.getDrawableId("legend_pressure_mb"));
                            break;
                        case 1:
                            v.legendImage.setImageResource(ResourceIds.getDrawableId("legend_pressure_inches"));
                            break;
                        case 2:
                            v.legendImage.setImageResource(ResourceIds.getDrawableId("legend_pressure_mm"));
                            break;
                        case 3:
                            v.legendImage.setImageResource(ResourceIds.getDrawableId("legend_pressure_kpa"));
                            break;
                    }

                    v.pressureButton.setBackgroundColor(selected);
                } else if (v.activeLayer == windLayerId) {
                    // Wind settings 3 and 4 both show the knots legend; other values outside 0 to
                    // 4 keep the previous image.
                    switch (Settings.getWindSpeed(a)) {
                        case 0:
                            v.legendImage.setImageResource(ResourceIds.getDrawableId("legend_wind_mph"));
                            break;
                        case 1:
                            v.legendImage.setImageResource(ResourceIds.getDrawableId("legend_wind_kmh"));
                            break;
                        case 2:
                            v.legendImage.setImageResource(ResourceIds.getDrawableId("legend_wind_ms"));
                            break;
                        case 3:
                            v.legendImage.setImageResource(ResourceIds.getDrawableId("legend_wind_knots"));
                            break;
                        case 4:
                            v.legendImage.setImageResource(ResourceIds.getDrawableId("legend_wind_knots"));
                            break;
                    }
                    v.windButton.setBackgroundColor(selected);
                } else if (v.activeLayer == temperatureLayerId) {

                    switch (Settings.getTemp(WeatherApp.getActivity())) {
                        case 0:
                            v.legendImage.setImageResource(ResourceIds.getDrawableId("legend_temp_c"));
                            break;
                        case 1:
                            v.legendImage.setImageResource(ResourceIds.getDrawableId("legend_temp_f"));
                            break;
                    }

                    v.temperatureButton.setBackgroundColor(selected);
                }
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
        }
    }

    /**
     * Stores the layer both in the view and in Settings, then redraws the legend; with no attached
     * screen nothing is stored.
     */
    public static void setLayerButtonActive(int layer) {
        ScreenMap v = get();
        if (v != null) {
            v.activeLayer = layer;
            app.cities.Settings.setMapLayer(WeatherApp.getActivity(), layer);
            updateLegend();
        }
    }

    /**
     * These two are set only by onShow and released by hideMap; each may stay null when the
     * matching map service is unavailable.
     */
    AmazonMapController mapOverlayLegacy = null;
    GoogleMapController mapOverlay = null;
}
