/*
 * Manages the cities strip that sits above the tab bar. showBar and hideBar hand its bar_cities
 * layout to ScreenSlideLayout.slideIn and slideOut within the shared container. onShow anchors the
 * strip above BarButtons and creates its CityCarousel if it is missing. The static helpers find
 * the live instance through get and act only when it is present, so callers never need a reference
 * to the view.
 */
package app.Screens.Items;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.AppScreens;
import app.RootActivity;
import app.ResourceIds;
import app.Screens.ScreenSlideLayout;
import app.WeatherApp;
import app.Screens.Items.carousel.CityCarousel;

public class BarCities extends ScreenSlideLayout {

	public BarCities(Context context) {
		super(context);
    }
    public BarCities(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public BarCities(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Does nothing when the bar is not present or has no animator; animator is the field inherited
     * from ScreenSlideLayout.
     */
    public static void startAnimator() {
    	ScreenSlideLayout screen = BarCities.get();
        if(screen == null) return;
        if(screen.animator == null) return;
        screen.animator.start();
    }
    
    /**
     * Any exception from the refresh is swallowed, and a bar without a carousel is skipped.
     */
    public static void refreshList() {
    	try
    	{
    		BarCities bar = BarCities.get();
    		if(bar != null && bar.cityList != null) bar.cityList.refreshCities();
    	}
        catch (Exception ex) {}
    }
    
    public static void ensureCityList() {

        Runnable task = new Runnable() {
            public void run() {

                BarCities bar = BarCities.get();                    
                if(bar != null && bar.cityList == null) return;
               
            }
        };

        Thread thread = new Thread(task);
        thread.start();

        // Creates the CityCarousel once per bar instance; later calls keep the existing one, and
        // nothing happens if the bar is not present.
        BarCities bar = BarCities.get();     
        if(bar == null) return;
        if(bar.cityList != null) return;
        bar.cityList = new CityCarousel();
  
    }

    /**
     * The same lookup as BarButtons.get, using the bar_cities id inside the activity's container.
     * It returns null whenever anything is missing or throws.
     */
    public static BarCities get() {
        try {
        	RootActivity activity = WeatherApp.getActivity();
			if(activity == null) return null;
			RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceIds.getViewId(activity, "container"));
			if(container == null) return null;
			return (BarCities) container.findViewById(ResourceIds.getViewId(activity, "bar_cities"));
        }
        catch (Exception | OutOfMemoryError ex) { return null; }

    }    

    RelativeLayout barCitiesBackground = null;
    /**
     * Created by ensureCityList and null until then.
     */
    public CityCarousel cityList = null;

    @Override
    public void onShow() {

        RootActivity activity = WeatherApp.getActivity();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();
        
        BarButtons buttons = BarButtons.get();
        // Places the strip directly above the tab bar; when the tab bar is not shown, no rule is
        // added.
        if(buttons != null) params.addRule(RelativeLayout.ABOVE, buttons.getId());

        barCitiesBackground = (RelativeLayout) findViewById(ResourceIds.getViewId(activity, "barCitiesBG"));
        
        ensureCityList();

    }
    
    /**
     * If the bar is already present, it only makes sure the carousel exists and does not slide in
     * again. Otherwise it passes the bar_cities layout and the container id to
     * ScreenSlideLayout.slideIn.
     */
    public static void showBar(AppScreens.ScreenRequest request, boolean forceAnimate) {
    	
    	BarCities bar = BarCities.get();
        if(bar != null) {
        	ensureCityList();
        	return;
        }
        
        RootActivity activity = WeatherApp.getActivity();
        ScreenSlideLayout.slideIn(request, ResourceIds.getLayoutId(activity, "bar_cities"), ResourceIds.getViewId(activity, "container"), null, forceAnimate);
        
    }
    
    /**
     * Does nothing when the bar is not present, so calling it again after the bar is gone has no
     * effect.
     */
    public static void hideBar(AppScreens.ScreenRequest request, boolean forceAnimate) {

        RootActivity activity = WeatherApp.getActivity();
        BarCities bar = BarCities.get();
        if(bar != null) ScreenSlideLayout.slideOut(request, ResourceIds.getLayoutId(activity, "bar_cities"), null, bar, forceAnimate);
		
    }
    
}
