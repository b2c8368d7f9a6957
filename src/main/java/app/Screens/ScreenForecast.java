/*
 * Manages the forecast screen, a view looked up through the activity on every call, holding the
 * forecast48 and forecast15 sections between spacer rows. show slides the screen in and then runs
 * loadForecast, hide slides it out and clears pendingUpdate, and onShow caches the section
 * layouts, scroll views and progress bars. adjustLayoutWeights shares a weight total of 1118 among
 * the five rows, based on the parent's measured size. hideWithAnimation shrinks a layout's width
 * to zero. The static methods rely on get(), so they do nothing while the screen is absent.
 */
package app.Screens;

import ada.UI.BounceScrollViewHorizontal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ada.debug.DebugLog;
import app.AppScreens.ScreenRequest;
import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;

public class ScreenForecast extends ScreenSlideLayout
{

    /**
     * The section and spacer layouts, and the scroll views and progress bars below, are assigned
     * in onShow. They stay null before it runs, or if it fails partway.
     */
    public RelativeLayout forecast48Layout = null;
    public RelativeLayout forecast15Layout = null;
    
    public RelativeLayout forecastUpLayout = null;
    public RelativeLayout forecastCenterLayout = null;
    public RelativeLayout forecastDownLayout = null;
    
    public BounceScrollViewHorizontal scroll48 = null;
    public BounceScrollViewHorizontal scroll15 = null;
    
    ProgressBar progress48 = null;
    ProgressBar progress15 = null;
    
    /**
     * Reset to 0 each time the screen is shown.
     */
    int forecastIndex = 0;
    
    /**
     * Shared flag, cleared whenever hide() slides a present screen out.
     */
    public static boolean pendingUpdate = false;

    public static final ForecastPressHandler forecastLoader = new ForecastPressHandler();
    

    
	public static void playEntryAnimation()
    {
    	ScreenSlideLayout animated = get();
    	if (animated != null && animated.animator != null)
    		animated.animator.start();
    }



    /**
     * Walks from the activity to fragment_all_bg and then to screen_forecast. Returns null on any
     * missing step, exception or OutOfMemoryError.
     */
    public static ScreenForecast get()
    {
    	try
    	{
    		RootActivity a = WeatherApp.getActivity();
    		if (a == null)
    			return null;
	
	    	
			RelativeLayout drawerContent = (RelativeLayout)a.findViewById(ResourceIds.getViewId("fragment_all_bg"));
	    	
	    	if (drawerContent == null)
	    		return null;
	    	
	    	
	    	ScreenForecast layout = (ScreenForecast)drawerContent.findViewById(ResourceIds.getViewId("screen_forecast"));
	    	
	    	if(layout != null)
	    		return layout;
        }
	    catch (Exception e) {}
		catch (OutOfMemoryError e) {}
		return null;
    }


	
	
	
    public ScreenForecast(Context context) { super(context); }
    public ScreenForecast(Context context, AttributeSet attrs) { super(context, attrs); }
    public ScreenForecast(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }


	
	
	public static void show(ScreenRequest request, boolean animate)
	{
		// Slides in only when the screen is absent; the runnable then loads the forecast.
		if (get() == null)
		{
	    	slideIn
			(		
					request,
					ResourceIds.getLayoutId("screen_forecast"),
					ResourceIds.getViewId("fragment_all_bg"), 	
					new Runnable() {
						 public void run() 
						 {
							 loadForecast();
						 }
					},
		    		animate
	    	);
		}
	}

	

	
	
	
	public static void hide(ScreenRequest request, boolean animate)
	{
		ScreenForecast me = get();
		if (me != null)
		{
	    	slideOut
	    	(	    
	    			request,
					ResourceIds.getLayoutId("screen_forecast"),
					null,
		    		me,
		    		animate
	    	);
	    	pendingUpdate = false;
		}
	}
	
	
	
	
	
	/**
	 * Splits the parent LinearLayout's height among the five rows by weight. It needs onShow to
	 * have found the layouts and the parent to have been measured. Any exception leaves the
	 * weights as they were.
	 */
	public static void adjustLayoutWeights()
	{
		try
		{
			ScreenForecast me = get();		

			if (me != null)
			{
				
				
				LinearLayout parent = (LinearLayout)me.forecastUpLayout.getParent();
				
				
				float height = (float)parent.getMeasuredHeight();
				float width = (float)parent.getMeasuredWidth();
				// Tallest height the rows may fill, derived from the parent's width.
				float height_max = width * 1.0333333f * 1.15f;
				
				// By default the spacers get no weight and the two sections share 515 and 603, a
				// total of 1118.
				float weightUp = 0.0f;
				float weight48 = 515.0f;
				float weightCenter = weightUp;
				float weight15 = 603.0f;
				float weightDown = weightUp;

				// On screens taller than the maximum ratio, scale the forecast rows down and share the rest among the spacers
				if (height > height_max)
				{
					// Example: a width of 1000 and a height of 2000 give height_max about 1188.3
					// and p about 0.594. That makes weight48 about 306.0 and weight15 about 358.3,
					// and each spacer gets (1118 - 664.3) / 3, about 151.2.
					float p = height_max / height;
					
					weight48 = 515.0f * p;
					weight15 = 603.0f * p;
					
					float weightDiminish = 1118 - weight48 - weight15;
					weightDiminish /= 3.0f;

					weightUp = weightDiminish;
					weightCenter = weightDiminish;
					weightDown = weightDiminish;
					
					
					DebugLog.trace("AAA h:" + height + ", w:" + width + ", h_max:" + height_max + ", p:" + p);
				}
				
				
				LinearLayout.LayoutParams upParams = (LinearLayout.LayoutParams)me.forecastUpLayout.getLayoutParams();
				LinearLayout.LayoutParams _48Params = (LinearLayout.LayoutParams)me.forecast48Layout.getLayoutParams();
				LinearLayout.LayoutParams centerParams = (LinearLayout.LayoutParams)me.forecastCenterLayout.getLayoutParams();
				LinearLayout.LayoutParams _15Params = (LinearLayout.LayoutParams)me.forecast15Layout.getLayoutParams();
				LinearLayout.LayoutParams downParams = (LinearLayout.LayoutParams)me.forecastDownLayout.getLayoutParams();

				// Weights are written into the existing LayoutParams objects. All five must be
				// LinearLayout.LayoutParams, or the cast throws and the exception is swallowed.
				upParams.weight = weightUp;
				_48Params.weight = weight48;
				
				centerParams.weight = weightCenter;
				_15Params.weight = weight15;
				downParams.weight = weightDown;
			}

		}
	    catch (Exception e) 
	    {
	    	
	    }
	}

	
	
	
		
	@Override
	public void onShow()
	{
		try
		{
			RelativeLayout me;
	
			// All child views are looked up inside forecastAll. If any lookup returns null, the
			// next dereference throws, the catch swallows it, and the remaining fields stay unset.
			me = (RelativeLayout) findViewById(ResourceIds.getViewId("forecastAll"));
			
			forecastUpLayout =  (RelativeLayout)me.findViewById(ResourceIds.getViewId("forecast_up"));
			forecastCenterLayout =  (RelativeLayout) me.findViewById(ResourceIds.getViewId("forecast_center"));
			forecastDownLayout =  (RelativeLayout) me.findViewById(ResourceIds.getViewId("forecast_down"));
			
			forecast15Layout =  (RelativeLayout) me.findViewById(ResourceIds.getViewId("forecast15"));
			forecast48Layout =  (RelativeLayout) me.findViewById(ResourceIds.getViewId("forecast48"));
			
			
			
			scroll48 = (BounceScrollViewHorizontal)forecast48Layout.findViewById(ResourceIds.getViewId("scrollView48"));
			scroll15 = (BounceScrollViewHorizontal)forecast15Layout.findViewById(ResourceIds.getViewId("scrollView15"));
			
			progress48 = (ProgressBar) forecast48Layout.findViewById(ResourceIds.getViewId("scrollView48_progressbar"));
			progress15 = (ProgressBar) forecast15Layout.findViewById(ResourceIds.getViewId("scrollView15_progressbar"));
			
			// Both progress bars start hidden.
			progress15.setVisibility(View.GONE);
			progress48.setVisibility(View.GONE);
			
			HorizontalScrollView hz = (HorizontalScrollView) forecast15Layout.findViewById(ResourceIds.getViewId("scrollView15"));
			hz.setVerticalScrollBarEnabled(false);
			hz.setHorizontalScrollBarEnabled(false);
			hz = (HorizontalScrollView) forecast48Layout.findViewById(ResourceIds.getViewId("scrollView48"));
			hz.setVerticalScrollBarEnabled(false);
			hz.setHorizontalScrollBarEnabled(false);
			
			
			
			
			forecastIndex = 0;		
		}
        catch (Exception e) {}
		catch (OutOfMemoryError e) {}
	}

	
	
	
	public static void loadForecast()
	{
  		// The new ForecastViews is not kept, so any effect comes from its constructor.
  		new ForecastViews(WeatherApp.getActivity());
	}
	
	
	
	
	
	
	/**
	 * Shrinks the layout's width over 300 ms, from the screen width plus the legend image's height
	 * (when that image is found) down to 0. Each frame writes the width into the layout's
	 * RelativeLayout.LayoutParams. Example: a screen width of 1080 and a legend height of 60 start
	 * the animation at 1140.
	 */
	static void hideWithAnimation(final RelativeLayout layout)
	{
		if(layout == null)
			return;
		
		try
		{

			// Drops any view animation already on the layout before the width animation starts.
			layout.clearAnimation();
						
			
			ScreenForecast me = get();
	    	ValueAnimator animator;
	    	int width = WeatherApp.getActivity().getResources().getDisplayMetrics().widthPixels;
			
	    	if (me != null)
	    	{
				ImageView img = (ImageView)me.forecast15Layout.findViewById(ResourceIds.getViewId("imageView15Legend"));
				if(img != null)
					width += img.getHeight();
					
		    }	    
				
			animator = ValueAnimator.ofInt(width, 0);

		    animator.addListener(new AnimatorListenerAdapter()
		    {
	            @Override
	            public void onAnimationEnd(Animator animation)
	            {
	        		try 
	        		{
	        			// At the end only a view animation is cleared; the width stays at the last
	        			// animated value, 0.
	        			layout.clearAnimation();
					}
	        		catch (Exception e){} catch (OutOfMemoryError e){}
	            }
		    });
		    
		    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		    {
	 			 public void onAnimationUpdate(ValueAnimator valueAnimator) 
	 			 {
	 				 try
	 				 {
		 				 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		 				 params.width = (Integer) valueAnimator.getAnimatedValue();
		 				 layout.setLayoutParams(params);
		 				 layout.requestLayout();
	 				 }
	 				 catch (Exception e) {} catch (OutOfMemoryError e) {}
	 			 }
		    });
		    animator.setDuration(300);
		    animator.setStartDelay(0);
		    animator.start();
			
		}
        catch (Exception e) {}
		catch (OutOfMemoryError e) {}

		
	}
	
}
