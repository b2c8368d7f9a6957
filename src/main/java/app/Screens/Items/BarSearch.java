/*
 * A search bar that slides into the activity's container and finds itself with get(), so each
 * static method acts on the instance that is attached and does nothing when none is. Its text
 * field has two modes: tap-to-open, where a click switches to the search screen, and typing, where
 * a watcher runs CitySearch from three characters on. The GPS button runs a permission,
 * location-settings and nearby-search flow, and the mic button starts speech input. Results of
 * both come back through handleActivityResult, and matches land in the shared static results list.
 * The right button toggles the cities edit mode with a shrink, swap-icon and grow animation.
 */
package app.Screens.Items;

import ada.Addons.DialogUtils;
import ada.Addons.FontLoader;
import ada.Addons.PermissionHelper;
import ada.Addons.IntentState;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppScreens.ScreenId;
import app.AppScreens.ScreenRequest;
import app.Lists.Citys.MyCitysList;
import app.RootActivity;
import app.RunActivity;
import app.Screens.ScreenCities;
import app.Screens.ScreenSearch;
import app.Screens.ScreenSlideLayout;
import app.ScreenNavigator;
import app.ResourceIds;
import app.ScreenState;
import app.WeatherApp;
import app.cities.CitySearch;
import app.cities.CityStore;
import app.cities.LocationHelper;
import app.cities.WeatherData;
import app.device.AnimationHelper;
import app.device.NetworkUtils;
import app.device.ScreenScaler;

import java.util.ArrayList;
import java.util.Locale;

public class BarSearch extends ScreenSlideLayout
{
	/**
	 * Looks up the activity, its "container" view and the "bar_search" child in turn, and returns
	 * null when any step finds nothing or throws, including OutOfMemoryError; every caller checks
	 * for null.
	 */
	public static BarSearch get()
	{
		RootActivity activity;
		RelativeLayout container;
		BarSearch bs;
		
		try
		{
			activity = WeatherApp.getActivity ();
			if (activity == null)
				return (null);

			container = (RelativeLayout)activity.findViewById (ResourceIds.getViewId (activity,"container"));
			if (container == null)
				return (null);

			bs = (BarSearch)container.findViewById (ResourceIds.getViewId (activity,"bar_search"));
			if (bs != null)
				return (bs);
		}
		catch (Exception e)
		{
		}
		catch (OutOfMemoryError eom) { }
		return (null);
	}

	/**
	 * Shared result list that nearly every action clears before it starts; searchLocation replaces
	 * it with a copy of the nearby matches.
	 */
	public static ArrayList<WeatherData> results = new ArrayList ();
	public BarSearch(Context context, AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
	}
	public BarSearch(Context context, AttributeSet attrs)
	{
		super (context, attrs);
	}
	public BarSearch(Context context)
	{
		super (context);		
	}

	/**
	 * Binds the child views and their listeners each time the bar is shown, then leaves the field
	 * in tap-to-open mode.
	 */
	@Override
	public void onShow ()
	{
		ImageView micView;
		boolean hasMic;
		int dimID,fontSize;

		searchIcon = (ImageView)findViewById (ResourceIds.getViewId ("cities_et_m"));
		progressBar = (ProgressBar)findViewById (ResourceIds.getViewId ("cities_et_s"));
		
		// Matches the spinner to any search that is already running when the bar appears.
		BarSearch.setSpinner (CitySearch.searching);

		gpsButton = (ImageButton)findViewById (ResourceIds.getViewId ("cities_gps"));
		
		gpsButton.setOnClickListener (gpsClickListener);
				
		micView = (ImageView)findViewById (ResourceIds.getViewId ("cities_mic"));
		hasMic = NetworkUtils.hasSpeechRecognizer ();
		if (micView != null)
		{
			// Without a recognizer the mic gets no listener and is only made fully transparent, so
			// it still takes its place in the layout.
			if (hasMic)
			{
				micView.setOnClickListener (new View.OnClickListener()
				{
					public void onClick (View v)
					{
						final Handler handler;
						
						// Taps are ignored on the run screen or when no screen is set, the same
						// guard the other listeners use.
						if (ScreenState.currentScreen == ScreenId.SCREEN_RUN || ScreenState.currentScreen == ScreenId.SCREEN_NONE)
							return;
	
						BarSearch.results.clear ();
					
						WeatherApp.setScreenWithFlag (ScreenId.SCREEN_SEARCH, true);
					
						// Enters search mode without the keyboard, since voice input takes the
						// place of typing.
						setSearchMode (true, false);

						// give the search screen time to appear before starting voice input
						handler = new Handler ();
						handler.postDelayed (new Runnable ()
						{
							public void run ()
							{
								Intent recognizerIntent;
								
								recognizerIntent = new Intent (RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
									
								recognizerIntent.putExtra (RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
								recognizerIntent.putExtra (RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault ().toLanguageTag ());
									
								// If no activity can handle speech recognition, nothing happens
								// and the search screen stays open.
								try
								{
									WeatherApp.getActivity ().startActivityForResult (recognizerIntent, REQ_CODE_VOICE_SEARCH);
								}
								catch (ActivityNotFoundException ne)
								{
								}
							}
						}, 300);
					}
				});
			}
			else
				micView.setAlpha (0.0f);
		}
		rightButton = (ImageButton)findViewById (ResourceIds.getViewId ("cities_button_right")); 
		rightButton.setOnClickListener (rightButtonListener);
		
		dimID = ResourceIds.getIntegerId ("dim_city_button_font");
		// This font size is the one later applied to the edit text.
		fontSize = getResources ().getInteger (dimID);
		// Sets the icon at once from citiesEditMode, which also sets whether the city list allows
		// moving.
		updateRightButton (false);

		editText = (EditText)findViewById (ResourceIds.getViewId ("cities_et"));
		editText.setOnClickListener (editClickListener);
		editText.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		dimID = ResourceIds.getIntegerId ("dim_city_header_font");
		getResources ().getInteger (dimID);
		ScreenScaler.applyTypeface (editText,FontLoader.getRegularFont (WeatherApp.getActivity ()),(float)fontSize);

		// May switch straight into edit mode when an edit state was saved.
		refreshState ();
		setSearchMode (false);
	}

	
	/**
	 * Attached only in typing mode. Text shorter than three characters clears the results, so "Pa"
	 * empties the list and "Par" calls CitySearch.search; any exception is swallowed.
	 */
	TextWatcher textWatcher = new TextWatcher ()
	{
		public void afterTextChanged (Editable s)
		{
			try
			{
				if (s.length () < 3)
				{
					BarSearch.results.clear ();
					ScreenSearch.refreshAdapter ();
				}
				else
					CitySearch.search (s.toString ());
			}
			catch (Exception ie)
			{
				
			}
		}

		public void beforeTextChanged (CharSequence s,int start,int count,int after)
		{
		}

		public void onTextChanged (CharSequence s,int start,int before,int count)
		{
		}
	};
	/**
	 * Handles Done or Next from the soft keyboard (event is null) and Enter from a hardware key
	 * (IME_NULL). For a hardware Enter only ACTION_DOWN acts; other actions are consumed with no
	 * effect, so one key press leaves search mode once.
	 */
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
	{
		public boolean onEditorAction (TextView v,int actionId,KeyEvent event)
		{
			if (event == null) 
			{
				if (!(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT))
					return (false);
			}
			else 
			{
				if (actionId != EditorInfo.IME_NULL) 
					return (false);
				else if (event.getAction () != KeyEvent.ACTION_DOWN)
					return (true);
			}
			if (v == editText)
				BarSearch.setSearchMode (false);
			return (true);
		}
	};
	/**
	 * Both are bound in onShow and used by setSpinner, which swaps their alpha.
	 */
	ImageView searchIcon = null;
	ProgressBar progressBar = null;
	/**
	 * Active: after 1000 ms on the UI thread, the icon is hidden and the spinner shown at
	 * 0.4 alpha, only if CitySearch is still searching, so quick searches never flash it.
	 * Inactive: icon and spinner swap back at once.
	 */
	public	static void setSpinner (boolean bActive)
	{
		BarSearch bs;
		
		try
		{
			bs = BarSearch.get ();
			if (bs != null)
			{
				if (bActive)
				{				
					// show the spinner only if the search is still running after a second
					bs.postDelayed (new Runnable ()
					{
						public void run ()
						{
							BarSearch bs;
							
							if (CitySearch.searching)
							{
								// Looks the bar up again, since it may have been removed during
								// the one-second delay.
								bs = BarSearch.get ();	
								if (bs != null)
								{
									try
									{
										bs.searchIcon.setAlpha (0.0f);
										bs.progressBar.setAlpha (0.4f);
										bs.progressBar.setActivated (true);
									}
									catch (Exception e) { }
								}
							}
						}
					}, 1000);
				}
				else
				{
					bs.searchIcon.setAlpha (0.4f);
					bs.progressBar.setAlpha (0.0f);
					bs.progressBar.setActivated (false);
				}
			}
		}
		catch (Exception ie)
		{
			
		}
	}

	/**
	 * The activity must forward its results here; the request code picks the branch.
	 */
	public static void handleActivityResult (int requestCode,int resultCode,Intent data)
	{
		BarSearch bs;
		String text;
		
		switch (requestCode)
		{
			case REQ_CODE_LOCATION_SETTINGS:
				// The user came back from location settings with OK, so the flow starts again,
				// this time without the enabling flag.
				if (resultCode == Activity.RESULT_OK)
					startLocationFlow (false);
				break;
			case REQ_CODE_VOICE_SEARCH:
				if (resultCode == Activity.RESULT_OK && data != null)
				{
					// The first recognition result is the one taken.
					text = data.getStringArrayListExtra (RecognizerIntent.EXTRA_RESULTS).get (0);
					bs = BarSearch.get ();
					if (bs != null)
					{
						try
						{
							bs.editText.setText (text);
							BarSearch.setSearchMode (true);
							// Same three-character threshold as the text watcher.
							if (text.length () >= 3)
								CitySearch.search (text);
							else
							{
								BarSearch.results.clear ();
								ScreenSearch.refreshAdapter ();
							}
						}
						catch (Exception ie)
						{
							
						}
					}			
				}
				break;
			// Request code 1111 only shows the run button again.
			case 1111:
				RunActivity.RunAnimations.showRunButton ();
				break;
		}			
	}
	
	/**
	 * A saved edit-state intent on the cities screen turns edit mode on if it is off, then is
	 * cleared so it is applied once. Otherwise the right button is animated.
	 */
	public static void refreshState ()
	{
		BarSearch bs;
			
		bs = get ();
		if (bs != null)
		{
			if (IntentState.hasSavedState (IntentState.TYPE_EDIT) && ScreenState.currentScreen == ScreenId.SCREEN_CITIES)
			{
				if (!ScreenState.citiesEditMode)
					bs.toggleEditMode ();
				IntentState.clearState (IntentState.TYPE_EDIT);
			}
			else
			{
				if (ScreenState.currentScreen == ScreenId.SCREEN_CITIES)
					updateRightButton (true);
				else
					updateRightButton (true);							
			}
		}
	}
	/**
	 * Returns false only when asked to animate while the button is not at its resting width, that
	 * is, while it is mid-animation; toggleEditMode then undoes its flip. Example with a resting
	 * width of 120: the width shrinks from 120 to 5 in 100 ms, the icon swaps, the width grows
	 * from 5 to 120 in 100 ms, and the end listener pins it back to exactly 120.
	 */
	public static boolean updateRightButton (boolean bAnimate)
	{
		int initialSize;
		int finalSize = 5;
		
		ValueAnimator shrink;
		
		ImageButton button;
		BarSearch bs;
			
		bs = get ();
		if (bs == null)
			return (true);
		button = (ImageButton)bs.findViewById (ResourceIds.getViewId ("cities_button_right"));
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)button.getLayoutParams ();		
		if (bAnimate)
		{
			// getDimension returns a float that the cast truncates, hence the one-pixel tolerance
			// below.
			initialSize = (int)bs.getResources ().getDimension (ResourceIds.getDimenId ("search_button_width"));
			// animate only from the resting width; shrink, swap the icon, then grow back
			if (params.width == initialSize || params.width == (initialSize - 1) || params.width == (initialSize + 1))
			{
				shrink = ValueAnimator.ofInt(initialSize, finalSize);
				ValueAnimator grow = ValueAnimator.ofInt(finalSize, initialSize);
				shrink.addUpdateListener (new ValueAnimator.AnimatorUpdateListener ()
			    {
			        public void onAnimationUpdate (ValueAnimator animation)
			        {
			        	Integer value = (Integer)animation.getAnimatedValue();
			        	
			        	params.width = value;
			        	button.setLayoutParams (params);
			        }
			    });
				shrink.addListener(new AnimatorListenerAdapter ()
				{
					public void onAnimationEnd (Animator animation)
					{
						// The cancel icon shows on the search screen or in edit mode, and the edit
						// icon otherwise; citiesEditMode is read only now, at the end of the
						// shrink.
						if (ScreenState.currentScreen == ScreenId.SCREEN_SEARCH)
							button.setImageResource (ResourceIds.getDrawableId ("_icon_cancel"));
						else
						{
							if (ScreenState.citiesEditMode)
								button.setImageResource (ResourceIds.getDrawableId ("_icon_cancel"));
							else
								button.setImageResource (ResourceIds.getDrawableId ("_icon_edit"));
						}
						grow.addUpdateListener (new ValueAnimator.AnimatorUpdateListener ()
					    {
					        public void onAnimationUpdate (ValueAnimator animation)
					        {
					        	Integer value = (Integer)animation.getAnimatedValue();
					        	
					        	params.width = value;
					        	button.setLayoutParams (params);
					        }
					    });					
						grow.addListener (new AnimatorListenerAdapter(){
							public void onAnimationEnd(Animator animation) 
							{
								if (ScreenState.citiesEditMode)
									MyCitysList.setMovingEnabled (true);
								else
									MyCitysList.setMovingEnabled (false);
								// Restores the exact resting width so the next call passes the
								// width check.
								params.width = initialSize;
					        	button.setLayoutParams (params);
							}
						});
						grow.setDuration (100);
						grow.start ();						
					}
				});			
				shrink.setDuration (100);
				shrink.start ();
			}
			else
				return (false);
		}
		else
		{
			// The unanimated path sets the icon and list moving at once from edit mode alone.
			if (ScreenState.citiesEditMode)
			{
				button.setImageResource (ResourceIds.getDrawableId ("_icon_cancel"));
				MyCitysList.setMovingEnabled (true);
			}
			else
			{
				button.setImageResource (ResourceIds.getDrawableId ("_icon_edit"));
				MyCitysList.setMovingEnabled (false);
			}
		}
		return (true);
	}
	private OnClickListener rightButtonListener = new View.OnClickListener()
	{
		public void onClick (View v)
		{
			if (ScreenState.currentScreen == ScreenId.SCREEN_RUN || ScreenState.currentScreen == ScreenId.SCREEN_NONE)
				return;
			
			// Stale search results are dropped before the city list is rebuilt and edit mode
			// toggles.
			BarSearch.results.clear ();
			
			ScreenCities.updateCityList ();
			toggleEditMode ();		
		}
	};	
	private OnClickListener editClickListener = new View.OnClickListener ()
	{
		public void onClick (View v)
		{
			// A tap on the closed field opens the search screen in typing mode with the keyboard
			// shown.
			if (ScreenState.currentScreen == ScreenId.SCREEN_RUN || ScreenState.currentScreen == ScreenId.SCREEN_NONE)
				return;
			
			ScreenSearch.refreshAdapter ();
			BarSearch.results.clear ();
			WeatherApp.setScreenWithFlag (ScreenId.SCREEN_SEARCH, true);
			setSearchMode (true);
		}
	};
	public EditText editText = null;
			
	public ImageButton rightButton = null;
	/**
	 * On the search screen this cancels the search. Otherwise it flips edit mode, but only when
	 * the stored city list exists and is not empty.
	 */
	public void toggleEditMode ()
	{
		ArrayList<CityStore.CityEntry> list;
		
		if (ScreenState.currentScreen == ScreenId.SCREEN_SEARCH) //in search mode..cancel search and go back to cities editing mode.
		{
			BarSearch.setSearchMode (false);
			ScreenNavigator.openCitiesFromSearch ();
		}
		else
		{
			//toggle
			list = CityStore.loadCityList (WeatherApp.getActivity ());
			if (list != null)
			{
				if (list.size () == 0)
					return;
			}
			else
				return;
			// The flip comes before updateRightButton because that method's icon choice reads the
			// new value.
			ScreenState.citiesEditMode = !ScreenState.citiesEditMode;
			if (!BarSearch.updateRightButton (true))
				ScreenState.citiesEditMode = !ScreenState.citiesEditMode;
			else
			{
				ScreenCities.updateCityList ();
				ScreenCities screen = ScreenCities.get ();
				if (screen != null)
				{
					if (screen.cityList != null)
						screen.cityList.animateButtons ();					
				}
			}
		}
	}
	
	public ImageButton gpsButton = null;
	/**
	 * Static so it can be attached again after the bar is re-inflated. On Marshmallow and later
	 * the flow waits for the button's touch animation to finish.
	 */
	public static View.OnClickListener gpsClickListener = new View.OnClickListener()
	{
		public void onClick (View button)
		{
			BarSearch search;
			
			if (AnimationHelper.isAtLeastMarshmallow ())
			{						
				search = BarSearch.get ();
				if (search != null)
				{
					AnimationHelper.runAfterAnimation (new Runnable()
					{
						public void run()
						{
							startLocationFlow (true);
						}
					}, search.gpsButton, WeatherApp.getActivity ());
				}
			}
			else
			{
				startLocationFlow (true);
			}			
		}
	};
	/**
	 * The first runnable gets the device location. A null location clears the results; no internet
	 * shows an error and returns without refreshing; otherwise it shows a progress dialog, waits
	 * two seconds, runs the nearby search and hides the dialog. The second runnable clears the
	 * results. Each path that reaches the end posts an adapter refresh to the UI thread.
	 */
	public static void searchLocation ()
	{
		PermissionHelper.requestLocationPermission (new Runnable ()
		{
			public void run ()
			{
				Runnable syncRunnable;
				RootActivity activity;
				
				activity = WeatherApp.getActivity ();
			
				try
				{
					Location loc = LocationHelper.getLocation (activity);
					if (loc == null)
						BarSearch.results.clear ();
					else
					{	
						if (!NetworkUtils.isInternetEnabled (activity))
						{
							DialogUtils.showConnectionError ();
							return;
						}
						else
						{
							DialogUtils.showProgressSafely ("", activity.getResources ().getString (ResourceIds.getStringId ("key_wait_search")), activity);
							// Blocks the thread running this runnable for two seconds while the
							// dialog is up.
							SystemClock.sleep (2000);
							ArrayList<WeatherData> list = CitySearch.searchNearby (activity, loc, false);
							if (list != null)
							{
								// An empty or null result leaves the list that startLocationFlow
								// already cleared; a non-empty one becomes results as a shallow
								// copy.
								if (list.size () > 0)
									results = (ArrayList<WeatherData>)list.clone ();
							}
							DialogUtils.hideProgressSafely ();					
						}
					}
					syncRunnable = new Runnable ()
					{
						public void run ()
						{
							ScreenSearch.refreshAdapter ();
						}
					};
					activity.runOnUiThread (syncRunnable);
				}
				catch (OutOfMemoryError om)
				{
				}
				catch (Exception e)
				{
				}
			} 
		},
		new Runnable ()
		{
			public void run ()
			{
				RootActivity activity;
				Runnable syncRunnable;
				
				BarSearch.results.clear ();
				
				activity = WeatherApp.getActivity ();
				if (activity != null)
				{
					syncRunnable = new Runnable ()
					{
						public void run ()
						{
							ScreenSearch.refreshAdapter ();
						}
					};
					activity.runOnUiThread (syncRunnable);
				}
			}
		});
	}

	/**
	 * Without location permission it shows the permission dialog, and with location off it asks
	 * for it to be enabled. Otherwise it leaves typing mode, moves from the cities screen to the
	 * search screen and starts searchLocation.
	 */
	public static void startLocationFlow (boolean bStartEnabledLocationProcess) 
	{
		if (ScreenState.currentScreen == ScreenId.SCREEN_RUN || ScreenState.currentScreen == ScreenId.SCREEN_NONE)
			return;
			
		BarSearch.results.clear ();
		
		if (!LocationHelper.hasLocationPermission (WeatherApp.getActivity ()))
			DialogUtils.showLocationPermission ();
		else
		{
			if (!LocationHelper.isLocationEnabled (WeatherApp.getActivity ()))
			{					
				// On API 19 and below the permission dialog is shown; later versions dispatch the
				// settings request, whose result returns through handleActivityResult with code 1112.
				if (ResourceIds.sdkVersion <= 19)
					DialogUtils.showLocationPermission ();
				else
					RunActivity.RunAnimations.dispatchCommand (REQ_CODE_LOCATION_SETTINGS, bStartEnabledLocationProcess);
			}
			else //starting search
			{
				ScreenCities.updateCityList ();
				// Leaving typing mode clears the field, so a typed query does not stay next to the
				// location results.
				setSearchMode (false);
				if (ScreenState.currentScreen == ScreenId.SCREEN_CITIES)
					WeatherApp.setScreenWithFlag (ScreenId.SCREEN_SEARCH, true);
				searchLocation ();
			}
		}			
	}
		
	/**
	 * Starts the animator inherited from ScreenSlideLayout, if one is set.
	 */
	public static void startAnimator ()
	{
		ScreenSlideLayout bs;
		
		bs = BarSearch.get ();
		if (bs != null)
		{
			if (bs.animator != null)
				bs.animator.start ();
		}
	}
	
	/**
	 * These codes tie dispatched requests to their branch in handleActivityResult.
	 */
	static final int REQ_CODE_LOCATION_SETTINGS = 1112;
	static final int REQ_CODE_VOICE_SEARCH = 100;
	/**
	 * Inflates and slides in the bar only when it is not already attached, so repeated calls add
	 * no second copy.
	 */
	public static void show (ScreenRequest sr,boolean bRepeatAnimation)
	{
		BarSearch bs;
		
		bs = get ();
		if (bs == null)
			slideIn (sr, ResourceIds.getLayoutId ("bar_search"), ResourceIds.getViewId ("container"), null, bRepeatAnimation);
	}
	public static void hide (ScreenRequest sr,boolean bRepeatAnimation)
	{
		BarSearch bs;
		
		bs = get ();
		if (bs != null)
			slideOut (sr, ResourceIds.getLayoutId ("bar_search"), null, bs, bRepeatAnimation);
	}
	/**
	 * The keyboard follows the mode: shown when on, hidden when off.
	 */
	public static void setSearchMode (boolean bOn)
	{
		setSearchMode (bOn, bOn);
	}
	/**
	 * Turning the mode on attaches the watcher and editor listener and gives the field focus.
	 * Turning it off restores the click listener, makes the field unfocusable and clears it. In
	 * both cases an empty field on the search screen is refilled while a search runs, with the
	 * first pending query taking priority because it is set last.
	 */
	public static void setSearchMode (boolean bOn, boolean bShowKeyboard)
	{
		InputMethodManager imm;
		RootActivity activity;
		
		BarSearch bs = BarSearch.get ();
		if (bs != null)
		{
			TextView tv = bs.editText;
			if (bOn)
			{
				// Removing the listeners before adding them keeps the watcher from being
				// registered twice when the mode is entered again.
				tv.removeTextChangedListener (bs.textWatcher);
				tv.setOnEditorActionListener (null);
				tv.setOnClickListener (null);
				
				tv.addTextChangedListener (bs.textWatcher);
				tv.setOnEditorActionListener (bs.editorActionListener);
				tv.setFocusableInTouchMode (true);
				tv.setClickable (false);
				tv.requestFocus ();

				if (tv.getText ().toString ().equals (""))
				{
					if (CitySearch.searching && ScreenState.currentScreen == ScreenId.SCREEN_SEARCH)
					{
						if (CitySearch.queries.size () > 0)
							tv.setText (CitySearch.queries.get (0));
						if (CitySearch.pendingQueries.size () > 0)
							tv.setText (CitySearch.pendingQueries.get (0));					
					}
					// Places the cursor at the end, so a refilled "Rome" gets selection 4.
					bs.editText.setSelection (tv.getText ().toString ().length ());
				}
			}
			else
			{
				tv.removeTextChangedListener (bs.textWatcher);
				tv.setOnEditorActionListener (null);				
				tv.setOnClickListener (null);

				tv.setOnClickListener (bs.editClickListener);
				tv.clearFocus ();
				tv.setFocusableInTouchMode (false);
				tv.setFocusable (false);
				tv.setActivated (false);
				tv.setClickable (true);
				// The watcher is already removed, so clearing the text does not clear the results.
				tv.setText ("");
				if (CitySearch.searching && ScreenState.currentScreen == ScreenId.SCREEN_SEARCH)
				{
					if (CitySearch.queries.size () > 0)
						tv.setText (CitySearch.queries.get (0));
					if (CitySearch.pendingQueries.size () > 0)
						tv.setText (CitySearch.pendingQueries.get (0));					
				}
			}
			activity = WeatherApp.getActivity ();
			if (activity != null )
			{
				if (bShowKeyboard)
				{
					imm = (InputMethodManager)activity.getSystemService (Context.INPUT_METHOD_SERVICE);
					if (imm != null)
					{
						// Forced showing opens the keyboard even though the focus did not come
						// from a touch.
						imm.toggleSoftInputFromWindow (tv.getWindowToken (), InputMethodManager.SHOW_FORCED, 0);
						imm.showSoftInput (tv,InputMethodManager.SHOW_FORCED);
					}
				}
				else
				{
					imm = (InputMethodManager)activity.getSystemService (Context.INPUT_METHOD_SERVICE);
					if (imm != null)
					{
						imm.hideSoftInputFromWindow (tv.getWindowToken (),0);
					}
				}
			}
		}
	}
}
