/*
 * Runs the bottom tab bar of five items, each an icon plus a label. onShow binds the items and
 * puts one touch listener on their row, which maps the tap's raw x position to a screen and passes
 * it to WeatherApp.setScreenWithFlag. Switching goes through switchScreen and performSwitch: they
 * restyle the previous tab as unselected and the new one as selected, sometimes with a three-step
 * icon animation, and then call ScreenNavigator.resetButtons. The static flags transitioning and
 * iconAnimating are shared by all of these, and while either is set, new taps and switches are
 * ignored. Tab x positions are cached in static arrays until the next onShow.
 */
package app.Screens.Items;

import ada.Addons.FontLoader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppConstants;
import app.AppScreens;
import app.RootActivity;
import app.ResourceIds;
import app.ScreenNavigator;
import app.Screens.ScreenSlideLayout;
import app.WeatherApp;
import app.device.AnimationHelper;
import app.device.NetworkUtils;
import app.device.ScreenScaler;

public class BarButtons extends ScreenSlideLayout {

	/**
	 * Set to true by performSwitch and cleared in onShow. While it is true, both switchScreen and
	 * the tap listener return without doing anything. It is static, so any caller can check it
	 * without holding the bar instance.
	 */
	public static volatile boolean transitioning = false;
	/**
	 * True from the start of performSwitch until the selected style has been applied. That happens
	 * at once, after a retry, or at the end of the last icon animation.
	 */
	public static volatile boolean iconAnimating = false;
	
	// cached screen positions of the tab items
	static int[] homeBounds = new int[2];
    static int[] forecastBounds = new int[2];
    static int[] mapsBounds = new int[2];
    static int[] citiesBounds = new int[2];
    static int[] settingsBounds = new int[2];
    /**
     * Cleared by onShow, so the first accepted tap after the bar is shown again re-reads the item
     * positions. Each array holds x at index 0 and y at index 1, as getLocationOnScreen fills
     * them.
     */
    static boolean boundsCached = false;
    
    /**
     * Time in milliseconds of the last ACTION_DOWN that got past the 200 ms debounce.
     */
    public static volatile long lastTapTime = 0;

	public BarButtons(Context context) {
		super(context);
	}
	public BarButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public BarButtons(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Finds the bar on each call through the activity's container view instead of keeping a
	 * reference. It returns null when there is no activity, no container or no bar view, or when
	 * the lookup or the cast throws. Callers treat null as "bar not shown" and skip their work.
	 */
	public static BarButtons get() { 
		try {
			RootActivity activity = WeatherApp.getActivity();
			if(activity == null) return null;
			RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceIds.getViewId(activity, "container"));
			if(container == null) return null;
			return (BarButtons) container.findViewById(ResourceIds.getViewId(activity, "bar_buttons"));
		} catch (Exception | OutOfMemoryError e) { return null; }
	}
	
	/**
	 * Bound by onShow and null until then. The static style helpers dereference them inside try
	 * blocks, so a bar that has not been shown makes those helpers report 1.
	 */
	LinearLayout tabBarItems = null;
	RelativeLayout homeItem = null;
    RelativeLayout forecastItem = null;
    RelativeLayout mapsItem = null;
    RelativeLayout citiesItem = null;
    RelativeLayout settingsItem = null;

    ImageView citiesIcon = null;
    ImageView forecastIcon = null;
    ImageView homeIcon = null;
    ImageView mapsIcon = null;
    ImageView settingsIcon = null;
    
    TextView citiesText = null;
    TextView forecastText = null;
    TextView homeText = null;
    TextView mapsText = null;
    TextView settingsText = null;

    /**
     * Pins the bar to the bottom of its parent, then binds each item's icon and label and sets the
     * unselected drawable and the localized text. All five items reuse the same child ids,
     * tbiImage and tbiText, so each lookup has to be scoped to its own item view and not to the
     * bar. Selection styling is applied later by the switch methods, not here.
     */
    @Override
    public void onShow() {
    	
    	RootActivity activity = WeatherApp.getActivity();
    	if(activity == null) return;
    	
    	Typeface font = FontLoader.getRegularFont(activity); 
    	
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();
        // Edits the existing layout params object in place rather than assigning a new one.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        
        
        tabBarItems = (LinearLayout)this.findViewById(ResourceIds.getViewId(activity, "tabBarItems"));
        
        homeItem = (RelativeLayout)this.findViewById(ResourceIds.getViewId(activity, "tabBarItem_Home"));  
        forecastItem = (RelativeLayout)this.findViewById(ResourceIds.getViewId(activity, "tabBarItem_Forecast"));  
        mapsItem = (RelativeLayout)this.findViewById(ResourceIds.getViewId(activity, "tabBarItem_Maps"));  
        citiesItem = (RelativeLayout)this.findViewById(ResourceIds.getViewId(activity, "tabBarItem_Cities"));  
        settingsItem = (RelativeLayout)this.findViewById(ResourceIds.getViewId(activity, "tabBarItem_Settings"));  
        
        Resources res = activity.getResources();
        
        homeIcon = (ImageView)homeItem.findViewById(ResourceIds.getViewId(activity, "tbiImage"));
        homeIcon.setImageResource(ResourceIds.getDrawableId(activity, "icon_home"));
        homeText = (TextView)homeItem.findViewById(ResourceIds.getViewId(activity, "tbiText"));
        homeText.setText(res.getString(ResourceIds.getStringId(activity, "key_Home")));
        
        forecastIcon = (ImageView)forecastItem.findViewById(ResourceIds.getViewId(activity, "tbiImage"));
        forecastIcon.setImageResource(ResourceIds.getDrawableId(activity, "icon_forecast"));
        forecastText = (TextView)forecastItem.findViewById(ResourceIds.getViewId(activity, "tbiText"));
        forecastText.setText(res.getString(ResourceIds.getStringId(activity, "key_Forecast")));
        
        mapsIcon = (ImageView)mapsItem.findViewById(ResourceIds.getViewId(activity, "tbiImage"));
        mapsIcon.setImageResource(ResourceIds.getDrawableId(activity, "icon_maps"));
        mapsText = (TextView)mapsItem.findViewById(ResourceIds.getViewId(activity, "tbiText"));
        mapsText.setText(res.getString(ResourceIds.getStringId(activity, "key_Map")));
        
        citiesIcon = (ImageView)citiesItem.findViewById(ResourceIds.getViewId(activity, "tbiImage"));
        citiesIcon.setImageResource(ResourceIds.getDrawableId(activity, "icon_cities"));
        citiesText = (TextView)citiesItem.findViewById(ResourceIds.getViewId(activity, "tbiText"));
        citiesText.setText(res.getString(ResourceIds.getStringId(activity, "key_Cities")));
        
        settingsIcon = (ImageView)settingsItem.findViewById(ResourceIds.getViewId(activity, "tbiImage"));
        settingsIcon.setImageResource(ResourceIds.getDrawableId(activity, "icon_settings"));
        settingsText = (TextView)settingsItem.findViewById(ResourceIds.getViewId(activity, "tbiText"));
        settingsText.setText(res.getString(ResourceIds.getStringId(activity, "key_Settings")));
        
        // Positions can differ after a re-show, so the cached tab bounds are dropped and read
        // again on the next tap.
        boundsCached = false;
        
        ScreenScaler.applyTypeface(homeText, font, 0);
        ScreenScaler.applyTypeface(forecastText, font, 0);
        ScreenScaler.applyTypeface(mapsText, font, 0);
        ScreenScaler.applyTypeface(citiesText, font, 0);
        ScreenScaler.applyTypeface(settingsText, font, 0);
        // One listener on the whole row handles every tab; it tells the tabs apart by x coordinate
        // instead of using a listener per item.
        tabBarItems.setOnTouchListener(tabTouchListener);
        
        // Clears both guard flags, so a switch left unfinished before this show cannot keep taps
        // blocked.
        transitioning = false;
        iconAnimating = false;
        
    }
    
    /**
     * Calls the inherited fadeIn with zero arguments and no callback, and only when the bar is
     * present.
     */
    public static void resetTabIcons() {
    	
    	BarButtons bar = BarButtons.get();
        if(bar != null) fadeIn(0, 0, null, bar);

    }
    
    /**
     * Calls the inherited fadeOut with no callback and false, and only when the bar is present.
     */
    public static void refreshTabIcons() {
    	
    	BarButtons bar = BarButtons.get();
        if(bar != null) fadeOut(null, bar, false);

    }
    
    /**
     * Loads the drawable on a new background thread and posts the assignment back through
     * runOnUiThread, because Android views may only be changed on the UI thread. A failed load is
     * swallowed and the previous image stays. The caller gets no result and cannot tell when the
     * icon actually changes.
     */
    static void loadIconInto(final String iconName, final RootActivity activity, final ImageView icon) {

		Runnable loadImageTask = new Runnable() {
			public void run() {
                try {
                    final Drawable drawable = NetworkUtils.loadDrawableRes(ResourceIds.getDrawableId(iconName), activity, false);
                    activity.runOnUiThread(
                            new Runnable() {
                                public void run() {
                                	// Clearing to null first makes the new drawable apply even
                                	// when it is the same object already shown, which
                                	// setImageDrawable would otherwise treat as no change.
                                	icon.setImageDrawable(null);
                                    icon.setImageDrawable(drawable);                                   
                                }
                        });
                } catch (Exception ex) {}
			}
		};
        
        new Thread(loadImageTask).start();
    }
    
    /**
     * Returns 0 on success and 1 if anything throws, for example when the bar is not attached yet
     * and bar is null; performSwitch retries on 1. The icon loads asynchronously, so a failed icon
     * load is not reported here. SCREEN_NONE changes nothing.
     */
    static int applyUnselectedStyle(AppScreens.ScreenId selectedTabId) {
        
        // White with alpha 0x3F, which is 63 of 255 or about 25% opacity, used for unselected
        // labels.
        int colorUnselected = Color.parseColor("#3FFFFFFF");   
        boolean error = false;
        
        try {
        	
        	RootActivity activity = WeatherApp.getActivity();
        	
        	BarButtons bar = BarButtons.get();
        	
	        // Restyles only the previously selected tab, and both cities screen ids map to the
	        // cities tab. If bar is null, the first field access throws and the method returns 1.
	        switch(selectedTabId) {
				case SCREEN_HOME: {
					bar.homeText.setTextColor(colorUnselected);
					loadIconInto("icon_home", activity, bar.homeIcon); 
					break;
				}	
				case SCREEN_FORECAST: {
					bar.forecastText.setTextColor(colorUnselected);
					loadIconInto("icon_forecast", activity, bar.forecastIcon); 
					break;
				}	
				case SCREEN_MAPS: {
					bar.mapsText.setTextColor(colorUnselected);
					loadIconInto("icon_maps", activity, bar.mapsIcon); 
					break;
				}	
				case SCREEN_CITIES: 
				case SCREEN_CITIES_FROM_SEARCH: {
					bar.citiesText.setTextColor(colorUnselected);
					loadIconInto("icon_cities", activity, bar.citiesIcon); 
					break;
				}	
				case SCREEN_SETTINGS: {
					bar.settingsText.setTextColor(colorUnselected);
					loadIconInto("icon_settings", activity, bar.settingsIcon); 
					break;
				}	
				case SCREEN_NONE:
				default: {
					break;
				}
			}
        } catch (Exception | OutOfMemoryError ex) {
        	error = true;
        }

        return error ? 1 : 0;

    }
	
	/**
	 * The synchronous counterpart of applyUnselectedStyle. It picks the tab's label, its icon and
	 * its _sel drawable, loading the drawable on the calling thread, then colors the label bright
	 * blue and swaps in the icon. It returns 0 on success or for SCREEN_NONE, and 1 if any lookup,
	 * load or view call throws; performSwitch uses that 1 to retry.
	 */
	static int applySelectedStyle(AppScreens.ScreenId selectedTabId) {
		
		int colorSelected = AppConstants.colorBrightBlue;		
        boolean error = false;
        
		try {
			
			RootActivity activity = WeatherApp.getActivity();
			BarButtons bar = BarButtons.get();
			Drawable drawable = null;
			TextView text = null;
			ImageView icon = null;
			
			switch (selectedTabId) {
				case SCREEN_HOME: {
					text = bar.homeText;
					icon = bar.homeIcon;
					drawable = NetworkUtils.loadDrawableRes(ResourceIds.getDrawableId("icon_home_sel"), activity, false);
					break;
				}
				case SCREEN_FORECAST: {
					text = bar.forecastText;
					icon = bar.forecastIcon;
					drawable = NetworkUtils.loadDrawableRes(ResourceIds.getDrawableId("icon_forecast_sel"), activity, false);
					break;
				}
				case SCREEN_MAPS: {
					text = bar.mapsText;
					icon = bar.mapsIcon;
					drawable = NetworkUtils.loadDrawableRes(ResourceIds.getDrawableId("icon_maps_sel"), activity, false);
					break;
				}
				case SCREEN_CITIES:
				case SCREEN_CITIES_FROM_SEARCH: {
					text = bar.citiesText;
					icon = bar.citiesIcon;
					drawable = NetworkUtils.loadDrawableRes(ResourceIds.getDrawableId("icon_cities_sel"), activity, false);
					break;
				}
				case SCREEN_SETTINGS: {
					text = bar.settingsText;
					icon = bar.settingsIcon;
					drawable = NetworkUtils.loadDrawableRes(ResourceIds.getDrawableId("icon_settings_sel"), activity, false);
					break;
				}
				case SCREEN_NONE:
				default: {
					return 0;
				}
			}
			
			text.setTextColor(colorSelected);
			// Clearing to null before setting works the same way as in loadIconInto.
			icon.setImageDrawable(null);
            icon.setImageDrawable(drawable);
            
        } catch (Exception | OutOfMemoryError ex) {
        	error = true;
        }
        
        return error ? 1 : 0;

    }
	
	/**
	 * The return value is 1 only when an exception escapes. On any failure resetButtons is still
	 * called, so navigation proceeds without the animation.
	 */
	static int applySelectedStyleAnimated(final AppScreens.ScreenId selectedTabId) {

        try {

        	RootActivity activity = WeatherApp.getActivity();

            BarButtons bar = BarButtons.get();
            final Drawable drawable;
            final TextView text;
            final ImageView icon;

            // Chooses the label, icon and selected drawable exactly as applySelectedStyle does.
            // The drawable is loaded before any animation starts, so the middle callback only has
            // to swap it in.
            switch(selectedTabId) {
                case SCREEN_HOME: {
                    text = bar.homeText;
                    icon = bar.homeIcon;
                    drawable = NetworkUtils.loadDrawableRes(ResourceIds.getDrawableId("icon_home_sel"), activity, false);
                    break;
                }
                case SCREEN_FORECAST: {
                    text = bar.forecastText;
                    icon = bar.forecastIcon;
                    drawable = NetworkUtils.loadDrawableRes(ResourceIds.getDrawableId("icon_forecast_sel"), activity, false);
                    break;
                }
                case SCREEN_MAPS: {
                    text = bar.mapsText;
                    icon = bar.mapsIcon;
                    drawable = NetworkUtils.loadDrawableRes(ResourceIds.getDrawableId("icon_maps_sel"), activity, false);
                    break;
                }
                case SCREEN_CITIES:
                case SCREEN_CITIES_FROM_SEARCH: {
                    text = bar.citiesText;
                    icon = bar.citiesIcon;
                    drawable = NetworkUtils.loadDrawableRes(ResourceIds.getDrawableId("icon_cities_sel"), activity, false);
                    break;
                }
                case SCREEN_SETTINGS: {
                    text = bar.settingsText;
                    icon = bar.settingsIcon;
                    drawable = NetworkUtils.loadDrawableRes(ResourceIds.getDrawableId("icon_settings_sel"), activity, false);
                    break;
                }
                case SCREEN_NONE:
                default: {
                    return 0;
                }
            }

            // When AnimationHelper.isAtLeastMarshmallow() is false, the animation is skipped. The
            // selected style is applied at once, the guard is released and navigation is reset
            // straight away.
            if(!AnimationHelper.isAtLeastMarshmallow()) {

                text.setTextColor(AppConstants.colorBrightBlue);

                icon.setImageDrawable(null);
                icon.setImageDrawable(drawable);

                iconAnimating = false;

                ScreenNavigator.resetButtons(selectedTabId, true);

            }
            else {

                // Three chained animations; the selected icon and color are applied after the second one
            	Animation shrink = AnimationUtils.loadAnimation(activity, ResourceIds.getAnimId("a_b_1"));

                // Loaded up front and marked final so the listeners below can capture it and
                // continue the chain from their callbacks.
                final Animation expand = AnimationUtils.loadAnimation(activity, ResourceIds.getAnimId("a_b_2"));

                final Animation settle = AnimationUtils.loadAnimation(activity, ResourceIds.getAnimId("a_b_3"));

                // Each listener starts the next animation from its onAnimationEnd, so the order is
                // always shrink, then expand, then settle. An exception inside a step is swallowed
                // and stops the chain at that point.
                shrink.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            icon.startAnimation(expand);
                        }
                        catch (Exception | OutOfMemoryError ex) {}
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });

                expand.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            text.setTextColor(AppConstants.colorBrightBlue);
                            icon.setImageDrawable(null);
                            icon.setImageDrawable(drawable);
                            icon.startAnimation(settle);
                        }
                        catch (Exception | OutOfMemoryError ex) {}
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });

                // Only the end of this last animation releases iconAnimating and hands control to
                // ScreenNavigator.resetButtons. Until then, taps and switches are ignored.
                settle.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        try {

                            iconAnimating = false;

                            ScreenNavigator.resetButtons(selectedTabId, true);

                        }
                        catch (Exception | OutOfMemoryError ex) {}
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });

                // Starts the chain and returns 0 right away; the rest happens later in the
                // animation callbacks.
                icon.startAnimation(shrink);

            }
        }
        catch (Exception | OutOfMemoryError ex) {

            ScreenNavigator.resetButtons(selectedTabId, true);

            return 1;

        }
        return 0;
    }
	
	/**
	 * Public entry point. It does nothing while a switch or an icon animation is in progress, or
	 * when the bar is not shown. lastScreen is restyled as unselected and screen as selected.
	 */
	public static void switchScreen(AppScreens.ScreenId screen, AppScreens.ScreenId lastScreen, boolean animate) {
		
		if (transitioning || iconAnimating) return;
		BarButtons bar = BarButtons.get();
		if (bar != null) bar.performSwitch(screen, lastScreen, animate);
	}
    
    /**
     * Sets both guards, then restyles the old tab and then the new one. Each non-animated styling
     * step is tried at most three times, with retries posted 10 ms apart on a Handler bound to the
     * calling thread's looper. For example, a bar not yet found on the first try gets another
     * attempt about 10 ms later and a last one about 20 ms after the start.
     */
    void performSwitch(final AppScreens.ScreenId screen, final AppScreens.ScreenId lastScreen, boolean animate)
    {
    	transitioning = true;
    	iconAnimating = true;
    	
    	/////////////////////////////////////////////////////////
    	// Reset old
    	/////////////////////////////////////////////////////////
    	
    	if(applyUnselectedStyle(lastScreen) != 0) {
    		// Retries once after 10 ms and once more 10 ms after that; the result of the third
    		// attempt is ignored.
    		new Handler().postDelayed(new Runnable() { public void run() {
    			if(applyUnselectedStyle(lastScreen) != 0) {
    				new Handler().postDelayed(new Runnable() { public void run() {
    					applyUnselectedStyle(lastScreen);
    				}}, 10); 
    			}
    		}}, 10); 
    	}
    	
    	/////////////////////////////////////////////////////////
    	// Set new
    	/////////////////////////////////////////////////////////
    	
    	if(!animate) {
    		
    		// iconAnimating is cleared as soon as a selected-style attempt succeeds, or after the
    		// third attempt whatever its result.
    		if(applySelectedStyle(screen) != 0) {
    			new Handler().postDelayed(new Runnable() { public void run() {
    				if(applySelectedStyle(screen) != 0) { 
    					new Handler().postDelayed(new Runnable() { public void run() { applySelectedStyle(screen); iconAnimating = false; }}, 10);
    				}
    				else {
    					iconAnimating = false;
    				}
    			}}, 10);
    		}
    		else {
    			
    			iconAnimating = false;
    		}
    		
    		// Called right away and not after the retries, so navigation does not wait for the tab
    		// styling.
    		ScreenNavigator.resetButtons(screen, animate);
    		
    	}
    	else {
    		
    		// This path clears iconAnimating and calls resetButtons itself. It does so from the
    		// end of the animation chain, on the direct fallback, or on failure.
    		applySelectedStyleAnimated(screen);
    		
    	}
    	
    }
    
    /**
     * Always returns true, so the row consumes every touch event; only ACTION_DOWN can lead to a
     * switch.
     */
    View.OnTouchListener tabTouchListener = new View.OnTouchListener() {    
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

        	
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            	
            	long time = System.currentTimeMillis();
                
            	// Debounce: a second press within 200 ms, for example at 1000 ms and then 1150 ms,
            	// is consumed and ignored. lastTapTime is updated before the busy checks below, so
            	// a tap rejected as busy still starts a new 200 ms window.
            	if(time - lastTapTime < 200) return true; 
            	
                lastTapTime = time;  
                
                if(transitioning) return true;
                if(iconAnimating) return true; 
                if(ScreenSlideLayout.isAnimating()) return true; 
                
                int touchX = (int)motionEvent.getRawX();

                // Item positions are read lazily on the first accepted tap, after layout, and
                // reused until onShow clears the flag.
                if(!boundsCached) {
                
                    BarButtons.this.homeItem.getLocationOnScreen(homeBounds);
                    BarButtons.this.forecastItem.getLocationOnScreen(forecastBounds);
                    BarButtons.this.mapsItem.getLocationOnScreen(mapsBounds);
                    BarButtons.this.citiesItem.getLocationOnScreen(citiesBounds);
                    BarButtons.this.settingsItem.getLocationOnScreen(settingsBounds);
                    boundsCached = true;
                    
                }
                
                // Each tab covers the span from its own left edge to the next tab's left edge, and
                // the last tab covers everything right of its left edge. With left edges at 0,
                // 216, 432, 648 and 864, x=500 selects maps. A tap exactly on an edge, or at or
                // left of the home item's edge, matches no range, stays SCREEN_NONE and does
                // nothing.
                AppScreens.ScreenId screenId = AppScreens.ScreenId.SCREEN_NONE;
                  
                if (touchX > homeBounds[0] && touchX < forecastBounds[0])
                    screenId = AppScreens.ScreenId.SCREEN_HOME;
                if (touchX > forecastBounds[0] && touchX < mapsBounds[0])
                    screenId = AppScreens.ScreenId.SCREEN_FORECAST;
                if (touchX > mapsBounds[0] && touchX < citiesBounds[0])
                    screenId = AppScreens.ScreenId.SCREEN_MAPS;
                if (touchX > citiesBounds[0] && touchX < settingsBounds[0])
                    screenId = AppScreens.ScreenId.SCREEN_CITIES;
                if (touchX > settingsBounds[0])
                    screenId = AppScreens.ScreenId.SCREEN_SETTINGS;

                if(screenId != AppScreens.ScreenId.SCREEN_NONE)
                    WeatherApp.setScreenWithFlag(screenId, true);
                
            }
            
            return true;
            
        }

    };   

}
