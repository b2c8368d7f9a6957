/*
 * Manages the saved-cities screen, a view that is looked up through the activity on every call.
 * Static entry points slide it in and out, reload or patch its city list, and keep its update
 * status line current. Because get() is the shared lookup, every static method does nothing while
 * the screen is absent. The update-all button marks each stored city and sends one update
 * broadcast, and updateProgressAnimation and updateStatusText mirror ScreenHome.updateInProgress
 * in the spinner and the text.
 */
package app.Screens;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ada.Addons.FontLoader;
import ada.debug.DebugLog;
import app.AppScreens.ScreenId;
import app.AppScreens.ScreenRequest;
import app.DataUpdate.DataUpdateService;
import app.Lists.Citys.MyCitysList;
import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;
import app.cities.CityStore;
import app.cities.CityStore.CityEntry;
import app.cities.WeatherData;
import app.device.ScreenScaler;
import app.device.TimeUtil;

import java.util.ArrayList;

public class ScreenCities extends ScreenSlideLayout 
{

    /**
     * Set by the runnable in show() and null before then, which the static methods check before
     * use.
     */
    public MyCitysList cityList = null;
    public RelativeLayout touchLayer = null;
    public ScrollView scrollView = null;
    /**
     * updateText, progressBar and rotateAnimation are only set in onShow. Until then
     * updateProgressAnimation does nothing, because progressBar is null.
     */
    TextView updateText = null;
    ImageView progressBar = null;
    Animation rotateAnimation = null;

    
    
    
    
    public static void playEntryAnimation()
    {
    	ScreenSlideLayout layout = get();
    	if (layout != null && layout.animator != null)
    		layout.animator.start();
    }
    


    public ScreenCities(Context context) { super(context); }
    public ScreenCities(Context context, AttributeSet attrs) { super(context, attrs); }
    public ScreenCities(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    


    
    /**
     * Walks from the activity to the fragment_all_bg container and then to the screen_cities view.
     * Returns null when any step is missing, and also on any exception or OutOfMemoryError, such
     * as a view of another type under that id.
     */
    public static ScreenCities get()
    {
    	try
    	{
    		RootActivity a = WeatherApp.getActivity();
    		if (a == null)
    			return null;
    		
	    	RelativeLayout drawerContent = (RelativeLayout)a.findViewById(ResourceIds.getViewId("fragment_all_bg"));
	    	
	    	if (drawerContent == null)
	    		return null;
	    	
	    	ScreenCities layout = (ScreenCities)drawerContent.findViewById(ResourceIds.getViewId("screen_cities"));

	    	if (layout != null)
	    		return layout;

    	}
    	catch (Exception e) {}
    	catch (OutOfMemoryError err) {}
    	return null;
    }





	public static void show(ScreenRequest request, boolean animate)
	{
    	// Slides in only when no instance is present, so repeated calls do not stack screens.
    	if (get() == null)
    	{
	    	slideIn
			( 		
					request,
					ResourceIds.getLayoutId("screen_cities"),
					ResourceIds.getViewId("fragment_all_bg"), 	
					new Runnable() 
					{
						public void run() 
						{
							// The screen is fetched again through get() inside the runnable; if it
							// is still missing, nothing is wired.
							ScreenCities me = get();	
							if (me != null) 
							{
				        		me.scrollView = (ScrollView)me.findViewById(ResourceIds.getViewId("scrollviewcitys"));				    
				        		me.cityList = (MyCitysList)me.findViewById(ResourceIds.getViewId("mycityslist"));
				        	    me.cityList.loadCities();
	
				        	    me.touchLayer = (RelativeLayout) me.findViewById(ResourceIds.getViewId("touchListener"));
				        		me.touchLayer.setVisibility(RelativeLayout.GONE);
				        		me.touchLayer.setBackgroundColor(Color.parseColor("#8800ff00"));
				        		me.touchLayer.invalidate();
				        		
				        		// Recording the current screen is the last step, after the list
				        		// and touch layer exist.
				        		WeatherApp.setScreen(ScreenId.SCREEN_CITIES);		
							}
						}
					},
		    		animate
	    	);
    	}
	}

	
	
	
	
	public static void hide(ScreenRequest request, boolean animate)
	{
		ScreenCities me = get();		
		if (me != null)
	    	slideOut
	    	(	    
	    			request,
					ResourceIds.getLayoutId("screen_cities"),
					null,
		    		me,
		    		animate
	    	);
	}
	
	
	
	public static void reloadCities()
	{
		ScreenCities me = get();		
		if (me != null)
		{
			if (me.cityList != null)
				me.cityList.loadCities();
			// After reloading, the screen is faded in again through the inherited fadeIn.
			fadeIn(0, 0, null, me);
		}
	}
	
	
	
	public static void close()
	{
		ScreenCities me = get();		
		if (me != null)
		{
			fadeOut(null, me, false);
		}
	}
	
	

    /**
     * Only cancels a drag in progress on the list; nothing is reloaded.
     */
    public static void updateCityList() 
    {
    	ScreenCities me = get();
    	if(me != null)
    	{
		    if (me.cityList != null) 
		    {
		        me.cityList.cancelDrag();
		    }
    	}
    }
    
    
    
    public static void addCity(String id) 
    {
    	addCityToList(id, null);
    }

    
    
    public static void addCityToList(final String id, String tmpList) 
    {
    	ScreenCities me = get();
    	if(me == null)
    		return;
    	
    	// With the list present, the item is updated at once. Otherwise a background thread checks
    	// again and refreshes the item only if the list has appeared by then.
    	if (me.cityList != null)
    	{
    		me.cityList.updateItem(id, tmpList);
    	}
    	else    
    	{
    		Thread t = new Thread(new Runnable()
    		{
				@Override
				public void run()
				{
					try
					{
				    	ScreenCities me = get();    	
				    	if(me != null && me.cityList != null)
				    	{
				    		me.cityList.refreshItem(id);
				    	}
					}
					catch (Exception e) {}
				}    			
    		});
    		
    		t.start();
    	}
    }
    

    

    
    /**
     * Each stored city is found by its id, or by the key location for the location entry, and its
     * update time is set to "0". One broadcast then goes out for all of them. A null or empty city
     * list sends nothing, and any exception ends the loop silently.
     */
    static View.OnClickListener updateAllListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	try
        	{    	
	    		RootActivity a = WeatherApp.getActivity();
	            ArrayList<CityEntry> cities = CityStore.loadCityList(a);
	            if (cities != null && cities.size() > 0) 
	            { 
	                for (CityEntry cityEntry : cities) 
	                {
	                	String id = cityEntry.getCityId();
	                	boolean isLocation = cityEntry.isLocation();
	                	WeatherData cityData = CityStore.findCity(isLocation? "location" : id, a, true);
	                	
	                	if (cityData != null)
	                	{
	                		cityData.setUpdateTime("0");
	                		DebugLog.trace("all_update:" + cityData.getName() + " action update");
	                	}
	                }
	                
	                DataUpdateService.sendUpdateBroadcast(a, null, true);
	            }
        	}
        	catch (Exception e) {}
        }
    };
    

    
    /**
     * Static synchronized, so concurrent callers take turns on the class lock while the view work
     * is posted to the UI thread. Starting the spinner also shows the update-active text; stopping
     * it restores the last-update text through updateStatusText.
     */
    public static synchronized void updateProgressAnimation()
    {
    	final ScreenCities view = ScreenCities.get();
    	
    	// The outer test only filters out calls where the animation already matches the update
    	// state. The same test is repeated on the UI thread, because updateInProgress may change
    	// before the posted runnable runs.
    	if (view != null && view.progressBar != null && ((ScreenHome.updateInProgress == true && view.progressBar.getAnimation() == null) || (ScreenHome.updateInProgress == false && view.progressBar.getAnimation() != null)))
    	{        		   		
    		WeatherApp.getActivity().runOnUiThread(new Runnable() 
    		{
    			@Override
    			public void run() 
    			{
    				RootActivity a = WeatherApp.getActivity();
    				
            		if (ScreenHome.updateInProgress == true && view.progressBar.getAnimation() == null)
            		{
            			view.progressBar.startAnimation(view.rotateAnimation);
            			if(a != null) {
                			view.updateText.setText(""+a.getResources().getString(ResourceIds.getStringId("key_update_active")));
            				
            			}
            		}
            		else if (ScreenHome.updateInProgress == false && view.progressBar.getAnimation() != null)
            		{
            			view.progressBar.clearAnimation();
                		ScreenCities.updateStatusText();
            		}
    			}
            });      		
            
    	}
    }    



    public static void updateStatusText()
    {
        ScreenCities view = get();
        if (view != null)
        {

	        String time = TimeUtil.getUpdateTimeText(WeatherApp.getActivity());
	        
	        // The text No update time is matched ignoring case and blanks the status line. Any
	        // other value is shown after the key_update_active2 string, separated by a space.
	        if(time.equalsIgnoreCase("No update time"))
	        {
	        	if(view.updateText != null) {
	        		view.updateText.setText("");	        		
	        	}
	        }
	        else
	        {
	            if (view.updateText != null)
	            {
	            	RootActivity a = WeatherApp.getActivity();
	            	if(a != null) {            		
		            	String updateTime = a.getResources().getString(ResourceIds.getStringId("key_update_active2"));
		            	view.updateText.setText(updateTime + " " + time);
	            	}
	            }
	        }
        }
    }
    
    
    

	@Override
    public void onShow()
    {
    	ImageView update_button = ((ImageView)this.findViewById(ResourceIds.getViewId("all_update_action")));
        update_button.setOnClickListener(updateAllListener);
        
        
        updateText = ((TextView)findViewById(ResourceIds.getViewId("bgUpdateText")));
        // The status text uses the regular font at size 48 and a quarter opacity.
        ScreenScaler.applyTypeface((View) updateText, FontLoader.getRegularFont(getContext()), 48);
        updateText.setAlpha(0.25f);
        
        progressBar = ((ImageView)findViewById(ResourceIds.getViewId("barTextProgressBar")));
		rotateAnimation = AnimationUtils.loadAnimation(WeatherApp.getActivity(), ResourceIds.getAnimId("rotate_around_center_point"));
        
        // Runs last because both calls read updateText, progressBar and rotateAnimation, which are
        // assigned just above.
        updateStatusText();
        updateProgressAnimation();
    }
		
}
