/*
 * Runs the home weather screen: it slides its layout in and out of the activity's fragment_all_bg
 * container, sends touches to GlViewManager to pan and pinch-zoom the GL view, drives a draggable
 * detail panel, and fills text views with the current city's weather. Nearly every static method
 * first finds the live instance through get() and does nothing when none is attached. show()
 * installs the GL touch listener and scale detector, while onShow() binds views, restores the
 * panel from ScreenState.homeDetailsOpen, and then calls refreshData() and refreshUpdateState().
 * The update spinner and the share icon swap places through chained view animations: the end of
 * hideShare starts showUpdateIcon and showUpdateTextIn, and the end of hideUpdateIcon starts
 * showShareIn. Static flags shared by these methods hold the pan gesture state and whether an
 * update is running.
 */
package app.Screens;

import ada.Addons.FontLoader;
import ada.Addons.ScreenshotShare;
import ada.astro.SunCalculator;
import ada.amounts.DecimalRange;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppConstants;
import app.DataUpdate.UpdateHelper;
import app.ResourceIds;
import app.RootActivity;
import app.ScreenState;
import app.Screens.Items.BarInfo;
import app.WeatherApp;
import app.cities.CityFormatter;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.UnitFormatter;
import app.cities.WeatherData;
import app.astro.GlViewManager;
import app.AppScreens.ScreenId;
import app.AppScreens.ScreenRequest;
import app.device.NetworkUtils;
import app.device.ScreenScaler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ScreenHome extends ScreenSlideLayout 
{

	/**
	 * Set by setUpdateTextProgress and cleared by onShow and setInfo whenever UpdateHelper reports
	 * updates disabled; refreshUpdateState passes it to updateAnimations, which picks between the
	 * update spinner and the share icon.
	 */
	public static boolean updateInProgress = false;
	/**
	 * Previous pointer position while panning; each move sends the difference from it to
	 * GlViewManager.onPan and then replaces it. A value equal to AppConstants.zeroPoint is treated
	 * as unset, so that move gives a zero delta.
	 */
	static PointF lastTouchPoint = new PointF(0, 0);
	static PointF touchOffset = new PointF(0, 0);
	/**
	 * onScaleBegin sets scaling and clears panning, so a pinch stops the pan. Only a one-finger
	 * ACTION_DOWN sets panning again, so moves left over after a pinch don't pan until the finger
	 * is lifted and put down again.
	 */
	static boolean scaling = false;
	static boolean panning = false;
	// one-finger touches pan the GL view
	static OnTouchListener glTouchListener = new OnTouchListener()
	{
		// Every event goes to scaleDetector first, so pinches are seen whatever the pointer count.
		// The detector is created in show()'s callback, right where this listener is attached.
		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Stays true for null events and single-pointer events; only events with more than one
			// pointer are reported as unhandled.
			boolean handled = true;

			scaleDetector.onTouchEvent(event);

			if(event != null)
			{
				if(event.getPointerCount() == 1)
				{
					float x = event.getX();
					float y = event.getY();

					// Touch-down stops any running fling and takes the touch point as the new pan
					// origin, so the first move is measured from where the finger landed.
					if(event.getAction() == MotionEvent.ACTION_DOWN) {

						panning = true;

						if(GlViewManager.isCreated())
						{
							GlViewManager.stopFlingView();
							lastTouchPoint.set(x, y);
							touchOffset.set(0, 0);
						}
					}
					// Lift or cancel ends the pan and tells GlViewManager that the touch is
					// released.
					if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

						panning = false;

						if(GlViewManager.isCreated()) {
							GlViewManager.releaseTouch();
						}
					}
					if(event.getAction() == MotionEvent.ACTION_MOVE)
					{
						if(GlViewManager.isCreated() && panning)
						{
							PointF point = new PointF(x, y);

							if(lastTouchPoint.equals(AppConstants.zeroPoint))
							{
								lastTouchPoint.set(point);
							}

							// Example: last point (100, 200) and a move to (110, 195) give
							// onPan(10, -5). Then (110, 195) becomes the last point, so successive
							// deltas add up to the whole drag.
							float dx = point.x - lastTouchPoint.x;
							float dy = point.y - lastTouchPoint.y;
							GlViewManager.onPan(dx, dy);

							lastTouchPoint.set(point);
						}
					}
				}
				else
				{
					handled = false;
				}
			}

			return handled;
		}
	};
	private static ScaleGestureDetector scaleDetector;

	/**
	 * While a pinch is active, each scale step goes straight to GlViewManager.onScale; begin and
	 * end only toggle the flags that the pan code reads.
	 */
	private static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
	        scaling = true;
	        panning = false;
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
	        scaling = false;
		}

		@Override
		public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
			GlViewManager.onScale(scaleGestureDetector);
			return true;
		}
	}

	/**
	 * Starts the animator field inherited from ScreenSlideLayout on the live home screen. Does
	 * nothing when the screen is not attached or the animator is null.
	 */
	public static void startScreenAnimation()
	{
		ScreenSlideLayout screen = ScreenHome.get();
		if(screen != null && screen.animator != null)
		{
			screen.animator.start();
		}
		return;
	}

	boolean active = false;
	
	/**
	 * Views of the lower detail panel, bound in onShow from detailedLayout and its two data boxes
	 * and filled by setInfo.
	 */
	RelativeLayout detailedLayout     = null;
	public RelativeLayout detailedContainer   = null;
	TextView descriptionText         = null;
	LinearLayout dataBox1     = null;
	TextView comfortLabel         = null;
	TextView comfortText         = null;
	TextView windLabel           = null;
	TextView windText         = null;
	TextView visibilityLabel           = null;
	TextView visibilityText         = null;
	TextView sunriseLabel           = null;
	TextView sunriseText           = null;
	LinearLayout dataBox2       = null;
	TextView pressureLabel           = null;
	TextView pressureText           = null;
	TextView humidityLabel           = null;
	TextView humidityText           = null;
	TextView dewPointLabel           = null;
	TextView dewPointText           = null;
	TextView sunsetLabel           = null;
	TextView sunsetText           = null;

	/**
	 * Upper area holding the date, alert icon and precipitation views; onShow binds it and its
	 * children.
	 */
	public RelativeLayout upperLayout = null;

	RelativeLayout dateTimeLayout = null;
	TextView dateText           = null;
	ImageView alertImage          = null;
	TextView precipText           = null;
	ImageView precipImage    = null;
	ImageButton detailedButton      = null;
	
	RelativeLayout rootLayout  = null;

	/**
	 * Finds the live instance by view id inside the activity's fragment_all_bg container instead
	 * of keeping a reference, so every static helper sees null once the screen is removed. Any
	 * exception or OutOfMemoryError during the lookup also gives null.
	 */
	public static ScreenHome get() {
		try {
			RootActivity activity = WeatherApp.getActivity();
			if(activity == null) return null;

			// container
			RelativeLayout container = (RelativeLayout)activity.findViewById(ResourceIds.getViewId("fragment_all_bg"));
			if(container == null) return null;

			// screen
			ScreenHome screen = (ScreenHome)container.findViewById(ResourceIds.getViewId("screen_home"));
			if(screen != null) return screen;
		} catch(Exception e) {
		} catch(OutOfMemoryError e) {}

		return null;
	}
	
	/**
	 * The constructors only pass through to ScreenSlideLayout; views are bound later in onShow.
	 */
	public ScreenHome(Context context) {
		super(context);
	}
	
	public ScreenHome(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ScreenHome(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Slides the layout in only when no home screen is attached, so a repeated call doesn't add a
	 * second copy. The Runnable given to slideIn looks the screen up again, attaches the GL touch
	 * listener, creates a new ScaleGestureDetector on the screen's context, and sets the
	 * activity-level root button from ScreenState.homeDetailsOpen: hidden when the panel is open,
	 * visible when it is closed.
	 */
	public static void show(ScreenRequest request, boolean animate)
	{
		if(get() == null) {
			slideIn(request, ResourceIds.getLayoutId("screen_home"), ResourceIds.getViewId("fragment_all_bg"), new Runnable() {
				public void run() {
					ScreenHome screen = ScreenHome.get();
					if(screen != null)
					{
						screen.setOnTouchListener(glTouchListener);
						scaleDetector = new ScaleGestureDetector(screen.getContext(), new ScaleListener());

						// A missing activity or button is swallowed here and leaves the button as
						// it was.
						try {
							RootActivity activity = WeatherApp.getActivity();

							ImageButton rootButton = (ImageButton)activity.findViewById(ResourceIds.getViewId("button_detailed_root"));

							if(ScreenState.homeDetailsOpen) {
								rootButton.setVisibility(View.GONE);
							} else {
								rootButton.setVisibility(View.VISIBLE);
							}

						} catch(Exception e) {
						}
					}
				}
			}, true, animate);
		}
		return;
	}
	
	/**
	 * The root button is found through the activity, not this screen's layout, so it is hidden
	 * explicitly before the screen slides out. Nothing happens when no screen is attached.
	 */
	public static void hide(ScreenRequest request, boolean animate) {
		ScreenHome screen = get();
		
		if(screen != null) {
			try {
				RootActivity activity = WeatherApp.getActivity();
				ImageButton rootButton = (ImageButton)activity.findViewById(ResourceIds.getViewId("button_detailed_root"));
				rootButton.setVisibility(View.GONE);
			} catch(Exception e) {}

			slideOut(request, ResourceIds.getLayoutId("screen_home"), null, screen, true, animate);
		}
		
		return;
	}

	/**
	 * Has no body; onShow calls it between binding views and restoring the panel state.
	 */
	static void reset() {
	}
	
	/**
	 * y is the bottom margin in pixels, clamped to closedMargin..openMargin, where openMargin is
	 * closedMargin plus dim_home_heightUpD. The button alpha falls linearly from 1 when closed to
	 * 0 when open, both buttons get y as their bottom margin, and the panel height becomes y -
	 * closedMargin. Example: closed 40, open 340, y 190 gives alpha 0.5, margin 190 and panel
	 * height 150. Any exception, including the one thrown for unbound views, is swallowed, so
	 * calls made before onShow do nothing.
	 */
	static void setDetailedPosition(float y)
	{
		try {
			ScreenHome screen = ScreenHome.get();
			if(screen != null)
			{
				// check nulls
				if(screen.detailedButton == null ||
				   screen.detailedLayout   == null)
					throw new Exception();
				
				float closedMargin = WeatherApp.getActivity().getResources().getDimension(ResourceIds.getDimenId("dim_home_bottomMarginDownB"));
				float openMargin = WeatherApp.getActivity().getResources().getDimension(ResourceIds.getDimenId("dim_home_heightUpD")) + closedMargin;
				ImageView button = screen.detailedButton;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
				
				// check boundaries
				if(y < closedMargin)
					y = closedMargin;
				if(y > openMargin)
					y = openMargin;
				
				// set new size
				float alpha = 1.0f - (y - closedMargin) / (openMargin - closedMargin);
				button.setAlpha(alpha);
				
				// Example: y 320 in the 40..340 range gives alpha about 0.07, so the button goes
				// GONE and takes no touches.
				if(alpha < 0.1)
				{
					button.setVisibility(View.GONE);
				}
				else
				{
					button.setVisibility(View.VISIBLE);
				}
				
				// y is truncated toward zero, and the same integer goes to both buttons so they
				// stay aligned.
				int margin = (int)y;
				params.setMargins(0, 0, 0, margin);
				button.setLayoutParams(params);
				button.requestLayout();
				
				// root
				RootActivity activity = WeatherApp.getActivity();
				ImageView rootButton = (ImageView)activity.findViewById(ResourceIds.getViewId("button_detailed_root"));
				RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) rootButton.getLayoutParams();
				rootParams.setMargins(0, 0, 0, margin);
				rootButton.setLayoutParams(rootParams);
				rootButton.requestLayout();
				
				RelativeLayout panel = screen.detailedLayout;
				RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) panel.getLayoutParams();
				panelParams.height = (int) (y - closedMargin);
				
				panel.setLayoutParams(panelParams);
				panel.requestLayout();				
			}
		} catch(Exception e) { }
		
	}
	
	/**
	 * Clamps y like setDetailedPosition, then builds an opening and a closing ValueAnimator that
	 * both call setDetailedPosition on each frame, and starts only one of them. Their end
	 * listeners record the result in ScreenState.homeDetailsOpen and swap the root button's
	 * visibility. Unbound views make it return without doing anything.
	 */
	static void animateDetailedPosition(float y, boolean forceClose, boolean swipeUp) {
		try {
			ScreenHome screen = ScreenHome.get();

			if(screen != null) {

				// check nulls
				if(screen.detailedButton == null ||
				   screen.detailedLayout   == null) {
					return;
				}

				final float closedMargin  = WeatherApp.getActivity().getResources().getDimension(ResourceIds.getDimenId("dim_home_bottomMarginDownB"));
				final float openMargin = WeatherApp.getActivity().getResources().getDimension(ResourceIds.getDimenId("dim_home_heightUpD")) + closedMargin;
				
				// check boundaries
				if(y < closedMargin)
					y = closedMargin;
				if(y > openMargin)
					y = openMargin;

				// duration is 100 ms unless forceClose switches it to forcedDuration below.
				int forcedDuration = 200, duration = 100;
				
				// prepare animators
				ValueAnimator openAnimator = ValueAnimator.ofInt((int)y, (int)openMargin);
				openAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// homeDetailsOpen is set true when the panel finishes opening and false when
						// it finishes closing. show() and onShow() read it to restore the panel
						// and root button.
						ScreenState.homeDetailsOpen = true;

						// Hidden when open and shown when closed, which matches what show() sets
						// from the same flag.
						screen.detailedRootButton.setVisibility(View.GONE);
				    }
				});
				openAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				    @Override
				    public void onAnimationUpdate(ValueAnimator animation) {
						int value = (Integer)animation.getAnimatedValue();
				    	setDetailedPosition(value);
				    }
				});

				ValueAnimator closeAnimator = ValueAnimator.ofInt((int)y, (int)closedMargin);
				
				// A forced close starts from fully open, whatever y is. Called with y=closedMargin,
				// distanceToOpen equals the full travel, so the closing animator is chosen.
				if(forceClose) {
					closeAnimator = ValueAnimator.ofInt((int)openMargin, (int)closedMargin);
					duration = forcedDuration;
				}

				closeAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						ScreenState.homeDetailsOpen = false;

						screen.detailedRootButton.setVisibility(View.VISIBLE);

				    }
				});
				closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				    @Override
				    public void onAnimationUpdate(ValueAnimator animation) {
						int value = (Integer)animation.getAnimatedValue();
				    	setDetailedPosition(value);
				    }
				});
				
				// check which animator we need
				float halfTravel = (openMargin - closedMargin) / 2.0f;
				float distanceToOpen = openMargin - y;
				
				// Opens when the release is within half the travel of fully open, or when the last
				// move went upward; otherwise it closes. Example with closed 40 and open 340:
				// halfTravel is 150, a release at 250 gives distanceToOpen 90 and opens, and a
				// release at 150 moving downward gives 190 and closes.
				if(distanceToOpen < halfTravel || swipeUp) {
					// Both branches use duration: 100 ms normally, or 200 ms when the close was
					// forced.
					openAnimator.setDuration(duration);
					openAnimator.start();
				} else {
					closeAnimator.setDuration(duration);
					closeAnimator.start();
				}

			}
		} catch(Exception e) { }
	}

	/**
	 * Shared by the root button and the touch zone. Down records the raw y and the in-screen
	 * button's current bottom margin. Moves set the position to that margin plus the upward
	 * travel, so dragging up raises the panel. Up or cancel passes the final position to
	 * animateDetailedPosition, which snaps it. Raw screen y stays fixed while the dragged views
	 * move under the finger.
	 */
	View.OnTouchListener detailedTouchListener = new View.OnTouchListener() {
		// These fields persist between gestures; swipeUp compares the last move only with the down
		// position, not with the previous move.
		boolean swipeUp = false;
		float startMargin, delta, startY, currentY;
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	    	boolean handled = true;
	    	currentY = event.getRawY();
			ScreenHome screen = ScreenHome.get();

	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                startY = currentY;
					if(screen != null && screen.detailedButton != null)
					{
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) screen.detailedButton.getLayoutParams();
						startMargin = params.bottomMargin;
					}

	                break;

	            case MotionEvent.ACTION_MOVE:
	            	if(currentY < startY) swipeUp = true;
	            	else swipeUp = false;
	                // Example: down at raw y 800 with margin 40, then a move to 700, gives
	                // moveDelta 100 and position 140.
	                float moveDelta = startY - currentY;
					try {
						setDetailedPosition(startMargin + moveDelta);
					} catch(Exception e) {}
	                break;

	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_CANCEL:

	                // animate
	                delta = startY - currentY;

	                // a short tap on the touch zone of the open panel closes it
	                if(ScreenState.homeDetailsOpen)
	                {
	                	try {
		                	RelativeLayout zone = (RelativeLayout)screen.findViewById(ResourceIds.getViewId("dhl_touch_zone"));
		                	// Less than 3 pixels of travel on the touch zone counts as a tap. The
		                	// forced close then animates from fully open to closed over 200 ms,
		                	// and break skips the normal snap below.
		                	if(zone.equals(v) &&
		                	   Math.abs(delta) < 3) {

								animateDetailedPosition((float)WeatherApp.getActivity().getResources().getDimension(ResourceIds.getDimenId("dim_home_bottomMarginDownB")), true, false);
		                		break;
		                	}
	                	} catch(Exception e) { }
	                }

	    			try {
		                // Any other release snaps the position startMargin + delta open or closed.
		                animateDetailedPosition(startMargin + delta, false, swipeUp);
					} catch(Exception e) {}

	                break;

	            default:
	            	handled = true;
	        }

	        return handled;
	    }
	};

	/**
	 * The update label and spinner share a spot with the share icon. An alpha of exactly 1 marks
	 * which one is showing, and both updateAnimations and the share click read these alphas.
	 */
	public TextView updateText = null;
	public ImageView updateImage = null, shareImage = null, shareTouch = null;
	/**
	 * Activity-level button found in onShow outside this screen's layout; the end listeners in
	 * animateDetailedPosition toggle its visibility.
	 */
	public ImageView detailedRootButton = null;
	
	/**
	 * Binds every view by resource id, applies fonts, wires the touch listeners, restores the
	 * panel from homeDetailsOpen, sets the starting update and share alphas, and then fills the
	 * data. A missing view throws and silently skips the rest of the method, so the panel views
	 * must be bound before setDetailedPosition runs.
	 */
	@Override
	public void onShow() {
		try {
			// fonts
			Typeface regular = FontLoader.getRegularFont(WeatherApp.getActivity());
			Typeface light = FontLoader.getLightFont(WeatherApp.getActivity());
			
			// detailed info
			// detailed - root
			detailedRootButton = (ImageButton) WeatherApp.getActivity().findViewById(ResourceIds.getViewId("button_detailed_root"));
			detailedButton = (ImageButton) findViewById(ResourceIds.getViewId("button_detailed_image"));
			// Brings the activity-level root button above its siblings so it draws and receives
			// drags on top.
			detailedRootButton.bringToFront();
			detailedRootButton.setOnTouchListener(detailedTouchListener);


			// detailed
			detailedLayout = (RelativeLayout) findViewById(ResourceIds.getViewId("rdHomeDetailed"));

			// container
			detailedContainer = (RelativeLayout)detailedLayout.findViewById(ResourceIds.getViewId("container"));

			// touch zone
			RelativeLayout touchZone = (RelativeLayout)findViewById(ResourceIds.getViewId("dhl_touch_zone"));
			// The same listener serves the root button and this zone; the tap-to-close check
			// compares the touched view against this zone.
			touchZone.setOnTouchListener(detailedTouchListener);
			
			// Label views get the regular typeface and value views the light one.
			descriptionText         = (TextView)    detailedLayout.findViewById(ResourceIds.getViewId("dhl_discription"));
			ScreenScaler.applyTypeface((View)descriptionText, regular, 0.0f);

			dataBox1     = (LinearLayout)detailedLayout.findViewById(ResourceIds.getViewId("dhl_data_box_1"));
			comfortLabel         = (TextView)    dataBox1.findViewById(ResourceIds.getViewId("dhl_comfort"));
			ScreenScaler.applyTypeface((View)comfortLabel, regular, 0.0f);
			comfortText         = (TextView)    dataBox1.findViewById(ResourceIds.getViewId("dhl_comfort_data"));
			ScreenScaler.applyTypeface((View)comfortText, light, 0.0f);
			windLabel           = (TextView)    dataBox1.findViewById(ResourceIds.getViewId("dhl_wind"));
			ScreenScaler.applyTypeface((View)windLabel, regular, 0.0f);
			windText         = (TextView)    dataBox1.findViewById(ResourceIds.getViewId("dhl_wind_data"));
			ScreenScaler.applyTypeface((View)windText, light, 0.0f);
			visibilityLabel           = (TextView)    dataBox1.findViewById(ResourceIds.getViewId("dhl_visibility"));
			ScreenScaler.applyTypeface((View)visibilityLabel, regular, 0.0f);
			visibilityText         = (TextView)    dataBox1.findViewById(ResourceIds.getViewId("dhl_visibility_data"));
			ScreenScaler.applyTypeface((View)visibilityText, light, 0.0f);
			sunriseLabel           = (TextView)    dataBox1.findViewById(ResourceIds.getViewId("dhl_sunrise"));
			ScreenScaler.applyTypeface((View)sunriseLabel, regular, 0.0f);
			sunriseText           = (TextView)    dataBox1.findViewById(ResourceIds.getViewId("dhl_sunrise_data"));
			ScreenScaler.applyTypeface((View)sunriseText, light, 0.0f);

			dataBox2       = (LinearLayout)detailedLayout.findViewById(ResourceIds.getViewId("dhl_data_box_2"));
			pressureLabel           = (TextView)    dataBox2.findViewById(ResourceIds.getViewId("dhl_pressure"));
			ScreenScaler.applyTypeface((View)pressureLabel, regular, 0.0f);
			pressureText           = (TextView)    dataBox2.findViewById(ResourceIds.getViewId("dhl_pressure_data"));
			ScreenScaler.applyTypeface((View)pressureText, light, 0.0f);
			humidityLabel           = (TextView)    dataBox2.findViewById(ResourceIds.getViewId("dhl_humidity"));
			ScreenScaler.applyTypeface((View)humidityLabel, regular, 0.0f);
			humidityText           = (TextView)    dataBox2.findViewById(ResourceIds.getViewId("dhl_humidity_data"));
			ScreenScaler.applyTypeface((View)humidityText, light, 0.0f);
			dewPointLabel           = (TextView)    dataBox2.findViewById(ResourceIds.getViewId("dhl_dewpoint"));
			ScreenScaler.applyTypeface((View)dewPointLabel, regular, 0.0f);
			dewPointText           = (TextView)    dataBox2.findViewById(ResourceIds.getViewId("dhl_dewpoint_data"));
			ScreenScaler.applyTypeface((View)dewPointText, light, 0.0f);
			sunsetLabel           = (TextView)    dataBox2.findViewById(ResourceIds.getViewId("dhl_sunset"));
			ScreenScaler.applyTypeface((View)sunsetLabel, regular, 0.0f);
			sunsetText           = (TextView)    dataBox2.findViewById(ResourceIds.getViewId("dhl_sunset_data"));
			ScreenScaler.applyTypeface((View)sunsetText, light, 0.0f);

			// data info
			// date
			upperLayout = (RelativeLayout) findViewById(ResourceIds.getViewId("ruHomeDetailed"));
			
			dateTimeLayout = (RelativeLayout)upperLayout.findViewById(ResourceIds.getViewId("dhu_rl_date_time"));
			dateText           = (TextView)    dateTimeLayout.findViewById(ResourceIds.getViewId("home_data"));
			ScreenScaler.applyTypeface((View)dateText, light, 0.0f);
			alertImage          = (ImageView)   dateTimeLayout.findViewById(ResourceIds.getViewId("home_alert"));
			
			precipText           = (TextView)    dateTimeLayout.findViewById(ResourceIds.getViewId("home_precip"));
			ScreenScaler.applyTypeface((View)precipText, light, 0.0f);
			precipImage    = (ImageView)   dateTimeLayout.findViewById(ResourceIds.getViewId("home_precip_image"));
			
			// other
			rootLayout = (RelativeLayout)findViewById(ResourceIds.getViewId("screen_home"));

			// reset
			reset();

			// check state
			{
				// Restores the panel to the state recorded in homeDetailsOpen: openMargin is fully
				// open, closedMargin is closed.
				int closedMargin = (int)WeatherApp.getActivity().getResources().getDimension(ResourceIds.getDimenId("dim_home_bottomMarginDownB")),
					openMargin = (int)WeatherApp.getActivity().getResources().getDimension(ResourceIds.getDimenId("dim_home_heightUpD")) + closedMargin;

				// The open branch hides the in-screen button explicitly; setDetailedPosition
				// already hides it at alpha 0, so both agree.
				if(ScreenState.homeDetailsOpen) {

					setDetailedPosition(openMargin);
					detailedButton.setVisibility(View.GONE);

				} else {
					
					setDetailedPosition(closedMargin);
					detailedButton.setVisibility(View.VISIBLE);

				}
			}


			// update image
			updateText = (TextView)findViewById(ResourceIds.getViewId("home_update_text"));
			// The label is the key_update_active string in lower case with every period removed.
			String text = WeatherApp.getActivity().getResources().getString(ResourceIds.getStringId("key_update_active")).toLowerCase();
			text = text.replace(".", "");
			updateText.setText(text);
			updateText.clearAnimation();
			updateImage = (ImageView)findViewById(ResourceIds.getViewId("home_update_image"));
			updateImage.clearAnimation();
			shareImage = (ImageView)findViewById(ResourceIds.getViewId("home_share_image"));
			shareImage.clearAnimation();
			shareTouch = (ImageView)findViewById(ResourceIds.getViewId("home_share_touch"));
			// Capture runs only while the share icon has alpha exactly 1, so taps while the update
			// spinner holds the spot (share alpha 0) are ignored.
			shareTouch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(shareImage.getAlpha() == 1.0f) {
						ScreenshotShare.startCapture();
					}
				}
			});
			
			// update state
			if(!UpdateHelper.isEnabled(WeatherApp.getActivity()))
			{
				updateInProgress = false;
			}

			// While an update runs, the label and icon are shown with the icon rotating and the
			// share icon at 0; otherwise it is the reverse. updateAnimations later leaves a state
			// that already matches alone.
			if(updateInProgress) {
				updateText.setAlpha(1.0f);
				updateImage.setAlpha(1.0f);
				Animation animRotate = AnimationUtils.loadAnimation(WeatherApp.getActivity(), ResourceIds.getAnimId("rotate_around_center_point"));
				updateImage.startAnimation(animRotate);
				setShareState(shareImage, 0.0f);
			} else {
				updateText.setAlpha(0.0f);
				updateImage.setAlpha(0.0f);
				setShareState(shareImage, 1.0f);
			}

			refreshData();
			refreshUpdateState();
		} catch(Exception e) {
		} catch(OutOfMemoryError e) {}

		return;
	}

	/**
	 * Stores the flag and lets refreshUpdateState start whichever transition it needs.
	 */
	public static void setUpdateTextProgress(boolean progress) {
		updateInProgress = progress;
		refreshUpdateState();
	}
	
	/**
	 * The label is set to alpha 0 before starting and back to 1 in onAnimationStart, so it stays
	 * invisible until the fade-in draws it.
	 */
	public static void showUpdateTextIn() {
		Animation animIn = AnimationUtils.loadAnimation(WeatherApp.getActivity(), ResourceIds.getAnimId("animation_update_text_in"));
		animIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				try {
					ScreenHome screen = ScreenHome.get();
					if(screen != null) {
						screen.updateText.setAlpha(1.0f);
					}
				} catch(Exception e) { }
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) { 
			}
		});
		
		try {
			ScreenHome screen = ScreenHome.get();
			if(screen != null) {
				screen.updateText.setAlpha(0.0f);
				screen.updateText.startAnimation(animIn);
			}
		} catch(Exception e) { }
	}
	
	/**
	 * Alpha goes to 0 when the fade-out ends, so the label stays hidden once the animation no
	 * longer applies.
	 */
	public static void hideUpdateText() {
		Animation animOut = AnimationUtils.loadAnimation(WeatherApp.getActivity(), ResourceIds.getAnimId("animation_update_text_out"));
		animOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) { }
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					ScreenHome screen = ScreenHome.get();
					if(screen != null) {
						screen.updateText.setAlpha(0.0f);
					}
				} catch(Exception e) { }
			}
		});
		
		try {
			ScreenHome screen = ScreenHome.get();
			if(screen != null) {
				screen.updateText.startAnimation(animOut);
			}
		} catch(Exception e) { }
	}
	
	/**
	 * The icon and alpha 1 are set at once, and the fade-in then draws over that state; this is
	 * the last step of the chain that starts in hideUpdateIcon.
	 */
	public static void showShareIn() {
		Animation animIn = AnimationUtils.loadAnimation(WeatherApp.getActivity(), ResourceIds.getAnimId("animation_share_in"));
		
		try {
			ScreenHome screen = ScreenHome.get();
			if(screen != null) {
				setShareState(screen.shareImage, 1.0f);
				screen.shareImage.startAnimation(animIn);
			}
		} catch(Exception e) { }
	}
	
	/**
	 * When the fade-out ends, the share icon drops to alpha 0 and the spinner and label fade in,
	 * which moves the spot from share to update.
	 */
	public static void hideShare() {
		Animation animOut = AnimationUtils.loadAnimation(WeatherApp.getActivity(), ResourceIds.getAnimId("animation_share_out"));
		animOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) { }
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					ScreenHome screen = ScreenHome.get();
					if(screen != null) {
						setShareState(screen.shareImage, 0.0f);
						
						showUpdateIcon();
						showUpdateTextIn();
					}
				} catch(Exception e) { }
			}
		});
		
		try {
			ScreenHome screen = ScreenHome.get();
			if(screen != null) {
				screen.shareImage.startAnimation(animOut);
			}
		} catch(Exception e) { }
	}
	
	/**
	 * Picks the filled or empty share drawable from Settings.isShareEnabled and then applies
	 * alpha. Does nothing without an activity.
	 */
	public static void setShareState(ImageView shareImageView, float alpha) {
		try {
			RootActivity activity = WeatherApp.getActivity();
			if(activity != null) {
				if(Settings.isShareEnabled(activity))
				{
					shareImageView.setImageResource(ResourceIds.getDrawableId("home_update_share"));
				} else {
					shareImageView.setImageResource(ResourceIds.getDrawableId("home_update_share_empty"));
				}
				shareImageView.setAlpha(alpha);
			}
		} catch(Exception e) { }
	}
	
	/**
	 * The icon is set to 0 before starting and to 1 at the start. When the fade-in ends,
	 * rotate_around_center_point replaces it.
	 */
	public static void showUpdateIcon() {
		Animation animIn = AnimationUtils.loadAnimation(WeatherApp.getActivity(), ResourceIds.getAnimId("animation_update_in"));
		animIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				try {
					ScreenHome screen = ScreenHome.get();
					if(screen != null) {
						screen.updateImage.setAlpha(1.0f);
					}
				} catch(Exception e) { }
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					ScreenHome screen = ScreenHome.get();
					if(screen != null) {
						Animation animRotate = AnimationUtils.loadAnimation(WeatherApp.getActivity(), ResourceIds.getAnimId("rotate_around_center_point"));
						screen.updateImage.startAnimation(animRotate);
					}
				} catch(Exception e) { }
			}
		});
		
		try {
			ScreenHome screen = ScreenHome.get();
			if(screen != null) {
				screen.updateImage.setAlpha(0.0f);
				screen.updateImage.startAnimation(animIn);
			}
		} catch(Exception e) { }
	}
	
	/**
	 * When the fade-out ends, the icon stays at alpha 0 and showShareIn starts, which reverses the
	 * hideShare chain.
	 */
	public static void hideUpdateIcon()	{
		Animation animOut = AnimationUtils.loadAnimation(WeatherApp.getActivity(), ResourceIds.getAnimId("animation_update_out"));
		animOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) { }
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					ScreenHome screen = ScreenHome.get();
					if(screen != null) {
						screen.updateImage.setAlpha(0.0f);
						
						showShareIn();
					}
				} catch(Exception e) { }
			}
		});
		
		try {
			ScreenHome screen = ScreenHome.get();
			if(screen != null) {
				screen.updateImage.startAnimation(animOut);
			}
		} catch(Exception e) { }
	}
	
	/**
	 * Alpha serves as state, so a transition that has already finished is not started again. While
	 * updating, if the spinner is not fully shown, hideShare starts the chain toward it. When not
	 * updating, if the share icon is not fully shown, the icon and label fade out and the chain
	 * ends in showShareIn. Example: onShow with updateInProgress true sets updateImage to 1, so
	 * the refreshUpdateState that follows starts nothing.
	 */
	public static void updateAnimations(boolean updateEnabled) {
		ScreenHome screen = get();
		if(screen != null) {
			if(WeatherApp.getActivity() != null)
			{
				try {
					try {
						if(updateEnabled)
						{
							if(screen.updateImage.getAlpha() != 1.0f) {
								hideShare();
							}
						}
						else
						{
							if(screen.shareImage.getAlpha() != 1.0f) {
								hideUpdateIcon();
								hideUpdateText();
							}
						}
					} catch(Exception e) { }
				} catch(OutOfMemoryError e) { }
			}
		}
	}
	
	/**
	 * Synchronized on the class, so overlapping calls from different threads run one at a time.
	 */
	public static synchronized void refreshUpdateState()
	{
		if(get() != null) {
			// check update
			updateAnimations(updateInProgress);
		}
	}
	
	public static void refreshData() {
		setInfo(true);
	}
	
	/**
	 * With fullData it also rechecks that updates are still enabled and refreshes the date at the
	 * end. It computes sunrise and sunset with SunCalculator from the city's coordinates and a
	 * zone of "GMT" plus the city offset, updates the alert icon, and fills each detail field
	 * inside its own try, so one failing field shows "--" without stopping the rest. Finally it
	 * chooses the hourly forecast entry for the precipitation line.
	 */
	public static void setInfo(boolean fullData) {
		final ScreenHome screen = ScreenHome.get();
		if(screen != null) {
			RootActivity a = WeatherApp.getActivity();
			if(a != null) {
				
				if(fullData) {
					if(updateInProgress) {
						if(!UpdateHelper.isEnabled(WeatherApp.getActivity())) {
							updateInProgress = false;
							updateAnimations(updateInProgress);
						}
					}
				}
				
				WeatherData c = CityStore.getCurrentCity(a);
				String sunriseTime = null, sunsetTime = null, gmt = null;

				// get sunrise/sunset time
				if(c != null) {
					// Without coordinates, sunriseTime and sunsetTime stay null and the alert icon
					// is left as it was; the sunrise and sunset blocks below then land in their
					// catch and show "--".
					if(c.getLatitude() != null && c.getLongitude() != null) {

						Calendar currTime = Calendar.getInstance();

	    				// sunrise/sunset calculation
						gmt = c.getGmtOffset(WeatherApp.getActivity());

						DecimalRange latLon = new DecimalRange(c.getLatitude(), c.getLongitude());
	    				SunCalculator sunData = new SunCalculator(latLon, "GMT" + gmt);
	    				sunriseTime = sunData.getSunrise(currTime);
						sunsetTime = sunData.getSunset(currTime);

						// update alerts image
						if(c.hasAlerts()) {
							if(Settings.isAlertsEnabled(a)) {
								screen.alertImage.setAlpha(1.0f);
								screen.alertImage.setOnClickListener(null);
								// The click rechecks the current city's alerts and the alerts
								// setting at tap time. If either no longer holds, it hides the
								// icon and removes the listener; otherwise it opens
								// SCREEN_ALERTS_IN.
								screen.alertImage.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											RootActivity a = WeatherApp.getActivity();
											if(a != null) {
												WeatherData c = CityStore.getCurrentCity(a);

												if(c != null) {
													if(c.hasAlerts() && Settings.isAlertsEnabled(a))
													{
														WeatherApp.setScreenWithFlag(ScreenId.SCREEN_ALERTS_IN, true);
													} else {
														screen.alertImage.setAlpha(0.0f);
														screen.alertImage.setOnClickListener(null);
													}
												}
											}
										} catch(Exception e) {
										} catch(OutOfMemoryError e) { }
									}
								});
							} else {
								screen.alertImage.setAlpha(0.0f);
								screen.alertImage.setOnClickListener(null);
							}
						} else {
							screen.alertImage.setAlpha(0.0f);
							screen.alertImage.setOnClickListener(null);
						}
					}
				}
				
				// detail information
				try {

					try {
						// sunrise
						// var
						String sunrise = (c == null)?"--":UnitFormatter.formatTime(sunriseTime, false, gmt, a);

						// validate
						String sunriseValue = (sunriseTime.equalsIgnoreCase("99:99"))?("--"):(sunrise);
						screen.sunriseText.setText("" + sunriseValue);
					} catch(Exception e) {
						screen.sunriseText.setText("--");
					}
				
					try {
						// sunset
						// var
						String sunset = (c == null)?"--":UnitFormatter.formatTime(sunsetTime, false, gmt, a);

						// validate
						String sunsetValue = (sunsetTime.equalsIgnoreCase("99:99"))?("--"):(sunset);
						screen.sunsetText.setText("" + sunsetValue);
					} catch(Exception e) {
						screen.sunsetText.setText("--");
					}
					
					try {
						// description
						// var
						String description = (c == null)?null:StringUtils.capitalize(c.getDescription());
						screen.descriptionText.setText(description);
					} catch(Exception e) {
						screen.descriptionText.setText("--");
					}
					
					try {
						// comfort
						// var
						String comfort = (c == null)?null:CityFormatter.ConditionFormatter.getComfort(a, c, true);
						
						// validate
						String comfortValue = (comfort != null && !comfort.equalsIgnoreCase("--"))?(comfort + "°"):(comfort);
						screen.comfortText.setText(comfortValue);
					} catch(Exception e) {
						screen.comfortText.setText("--");
					}
					
					try {
						// dew point
						// var
						String dewPoint = (c == null)?null:CityFormatter.ConditionFormatter.getDewPoint(a, c, true);
						
						// validate
						String dewPointValue = (dewPoint != null && !dewPoint.equalsIgnoreCase("--"))?(dewPoint + "°"):(dewPoint);
						screen.dewPointText.setText(dewPointValue);
					} catch(Exception e) {
						screen.dewPointText.setText("--");
					}
	
					try {
						// wind
						// var
						String windUnits = (c == null)?null:UnitFormatter.WindFormatter.getWindSpeedUnitLabel(a);
						String windSpeed = (c == null)?null:CityFormatter.getWindSpeed(a, c);
						// The direction is upper-cased and dropped when the speed is "0" or "--",
						// and a speed of "-" replaces the whole text with "--". The label is the
						// key_Wind string plus the unit, and on failure the label has no unit.
						String windDirection = ((c == null)?null:StringUtils.capitalize(CityFormatter.getWindDirection(a, c))).toUpperCase();

						// validate
						if(windSpeed.equalsIgnoreCase("0") || windSpeed.equalsIgnoreCase("--"))
						{
							windDirection = "";
						}
						
						screen.windLabel.setText(a.getResources().getString(ResourceIds.getStringId("key_Wind")) + " " + windUnits);
						screen.windText.setText(windSpeed + " " + windDirection);
						if(windSpeed.equalsIgnoreCase("-")) {
							screen.windText.setText("--");
						}
					} catch(Exception e) {
						screen.windLabel.setText(a.getResources().getString(ResourceIds.getStringId("key_Wind")));
						screen.windText.setText("--");
					}
					
					try {
						// pressure
						// var
						String pressure = (c == null)?null:UnitFormatter.formatPressure(c, a);
						String pressureUnits = (c == null)?null:UnitFormatter.PressureConverter.getPressureUnit(a);
						
						// phone locale
						String lowerLanguage = Locale.getDefault().getLanguage();
						
						// validate
						if(pressureUnits.equalsIgnoreCase(a.getResources().getString(ResourceIds.getStringId("key_torr"))) && lowerLanguage.equalsIgnoreCase("ru"))
						{
							pressureUnits = "мм";
						}
						
						screen.pressureText.setText(pressure);
						screen.pressureLabel.setText(a.getResources().getString(ResourceIds.getStringId("key_pressure")) + " (" + pressureUnits + ")");
						if(pressure.equalsIgnoreCase("-")) {
							screen.pressureText.setText("--");
						}
					} catch(Exception e) {
						screen.pressureText.setText("--");
					}
					
					try {
						// humidity
						// var
						String humidity = (c == null)?null:CityFormatter.ConditionFormatter.getHumidity(a, c);
						
						// validate
						if(humidity.equalsIgnoreCase("-")) {
							screen.humidityText.setText("--");
						}
						// "--" and "-" both show "--"; any other value gets a percent sign, so
						// "65" becomes "65%".
						String humidityValue = (humidity.equalsIgnoreCase("--") || humidity.equalsIgnoreCase("-"))?("--"):(humidity + "%");
						screen.humidityText.setText(humidityValue);
					} catch(Exception e) {
						screen.humidityText.setText("--");
					}
					
					try {
						// visibility

						// var
						String visibility = (c == null)?null:CityFormatter.ConditionFormatter.getVisibility(a, c);
						// Placeholders are kept as they are; any other value gets the distance
						// unit appended after a space.
						String visibilityValue = (visibility.equalsIgnoreCase("--") || visibility.equalsIgnoreCase("-"))?(visibility):(visibility + " " + UnitFormatter.getDistanceUnit(a));

						screen.visibilityText.setText(visibilityValue);
					} catch(Exception e) {
						screen.visibilityText.setText("--");
					}
					
					// clear previous precipitation
					screen.precipText.setText("");
					screen.precipImage.setImageDrawable(null);

					// define current hour
					String hourText = CityFormatter.formatTime(WeatherApp.getActivity(), c, 3);
					int clockHour = 0;
					// An unknown hour ("--") leaves clockHour at 0, so the next clock hour is taken
					// as 1.
					if(!hourText.equalsIgnoreCase("--"))
					{
						clockHour = Integer.parseInt(hourText);
					}

					int hour = CityFormatter.ConditionFormatter.getFirstForecastHour(c, WeatherApp.getActivity());
					
					// define next clock hour
					clockHour++;
					clockHour %= 24;
					
					// calculate offset
					int offset = 0;
					// Counts the hours from the first forecast hour up to the next clock hour,
					// wrapping at 24. Example: current hour "14" gives clockHour 15, and a first
					// forecast hour of 13 steps 13→14→15, so offset is 2. The loop ends only if
					// hour is non-negative, because clockHour is always in 0..23.
					while(hour != clockHour)
					{
						offset++;
						hour++;
						hour %= 24;
					}
					
					// The decrement steps back from the next clock hour to the current one: in the
					// example above, offset 2 becomes 1. When the first forecast hour already
					// equals the next clock hour, the resulting -1 is clamped to 0.
					offset--;
					if(offset < 0)
					{
						offset = 0;
					}

					ArrayList<HashMap<String, String>> hourly = c.getHourly();

					if(hourly != null && hourly.size() > 0) {

						// An offset past the end of the list makes get throw; the outer catch then
						// leaves precipitation blank, as cleared above.
						HashMap<String, String> data = hourly.get(offset);

						// probability of precipitation
						String precipProb = data.get("precip_prob");

						// validate
						if(precipProb != null && !precipProb.equalsIgnoreCase("0") && !precipProb.equalsIgnoreCase("-") && !precipProb.equalsIgnoreCase("--"))
						{
							String temperature = CityFormatter.ConditionFormatter.getTemperature(a, c, false);

							// The fallback code for NetworkUtils.getPrecipIconCode is 1, or -1
							// when the current temperature parses below 32. Only codes -1 and 1
							// set a drawable, and any other code leaves the image empty. A
							// temperature that doesn't parse throws and skips the whole
							// precipitation line.
							int defaultIconCode = 1;
							if(Float.parseFloat(temperature) < 32) {
								defaultIconCode = -1;
							}

							// get icon code for precip icon
							int precipIcon = NetworkUtils.getPrecipIconCode(data, defaultIconCode);

							// draw icon (corresponding with current temperature)
							if(precipIcon == -1) {
								screen.precipImage.setImageResource(ResourceIds.getDrawableId("___48s"));
							}

							if(precipIcon == 1) {
								screen.precipImage.setImageResource(ResourceIds.getDrawableId("___48r"));
							}

							// visible data
							screen.precipText.setText(precipProb + "%");
						}
					}
				} catch(Exception e) { }

				// date
				if(fullData) { 
					updateDateText();
				}
			}
		}
		
	}

	/**
	 * Refreshes BarInfo on the main thread first, then formats the current city's date with
	 * pattern "EEE. d MMMM". It collapses ".." to "." and then turns every remaining period into a
	 * comma, so a result of "Mon.. 5 May" becomes "Mon. 5 May" and then "Mon, 5 May".
	 */
	public static void updateDateText() {
		try {
			// update time
			BarInfo.refreshOnMainThread();

			ScreenHome screen = ScreenHome.get();

			if(screen != null) {
				RootActivity activity = WeatherApp.getActivity();
				if(activity != null) {
					WeatherData city = CityStore.getCurrentCity(activity);
					if(city != null) {
						String formattedDate = CityFormatter.formatDate(activity, city, "EEE. d MMMM");
						formattedDate = formattedDate.replace("..", ".");
						formattedDate = formattedDate.replace(".", ",");
						screen.dateText.setText(formattedDate);
					}
				}
			}
		} catch(Exception e) {
		} catch(OutOfMemoryError e) { }
	}
}
