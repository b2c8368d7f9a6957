/*
 * Builds and runs a settings screen made of nine sections. Each section is an inner class that
 * binds rows in the inflated view tree to preferences, which it reads and writes through
 * app.cities.Settings. Tapping a row clears every highlight and opens that row's context menu.
 * buildContextMenu sends the row's view id to one section's populateMenu, which highlights the
 * row, adds the choices and returns the position of the stored choice so it can be checked.
 * handleMenuItem passes the chosen item id to every section's applyChoice, and each section owns
 * its own id range. Sections are created in onShow after the shared typeface is loaded, and static
 * helpers reach the live screen through get().
 */
package app.Screens;

import ada.Addons.DialogUtils;
import ada.Addons.PermissionHelper;
import ada.UI.CustomTypefaceSpan;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppConstants;
import app.DataUpdate.UpdateHelper;
import app.ResourceIds;
import app.RootActivity;
import app.Screens.Items.BarCities;
import app.Wallpaper.MyWallpaper_Service;
import app.WeatherApp;
import app.cities.CitySearch;
import app.cities.CityStore;
import app.cities.CityStore.CityEntry;
import app.cities.LocationHelper;
import app.cities.RequestHeaders;
import app.cities.Settings;
import app.cities.WeatherData;
import app.device.NetworkUtils;
import app.AppScreens.ScreenId;
import app.AppScreens.ScreenRequest;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A ScreenSlideLayout, so show and hide can slide it in and out. Its section fields stay null
 * until onShow runs, and the menu, apply and highlight methods assume they are filled.
 */
public class ScreenSettings extends ScreenSlideLayout
{
	public static float defaultOffset = 0.0f;
	public static float rowHeight = 66;

	/**
	 * Shared click handler for every row passed to setListeners. It first resets the highlights of
	 * all sections, so only the row whose menu opens gets highlighted later by its section's
	 * populateMenu. It then asks the tapped view to show the context menu registered for it.
	 */
	static View.OnClickListener menuClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View view) {
			
			// reset all

			ScreenSettings settings = ScreenSettings.get();

			// No screen may be attached when a stale row is tapped. The check avoids calling
			// clearAllHighlights on null, but the menu is still requested.
			if (settings != null)
			{
				settings.clearAllHighlights();
			}			

			// Opens the context menu that registerForContextMenu attached to this row view.
			view.showContextMenu();
		}
	};

	/**
	 * Strips every colon from a label, so "Wind:" becomes "Wind". Section constructors apply it to
	 * every title and, for headers, upper-case the result.
	 */
	public static String removeColons(String text)
	{
		return text.replace(":", "");
	}

	/**
	 * Paints a row backdrop. It looks for a FrameLayout with id "bg" under the given view, then
	 * under the view's parent, which is cast to RelativeLayout. A highlighted row gets
	 * AppConstants.colorBrightBlue and any other row a translucent black. Any exception is
	 * swallowed, for example from a null view or a parent of another type, so a failed highlight
	 * never stops the menu code that called it.
	 */
	public static void highlightView(View view, boolean highlight)
	{
		try
		{
			FrameLayout backdrop = (FrameLayout) view.findViewById(ResourceIds.getViewId("bg"));

			// When the view itself has no "bg" descendant, the search moves up one level and looks
			// through the parent's subtree, where the row's backdrop sits beside the label.
			if (backdrop == null) {

				RelativeLayout parent = (RelativeLayout)view.getParent();

				if (parent == null)
				{
					return;
				}

				backdrop = parent.<FrameLayout>findViewById(ResourceIds.getViewId("bg"));
			}

			if (backdrop != null)
			{
				if (highlight)
				{
					backdrop.setBackgroundColor(AppConstants.colorBrightBlue);
				}
				else
				{
					backdrop.setBackgroundColor(Color.parseColor("#26000000"));
				}
			}
		}
		catch(Exception e)
		{

		}
	}

	/**
	 * Highlights a view as soon as a finger touches down. Returning false leaves the event
	 * unconsumed, so click and long-press handling still run afterwards.
	 */
	static View.OnTouchListener touchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				highlightView(view, true);
			}

			return false;
		}
	};

	/**
	 * Gives a row only the shared click listener. The context menu itself comes from
	 * registerForContextMenu, which every section calls on the same row just before this.
	 */
	static void setListeners(RelativeLayout view)
	{
		view.setOnClickListener(menuClickListener);
	}
	
	/**
	 * Starts the inherited animator of the attached settings screen. It does nothing when no
	 * screen is attached or the animator is null.
	 */
	public static void startAnimation()
	{	
		ScreenSettings fragment = get();
		
		if (fragment == null)
		{
			return;
		}
		
		if (fragment.animator != null)
		{
			fragment.animator.start();
		}
	}
	
	/**
	 * The three constructors mirror the standard View constructors so the layout can be inflated
	 * from XML. None of them builds sections; that waits for onShow.
	 */
	public ScreenSettings(Context context) 
	{
		super(context);
	}

	public ScreenSettings(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public ScreenSettings(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}
    
	/**
	 * Finds the attached settings screen by walking from the current activity to the
	 * "fragment_all_bg" container and then to the "screen_settings" view inside it. It returns
	 * null when the activity, the container or the screen is missing. It also returns null when
	 * the lookup throws or runs out of memory, so callers must treat null as "not shown".
	 */
	public static ScreenSettings get()
    {
		try
		{
			RootActivity activity = WeatherApp.getActivity();
			
			if (activity == null)
			{
				return null;
			}

			RelativeLayout layout = activity.<RelativeLayout>findViewById(ResourceIds.getViewId("fragment_all_bg"));
			
			if (layout == null)
			{
				return null;
			}

			ScreenSettings fragment = layout.<ScreenSettings>findViewById(ResourceIds.getViewId("screen_settings"));
			
			if (fragment != null)
			{
				return fragment;
			}
		}
    	catch(Exception e)
    	{
    		
    	}
    	catch(OutOfMemoryError e)
    	{
    		
    	}
		
		return null;
    }

	/**
	 * Slides the settings layout into the "fragment_all_bg" container only when no instance is
	 * attached, so repeated calls never add a second screen. The Runnable passed to slideIn
	 * records SCREEN_SETTINGS as the app's current screen.
	 */
	public static void show(ScreenRequest request, boolean animate)
	{
		ScreenSettings fragment = get();

		if (fragment == null)
		{
			slideIn(request, ResourceIds.getLayoutId("screen_settings"), ResourceIds.getViewId("fragment_all_bg"), new Runnable()
			{
				@Override
				public void run()
				{
					WeatherApp.setScreen(ScreenId.SCREEN_SETTINGS);
				}
			}, animate);
		}
	}

	/**
	 * Slides out the attached instance. With nothing attached the call does nothing.
	 */
	public static void hide(ScreenRequest request, boolean animate)
	{
		ScreenSettings fragment = get();

		if (fragment != null)
		{
			// slideOut receives null where show passes the container id, plus the screen instance
			// found by get().
			slideOut(request, ResourceIds.getLayoutId("screen_settings"), null, fragment, animate);
		}
	}

	/**
	 * Marks the menu item of the stored choice by wrapping its title in an HTML font tag with
	 * colour #009cff. Below Lollipop it also attaches a click listener to that item, which
	 * forwards to handleMenuItem of whatever screen get() finds and returns true to consume the
	 * click. On later API levels no listener is set here.
	 */
	private void setMenuTitle(MenuItem item, String title)
	{
		item.setTitle(new SpannableStringBuilder(Html.fromHtml("<font color='#009cff'>" + title + "</font>")));

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(MenuItem menuItem)
				{
					ScreenSettings settings = ScreenSettings.get();

					if (settings != null)
					{
						settings.handleMenuItem(menuItem);
					}

					return true;
				}
			});
		}
	}

	/**
	 * Regular font loaded in onShow and read by every section constructor. It must be assigned
	 * before the sections are built, or they apply a null typeface.
	 */
	Typeface typeface = null;

	/**
	 * Builds all nine sections against their container layouts. Each call creates fresh section
	 * objects, and each constructor reads the stored settings to fill its value labels, so the
	 * rows always start from current preferences. When there is no activity it returns early and
	 * leaves the sections null, so later menu handling on this screen would throw.
	 */
	@Override
	public void onShow() 
	{
		RootActivity activity = WeatherApp.getActivity();
		
		if (activity == null) 
		{
			return;
		}
		
		typeface = ada.Addons.FontLoader.getRegularFont(activity);
		
		LinearLayout layout = null;

		// Each section keeps its own references to the value TextViews under its layout. A layout
		// id missing from the inflated tree would make that constructor throw on the null layout.
		layout = this.<LinearLayout>findViewById(ResourceIds.getViewId("settings_units_all"));
		unitsSection = new UnitsSection(activity, layout);
		
		layout = this.<LinearLayout>findViewById(ResourceIds.getViewId("settings_bar_all"));
		barSection = new BarSection(activity, layout);

		layout = this.<LinearLayout>findViewById(ResourceIds.getViewId("settings_notification_all"));
		notificationSection = new NotificationRow(activity, layout);

		layout = this.<LinearLayout>findViewById(ResourceIds.getViewId("settings_graphics_all"));
		graphicsSection = new GraphicsSection(activity, layout);

		layout = this.<LinearLayout>findViewById(ResourceIds.getViewId("settings_info_all"));
		infoSection = new InfoSection(activity, layout);

		layout = this.<LinearLayout>findViewById(ResourceIds.getViewId("settings_add_all"));
		addSection = new AddSection(activity, layout);

		layout = this.<LinearLayout>findViewById(ResourceIds.getViewId("settings_pressure_all"));
		pressureSection = new PressureSection(activity, layout);

		layout = this.<LinearLayout>findViewById(ResourceIds.getViewId("settings_forecast_all"));
		forecastSection = new ForecastSection(activity, layout);

		// Unlike the other containers, the time section's id has no "_all" suffix.
		layout = this.<LinearLayout>findViewById(ResourceIds.getViewId("settings_time"));
		timeSection = new TimeSection(activity, layout);
	}

	/**
	 * Re-reads the bar city state into the attached screen; setLocationTracking calls it after
	 * removing the tracked city. A missing screen or section, or any exception, ends the call
	 * quietly.
	 */
	public static void refreshBarSection()
	{
		try
		{
			ScreenSettings settings = ScreenSettings.get();

			if (settings != null) {

				if (settings.barSection != null) {

					settings.barSection.refreshCityStatus();
				}
			}
		}
		catch(Exception e)
		{

		}
	}

	/**
	 * Sets the additional section's wallpaper label to on only when the active live wallpaper's
	 * package matches this app's package, compared ignoring case. A non-live wallpaper gives null
	 * info and reads as off. Errors from the wallpaper service leave the label unchanged.
	 */
	public static void updateWallpaperStatus()
	{
		ScreenSettings settings = ScreenSettings.get();				

		if (settings != null)
		{
			try
			{
				RootActivity activity = WeatherApp.getActivity();

				if (activity != null)
				{
					if (settings.addSection != null)
					{
						if (settings.addSection.wallpaperValue != null)
						{
							WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);

							WallpaperInfo info = wallpaperManager.getWallpaperInfo();

							if (info != null)
							{
								if (info.getPackageName().equalsIgnoreCase(activity.getPackageName()))
								{
									settings.addSection.wallpaperValue.setText(ResourceIds.getStringId("settings_atmosphere_on"));
								}
								else
								{
									settings.addSection.wallpaperValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
								}
							}
							else
							{
								settings.addSection.wallpaperValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
							}
						}
					}
				}
			}
			catch(Exception e)
			{

			}
		}
	}
    
    /**
     * Makes the item checkable before setting its state, so the check mark can show; null items
     * are skipped.
     */
    private static void setItemChecked(MenuItem item, boolean checked)
    {
    	if (item != null)
    	{
    		item.setCheckable(true);
    		item.setChecked(checked);
    	}
    }

	/**
	 * Fills the context menu for a tapped or long-pressed row. The row's view id picks the owning
	 * section; an id in no list leaves the menu empty and result at -1. All items then become one
	 * exclusive checkable group 0 and are unchecked, and only the item at the returned position is
	 * checked. So at most one radio mark follows the stored setting.
	 */
	public void buildContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		// The activity is passed on unchecked; every populateMenu reads resources from it and
		// throws if it is null.
		RootActivity activity = WeatherApp.getActivity();

		int result = -1;

		int id  = v.getId();

		// Each branch calls ResourceIds.getViewId for every name on each call. The first matching
		// group wins, so an id listed in two groups would only reach the first section.
		if (id == ResourceIds.getViewId("item_layer_icon") || id == ResourceIds.getViewId("item_layer_city") || id == ResourceIds.getViewId("item_layer_style") 
					|| id == ResourceIds.getViewId("item_layer_color")  || id == ResourceIds.getViewId("item_layer_notification"))
		{
			result = barSection.populateMenu(menu, activity, id);
		}
		else if (id == ResourceIds.getViewId("item_layer_alpha") || id == ResourceIds.getViewId("item_layer_quality") || id == ResourceIds.getViewId("item_layer_atmosphere") || id == ResourceIds.getViewId("item_layer_icons"))
		{
			result = graphicsSection.populateMenu(menu, activity, id);
		}
		else if (id == ResourceIds.getViewId("item_layer_temperature") || id == ResourceIds.getViewId("item_layer_distance") || id == ResourceIds.getViewId("item_layer_wind") )
		{
			result = unitsSection.populateMenu(menu, activity, id);
		}
		else if (id == ResourceIds.getViewId("item_layer_pressure") || id == ResourceIds.getViewId("item_layer_sensor") || id == ResourceIds.getViewId("item_layer_alt") )
		{
			result = pressureSection.populateMenu(menu, activity, id);
		}
		else if (id == ResourceIds.getViewId("item_layer_temperature_provider") || id == ResourceIds.getViewId("item_layer_mobile") || id == ResourceIds.getViewId("item_layer_rate") || id == ResourceIds.getViewId("item_layer_alerts") || id == ResourceIds.getViewId("item_layer_share") || id == ResourceIds.getViewId("item_layer_wallpaper") || id == ResourceIds.getViewId("item_layer_crimea") || id == ResourceIds.getViewId("item_layer_sound") || id == ResourceIds.getViewId("item_layer_tracking"))
		{
			result = addSection.populateMenu(menu, activity, id);
		}
		else if (id == ResourceIds.getViewId("item_layer_period") || id == ResourceIds.getViewId("item_layer_comfort") || id == ResourceIds.getViewId("item_layer_yesterday"))
		{
			result = forecastSection.populateMenu(menu, activity, id);
		}
		else if (id == ResourceIds.getViewId("item_layer_time_current") || id == ResourceIds.getViewId("item_layer_timecorrect"))
		{
			result = timeSection.populateMenu(menu, activity, id);
		}
		else if (id == ResourceIds.getViewId("item_layer_notification_city") || id == ResourceIds.getViewId("item_layer_notification_zero") || id == ResourceIds.getViewId("item_layer_notification_extreme") || id == ResourceIds.getViewId("item_layer_notification_morning") || id == ResourceIds.getViewId("item_layer_notification_evening") || id == ResourceIds.getViewId("item_layer_notification_morning_time") || id == ResourceIds.getViewId("item_layer_notification_evening_time"))
		{
			result = notificationSection.populateMenu(menu, activity, id);
		}

		// Group 0 is the group every populateMenu passes to menu.add, so this makes all added
		// items mutually exclusive radio items.
		menu.setGroupCheckable(0, true, true);
		int size = menu.size();

		// Every item is made checkable and unchecked before the stored choice is marked.
		for (int i = 0; i < size; i++)
		{
			MenuItem item = menu.getItem(i);
			setItemChecked(item, false);
		}

		// Example: a stored temperature unit of 1 makes UnitsSection return 1, so the second item,
		// the one with id 331, is checked.
		if (result != -1)
		{
			setItemChecked(menu.getItem(result), true);
		}
	}

	/**
	 * Offers the item id to all eight menu-owning sections in turn. Their constant ids do not
	 * overlap: 200–234 graphics, 310–331 units, 400–421 pressure, 500–581 additional, 700–721
	 * forecast, 800–811 time, 8001–8038 report and 9001–9302 bar, plus city ids from 10000 and
	 * 20000. So at most one switch matches. The bar and report sections still load the city list
	 * for every id to test their city range.
	 */
	public void handleMenuItem(MenuItem item)
	{
		int itemId = item.getItemId();
		
		RootActivity activity = WeatherApp.getActivity();

		unitsSection.applyChoice(itemId, activity);
		graphicsSection.applyChoice(itemId, activity);
		barSection.applyChoice(itemId, activity);
		notificationSection.applyChoice(itemId, activity);
		addSection.applyChoice(itemId, activity);
		pressureSection.applyChoice(itemId, activity);
		forecastSection.applyChoice(itemId, activity);
		timeSection.applyChoice(itemId, activity);
	}

	/**
	 * Resets every highlighted value row of the eight menu sections to the plain backdrop. It
	 * throws if called before onShow, because the section fields are still null.
	 */
	public void clearAllHighlights()
	{
		RootActivity activity = WeatherApp.getActivity();

		unitsSection.clearHighlights(activity);
		graphicsSection.clearHighlights(activity);
		barSection.clearHighlights(activity);
		notificationSection.clearHighlights(activity);
		addSection.clearHighlights(activity);
		pressureSection.clearHighlights(activity);
		forecastSection.clearHighlights(activity);
		timeSection.clearHighlights(activity);
	}

	UnitsSection unitsSection = null;

	/**
	 * Shows and edits distance, wind and temperature units. Each stored value equals the position
	 * of the choice in its menu. Wind, for example, uses 0–4 in the order of its mph, kmh, ms,
	 * knots and beaufort strings.
	 */
	public class UnitsSection
	{
		public void clearHighlights(Context context)
		{
			highlightView(distanceValue, false);
			highlightView(windValue, false);
			highlightView(temperatureValue, false);
		}

		/**
		 * Stores the unit for a matching id, updates the row label, then calls
		 * UpdateHelper.requestAllUpdates. Ids owned by other sections hit the default branch and
		 * request nothing.
		 */
		public void applyChoice(int itemId, RootActivity activity)
		{
			clearHighlights(activity);

			boolean bNeedRefreshWidgets = true;

			switch(itemId)
			{
				// Each case stores the menu position of that choice. For example windKnotsId (323)
				// stores 3, the fourth wind item.
				case distanceMlId:
				{
					distanceValue.setText(ResourceIds.getStringId("settings_distance_ml"));
					app.cities.Settings.setDistUnit(activity, 0);
				}
				break;
				case distanceKmId:
				{
					distanceValue.setText(ResourceIds.getStringId("settings_distance_km"));
					app.cities.Settings.setDistUnit(activity, 1);
				}
				break;
				case windMphId:
				{
					windValue.setText(ResourceIds.getStringId("settings_wind_mph"));
					app.cities.Settings.setWindSpeed(activity, 0);
				}
				break;
				case windKmhId:
				{
					windValue.setText(ResourceIds.getStringId("settings_wind_kmh"));
					app.cities.Settings.setWindSpeed(activity, 1);
				}
				break;
				case windMsId:
				{
					windValue.setText(ResourceIds.getStringId("settings_wind_ms"));
					app.cities.Settings.setWindSpeed(activity, 2);
				}
				break;
				case windKnotsId:
				{
					windValue.setText(ResourceIds.getStringId("settings_wind_knots"));
					app.cities.Settings.setWindSpeed(activity, 3);
				}
				break;
				case windBeaufortId:
				{
					windValue.setText(ResourceIds.getStringId("settings_wind_beaufort"));
					app.cities.Settings.setWindSpeed(activity, 4);
				}
				break;
				case temperatureCId:
				{
					temperatureValue.setText(ResourceIds.getStringId("settings_temperature_c"));
					app.cities.Settings.setTemp(activity, 0);
				}
				break;
				case temperatureFId:
				{
					temperatureValue.setText(ResourceIds.getStringId("settings_temperature_f"));
					app.cities.Settings.setTemp(activity, 1);
				}
				break;
				default:
				{
					bNeedRefreshWidgets = false;
				}
				break;
			}

			if (bNeedRefreshWidgets)
			{
				app.DataUpdate.UpdateHelper.requestAllUpdates(activity);
			}
		}

		/**
		 * Highlights the pressed row, adds its choices in stored-value order and returns the
		 * stored value as the position to check. A stored value beyond the item count makes
		 * getItem throw. An unknown row id adds nothing and returns -1.
		 */
		public int populateMenu(ContextMenu menu, RootActivity activity, int id)
		{
			Resources resources = activity.getResources();

			int result = -1;

			clearHighlights(activity);

			if (id == ResourceIds.getViewId("item_layer_temperature"))
			{
				highlightView(temperatureValue, true);
				menu.add(0, temperatureCId, 0, ResourceIds.getStringId("settings_temperature_c"));
				menu.add(0, temperatureFId, 0, ResourceIds.getStringId("settings_temperature_f"));

				// A stored value of 1 selects the second item, whose title setMenuTitle then
				// recolours.
				result = app.cities.Settings.getTemp(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_temperature_c")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_temperature_f")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_distance"))
			{
				highlightView(distanceValue, true);

				menu.add(0, distanceMlId, 0, ResourceIds.getStringId("settings_distance_ml"));
				menu.add(0, distanceKmId, 0, ResourceIds.getStringId("settings_distance_km"));

				result = app.cities.Settings.getDistUnit(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_distance_ml")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_distance_km")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_wind"))
			{
				highlightView(windValue, true);

				menu.add(0, windMphId, 0, ResourceIds.getStringId("settings_wind_mph"));
				menu.add(0, windKmhId, 0, ResourceIds.getStringId("settings_wind_kmh"));
				menu.add(0, windMsId, 0, ResourceIds.getStringId("settings_wind_ms"));
				menu.add(0, windKnotsId, 0, ResourceIds.getStringId("settings_wind_knots"));
				menu.add(0, windBeaufortId, 0, ResourceIds.getStringId("settings_wind_beaufort"));

				// A stored wind setting of 2 picks the third item, the one with id 322; values 0–4
				// each have their own title branch below.
				result = app.cities.Settings.getWindSpeed(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_wind_mph")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_wind_kmh")));
				}

				if (result == 2)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_wind_ms")));
				}

				if (result == 3)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_wind_knots")));
				}

				if (result == 4)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_wind_beaufort")));
				}
			}

			return result;
		}

		/**
		 * Value labels of the three rows, kept so applyChoice and the highlight helpers can reach
		 * them after construction.
		 */
		TextView distanceValue = null;
		TextView windValue = null;
		TextView temperatureValue = null;

		/**
		 * Item ids 310–331 form this section's own range, so handleMenuItem can safely offer every
		 * id to every section.
		 */
		final int distanceMlId = 310;
		final int distanceKmId = 311;

		final int windMphId = 320;
		final int windKmhId = 321;
		final int windMsId = 322;
		final int windKnotsId = 323;
		final int windBeaufortId = 324;

		final int temperatureCId = 330;
		final int temperatureFId = 331;

		/**
		 * Binds the header and the distance, wind and temperature rows. Each row's item_up gets
		 * its title with colons removed, and item_down becomes the value label. The row is then
		 * registered for the context menu and given the shared click listener. Value labels start
		 * from the stored setting; a stored value with no case leaves the label as laid out.
		 */
		public UnitsSection(RootActivity activity, LinearLayout layout)
		{
			distanceValue = null;
			windValue = null;
			temperatureValue = null;

			Resources resources = activity.getResources();

			// Scaled density from ScreenScaler is passed, together with the shared typeface, to
			// applyTypeface for every text view in the section.
			float density = app.device.ScreenScaler.getScaledDensity(WeatherApp.getActivity());

			layout.setBackgroundColor(Color.TRANSPARENT);

			RelativeLayout header = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("header_layout"));
			TextView item_text = header.<TextView>findViewById(ResourceIds.getViewId("item_text"));
			app.device.ScreenScaler.applyTypeface(item_text, typeface, density);
			// The header shows the resource string with colons removed, upper-cased.
			item_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity,"settings_units"))).toUpperCase());

			// units section

			RelativeLayout row_layout = null;
			TextView row_text = null;
			TextView row_val = null;

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_distance"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_distance"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			// Registration is needed for each row, because buildContextMenu identifies the wanted
			// menu only by the row's view id.
			activity.registerForContextMenu(row_layout);

			ScreenSettings.setListeners(row_layout);

			distanceValue = row_val;

			switch (app.cities.Settings.getDistUnit(activity)) {
				case 0:
					distanceValue.setText(ResourceIds.getStringId("settings_distance_ml"));
					break;
				case 1:
					distanceValue.setText(ResourceIds.getStringId("settings_distance_km"));
					break;
			}

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_wind"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_wind"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			ScreenSettings.setListeners(row_layout);

			windValue = row_val;

			switch (app.cities.Settings.getWindSpeed(activity)) {
				case 0:
					windValue.setText(ResourceIds.getStringId("settings_wind_mph"));
					break;
				case 1:
					windValue.setText(ResourceIds.getStringId("settings_wind_kmh"));
					break;
				case 2:
					windValue.setText(ResourceIds.getStringId("settings_wind_ms"));
					break;
				case 3:
					windValue.setText(ResourceIds.getStringId("settings_wind_knots"));
					break;
				case 4:
					windValue.setText(ResourceIds.getStringId("settings_wind_beaufort"));
					break;
			}

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_temperature"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_temperature_h"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			ScreenSettings.setListeners(row_layout);

			temperatureValue = row_val;

			switch (app.cities.Settings.getTemp(activity)) {
				case 0:
					temperatureValue.setText(ResourceIds.getStringId("settings_temperature_c"));
					break;
				case 1:
					temperatureValue.setText(ResourceIds.getStringId("settings_temperature_f"));
					break;
			}
		}
	}

	GraphicsSection graphicsSection = null;

	/**
	 * Shows and edits rendering quality, atmosphere, icon set and layer alpha. Only a change of
	 * icon set requests updates of everything; the other choices store the value and set the label
	 * only.
	 */
	public class GraphicsSection
	{
		public void clearHighlights(Context context)
		{
			highlightView(qualityValue, false);
			highlightView(atmosphereValue, false);
			highlightView(iconsValue, false);
			highlightView(alphaValue, false);
		}

		/**
		 * Shows the stored alpha as a plain percentage, so a stored 50 gives "50%". Any stored
		 * number is shown as is, even one the menu does not offer.
		 */
		public void updateAlphaText(Context context)
		{
			int alphaLayer = app.cities.Settings.getLayerAlpha(context);

			alphaValue.setText(alphaLayer + "%");
		}

		/**
		 * Alpha choices store the percentage itself, so alpha75Id stores 75. The other choices
		 * here store 0-based menu positions.
		 */
		public void applyChoice(int itemId, RootActivity activity)
		{
			clearHighlights(activity);

			boolean needUpdateAll = false;

			switch(itemId)
			{
				case qualityLowId:
				{
					qualityValue.setText(ResourceIds.getStringId("settings_quality_low"));
					app.cities.Settings.setQuality(activity, 0);
				}
				break;
				case qualityMedId:
				{
					qualityValue.setText(ResourceIds.getStringId("settings_quality_med"));
					app.cities.Settings.setQuality(activity, 1);
				}
				break;
				case qualityHiId:
				{
					qualityValue.setText(ResourceIds.getStringId("settings_quality_hi"));
					app.cities.Settings.setQuality(activity, 2);
				}
				break;
				case atmosphereOnId:
				{
					atmosphereValue.setText(ResourceIds.getStringId("settings_atmosphere_on"));
					app.cities.Settings.setAtmosphere(activity, 0);
				}
				break;
				case atmosphereOffId:
				{
					atmosphereValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
					app.cities.Settings.setAtmosphere(activity, 1);
				}
				break;
				case iconsClassicId:
				{
					iconsValue.setText(ResourceIds.getStringId("settings_icons_classic"));
					app.cities.Settings.setIcons(activity, 0);
					needUpdateAll = true;
				}
				break;
				case iconsNewId:
				{
					iconsValue.setText(ResourceIds.getStringId("settings_icons_new"));
					app.cities.Settings.setIcons(activity, 1);
					needUpdateAll = true;
				}
				break;
				case alpha0Id:
				{
					alphaValue.setText("0%");
					app.cities.Settings.setLayerAlpha(activity, 0);
				}
				break;
				case alpha25Id:
				{
					alphaValue.setText("25%");
					app.cities.Settings.setLayerAlpha(activity, 25);
				}
				break;
				case alpha50Id:
				{
					alphaValue.setText("50%");
					app.cities.Settings.setLayerAlpha(activity, 50);
				}
				break;
				case alpha75Id:
				{
					alphaValue.setText("75%");
					app.cities.Settings.setLayerAlpha(activity, 75);
				}
				break;
				case alpha100Id:
				{
					alphaValue.setText("100%");
					app.cities.Settings.setLayerAlpha(activity, 100);
				}
				break;
			}
			
			// Only the two icon cases set needUpdateAll; quality, atmosphere and alpha changes
			// request no update here.
			if (needUpdateAll)
			{
				app.DataUpdate.UpdateHelper.requestAllUpdates(activity);
			}
		}

		public int populateMenu(ContextMenu menu, RootActivity activity, int id)
		{
			int result = -1;

			Resources resources = activity.getResources();

			clearHighlights(activity);

			if (id == ResourceIds.getViewId("item_layer_quality"))
			{
				highlightView(qualityValue, true);

				menu.add(0, qualityLowId, 0, ResourceIds.getStringId("settings_quality_low"));
				menu.add(0, qualityMedId, 0, ResourceIds.getStringId("settings_quality_med"));
				menu.add(0, qualityHiId, 0, ResourceIds.getStringId("settings_quality_hi"));

				result = app.cities.Settings.getQuality(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_quality_low")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_quality_med")));
				}

				if (result == 2)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_quality_hi")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_atmosphere"))
			{
				highlightView(atmosphereValue, true);

				menu.add(0, atmosphereOnId, 0, ResourceIds.getStringId("settings_atmosphere_on"));
				menu.add(0, atmosphereOffId, 0, ResourceIds.getStringId("settings_atmosphere_off"));

				result = app.cities.Settings.getAtmosphere(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_atmosphere_on")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_atmosphere_off")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_icons"))
			{
				highlightView(iconsValue, true);

				menu.add(0, iconsClassicId, 0, ResourceIds.getStringId("settings_icons_classic"));
				menu.add(0, iconsNewId, 0, ResourceIds.getStringId("settings_icons_new"));

				result = app.cities.Settings.getIcons(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_icons_classic")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_icons_new")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_alpha"))
			{
				highlightView(alphaValue, true);

				menu.add(0, alpha0Id, 0, "0%");
				menu.add(0, alpha25Id, 0, "25%");
				menu.add(0, alpha50Id, 0, "50%");
				menu.add(0, alpha75Id, 0, "75%");
				menu.add(0, alpha100Id, 0, "100%");

				int alpha = app.cities.Settings.getLayerAlpha(activity);

				// values other than the listed steps select 75%
				result = 3;
				
				// Turns the stored percentage back into a menu position: 0 gives 0, 25 gives 1, 50
				// gives 2, 75 gives 3 and 100 gives 4.
				switch(alpha)
				{
					case 0:
					{
						result = 0;
					}
					break;
					case 25:
					{
						result = 1;
					}
					break;
					case 50:
					{
						result = 2;
					}
					break;
					case 75:
					{
						result = 3;
					}
					break;
					case 100:
					{
						result = 4;
					}
					break;
				}
				
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, "0%");
				}

				if (result == 1)
				{
					setMenuTitle(item, "25%");
				}

				if (result == 2)
				{
					setMenuTitle(item, "50%");
				}

				if (result == 3)
				{
					setMenuTitle(item, "75%");
				}

				if (result == 4)
				{
					setMenuTitle(item, "100%");
				}
			}

			return result;
		}

		/**
		 * Ids 200–234 form this section's range; the five alpha ids stand for 0, 25, 50, 75 and
		 * 100 percent.
		 */
		final int qualityLowId = 200;
		final int qualityMedId = 201;
		final int qualityHiId = 202;

		final int atmosphereOnId = 210;
		final int atmosphereOffId = 211;

		final int iconsClassicId = 220;
		final int iconsNewId = 221;

		final int alpha0Id = 230;
		final int alpha25Id = 231;
		final int alpha50Id = 232;
		final int alpha75Id = 233;
		final int alpha100Id = 234;

		TextView qualityValue = null;
		TextView atmosphereValue = null;
		TextView iconsValue = null;
		TextView alphaValue = null;

		/**
		 * Binds the quality, atmosphere, icons and alpha rows the same way as the other sections.
		 * The alpha label is filled through updateAlphaText instead of a switch.
		 */
		public GraphicsSection(RootActivity activity, LinearLayout layout)
		{
			qualityValue = null;
			atmosphereValue = null;
			iconsValue = null;
			alphaValue = null;

			Resources resources = activity.getResources();

			float density = app.device.ScreenScaler.getScaledDensity(WeatherApp.getActivity());

			layout.setBackgroundColor(Color.TRANSPARENT);

			RelativeLayout header = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("header_layout"));
			TextView item_text = header.<TextView>findViewById(ResourceIds.getViewId("item_text"));
			app.device.ScreenScaler.applyTypeface(item_text, typeface, density);
			item_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity,"settings_graphics"))).toUpperCase());

			// graphics section

			RelativeLayout row_layout = null;
			TextView row_text = null;
			TextView row_val = null;

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_quality"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_quality"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			qualityValue = row_val;

			switch (app.cities.Settings.getQuality(activity)) {
				case 0:
					qualityValue.setText(ResourceIds.getStringId("settings_quality_low"));
					break;
				case 1:
					qualityValue.setText(ResourceIds.getStringId("settings_quality_med"));
					break;
				case 2:
					qualityValue.setText(ResourceIds.getStringId("settings_quality_hi"));
					break;
			}

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_atmosphere"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_atmosphere"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			atmosphereValue = row_val;

			switch (app.cities.Settings.getAtmosphere(activity)) {
				case 0:
					atmosphereValue.setText(ResourceIds.getStringId("settings_atmosphere_on"));
					break;
				case 1:
					atmosphereValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
					break;
			}

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_icons"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_icons"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			iconsValue = row_val;

			switch (app.cities.Settings.getIcons(activity)) {
				case 0:
					iconsValue.setText(ResourceIds.getStringId("settings_icons_classic"));
					break;
				case 1:
					iconsValue.setText(ResourceIds.getStringId("settings_icons_new"));
					break;
			}

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_alpha"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_alpha_layer"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			alphaValue = row_val;
			
			updateAlphaText(activity);
		}
	}

	InfoSection infoSection = null;

	/**
	 * Fills read-only information rows: an ad placeholder, version, privacy policy, terms, site,
	 * maps source and support. None of these rows is registered for a context menu. The privacy,
	 * terms, site and support rows open a browser page on click instead, and the section keeps no
	 * fields.
	 */
	public class InfoSection
	{
		public InfoSection(RootActivity activity, LinearLayout layout)
		{
			Resources resources = activity.getResources();

			float density = app.device.ScreenScaler.getScaledDensity(WeatherApp.getActivity());

			layout.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout row_layout = null;
			TextView row_text = null;
			TextView row_val = null;

			// Language code of the default locale. "ru" switches several hard-coded labels to
			// Russian text; any other language gets English.
			String lang = Locale.getDefault().getLanguage();

			// An empty "settings_info_site_value" string turns off the site rows. Terms, site,
			// maps and support are then hidden, and the privacy row uses its fallback page and
			// label.
			String site = activity.getResources().getString(ResourceIds.getStringId(activity, "settings_info_site_value"));

			boolean isSite = true;

			if (site != null) {
				if (site.equalsIgnoreCase("")) {
					isSite = false;
				}
			}

			RelativeLayout header = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("header_layout"));
			TextView item_text = header.<TextView>findViewById(ResourceIds.getViewId("item_text"));
			app.device.ScreenScaler.applyTypeface(item_text, typeface, density);
			item_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity,"settings_info"))).toUpperCase());

			// empty

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_empty"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText("");

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);
			row_val.setText("");

			// The empty row is kept only when ads are enabled and AdManager reports a banner;
			// otherwise it is removed from layout with GONE.
			if (!WeatherApp.isAdsEnabled(WeatherApp.getActivity()) || !ada.Addons.AdManager.hasBanner())
			{
				row_layout.setVisibility(View.GONE);
			}

			// version

			 row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_version"));

			 row_layout.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View view) {

					 // the screen name is looked up but not used
					 WeatherApp.getActivity().getResources().getString(ResourceIds.getStringId(WeatherApp.getActivity(), "screen_name"));
				 }
			 });

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_info_version"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);
			row_val.setText("1.0.4.49");

			// privacy policy

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_privacy"));

			// Re-reads the site flag at click time instead of reusing isSite, and picks the policy
			// page from it. Any failure, such as no app able to handle ACTION_VIEW, is swallowed.
			row_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					try {

						String site = WeatherApp.getActivity().getResources().getString(ResourceIds.getStringId(WeatherApp.getActivity(), "settings_info_site_value"));

						boolean bIsSite = true;

						if (site != null) {
							if (site.equalsIgnoreCase("")) {
								bIsSite = false;
							}
						}

						String url = "";

						if (bIsSite) {
							url = "http://vendor-site.example/privacy.html";
						} else {
							url = "http://vendor-blog.example/2017/03/privacy-policy-we-may-collect-and-share.html";
						}

						Intent browserIntent = new Intent(Intent.ACTION_VIEW);
						browserIntent.setData(Uri.parse(url));
						WeatherApp.getActivity().startActivity(browserIntent);
					} catch (Exception e) {

					}
				}
			});

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			if (lang.equalsIgnoreCase("ru"))
			{
				row_text.setText("Политика конфиденциальности");
			}
			else
			{
				row_text.setText("Privacy policy");
			}

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);
			// The privacy label shows the site address when the site flag is on, and a generic
			// text otherwise.
			if (!isSite)
			{
				row_val.setText("Open Privacy Policy");
			}
			else
			{
				row_val.setText("www.vendor-site.example/privacy.html");
			}

			// term of use

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_term"));
			// Without the site flag the terms row is hidden, though it still gets its listener and
			// texts.
			if (!isSite)
			{
				row_layout.setVisibility(View.GONE);
			}

			row_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					try {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW);
						browserIntent.setData(Uri.parse("http://www.vendor-site.example/term-of-use.html"));
						WeatherApp.getActivity().startActivity(browserIntent);
					} catch (Exception e) {

					}
				}
			});

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			if (lang.equalsIgnoreCase("ru"))
			{
				row_text.setText("Условия использования");
			}
			else
			{
				row_text.setText("Terms of use");
			}

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);
			if (!isSite)
			{
				row_val.setText("Open Privacy Policy");
			}
			else
			{
				row_val.setText("www.vendor-site.example/term-of-use.html");
			}

			// site

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_site"));
			if (!isSite)
			{
				row_layout.setVisibility(View.GONE);
			}

			row_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					try {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW);
						browserIntent.setData(Uri.parse("http://www.vendor-site.example"));
						WeatherApp.getActivity().startActivity(browserIntent);
					} catch (Exception e) {

					}
				}
			});

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_info_site"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);
			row_val.setText("www.vendor-site.example");

			// maps

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_maps"));

			if (!isSite)
			{
				row_layout.setVisibility(View.GONE);
			}

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_info_maps"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);
			// The maps row has no click listener; it only shows the address of the data source.
			row_val.setText("www.openweathermap.org");

			// support

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_support"));
			if (!isSite)
			{
				row_layout.setVisibility(View.GONE);
			}

			row_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					try {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW);
						browserIntent.setData(Uri.parse("http://support.vendor-company.example"));
						WeatherApp.getActivity().startActivity(browserIntent);
					} catch (Exception e) {

					}
				}
			});

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);

			if (lang.equalsIgnoreCase("ru"))
			{
				row_text.setText("Поддержка клиентов");
			}
			else
			{
				row_text.setText("Support");
			}


			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);
			row_val.setText("support.vendor-company.example");
		}
	}

	AddSection addSection = null;

	/**
	 * Groups the remaining options: temperature data source, the crimea setting, sound, sharing,
	 * weather alerts, live wallpaper, location tracking, network type and rate. Most choices only
	 * store a value. Tracking and wallpaper start system flows through setLocationTracking and
	 * setWallpaperEnabled, whose failure paths can rewrite the labels afterwards.
	 */
	public class AddSection
	{
		public void clearHighlights(Context context)
		{
			highlightView(crimeaValue, false);
			highlightView(soundValue, false);
			highlightView(wallpaperValue, false);
			highlightView(trackingValue, false);
			highlightView(shareValue, false);
			highlightView(alertsValue, false);
			highlightView(mobileValue, false);
			highlightView(rateValue, false);
			highlightView(temperatureProviderValue, false);
		}

		/**
		 * Turning on opens the system live-wallpaper chooser for this app's MyWallpaper_Service
		 * through ACTION_CHANGE_LIVE_WALLPAPER, with request code 5555. If that activity cannot
		 * start, the label falls back to off. Turning off calls WallpaperManager.clear() on the
		 * application context. Other exceptions are swallowed and leave the label as applyChoice
		 * set it.
		 */
		public void setWallpaperEnabled(boolean newValue)
		{
			try
			{
				RootActivity activity = WeatherApp.getActivity();

				if (activity != null)
				{
					if (newValue)
					{
						try {

							Intent intent = new Intent();

							intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
							intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
									new ComponentName(activity.getPackageName(),
											MyWallpaper_Service.class.getCanonicalName()));

							// Only the intent is launched here. Whether the user applies the
							// wallpaper is known only when the wallpaper state is read again, as
							// updateWallpaperStatus and updateWallpaperText do.
							activity.startActivityForResult(intent, 5555);

						} catch (Exception e2) {

							ScreenSettings settings = ScreenSettings.get();

							if (settings != null)
							{
								settings.addSection.wallpaperValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
							}
						}
					}
					else {

						WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity.getApplicationContext());
						wallpaperManager.clear();
					}
				}
			}
			catch (Exception e)
			{

			}
		}

		/**
		 * Reads the live wallpaper and returns true only when it belongs to this app's package. As
		 * a side effect it sets wallpaperValue to match, and any wallpaper-service exception reads
		 * as off. populateMenu uses the return value as the position to check.
		 */
		public boolean updateWallpaperText(Context context)
		{
			boolean bIsEnabled = false;

			try
			{
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);

				WallpaperInfo info = wallpaperManager.getWallpaperInfo();

				if (info != null)
				{
					if (info.getPackageName().equalsIgnoreCase(context.getPackageName()))
					{
						wallpaperValue.setText(ResourceIds.getStringId("settings_atmosphere_on"));

						bIsEnabled = true;
					}
					else
					{
						wallpaperValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
					}
				}
				else
				{
					wallpaperValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
				}
			}
			catch (Exception e)
			{
				wallpaperValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
			}

			return bIsEnabled;
		}

		/**
		 * With location services off, turning on only shows a dialog and stores nothing. Otherwise
		 * tracking is stored as off and location permission is requested. Once the first Runnable
		 * runs, the last known location is matched through CitySearch.searchNearby. The first city
		 * found is added and refreshed under "location", and only then is tracking stored as on.
		 * Turning off removes the "location" city and, when it was the bar city, restarts updates
		 * and refreshes the bar rows.
		 */
		public void setLocationTracking(boolean newValue)
		{
			try
			{
				RootActivity activity = WeatherApp.getActivity();

				if (activity != null)
				{
					if (newValue)
					{
						final boolean locationEnabled = LocationHelper.isLocationEnabled(activity);

						if (!locationEnabled)
						{
							DialogUtils.showLocationPermission();
						}
						else
						{
							try {

								// Tracking stays stored as off until a city is actually added, so
								// a permission request that never completes leaves it disabled.
								Settings.setTrackingEnabled(activity, false);

								// add current location

								PermissionHelper.requestLocationPermission(new Runnable() {
									@Override
									public void run() {
										try {
											RootActivity activity = WeatherApp.getActivity();

											if (activity != null) {
												Location location = LocationHelper.getLastLocation(activity);

												// Without a last known location no search runs, and
												// the label that applyChoice set to on is reverted
												// here.
												if (location == null) {
													Settings.setTrackingEnabled(activity, false);
													trackingValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
												}
												else {

													final String locationCaption = activity.getResources().getString(ResourceIds.getStringId("key_wait_search"));

													DialogUtils.showProgressSafely("", locationCaption, activity);

													// searchNearby gets the last location and the flag
													// true. Only the first entry of the returned list is
													// added, through CityStore.addCity with true.
													ArrayList<WeatherData> nearest = CitySearch.searchNearby(activity, location, true);

													// A null list and an empty list both end with
													// tracking stored off and the label reset.
													if (nearest != null && nearest.size() > 0) {
														CityStore.addCity(nearest.get(0), true, activity);
														// Refreshes the new entry under the "location" key,
														// using the app request type and the AppConstants
														// timeouts, before tracking is stored as on.
														app.cities.CitySearch.updateCity("location", activity, RequestHeaders.AppType.APP, AppConstants.requestTimeoutMs, AppConstants.maxTimeoutMs);
														Settings.setTrackingEnabled(activity, true);
													} else {
														Settings.setTrackingEnabled(activity, false);
														trackingValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
													}

													// The progress dialog shown before the search is
													// hidden on both the found and the not-found paths.
													DialogUtils.hideProgressSafely();
												}
											}
										} catch (Exception e) {
											// A failed search ends as one that found no city; tracking
											// is still stored off.
											DialogUtils.hideProgressSafely();
											trackingValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
										} catch (OutOfMemoryError e) {

										}
									}
								}, new Runnable() {
									// The second Runnable given to requestLocationPermission
									// stores tracking as off and resets the label; its own errors
									// are swallowed.
									@Override
									public void run() {
										try {
											RootActivity activity = WeatherApp.getActivity();

											Settings.setTrackingEnabled(activity, false);
											trackingValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));

										} catch (Exception e1) {

										}
									}
								});

							} catch (Exception e) {

							}
						}
					}
					else
					{
						try {

							// The bar city key is read before anything is removed, because the
							// check below needs to know whether the bar was showing the tracked
							// entry.
							String barCityKey = Settings.getNotificationId(activity);

							Settings.setTrackingEnabled(activity, newValue);

							// After the "location" city is removed, the city report is refreshed
							// and BarCities.ensureCityList runs on the changed list.
							CityStore.removeCity("location", activity);

							app.report.CityTasks.refreshReport(activity);

							BarCities.ensureCityList();

							// Only when the bar showed "location" is the update helper restarted
							// with true and the bar rows refreshed; any other bar city stays as it
							// is.
							if (barCityKey.equalsIgnoreCase("location"))
							{
								UpdateHelper.restart(activity, true);

								refreshBarSection();

								ScreenSettings settings = ScreenSettings.get();

								if (settings != null)
								{
									if (settings.barSection != null)
									{
										settings.barSection.refreshCityStatus();
									}
								}
							}

						} catch(Exception ex)
						{

						}
					}
				}
			}
			catch (Exception e)
			{

			}
		}

		/**
		 * isTrackingEnabled returns an int, and only 1 means on, so any other value, such as 0,
		 * shows off.
		 */
		public void updateTrackingText(Context context)
		{
			boolean trackingEnabled = 1 == app.cities.Settings.isTrackingEnabled(context);

			if (trackingEnabled) {
				trackingValue.setText(ResourceIds.getStringId("settings_atmosphere_on"));
			} else {

				trackingValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
			}
		}

		/**
		 * Share labels use the setting_share_on and setting_share_off strings, not the shared
		 * on/off strings of the other toggles.
		 */
		public void updateShareText(Context context)
		{
			boolean isEnabled = app.cities.Settings.isShareEnabled(context);

			if (isEnabled)
			{
				shareValue.setText(ResourceIds.getStringId("setting_share_on"));
			}
			else
			{
				shareValue.setText(ResourceIds.getStringId("setting_share_off"));
			}
		}

		public void updateAlertsText(Context context)
		{
			boolean isEnabled = app.cities.Settings.isAlertsEnabled(context);

			if (isEnabled)
			{
				alertsValue.setText(ResourceIds.getStringId("settings_atmosphere_on"));
			}
			else
			{
				alertsValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
			}
		}

		public void updateSoundText(Context context)
		{
			boolean isEnabled = app.cities.Settings.isSoundEnabled(context);

			if (isEnabled)
			{
				soundValue.setText(ResourceIds.getStringId("settings_atmosphere_on"));
			}
			else
			{
				soundValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
			}
		}

		/**
		 * Stores the choice that matches itemId and updates its label; none of these cases
		 * requests a widget update. Tracking and wallpaper set the label first and then call their
		 * helpers, which may set it back to off when the system flow fails.
		 */
		public void applyChoice(int itemId, RootActivity activity)
		{
			clearHighlights(activity);

			switch(itemId)
			{
				case crimeaRussiaId:
				{
					crimeaValue.setText(ResourceIds.getStringId("settings_crimea_russia"));
					app.cities.Settings.setCrimea(activity, 0);
				}
				break;
				case crimeaUkraineId:
				{
					crimeaValue.setText(ResourceIds.getStringId("settings_crimea_ukraine"));
					app.cities.Settings.setCrimea(activity, 1);
				}
				break;
				case soundOffId:
				{
					soundValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
					app.cities.Settings.setSoundEnabled(activity, false);
				}
				break;
				case soundOnId:
				{
					soundValue.setText(ResourceIds.getStringId("settings_atmosphere_on"));
					app.cities.Settings.setSoundEnabled(activity, true);
				}
				break;
				// The label shows the requested state before setLocationTracking runs; the
				// helper's failure paths, not this switch, put it back to off.
				case trackingOffId:
				{
					trackingValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
					setLocationTracking(false);
				}
				break;
				case trackingOnId:
				{
					trackingValue.setText(ResourceIds.getStringId("settings_atmosphere_on"));
					setLocationTracking(true);
				}
				break;
				case wallpaperOffId:
				{
					wallpaperValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
					setWallpaperEnabled(false);
				}
				break;
				case wallpaperOnId:
				{
					wallpaperValue.setText(ResourceIds.getStringId("settings_atmosphere_on"));
					setWallpaperEnabled(true);
				}
				break;
				case shareOffId:
				{
					shareValue.setText(ResourceIds.getStringId("setting_share_off"));
					app.cities.Settings.setShareEnabled(activity, false);
				}
				break;
				case shareOnId:
				{
					shareValue.setText(ResourceIds.getStringId("setting_share_on"));
					app.cities.Settings.setShareEnabled(activity, true);
				}
				break;
				case alertsOffId:
				{
					alertsValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
					app.cities.Settings.setAlertsEnabled(activity, false);
				}
				break;
				case alertsOnId:
				{
					alertsValue.setText(ResourceIds.getStringId("settings_atmosphere_on"));
					app.cities.Settings.setAlertsEnabled(activity, true);
				}
				break;
				case mobileWifiId:
				{
					mobileValue.setText(ResourceIds.getStringId("settings_mobile_wifi"));
					app.cities.Settings.setMobile(activity, 0);
				}
				break;
				case mobileCellId:
				{
					mobileValue.setText(ResourceIds.getStringId("settings_mobile_cell"));
					app.cities.Settings.setMobile(activity, 1);
				}
				break;
				// Rate choices 1 to 5 store 0 to 4, so rate3Id (572) stores 2.
				case rate1Id:
				{
					rateValue.setText(ResourceIds.getStringId("settings_rate_1"));
					app.cities.Settings.setRate(activity, 0);
				}
				break;
				case rate2Id:
				{
					rateValue.setText(ResourceIds.getStringId("settings_rate_2"));
					app.cities.Settings.setRate(activity, 1);
				}
				break;
				case rate3Id:
				{
					rateValue.setText(ResourceIds.getStringId("settings_rate_3"));
					app.cities.Settings.setRate(activity, 2);
				}
				break;
				case rate4Id:
				{
					rateValue.setText(ResourceIds.getStringId("settings_rate_4"));
					app.cities.Settings.setRate(activity, 3);
				}
				break;
				case rate5Id:
				{
					rateValue.setText(ResourceIds.getStringId("settings_rate_5"));
					app.cities.Settings.setRate(activity, 4);
				}
				break;
				case temperatureStationId:
				{
					temperatureProviderValue.setText(ResourceIds.getStringId("settings_temperature_data_station"));
					app.cities.Settings.setTempProvider(activity, 0);
				}
				break;
				case temperature48Id:
				{
					temperatureProviderValue.setText(ResourceIds.getStringId("settings_temperature_data_48"));
					app.cities.Settings.setTempProvider(activity, 1);
				}
				break;
			}
		}

		/**
		 * Follows the same pattern as the other sections. Toggles stored as booleans (sound,
		 * share, alerts) or as an int flag (tracking) become positions: off is added first at 0
		 * and on second at 1. The wallpaper position comes from updateWallpaperText, so opening
		 * that menu also refreshes the wallpaper label from the live state.
		 */
		public int populateMenu(ContextMenu menu, RootActivity activity, int id)
		{
			int result = -1;

			Resources resources = activity.getResources();

			clearHighlights(activity);

			if (id == ResourceIds.getViewId("item_layer_temperature_provider"))
			{
				highlightView(temperatureProviderValue, true);

				menu.add(0, temperatureStationId, 0, ResourceIds.getStringId("settings_temperature_data_station"));
				menu.add(0, temperature48Id, 0, ResourceIds.getStringId("settings_temperature_data_48"));

				result = app.cities.Settings.getTempProvider(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_temperature_data_station")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_temperature_data_48")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_crimea"))
			{
				highlightView(crimeaValue, true);

				menu.add(0, crimeaRussiaId, 0, ResourceIds.getStringId("settings_crimea_russia"));
				menu.add(0, crimeaUkraineId, 0, ResourceIds.getStringId("settings_crimea_ukraine"));

				result = app.cities.Settings.getCrimea(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_crimea_russia")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_crimea_ukraine")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_sound"))
			{
				highlightView(soundValue, true);

				menu.add(0, soundOffId, 0, ResourceIds.getStringId("settings_atmosphere_off"));
				menu.add(0, soundOnId, 0, ResourceIds.getStringId("settings_atmosphere_on"));

				boolean isEnabled = app.cities.Settings.isSoundEnabled(activity);

				result = 0;

				if (isEnabled)
				{
					result = 1;
				}

				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_atmosphere_off")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_atmosphere_on")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_wallpaper"))
			{
				highlightView(wallpaperValue, true);

				menu.add(0, wallpaperOffId, 0, ResourceIds.getStringId("settings_atmosphere_off"));
				menu.add(0, wallpaperOnId, 0, ResourceIds.getStringId("settings_atmosphere_on"));

				// False gives position 0, the off item, and true gives 1, the on item.
				boolean isEnabled = updateWallpaperText(activity);

				result = 0;

				if (isEnabled)
				{
					result = 1;
				}

				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_atmosphere_off")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_atmosphere_on")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_tracking"))
			{
				highlightView(trackingValue, true);

				menu.add(0, trackingOffId, 0, ResourceIds.getStringId("settings_atmosphere_off"));
				menu.add(0, trackingOnId, 0, ResourceIds.getStringId("settings_atmosphere_on"));

				// As in updateTrackingText, only a stored 1 counts as on.
				boolean trackingEnabled = 1 == app.cities.Settings.isTrackingEnabled(activity);

				result = 0;

				if (trackingEnabled)
				{
					result = 1;
				}

				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_atmosphere_off")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_atmosphere_on")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_share"))
			{
				highlightView(shareValue, true);

				menu.add(0, shareOffId, 0, ResourceIds.getStringId("setting_share_off"));
				menu.add(0, shareOnId, 0, ResourceIds.getStringId("setting_share_on"));

				boolean isEnabled = app.cities.Settings.isShareEnabled(activity);

				result = 0;

				if (isEnabled)
				{
					result = 1;
				}

				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("setting_share_off")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("setting_share_on")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_alerts"))
			{
				highlightView(alertsValue, true);

				menu.add(0, alertsOffId, 0, ResourceIds.getStringId("settings_atmosphere_off"));
				menu.add(0, alertsOnId, 0, ResourceIds.getStringId("settings_atmosphere_on"));

				boolean isEnabled = app.cities.Settings.isAlertsEnabled(activity);

				result = 0;

				if (isEnabled)
				{
					result = 1;
				}

				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_atmosphere_off")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_atmosphere_on")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_mobile"))
			{
				highlightView(mobileValue, true);

				menu.add(0, mobileWifiId, 0, ResourceIds.getStringId("settings_mobile_wifi"));
				menu.add(0, mobileCellId, 0, ResourceIds.getStringId("settings_mobile_cell"));

				result = app.cities.Settings.getMobile(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_mobile_wifi")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_mobile_cell")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_rate"))
			{
				highlightView(rateValue, true);

				menu.add(0, rate1Id, 0, ResourceIds.getStringId("settings_rate_1"));
				menu.add(0, rate2Id, 0, ResourceIds.getStringId("settings_rate_2"));
				menu.add(0, rate3Id, 0, ResourceIds.getStringId("settings_rate_3"));
				menu.add(0, rate4Id, 0, ResourceIds.getStringId("settings_rate_4"));
				menu.add(0, rate5Id, 0, ResourceIds.getStringId("settings_rate_5"));

				result = app.cities.Settings.getRate(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_rate_1")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_rate_2")));
				}

				if (result == 2)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_rate_3")));
				}

				if (result == 3)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_rate_4")));
				}

				if (result == 4)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_rate_5")));
				}

			}

			return result;
		}

		/**
		 * One value label per row. The wallpaper label is also written by the static
		 * updateWallpaperStatus.
		 */
		TextView crimeaValue = null;
		TextView soundValue = null;
		TextView wallpaperValue = null;
		TextView trackingValue = null;
		TextView shareValue = null;
		TextView alertsValue = null;
		TextView mobileValue = null;
		TextView rateValue = null;
		TextView temperatureProviderValue = null;

		/**
		 * Ids 500–581 form this section's range, two per choice pair except rate, which has five.
		 */
		final int crimeaRussiaId = 500;
		final int crimeaUkraineId = 501;

		final int soundOffId = 510;
		final int soundOnId = 511;

		final int trackingOffId = 520;
		final int trackingOnId = 521;

		final int wallpaperOffId = 530;
		final int wallpaperOnId = 531;

		final int shareOffId = 540;
		final int shareOnId = 541;

		final int alertsOffId = 550;
		final int alertsOnId = 551;

		final int mobileWifiId = 560;
		final int mobileCellId = 561;

		final int rate1Id = 570;
		final int rate2Id = 571;
		final int rate3Id = 572;
		final int rate4Id = 573;
		final int rate5Id = 574;

		final int temperatureStationId = 580;
		final int temperature48Id = 581;

		/**
		 * Builds the nine rows in order, then hides several by flags. The temperature source row
		 * is hidden when the "currentforecast" string is empty, the crimea row unless
		 * NetworkUtils.isRussianLocale() is true, the wallpaper row when "enablewallpaper" is
		 * empty, and the mobile row when "wifi" is empty. Hidden rows are still registered and
		 * keep live labels.
		 */
		public AddSection(RootActivity activity, LinearLayout layout)
		{
			crimeaValue = null;
			soundValue = null;
			wallpaperValue = null;
			trackingValue = null;
			shareValue = null;
			alertsValue = null;
			mobileValue = null;
			rateValue = null;
			temperatureProviderValue = null;

			Resources resources = activity.getResources();

			float density = app.device.ScreenScaler.getScaledDensity(WeatherApp.getActivity());

			layout.setBackgroundColor(Color.TRANSPARENT);

			RelativeLayout header = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("header_layout"));
			TextView item_text = header.<TextView>findViewById(ResourceIds.getViewId("item_text"));
			app.device.ScreenScaler.applyTypeface(item_text, typeface, density);
			item_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity,"settings_add"))).toUpperCase());

			// additional

			RelativeLayout row_layout = null;
			TextView row_text = null;
			TextView row_val = null;

			// temperature

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_temperature_provider"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_temperature_data"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			temperatureProviderValue = row_val;

			switch (app.cities.Settings.getTempProvider(activity)) {
				case 0:
					temperatureProviderValue.setText(ResourceIds.getStringId("settings_temperature_data_station"));
					break;
				case 1:
					temperatureProviderValue.setText(ResourceIds.getStringId("settings_temperature_data_48"));
					break;
			}

			String temperatureKey = activity.getResources().getString(ResourceIds.getStringId(activity, "currentforecast"));

			if (temperatureKey == null)
			{
				row_layout.setVisibility(View.GONE);
			}
			else if (temperatureKey.equalsIgnoreCase(""))
			{
				row_layout.setVisibility(View.GONE);
			}

			// crimea

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_crimea"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_crimea"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			crimeaValue = row_val;

			switch (app.cities.Settings.getCrimea(activity)) {
				case 0:
					crimeaValue.setText(ResourceIds.getStringId("settings_crimea_russia"));
					break;
				case 1:
					crimeaValue.setText(ResourceIds.getStringId("settings_crimea_ukraine"));
					break;
			}

			if (!NetworkUtils.isRussianLocale())
			{
				row_layout.setVisibility(View.GONE);
			}

			// sound

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_sound"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_sound"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			soundValue = row_val;

			updateSoundText(activity);

			// share

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_share"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "setting_share_header"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			shareValue = row_val;

			updateShareText(activity);

			// alerts

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_alerts"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);

			// The alerts title is hard-coded: Russian text for the "ru" language and English for
			// any other, rather than a resource string.
			String alertsText = "Weather alerts (USA and Canada only)";
			String lang = Locale.getDefault().getLanguage();

			if (lang.equalsIgnoreCase("ru"))
			{
				alertsText = "Оповещение о погоде (США и Канада)";
			}

			row_text.setText(alertsText);

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			alertsValue = row_val;

			updateAlertsText(activity);

			// wallpaper

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_wallpaper"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_livewallpaper"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			wallpaperValue = row_val;

			// Reads the actual live wallpaper state rather than a stored preference, so the label
			// matches the system even when the wallpaper was changed elsewhere.
			updateWallpaperText(activity);

			String enableWallpaper = activity.getResources().getString(ResourceIds.getStringId(activity, "enablewallpaper"));

			if (enableWallpaper == null)
			{
				row_layout.setVisibility(View.GONE);
			}
			else if (enableWallpaper.equalsIgnoreCase(""))
			{
				row_layout.setVisibility(View.GONE);
			}

			// tracking

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_tracking"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_header_tracking"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			trackingValue = row_val;

			updateTrackingText(activity);

			// mobile

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_mobile"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_mobile_h"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			mobileValue = row_val;

			switch (app.cities.Settings.getMobile(activity)) {
				case 0:
					mobileValue.setText(ResourceIds.getStringId("settings_mobile_wifi"));
					break;
				case 1:
					mobileValue.setText(ResourceIds.getStringId("settings_mobile_cell"));
					break;
			}

			String wifi = activity.getResources().getString(ResourceIds.getStringId(activity, "wifi"));

			if (wifi == null)
			{
				row_layout.setVisibility(View.GONE);
			}
			else if (wifi.equalsIgnoreCase(""))
			{
				row_layout.setVisibility(View.GONE);
			}

			// rate

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_rate"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_rate_h"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			rateValue = row_val;

			switch (app.cities.Settings.getRate(activity)) {
				case 0:
					rateValue.setText(ResourceIds.getStringId("settings_rate_1"));
					break;
				case 1:
					rateValue.setText(ResourceIds.getStringId("settings_rate_2"));
					break;
				case 2:
					rateValue.setText(ResourceIds.getStringId("settings_rate_3"));
					break;
				case 3:
					rateValue.setText(ResourceIds.getStringId("settings_rate_4"));
					break;
				case 4:
					rateValue.setText(ResourceIds.getStringId("settings_rate_5"));
					break;
			}
		}
	}

	BarSection barSection = null;

	/**
	 * Controls the bar notification: whether it is allowed, which saved city it shows, its style,
	 * background colour and icon type. City choices use ids from cityBaseId (20000) built from the
	 * saved city list. refreshCityStatus keeps row visibility and the city label in step with the
	 * stored notification settings.
	 */
	public class BarSection
	{
		/**
		 * When notifications are not allowed, it hides the city, style and colour rows, dims all
		 * labels to 25 percent alpha, clears the notification city through UpdateHelper and resets
		 * the city label. Otherwise it shows the city row at full alpha, and shows the style,
		 * colour and icon rows only when a notification id is stored. The city label then shows
		 * the stored city's name, or the unselected text when that city's data cannot be loaded.
		 */
		public void refreshCityStatus()
		{
			RootActivity activity = WeatherApp.getActivity();
			Resources resources = activity.getResources();

			// Key of the bar city, loaded through CityStore.loadCity; the tracked entry uses the
			// key "location". The activity is used without a null check.
			String notificationId = app.cities.Settings.getNotificationId(activity);

			WeatherData data = CityStore.loadCity(notificationId, activity);

			boolean noCitySelected = false;

			if (notificationId == null)
			{
				noCitySelected = true;
			}

			// Each row layout is its value label's parent. cityView and cityValue are the same
			// TextView, as are styleView and styleValue and colorView and colorValue, all set in
			// the constructor.
			RelativeLayout cityLayout = (RelativeLayout) cityView.getParent();			
			RelativeLayout styleLayout = (RelativeLayout) styleView.getParent();
			RelativeLayout colorLayout = (RelativeLayout) colorView.getParent();
			// In the not-allowed branch the icon row is only dimmed, not hidden.
			RelativeLayout iconLayout = (RelativeLayout) iconValue.getParent();

			boolean allowed = app.cities.Settings.isNotificationAllowed(activity);

			if (!allowed)
			{
				cityLayout.setVisibility(View.GONE);
				styleLayout.setVisibility(View.GONE);
				colorLayout.setVisibility(View.GONE);

				float alpha = 0.25f;

				cityView.setAlpha(alpha);
				cityValue.setAlpha(alpha);
				styleView.setAlpha(alpha);
				styleValue.setAlpha(alpha);
				colorView.setAlpha(alpha);
				colorValue.setAlpha(alpha);
				iconValue.setAlpha(alpha);

				// The notification city is cleared on every refresh while notifications are not
				// allowed, not only when the setting changes.
				app.DataUpdate.UpdateHelper.clearNotificationCity(activity);

				cityValue.setText(resources.getString(ResourceIds.getStringId("settings_bar_location_unselected")));
				cityValue.requestLayout();
			}
			else
			{
				cityLayout.setVisibility(View.VISIBLE);
				cityView.setAlpha(1.0f);
				cityValue.setAlpha(0.99f);
				cityValue.setAlpha(1.0f);
				styleView.setAlpha(1.0f);
				styleValue.setAlpha(0.99f);
				styleValue.setAlpha(1.0f);
				colorView.setAlpha(1.0f);
				colorValue.setAlpha(0.99f);
				colorValue.setAlpha(1.0f);
				iconValue.setAlpha(0.99f);
				iconValue.setAlpha(1.0f);

				if (noCitySelected)
				{
					styleLayout.setVisibility(View.GONE);
					colorLayout.setVisibility(View.GONE);
					iconLayout.setVisibility(View.GONE);
				}
				else
				{
					styleLayout.setVisibility(View.VISIBLE);
					colorLayout.setVisibility(View.VISIBLE);
					iconLayout.setVisibility(View.VISIBLE);
				}

				if (data == null)
				{
					cityValue.setText(resources.getString(ResourceIds.getStringId("settings_bar_location_unselected")));
					cityValue.requestLayout();
				}
				else
				{
					String name = data.getName();

					if (CityStore.isLocation(data))
					{
						// Tracked cities get the alphaSuffix(true) prefix. The span from 0 to 1
						// covers only the first character and draws it in the default system font.
						name = ada.Addons.FontLoader.alphaSuffix(true) + name;

						SpannableStringBuilder builder = new SpannableStringBuilder(name);

						Typeface systemFont = ada.Addons.FontLoader.loadDefaultFont(activity);

						builder.setSpan(new CustomTypefaceSpan("", systemFont), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

						cityValue.setText(builder);
					}
					else
					{
						cityValue.setText(name);
						cityValue.requestLayout();
					}
				}
			}
		}
		
		public void clearHighlights(Context context)
		{
			highlightView(notificationValue, false);
			highlightView(cityValue, false);
			highlightView(styleValue, false);
			highlightView(colorValue, false);
			highlightView(iconValue, false);
		}

		/**
		 * Style and colour ids store 0-based values and request all updates. Notify on and off
		 * store the flag and refresh the rows; on also points the notification at "location" when
		 * tracking is stored as 1. Icon ids store 0 or 1 and refresh the city report. Every other
		 * id goes to the city branch below.
		 */
		public void applyChoice(int itemId, RootActivity activity)
		{
			clearHighlights(activity);

			boolean bNeedRefreshWidgets = false;

			switch(itemId)
			{
				case styleDefaultId:
				{
					styleValue.setText(ResourceIds.getStringId("key_notify_style_0"));
					app.cities.Settings.setNotifyStyle(activity, 0);
					bNeedRefreshWidgets = true;
				}
				break;
				case style1Id:
				{
					styleValue.setText(ResourceIds.getStringId("key_notify_style_1"));
					app.cities.Settings.setNotifyStyle(activity, 1);
					bNeedRefreshWidgets = true;
				}
				break;
				case style2Id:
				{
					styleValue.setText(ResourceIds.getStringId("key_notify_style_2"));
					app.cities.Settings.setNotifyStyle(activity, 2);
					bNeedRefreshWidgets = true;
				}
				break;
				case colorOriginalId:
				{
					colorValue.setText(ResourceIds.getStringId("settings_bar_color_original"));
					app.cities.Settings.setNotifyBgColor(activity, 0);
					bNeedRefreshWidgets = true;
				}
				break;
				case colorTransparentId:
				{
					colorValue.setText(ResourceIds.getStringId("settings_bar_color_transparent"));
					app.cities.Settings.setNotifyBgColor(activity, 1);
					bNeedRefreshWidgets = true;
				}
				break;
				case notifyOffId:
				{
					notificationValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
					app.cities.Settings.setNotificationEnabled(activity, false);
					refreshCityStatus();
				}
				break;
				case notifyOnId:
				{
					notificationValue.setText(ResourceIds.getStringId("settings_atmosphere_on"));
					app.cities.Settings.setNotificationEnabled(activity, true);

					// isTrackingEnabled returns an int. With tracking stored as 1, the bar
					// notification is pointed at the "location" key before the rows are refreshed.
					if (app.cities.Settings.isTrackingEnabled(activity) == 1)
					{
						UpdateHelper.setNotificationCity(activity, "location");
					}

					refreshCityStatus();
				}
				break;
				case iconImageId:
				{
					iconValue.setText(ResourceIds.getStringId("key_notifyicon_style_image"));
					app.cities.Settings.setNotifyIcon(activity, 0);

					// Icon changes rebuild the city report through CityTasks instead of requesting
					// all updates.
					app.report.CityTasks.refreshReport(activity);
				}
				break;
				case iconDigitId:
				{
					iconValue.setText(ResourceIds.getStringId("key_notifyicon_style_digit"));
					app.cities.Settings.setNotifyIcon(activity, 1);

					app.report.CityTasks.refreshReport(activity);
				}
				break;
			}

			if (bNeedRefreshWidgets)
			{
				app.DataUpdate.UpdateHelper.requestAllUpdates(activity);
			}
			else
			{
				// ids from cityBaseId pick the bar city; cityBaseId itself means none
				ArrayList<CityEntry> cities = CityStore.loadCityList(activity);

				if (cities == null)
				{
					return;
				}

				// Accepts cityBaseId through cityBaseId plus the list size. With 3 saved cities,
				// 20000 to 20003 pass and 20004 returns. The constant ids of other sections are
				// all below 20000 and also return here.
				if ((itemId < cityBaseId) || (itemId >= (cityBaseId + (cities.size()+1))))
				{
					return;
				}

				if (itemId == cityBaseId)
				{
					// Id cityBaseId (20000), the unselected entry, clears the bar city and removes the
					// bar notification; a city id stores that city as the bar city.
					UpdateHelper.restart(activity, true);
				}
				else
				{
					// The id is one past the list index because cityBaseId itself is the
					// unselected item, so 20002 reads cities.get(1).
					CityEntry entry = cities.get(itemId - cityBaseId-1);

					String cityKey = entry.getCityId();

					// The tracked entry is stored under the fixed key "location" instead of its
					// city id, the same key populateMenu compares against.
					if (entry.isLocation())
					{
						cityKey = "location";
					}


					UpdateHelper.setNotificationCity(activity, cityKey);
				}

				refreshCityStatus();
			}
		}

		/**
		 * For the city row the menu lists the unselected item first, then each saved city whose
		 * data loads. Titles are then recoloured: the stored city in #009cff and the others in
		 * white, and the stored city's menu position is returned. The style, colour and city menus
		 * stay empty and return -1 when notifications are not allowed; the notification and icon
		 * menus are always filled.
		 */
		public int populateMenu(ContextMenu menu, RootActivity activity, int id)
		{

			int result = -1;

			Resources resources = activity.getResources();

			clearHighlights(activity);

			if (id == ResourceIds.getViewId("item_layer_city"))
			{
				highlightView(cityValue, true);

				if (!app.cities.Settings.isNotificationAllowed(activity))
				{
					return result;
				}

				// Position 0 always holds the unselected entry with id cityBaseId, so city
				// positions in the menu start at 1.
				menu.add(0, cityBaseId, 0, resources.getString(ResourceIds.getStringId("settings_bar_location_unselected")));

				ArrayList<CityEntry> cities = CityStore.loadCityList(activity);

				if (cities == null)
				{
					return result;
				}

				// With no saved cities only the unselected item exists and -1 is returned, so
				// nothing is checked even when no city is stored.
				if (cities.size() == 0)
				{
					return result;
				}

				int j = 0;

				Typeface systemFont = ada.Addons.FontLoader.loadDefaultFont(activity);

				final String selectedKey = Settings.getNotificationId(activity);				

				for (CityEntry entry : cities)
				{
					String searchKey = entry.getCityId();

					if (entry.isLocation())
					{
						searchKey = "location";
					}

					// A city whose data cannot be loaded gets no menu item, and j only counts the
					// cities that were added; an item's id keeps the city's list position.
					WeatherData data = CityStore.loadCity(searchKey, activity);

					if (data != null)
					{
						String name = data.getName();

						menu.add(0, cityBaseId + cities.indexOf(entry) + 1, 0, name);
						// getItem(j + 1) fetches the item just added: j counts the cities added so
						// far and position 0 is the unselected item. So the third added city sits
						// at position 3.
						MenuItem item = menu.getItem(j + 1);

						if (CityStore.isLocation(data))
						{
							name = ada.Addons.FontLoader.alphaSuffix(true) + name;

							SpannableStringBuilder builder = new SpannableStringBuilder(name);

							builder.setSpan(new CustomTypefaceSpan("", systemFont), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

							item.setTitle(builder);
						}
						else
						{
							item.setTitle(name);
						}

						j++;
					}
				}

				// No stored key means the unselected item is the current choice, so position 0 is
				// returned and recoloured.
				if (selectedKey == null)
				{
					result = 0;

					MenuItem zeroItem = menu.getItem(0);
					setMenuTitle(zeroItem, zeroItem.getTitle().toString());
				}
				else
				{
					int i = 0;

					for (CityEntry entry : cities)
					{
						String searchKey = entry.getCityId();

						if (entry.isLocation())
						{
							searchKey = "location";
						}

						// findItem by id skips cities that were not added, and i only advances for
						// items it finds. So i + 1 stays equal to the item's menu position. If the
						// stored key matches no added city, result stays -1.
						MenuItem cityItem = menu.findItem(cityBaseId + cities.indexOf(entry) + 1);

						if (cityItem == null)
						{
							continue;
						}

						String title = cityItem.getTitle().toString();

						// Below Lollipop, each city item calls this section's applyChoice directly
						// instead of going through handleMenuItem.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
						{
							cityItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
							{
								@Override
								public boolean onMenuItemClick(MenuItem item)
								{
									RootActivity activity = WeatherApp.getActivity();

									if (activity != null)
									{
										applyChoice(item.getItemId(), activity);
									}

									return true;
								}
							});
						}

						SpannableStringBuilder builder = null;

						// Keys are compared with the stored bar city key ignoring case, so a
						// stored "location" matches the tracked entry.
						if (searchKey.equalsIgnoreCase(selectedKey))
						{
							builder = new SpannableStringBuilder(Html.fromHtml("<font color='#009cff'>" + title + "</font>"));
							result = i+1;
						}
						else
						{
							builder = new SpannableStringBuilder(Html.fromHtml("<font color='#ffffff'>" + title + "</font>"));
						}

						// Tracked entries keep the first-character system-font span from the list
						// pass above; other titles get a span from 0 to 0 that covers no
						// characters.
						if (entry.isLocation()) {
							builder.setSpan(new CustomTypefaceSpan("", systemFont), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						} else {
							builder.setSpan(new CustomTypefaceSpan("", systemFont), 0, 0, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}

						cityItem.setTitle(builder);

						i++;
					}
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_style"))
			{
				highlightView(styleValue, true);

				if (!app.cities.Settings.isNotificationAllowed(activity))
				{
					return result;
				}

				menu.add(0, styleDefaultId, 0, ResourceIds.getStringId("key_notify_style_0"));
				menu.add(0, style1Id, 0, ResourceIds.getStringId("key_notify_style_1"));
				menu.add(0, style2Id, 0, ResourceIds.getStringId("key_notify_style_2"));

				result = app.cities.Settings.getNotifyStyle(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("key_notify_style_0")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("key_notify_style_1")));
				}

				if (result == 2)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("key_notify_style_2")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_color"))
			{
				highlightView(colorValue, true);

				if (!app.cities.Settings.isNotificationAllowed(activity))
				{
					return result;
				}

				menu.add(0, colorOriginalId, 0, ResourceIds.getStringId("settings_bar_color_original"));
				menu.add(0, colorTransparentId, 0, ResourceIds.getStringId("settings_bar_color_transparent"));

				result = app.cities.Settings.getNotifyBgColor(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_bar_color_original")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_bar_color_transparent")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_notification"))
			{
				highlightView(notificationValue, true);

				menu.add(0, notifyOffId, 0, ResourceIds.getStringId("settings_atmosphere_off"));
				menu.add(0, notifyOnId, 0, ResourceIds.getStringId("settings_atmosphere_on"));

				boolean allowed = app.cities.Settings.isNotificationAllowed(activity);

				result = 0;

				if (allowed)
				{
					result = 1;
				}

				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_atmosphere_off")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_atmosphere_on")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_icon"))
			{
				highlightView(iconValue, true);

				menu.add(0, iconImageId, 0, ResourceIds.getStringId("key_notifyicon_style_image"));
				menu.add(0, iconDigitId, 0, ResourceIds.getStringId("key_notifyicon_style_digit"));

				result = app.cities.Settings.getNotifyIcon(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("key_notifyicon_style_image")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("key_notifyicon_style_digit")));
				}
			}

			return result;
		}

		/**
		 * City item ids start here, and 20000 itself is the unselected entry; the fixed option ids
		 * 9001–9302 lie below.
		 */
		final int cityBaseId = 20000;

		final int styleDefaultId = 9001;
		final int style1Id = 9002;
		final int style2Id = 9003;

		final int colorOriginalId = 9101;
		final int colorTransparentId = 9102;

		final int notifyOffId = 9201;
		final int notifyOnId = 9202;

		final int iconImageId = 9301;
		final int iconDigitId = 9302;
		
		TextView notificationValue = null;

		TextView cityView = null;
		TextView cityValue = null;

		TextView styleView = null;
		TextView styleValue = null;

		TextView colorView = null;
		TextView colorValue = null;

		TextView iconValue = null;

		/**
		 * Binds the notification, city, style, colour and icon rows, then calls refreshCityStatus
		 * to apply visibility from the stored settings.
		 */
		public BarSection(RootActivity activity, LinearLayout layout)
		{
			notificationValue = null;

			cityView = null;
			cityValue = null;

			styleView = null;
			styleValue = null;

			colorView = null;
			colorValue = null;

			iconValue = null;

			Resources resources = activity.getResources();

			float density = app.device.ScreenScaler.getScaledDensity(WeatherApp.getActivity());

			layout.setBackgroundColor(Color.TRANSPARENT);

			RelativeLayout header = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("header_layout"));
			TextView item_text = header.<TextView>findViewById(ResourceIds.getViewId("item_text"));
			app.device.ScreenScaler.applyTypeface(item_text, typeface, density);
			item_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity,"settings_bar"))).toUpperCase());

			// notification

			RelativeLayout row_layout = null;
			TextView row_text = null;
			TextView row_val = null;

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_notification"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_bar_notification"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			notificationValue = row_val;

			if (app.cities.Settings.isNotificationAllowed(activity))
			{
				notificationValue.setText(ResourceIds.getStringId("settings_atmosphere_on"));
			}
			else
			{
				notificationValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
			}

			// The notification toggle row is hidden with GONE right after its label is set, so its
			// menu cannot be opened from this screen; its label still exists for applyChoice.
			row_layout.setVisibility(View.GONE);

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_city"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_bar_location"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));

			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			// cityView and cityValue point to the same label; refreshCityStatus reaches the row
			// layout through cityView's parent.
			cityView = row_val;

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			cityValue = row_val;

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_style"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "key_notify_style"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			styleView = row_val;

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			styleValue = row_val;

			switch (app.cities.Settings.getNotifyStyle(activity)) {
				case 0:
					styleValue.setText(ResourceIds.getStringId("key_notify_style_0"));
					break;
				case 1:
					styleValue.setText(ResourceIds.getStringId("key_notify_style_1"));
					break;
				case 2:
					styleValue.setText(ResourceIds.getStringId("key_notify_style_2"));
					break;
			}

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_color"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_bar_color"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			colorView = row_val;

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			colorValue = row_val;

			switch (app.cities.Settings.getNotifyBgColor(activity)) {
				case 0:
					colorValue.setText(ResourceIds.getStringId("settings_bar_color_original"));
					break;
				case 1:
					colorValue.setText(ResourceIds.getStringId("settings_bar_color_transparent"));
					break;
			}
			
			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_icon"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "key_notifyicon_style"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			iconValue = row_val;

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			switch (app.cities.Settings.getNotifyIcon(activity)) {
				case 0:
					iconValue.setText(ResourceIds.getStringId("key_notifyicon_style_image"));
					break;
				case 1:
					iconValue.setText(ResourceIds.getStringId("key_notifyicon_style_digit"));
					break;
			}

			refreshCityStatus();
		}
	}

	NotificationRow notificationSection = null;

	/**
	 * Controls the report notifications: which saved city they use, the zero and extreme options,
	 * and the morning and evening times. The report city is stored apart from the bar city, read
	 * through getNotificationIdReport. Its city item ids start at cityBaseId 10000.
	 */
	public class NotificationRow
	{
		/**
		 * Shows the report city's name, with the tracked-entry prefix and a system-font first
		 * character, and shows the option rows. When the stored report city cannot be loaded, the
		 * label shows the unselected text and the zero, extreme, morning and evening rows are
		 * hidden. A null activity would throw on the resources call.
		 */
		public void refreshValues()
		{
			final RootActivity activity = WeatherApp.getActivity();
			Resources resources = activity.getResources();

			String notificationId = app.cities.Settings.getNotificationIdReport(activity);

			WeatherData cityData = CityStore.loadCity(notificationId, activity);

			boolean noReportCity = false;

			if (cityData == null)
			{
				noReportCity = true;
			}

			if (noReportCity)
			{
				cityValue.setText(resources.getString(ResourceIds.getStringId("settings_bar_location_unselected")));
				cityValue.requestLayout();
				setRowVisible(false);
			}
			else
			{
				setRowVisible(true);

				String name = cityData.getName();

				if (CityStore.isLocation(cityData))
				{
					name = ada.Addons.FontLoader.alphaSuffix(true) + name;

					SpannableStringBuilder builder = new SpannableStringBuilder(name);

					Typeface systemFont = ada.Addons.FontLoader.loadDefaultFont(activity);

					builder.setSpan(new CustomTypefaceSpan("", systemFont), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

					cityValue.setText(builder);
				}
				else
				{
					cityValue.setText(name);
					cityValue.requestLayout();
				}
			}
		}

		public void clearHighlights(Context context)
		{
			highlightView(cityValue, false);
			highlightView(zeroValue, false);
			highlightView(extremeValue, false);
			highlightView(morningValue, false);
			highlightView(eveningValue, false);
		}

		/**
		 * Toggles the four option rows through the parents of their value labels; the city row
		 * always stays visible.
		 */
		public void setRowVisible(boolean visible)
		{
			View zeroLayout = (View)zeroValue.getParent();
			zeroLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

			View extremeLayout = (View)extremeValue.getParent();
			extremeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

			View morningLayout = (View)morningValue.getParent();
			morningLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

			View eveningLayout = (View)eveningValue.getParent();
			eveningLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		/**
		 * Option choices request updates of all widgets, while city ids store the chosen city as
		 * the report city.
		 */
		public void applyChoice(int itemId, RootActivity activity)
		{
			clearHighlights(activity);

			boolean bNeedRefreshWidgets = false;

			// Time format 0 means a 24-hour clock for the labels below; any other value uses the
			// AM/PM forms, so morning07Id shows "07:00" or "07:00 AM".
			boolean is24Clock = (0 == Settings.getTimeFormat(activity));

			switch(itemId)
			{
				// Zero and extreme store 0 for on and 1 for off, matching the on-first order of
				// their menus.
				case zeroOnId:
				{
					zeroValue.setText(ResourceIds.getStringId("settings_atmosphere_on"));
					Settings.setNotifyZero(activity, 0);
					bNeedRefreshWidgets = true;
				}
				break;
				case zeroOffId:
				{
					zeroValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
					Settings.setNotifyZero(activity, 1);
					bNeedRefreshWidgets = true;
				}
				break;
				case extremeOnId:
				{
					extremeValue.setText(ResourceIds.getStringId("settings_atmosphere_on"));
					Settings.setNotifyExtremal(activity, 0);
					bNeedRefreshWidgets = true;
				}
				break;
				case extremeOffId:
				{
					extremeValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
					Settings.setNotifyExtremal(activity, 1);
					bNeedRefreshWidgets = true;
				}
				break;
				// Morning values map 1–7 to 05:00–11:00 and 0 to the unselected text, so
				// morning08Id (8025) stores 4. Each morning choice also resets the
				// "morning_report1" timestamp through Settings.
				case morningDefaultId:
				{
					morningValue.setText(activity.getResources().getString(ResourceIds.getStringId("settings_bar_location_unselected")));
					Settings.setMorningTime(activity, 0);

					Settings.resetTimestamp(activity, "morning_report1");

					bNeedRefreshWidgets = true;
				}
				break;
				case morning05Id:
				{
					morningValue.setText(is24Clock ? "05:00" : "05:00 AM");
					Settings.setMorningTime(activity, 1);

					Settings.resetTimestamp(activity, "morning_report1");

					bNeedRefreshWidgets = true;
				}
				break;
				case morning06Id:
				{
					morningValue.setText(is24Clock ? "06:00" : "06:00 AM");
					Settings.setMorningTime(activity, 2);

					Settings.resetTimestamp(activity, "morning_report1");

					bNeedRefreshWidgets = true;
				}
				break;
				case morning07Id:
				{
					morningValue.setText(is24Clock ? "07:00" : "07:00 AM");
					Settings.setMorningTime(activity, 3);

					Settings.resetTimestamp(activity, "morning_report1");

					bNeedRefreshWidgets = true;
				}
				break;
				case morning08Id:
				{
					morningValue.setText(is24Clock ? "08:00" : "08:00 AM");
					Settings.setMorningTime(activity, 4);

					Settings.resetTimestamp(activity, "morning_report1");

					bNeedRefreshWidgets = true;
				}
				break;
				case morning09Id:
				{
					morningValue.setText(is24Clock ? "09:00" : "09:00 AM");
					Settings.setMorningTime(activity, 5);

					Settings.resetTimestamp(activity, "morning_report1");

					bNeedRefreshWidgets = true;
				}
				break;
				case morning10Id:
				{
					morningValue.setText(is24Clock ? "10:00" : "10:00 AM");
					Settings.setMorningTime(activity, 6);

					Settings.resetTimestamp(activity, "morning_report1");

					bNeedRefreshWidgets = true;
				}
				break;
				case morning11Id:
				{
					morningValue.setText(is24Clock ? "11:00" : "11:00 AM");
					Settings.setMorningTime(activity, 7);

					Settings.resetTimestamp(activity, "morning_report1");

					bNeedRefreshWidgets = true;
				}
				break;
				// Evening values work the same way, with 1–7 for 17:00–23:00 and resets of
				// "evening_report1". evening20Id (8035) stores 4 and shows "08:00 PM" on a 12-hour
				// clock.
				case eveningDefaultId:
				{
					eveningValue.setText(activity.getResources().getString(ResourceIds.getStringId("settings_bar_location_unselected")));
					Settings.setEveningTime(activity, 0);

					Settings.resetTimestamp(activity, "evening_report1");

					bNeedRefreshWidgets = true;
				}
				break;
				case evening17Id:
				{
					eveningValue.setText(is24Clock ? "17:00" : "05:00 PM");
					Settings.setEveningTime(activity, 1);

					Settings.resetTimestamp(activity, "evening_report1");

					bNeedRefreshWidgets = true;
				}
				break;
				case evening18Id:
				{
					eveningValue.setText(is24Clock ? "18:00" : "06:00 PM");
					Settings.setEveningTime(activity, 2);

					Settings.resetTimestamp(activity, "evening_report1");

					bNeedRefreshWidgets = true;
				}
				break;
				case evening19Id:
				{
					eveningValue.setText(is24Clock ? "19:00" : "07:00 PM");
					Settings.setEveningTime(activity, 3);

					Settings.resetTimestamp(activity, "evening_report1");

					bNeedRefreshWidgets = true;
				}
				break;
				case evening20Id:
				{
					eveningValue.setText(is24Clock ? "20:00" : "08:00 PM");
					Settings.setEveningTime(activity, 4);

					Settings.resetTimestamp(activity, "evening_report1");

					bNeedRefreshWidgets = true;
				}
				break;
				case evening21Id:
				{
					eveningValue.setText(is24Clock ? "21:00" : "09:00 PM");
					Settings.setEveningTime(activity, 5);

					Settings.resetTimestamp(activity, "evening_report1");

					bNeedRefreshWidgets = true;
				}
				break;
				case evening22Id:
				{
					eveningValue.setText(is24Clock ? "22:00" : "10:00 PM");
					Settings.setEveningTime(activity, 6);

					Settings.resetTimestamp(activity, "evening_report1");

					bNeedRefreshWidgets = true;
				}
				break;
				case evening23Id:
				{
					eveningValue.setText(is24Clock ? "23:00" : "11:00 PM");
					Settings.setEveningTime(activity, 7);

					Settings.resetTimestamp(activity, "evening_report1");

					bNeedRefreshWidgets = true;
				}
				break;
			}

			if (bNeedRefreshWidgets)
			{
				UpdateHelper.requestAllUpdates(activity);
			}
			else
			{
				// ids from cityBaseId pick the report city; cityBaseId itself means none
				ArrayList<CityEntry> cities = CityStore.loadCityList(activity);

				if (cities == null)
				{
					return;
				}

				// The same range check as the bar section, starting at 10000: with 2 saved cities,
				// 10000 to 10002 pass. Every id from another section that reaches this point loads
				// the city list first.
				if ((itemId < cityBaseId) || (itemId >= (cityBaseId + (cities.size() + 1))))
				{
					return;
				}

				if (itemId == cityBaseId)
				{
					// Id cityBaseId (10000) clears the report city; a city id stores that city under its
					// key, with "location" for the tracked entry. Both cancel the alerts shown.
					UpdateHelper.clearReportCity(activity, true);
				}
				else
				{
					// 10001 reads cities.get(0), the first saved city.
					CityEntry entry = cities.get(itemId - cityBaseId - 1);

					String cityKey = entry.getCityId();

					if (entry.isLocation())
					{
						cityKey = "location";
					}

					UpdateHelper.setReportCity(activity, cityKey);
				}

				refreshValues();
			}
		}

		/**
		 * The city menu mirrors the bar section's but uses the report key, and no allow check
		 * gates it. The other menus add their options in stored-value order and return the stored
		 * value as the position.
		 */
		public int populateMenu(ContextMenu menu, RootActivity activity, int id)
		{
			int result = -1;

			Resources resources = activity.getResources();

			boolean is24Clock = (0 == Settings.getTimeFormat(activity));

			clearHighlights(activity);

			if (id == ResourceIds.getViewId("item_layer_notification_city"))
			{
				highlightView(cityValue, true);

				menu.add(0, cityBaseId, 0, resources.getString(ResourceIds.getStringId("settings_bar_location_unselected")));

				ArrayList<CityEntry> cities = CityStore.loadCityList(activity);

				if (cities == null)
				{
					return result;
				}

				if (cities.size() == 0)
				{
					return result;
				}

				int j = 0;

				Typeface systemFont = ada.Addons.FontLoader.loadDefaultFont(activity);

				final String selectedKey = Settings.getNotificationIdReport(activity);

				for (CityEntry entry : cities)
				{
					String searchKey = entry.getCityId();

					if (entry.isLocation())
					{
						searchKey = "location";
					}

					WeatherData data = CityStore.loadCity(searchKey, activity);

					if (data != null)
					{
						String name = data.getName();

						menu.add(0, cityBaseId + cities.indexOf(entry) + 1, 0, name);
						MenuItem item = menu.getItem(j + 1);

						if (CityStore.isLocation(data))
						{
							name = ada.Addons.FontLoader.alphaSuffix(true) + name;

							SpannableStringBuilder builder = new SpannableStringBuilder(name);

							builder.setSpan(new CustomTypefaceSpan("", systemFont), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

							item.setTitle(builder);
						}
						else
						{
							item.setTitle(name);
						}

						j++;
					}
				}

				// With no report key, position 0 is returned. With a key that matches no loaded
				// city, result stays -1 and nothing gets checked.
				if (selectedKey == null)
				{
					result = 0;

					MenuItem zeroItem = menu.getItem(0);
					setMenuTitle(zeroItem, zeroItem.getTitle().toString());
				}
				else
				{
					int i = 0;

					for (CityEntry entry : cities)
					{
						String searchKey = entry.getCityId();

						if (entry.isLocation())
						{
							searchKey = "location";
						}

						MenuItem cityItem = menu.findItem(cityBaseId + cities.indexOf(entry) + 1);

						if (cityItem == null)
						{
							continue;
						}

						String title = cityItem.getTitle().toString();

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
							cityItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
								@Override
								public boolean onMenuItemClick(MenuItem item) {
									RootActivity activity = WeatherApp.getActivity();

									if (activity != null) {
										applyChoice(item.getItemId(), activity);
									}

									return true;
								}
							});
						}

						SpannableStringBuilder builder = null;

						if (searchKey.equalsIgnoreCase(selectedKey)) {
							builder = new SpannableStringBuilder(Html.fromHtml("<font color='#009cff'>" + title + "</font>"));
							result = i + 1;
						} else {
							builder = new SpannableStringBuilder(Html.fromHtml("<font color='#ffffff'>" + title + "</font>"));
						}

						if (entry.isLocation())
						{
							builder.setSpan(new CustomTypefaceSpan("", systemFont), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}
						else
						{
							builder.setSpan(new CustomTypefaceSpan("", systemFont), 0, 0, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						}

						cityItem.setTitle(builder);

						i++;
					}
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_notification_zero"))
			{
				highlightView(zeroValue, true);

				menu.add(0, zeroOnId, 0, ResourceIds.getStringId("settings_atmosphere_on"));
				menu.add(0, zeroOffId, 0, ResourceIds.getStringId("settings_atmosphere_off"));

				result = Settings.getNotifyZero(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_atmosphere_on")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_atmosphere_off")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_notification_extreme"))
			{
				highlightView(extremeValue, true);

				menu.add(0, extremeOnId, 0, ResourceIds.getStringId("settings_atmosphere_on"));
				menu.add(0, extremeOffId, 0, ResourceIds.getStringId("settings_atmosphere_off"));

				result = Settings.getNotifyExtremal(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_atmosphere_on")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_atmosphere_off")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_notification_morning_time"))
			{
				highlightView(morningValue, true);

				menu.add(0, morningDefaultId, 0, activity.getResources().getString(ResourceIds.getStringId("settings_bar_location_unselected")));

				menu.add(0, morning05Id, 0, is24Clock ? "05:00" : "05:00 AM");

				menu.add(0, morning06Id, 0, is24Clock ? "06:00" : "06:00 AM");
				menu.add(0, morning07Id, 0, is24Clock ? "07:00" : "07:00 AM");
				menu.add(0, morning08Id, 0, is24Clock ? "08:00" : "08:00 AM");
				menu.add(0, morning09Id, 0, is24Clock ? "09:00" : "09:00 AM");
				menu.add(0, morning10Id, 0, is24Clock ? "10:00" : "10:00 AM");
				menu.add(0, morning11Id, 0, is24Clock ? "11:00" : "11:00 AM");

				// The stored morning index doubles as the position because the default item is
				// added first, so 3 selects the item added for 07:00.
				result = Settings.getMorningTime(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, activity.getResources().getString(ResourceIds.getStringId("settings_bar_location_unselected")));
				}

				if (result == 1)
				{
					setMenuTitle(item, is24Clock ? "05:00" : "05:00 AM");
				}

				if (result == 2)
				{
					setMenuTitle(item, is24Clock ? "06:00" : "06:00 AM");
				}

				if (result == 3)
				{
					setMenuTitle(item, is24Clock ? "07:00" : "07:00 AM");
				}

				if (result == 4)
				{
					setMenuTitle(item, is24Clock ? "08:00" : "08:00 AM");
				}

				if (result == 5)
				{
					setMenuTitle(item, is24Clock ? "09:00" : "09:00 AM");
				}

				if (result == 6)
				{
					setMenuTitle(item, is24Clock ? "10:00" : "10:00 AM");
				}

				if (result == 7)
				{
					setMenuTitle(item, is24Clock ? "11:00" : "11:00 AM");
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_notification_evening_time"))
			{
				highlightView(eveningValue, true);

				menu.add(0, eveningDefaultId, 0, activity.getResources().getString(ResourceIds.getStringId("settings_bar_location_unselected")));

				menu.add(0, evening17Id, 0, is24Clock ? "17:00" : "05:00 PM");
				menu.add(0, evening18Id, 0, is24Clock ? "18:00" : "06:00 PM");
				menu.add(0, evening19Id, 0, is24Clock ? "19:00" : "07:00 PM");
				menu.add(0, evening20Id, 0, is24Clock ? "20:00" : "08:00 PM");
				menu.add(0, evening21Id, 0, is24Clock ? "21:00" : "09:00 PM");
				menu.add(0, evening22Id, 0, is24Clock ? "22:00" : "10:00 PM");
				menu.add(0, evening23Id, 0, is24Clock ? "23:00" : "11:00 PM");

				result = Settings.getEveningTime(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, activity.getResources().getString(ResourceIds.getStringId("settings_bar_location_unselected")));
				}

				if (result == 1)
				{
					setMenuTitle(item, is24Clock ? "17:00" : "05:00 PM");
				}

				if (result == 2)
				{
					setMenuTitle(item, is24Clock ? "18:00" : "06:00 PM");
				}

				if (result == 3)
				{
					setMenuTitle(item, is24Clock ? "19:00" : "07:00 PM");
				}

				if (result == 4)
				{
					setMenuTitle(item, is24Clock ? "20:00" : "08:00 PM");
				}

				if (result == 5)
				{
					setMenuTitle(item, is24Clock ? "21:00" : "09:00 PM");
				}

				if (result == 6)
				{
					setMenuTitle(item, is24Clock ? "22:00" : "10:00 PM");
				}

				if (result == 7)
				{
					setMenuTitle(item, is24Clock ? "23:00" : "11:00 PM");
				}
			}

 			return result;
		}

		TextView cityValue = null;
		TextView zeroValue = null;
		TextView extremeValue = null;
		TextView morningValue = null;
		TextView eveningValue = null;

		/**
		 * Report city ids start here, below the bar section's 20000, so the two city ranges stay
		 * apart for lists of fewer than 10000 saved cities.
		 */
		final int cityBaseId = 10000;

		/**
		 * Option ids 8001–8038 lie below both city ranges.
		 */
		final int zeroOnId = 8001;
		final int zeroOffId = 8002;

		final int extremeOnId = 8011;
		final int extremeOffId = 8012;

		final int morningDefaultId = 8021;
		final int morning05Id = 8022;
		final int morning06Id = 8023;
		final int morning07Id = 8024;
		final int morning08Id = 8025;
		final int morning09Id = 8026;
		final int morning10Id = 8027;
		final int morning11Id = 8028;

		final int eveningDefaultId = 8031;
		final int evening17Id = 8032;
		final int evening18Id = 8033;
		final int evening19Id = 8034;
		final int evening20Id = 8035;
		final int evening21Id = 8036;
		final int evening22Id = 8037;
		final int evening23Id = 8038;

		/**
		 * Binds the city, zero, extreme, morning and evening rows, filling the time labels from
		 * the stored index and the time format. It then calls refreshValues to set the city label
		 * and row visibility. A stored time index outside 0–7 leaves that label empty.
		 */
		public NotificationRow(RootActivity activity, LinearLayout layout)
		{
			cityValue = null;
			zeroValue = null;
			extremeValue = null;
			morningValue = null;
			eveningValue = null;

			Resources resources = activity.getResources();

			float density = app.device.ScreenScaler.getScaledDensity(WeatherApp.getActivity());

			layout.setBackgroundColor(Color.TRANSPARENT);

			RelativeLayout header = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("header_layout"));
			TextView item_text = header.<TextView>findViewById(ResourceIds.getViewId("item_text"));
			app.device.ScreenScaler.applyTypeface(item_text, typeface, density);
			item_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_notification"))).toUpperCase());

			// notification row

			RelativeLayout row_layout = null;
			TextView row_text = null;
			TextView row_val = null;

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_notification_city"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_notification_city"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			cityValue = row_val;

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_notification_zero"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_notification_over_0"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			zeroValue = row_val;

			if (Settings.getNotifyZero(activity) == 0)
			{
				zeroValue.setText(ResourceIds.getStringId("settings_atmosphere_on"));
			}
			else
			{
				zeroValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
			}

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_notification_extreme"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_notification_extremal"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			extremeValue = row_val;

			if (Settings.getNotifyExtremal(activity) == 0)
			{
				extremeValue.setText(ResourceIds.getStringId("settings_atmosphere_on"));
			}
			else
			{
				extremeValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
			}

			boolean is24Clock = (0 == Settings.getTimeFormat(activity));

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_notification_morning_time"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_notification_morning_time"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			morningValue = row_val;

			int morningTime = Settings.getMorningTime(activity);
			String morningText = "";

			switch(morningTime)
			{
				case 0:
				{
					morningText = resources.getString(ResourceIds.getStringId("settings_bar_location_unselected"));
				}
				break;
				case 1:
				{
					morningText = is24Clock ? "05:00" : "05:00 AM";
				}
				break;
				case 2:
				{
					morningText = is24Clock ? "06:00" : "06:00 AM";
				}
				break;
				case 3:
				{
					morningText = is24Clock ? "07:00" : "07:00 AM";
				}
				break;
				case 4:
				{
					morningText = is24Clock ? "08:00" : "08:00 AM";
				}
				break;
				case 5:
				{
					morningText = is24Clock ? "09:00" : "09:00 AM";
				}
				break;
				case 6:
				{
					morningText = is24Clock ? "10:00" : "10:00 AM";
				}
				break;
				case 7:
				{
					morningText = is24Clock ? "11:00" : "11:00 AM";
				}
				break;
			}

			morningValue.setText(morningText);

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_notification_evening_time"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_notification_evening_time"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			eveningValue = row_val;

			int eveningTime = Settings.getEveningTime(activity);
			String eveningText = "";

			switch (eveningTime)
			{
				case 0:
				{
					eveningText = resources.getString(ResourceIds.getStringId("settings_bar_location_unselected"));
				}
				break;
				case 1:
				{
					eveningText = is24Clock ? "17:00" : "05:00 PM";
				}
				break;
				case 2:
				{
					eveningText = is24Clock ? "18:00" : "06:00 PM";
				}
				break;
				case 3:
				{
					eveningText = is24Clock ? "19:00" : "07:00 PM";
				}
				break;
				case 4:
				{
					eveningText = is24Clock ? "20:00" : "08:00 PM";
				}
				break;
				case 5:
				{
					eveningText = is24Clock ? "21:00" : "09:00 PM";
				}
				break;
				case 6:
				{
					eveningText = is24Clock ? "22:00" : "10:00 PM";
				}
				break;
				case 7:
				{
					eveningText = is24Clock ? "23:00" : "11:00 PM";
				}
				break;
			}

			eveningValue.setText(eveningText);

			refreshValues();
		}
	}

	ForecastSection forecastSection = null;

	/**
	 * Stores forecast period, comfort trend and the yesterday-conditions flag. Its choices only
	 * store a value and set a label, and request no updates.
	 */
	public class ForecastSection
	{
		public void clearHighlights(Context context)
		{
			highlightView(periodValue, false);
			highlightView(comfortValue, false);
			highlightView(conditionsValue, false);
		}

		public void applyChoice(int itemId, RootActivity activity)
		{
			clearHighlights(activity);

			switch(itemId)
			{
				// The four period ids map to stored 0–3 in the order of the settings_period_1, _2,
				// _4 and _6 strings, so period4Id stores 2.
				case period1Id:
				{
					periodValue.setText(ResourceIds.getStringId("settings_period_1"));
					app.cities.Settings.setPeriod(activity, 0);
				}
				break;
				case period2Id:
				{
					periodValue.setText(ResourceIds.getStringId("settings_period_2"));
					app.cities.Settings.setPeriod(activity, 1);
				}
				break;
				case period4Id:
				{
					periodValue.setText(ResourceIds.getStringId("settings_period_4"));
					app.cities.Settings.setPeriod(activity, 2);
				}
				break;
				case period6Id:
				{
					periodValue.setText(ResourceIds.getStringId("settings_period_6"));
					app.cities.Settings.setPeriod(activity, 3);
				}
				break;
				// Comfort and conditions store 0 for on and 1 for off.
				case comfortOnId:
				{
					comfortValue.setText(ResourceIds.getStringId("settings_comfort_trend_on"));
					app.cities.Settings.setComfort(activity, 0);
				}
				break;
				case comfortOffId:
				{
					comfortValue.setText(ResourceIds.getStringId("settings_comfort_trend_off"));
					app.cities.Settings.setComfort(activity, 1);
				}
				break;
				case conditionsOnId:
				{
					conditionsValue.setText(ResourceIds.getStringId("key_conditions_on"));
					app.cities.Settings.setNeedYesterday(activity, 0);
				}
				break;
				case conditionsOffId:
				{
					conditionsValue.setText(ResourceIds.getStringId("key_conditions_off"));
					app.cities.Settings.setNeedYesterday(activity, 1);
				}
				break;
			}
		}

		/**
		 * Items are added in stored-value order, so getPeriod's 0–3 and the 0–1 of getComfort and
		 * getNeedYesterday are used as positions directly.
		 */
		public int populateMenu(ContextMenu menu, RootActivity activity, int id)
		{
			int result = -1;

			Resources resources = activity.getResources();

			clearHighlights(activity);

			if (id == ResourceIds.getViewId("item_layer_period"))
			{
				highlightView(periodValue, true);

				menu.add(0, period1Id, 0, ResourceIds.getStringId("settings_period_1"));
				menu.add(0, period2Id, 0, ResourceIds.getStringId("settings_period_2"));
				menu.add(0, period4Id, 0, ResourceIds.getStringId("settings_period_4"));
				menu.add(0, period6Id, 0, ResourceIds.getStringId("settings_period_6"));

				result = app.cities.Settings.getPeriod(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_period_1")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_period_2")));
				}

				if (result == 2)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_period_4")));
				}

				if (result == 3)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_period_6")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_comfort"))
			{
				highlightView(comfortValue, true);

				menu.add(0, comfortOnId, 0, ResourceIds.getStringId("settings_comfort_trend_on"));
				menu.add(0, comfortOffId, 0, ResourceIds.getStringId("settings_comfort_trend_off"));

				result = app.cities.Settings.getComfort(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_comfort_trend_on")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_comfort_trend_off")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_yesterday"))
			{
				highlightView(conditionsValue, true);

				menu.add(0, conditionsOnId, 0, ResourceIds.getStringId("key_conditions_on"));
				menu.add(0, conditionsOffId, 0, ResourceIds.getStringId("key_conditions_off"));

				result = app.cities.Settings.getNeedYesterday(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("key_conditions_on")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("key_conditions_off")));
				}
			}

			return result;
		}

		/**
		 * Ids 700–721 form this section's range.
		 */
		final int period1Id = 700;
		final int period2Id = 701;
		final int period4Id = 702;
		final int period6Id = 703;

		final int comfortOnId = 710;
		final int comfortOffId = 711;

		final int conditionsOnId = 720;
		final int conditionsOffId = 721;

		TextView periodValue = null;
		TextView comfortValue = null;
		TextView conditionsValue = null;

		/**
		 * Binds the period, comfort and conditions rows, each labelled from its stored value.
		 */
		public ForecastSection(RootActivity activity, LinearLayout layout)
		{
			periodValue = null;
			comfortValue = null;
			conditionsValue = null;

			Resources resources = activity.getResources();

			float density = app.device.ScreenScaler.getScaledDensity(WeatherApp.getActivity());

			layout.setBackgroundColor(Color.TRANSPARENT);

			RelativeLayout header = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("header_layout"));
			TextView item_text = header.<TextView>findViewById(ResourceIds.getViewId("item_text"));
			app.device.ScreenScaler.applyTypeface(item_text, typeface, density);
			item_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_forecast_h"))).toUpperCase());

			// forecast section

			RelativeLayout row_layout = null;
			TextView row_text = null;
			TextView row_val = null;

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_period"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_period"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			periodValue = row_val;

			switch (app.cities.Settings.getPeriod(activity)) {
				case 0:
					periodValue.setText(ResourceIds.getStringId("settings_period_1"));
					break;
				case 1:
					periodValue.setText(ResourceIds.getStringId("settings_period_2"));
					break;
				case 2:
					periodValue.setText(ResourceIds.getStringId("settings_period_4"));
					break;
				case 3:
					periodValue.setText(ResourceIds.getStringId("settings_period_6"));
					break;
			}

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_comfort"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_comfort_trend"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			comfortValue = row_val;

			switch (app.cities.Settings.getComfort(activity)) {
				case 0:
					comfortValue.setText(ResourceIds.getStringId("settings_comfort_trend_on"));
					break;
				case 1:
					comfortValue.setText(ResourceIds.getStringId("settings_comfort_trend_off"));
					break;
			}

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_yesterday"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "key_conditions"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			conditionsValue = row_val;

			switch (app.cities.Settings.getNeedYesterday(activity)) {
				case 0:
					conditionsValue.setText(ResourceIds.getStringId("key_conditions_on"));
					break;
				case 1:
					conditionsValue.setText(ResourceIds.getStringId("key_conditions_off"));
					break;
			}
		}
	}

	PressureSection pressureSection = null;

	/**
	 * Stores pressure unit, pressure source (meteo or device) and whether to use altitude. Every
	 * matching choice requests all updates. The sensor row is hidden on devices without a pressure
	 * sensor.
	 */
	public class PressureSection
	{
		public void clearHighlights(Context context)
		{
			highlightView(pressureUnitsValue, false);
			highlightView(sensorValue, false);
			highlightView(altitudeValue, false);
		}

		public void applyChoice(int itemId, RootActivity activity)
		{
			clearHighlights(activity);

			boolean needUpdate = true;

			switch(itemId)
			{
				// Pressure units store 0–6 in the order of their mb, kv, torr, kpa, at, atm and
				// psi strings, so atmId (405) stores 5.
				case mbId:
				{
					pressureUnitsValue.setText(ResourceIds.getStringId("settings_pressure_mb"));
					app.cities.Settings.setPressure(activity, 0);
				}
				break;
				case kvId:
				{
					pressureUnitsValue.setText(ResourceIds.getStringId("settings_pressure_kv"));
					app.cities.Settings.setPressure(activity, 1);
				}
				break;
				case torrId:
				{
					pressureUnitsValue.setText(ResourceIds.getStringId("settings_pressure_torr"));
					app.cities.Settings.setPressure(activity, 2);
				}
				break;
				case kpaId:
				{
					pressureUnitsValue.setText(ResourceIds.getStringId("settings_pressure_kpa"));
					app.cities.Settings.setPressure(activity, 3);
				}
				break;
				case atId:
				{
					pressureUnitsValue.setText(ResourceIds.getStringId("settings_pressure_at"));
					app.cities.Settings.setPressure(activity, 4);
				}
				break;
				case atmId:
				{
					pressureUnitsValue.setText(ResourceIds.getStringId("settings_pressure_atm"));
					app.cities.Settings.setPressure(activity, 5);
				}
				break;
				case psiId:
				{
					pressureUnitsValue.setText(ResourceIds.getStringId("settings_pressure_psi"));
					app.cities.Settings.setPressure(activity, 6);
				}
				break;
				// Choosing the device source stores 1 and registers the pressure listener through
				// NetworkUtils on the current activity.
				case sensorDeviceId:
				{
					sensorValue.setText(ResourceIds.getStringId("setting_sensor_pressure_device"));
					app.cities.Settings.setSensor(activity, 1);
					app.device.NetworkUtils.registerPressureListener(WeatherApp.getActivity());
				}
				break;
				case sensorMeteoId:
				{
					sensorValue.setText(ResourceIds.getStringId("setting_sensor_pressure_meteo"));
					app.cities.Settings.setSensor(activity, 0);
				}
				break;
				case altitudeUseId:
				{
					altitudeValue.setText(ResourceIds.getStringId("setting_pressure_altitude_use"));
					app.cities.Settings.setAltitude(activity, 0);
				}
				break;
				case altitudeNotUseId:
				{
					altitudeValue.setText(ResourceIds.getStringId("setting_pressure_altitude_not_use"));
					app.cities.Settings.setAltitude(activity, 1);
				}
				break;
				default:
				{
					needUpdate = false;
				}
				break;
			}

			if (needUpdate)
			{
				UpdateHelper.requestAllUpdates(activity);
			}
		}

		public int populateMenu(ContextMenu menu, RootActivity activity, int id)
		{
			int result = -1;

			Resources resources = activity.getResources();

			clearHighlights(activity);

			if (id == ResourceIds.getViewId("item_layer_pressure"))
			{
				highlightView(pressureUnitsValue, true);

				menu.add(0, mbId, 0, ResourceIds.getStringId("settings_pressure_mb"));
				menu.add(0, kvId, 0, ResourceIds.getStringId("settings_pressure_kv"));
				menu.add(0, torrId, 0, ResourceIds.getStringId("settings_pressure_torr"));
				menu.add(0, kpaId, 0, ResourceIds.getStringId("settings_pressure_kpa"));
				menu.add(0, atId, 0, ResourceIds.getStringId("settings_pressure_at"));
				menu.add(0, atmId, 0, ResourceIds.getStringId("settings_pressure_atm"));
				menu.add(0, psiId, 0, ResourceIds.getStringId("settings_pressure_psi"));

				result = app.cities.Settings.getPressure(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_pressure_mb")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_pressure_kv")));
				}

				if (result == 2)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_pressure_torr")));
				}

				if (result == 3)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_pressure_kpa")));
				}

				if (result == 4)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_pressure_at")));
				}

				if (result == 5)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_pressure_atm")));
				}

				if (result == 6)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_pressure_psi")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_sensor"))
			{
				highlightView(sensorValue, true);

				// The meteo item is added first even though its id 411 is higher, because a stored
				// sensor value of 0 means meteo and must match position 0.
				menu.add(0, sensorMeteoId, 0, ResourceIds.getStringId("setting_sensor_pressure_meteo"));
				menu.add(0, sensorDeviceId, 0, ResourceIds.getStringId("setting_sensor_pressure_device"));

				result = app.cities.Settings.getSensor(activity);
				MenuItem item = menu.getItem(result);

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("setting_sensor_pressure_device")));
				}

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("setting_sensor_pressure_meteo")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_alt"))
			{
				highlightView(altitudeValue, true);

				menu.add(0, altitudeUseId, 0, ResourceIds.getStringId("setting_pressure_altitude_use"));
				menu.add(0, altitudeNotUseId, 0, ResourceIds.getStringId("setting_pressure_altitude_not_use"));

				result = app.cities.Settings.getAltitude(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("setting_pressure_altitude_use")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("setting_pressure_altitude_not_use")));
				}
			}

			return result;
		}

		/**
		 * Ids 400–421 form this section's range.
		 */
		final int mbId = 400;
		final int kvId = 401;
		final int torrId = 402;
		final int kpaId = 403;
		final int atId = 404;
		final int atmId = 405;
		final int psiId = 406;

		final int sensorDeviceId = 410;
		final int sensorMeteoId = 411;

		final int altitudeUseId = 420;
		final int altitudeNotUseId = 421;

		TextView pressureUnitsValue = null;
		TextView sensorValue = null;
		TextView altitudeValue = null;

		/**
		 * Binds the units, altitude and sensor rows in that order. The sensor row is hidden when
		 * SensorManager has no default TYPE_PRESSURE sensor, but it keeps its label and menu
		 * registration.
		 */
		public PressureSection(RootActivity activity, LinearLayout layout)
		{
			pressureUnitsValue = null;
			sensorValue = null;
			altitudeValue = null;

			Resources resources = activity.getResources();

			float density = app.device.ScreenScaler.getScaledDensity(WeatherApp.getActivity());

			layout.setBackgroundColor(Color.TRANSPARENT);

			RelativeLayout header = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("header_layout"));
			TextView item_text = header.<TextView>findViewById(ResourceIds.getViewId("item_text"));
			app.device.ScreenScaler.applyTypeface(item_text, typeface, density);
			item_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "setting_pressure_header"))).toUpperCase());

			// pressure section

			RelativeLayout row_layout = null;
			TextView row_text = null;
			TextView row_val = null;

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_pressure"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "setting_pressure_units"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			pressureUnitsValue = row_val;

			switch (app.cities.Settings.getPressure(activity)) {
				case 0:
					pressureUnitsValue.setText(ResourceIds.getStringId("settings_pressure_mb"));
					break;
				case 1:
					pressureUnitsValue.setText(ResourceIds.getStringId("settings_pressure_kv"));
					break;
				case 2:
					pressureUnitsValue.setText(ResourceIds.getStringId("settings_pressure_torr"));
					break;
				case 3:
					pressureUnitsValue.setText(ResourceIds.getStringId("settings_pressure_kpa"));
					break;
				case 4:
					pressureUnitsValue.setText(ResourceIds.getStringId("settings_pressure_at"));
					break;
				case 5:
					pressureUnitsValue.setText(ResourceIds.getStringId("settings_pressure_atm"));
					break;
				case 6:
					pressureUnitsValue.setText(ResourceIds.getStringId("settings_pressure_psi"));
					break;
			}

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_alt"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "setting_pressure_altitude"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			altitudeValue = row_val;

			switch (app.cities.Settings.getAltitude(activity)) {
				case 0:
					altitudeValue.setText(ResourceIds.getStringId("setting_pressure_altitude_use"));
					break;
				case 1:
					altitudeValue.setText(ResourceIds.getStringId("setting_pressure_altitude_not_use"));
					break;
			}

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_sensor"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "setting_sensor_pressure"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			sensorValue = row_val;

			switch (app.cities.Settings.getSensor(activity)) {
				case 0:
					sensorValue.setText(ResourceIds.getStringId("setting_sensor_pressure_meteo"));
					break;
				case 1:
					sensorValue.setText(ResourceIds.getStringId("setting_sensor_pressure_device"));
					break;
			}

			// Reaches the sensor service through the activity from WeatherApp rather than the
			// constructor argument.
			SensorManager sensorManager = (SensorManager) WeatherApp.getActivity().getSystemService(Context.SENSOR_SERVICE);
			Sensor barometer = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

			if (barometer == null)
			{
				row_layout.setVisibility(View.GONE);
			}
		}
	}

	TimeSection timeSection = null;

	/**
	 * Stores whether time correction is on and whether current time follows the device or GMT;
	 * every matching choice requests all updates.
	 */
	public class TimeSection
	{
		public void clearHighlights(Context context)
		{
			highlightView(correctionValue, false);
			highlightView(currentValue, false);
		}

		public void applyChoice(int itemId, RootActivity activity)
		{
			clearHighlights(activity);

			boolean bNeedNotifyUpdate = false;

			switch(itemId)
			{
				case correctOffId:
				{
					correctionValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
					Settings.setTimeCorrect(activity, false);
					bNeedNotifyUpdate = true;
				}
				break;
				case correctOnId:
				{
					correctionValue.setText(ResourceIds.getStringId("settings_atmosphere_on"));
					Settings.setTimeCorrect(activity, true);
					bNeedNotifyUpdate = true;
				}
				break;
				case currentDeviceId:
				{
					currentValue.setText(ResourceIds.getStringId("settings_current_time_device"));
					app.cities.Settings.setTimeCurrent(activity, 0);
					bNeedNotifyUpdate = true;
				}
				break;
				case currentGmtId:
				{
					currentValue.setText(ResourceIds.getStringId("settings_current_time_gmt"));
					app.cities.Settings.setTimeCurrent(activity, 1);
					bNeedNotifyUpdate = true;
				}
				break;

			}

			if (bNeedNotifyUpdate)
			{
				app.DataUpdate.UpdateHelper.requestAllUpdates(activity);
			}

		}

		public int populateMenu(ContextMenu menu, RootActivity activity, int id)
		{
			int result = -1;

			Resources resources = activity.getResources();

			clearHighlights(activity);

			if (id == ResourceIds.getViewId("item_layer_timecorrect"))
			{
				highlightView(correctionValue, true);

				menu.add(0, correctOffId, 0, ResourceIds.getStringId("settings_atmosphere_off"));
				menu.add(0, correctOnId, 0, ResourceIds.getStringId("settings_atmosphere_on"));

				// getTimeCorrect returns an int, and only 1 counts as on, giving position 1;
				// setTimeCorrect takes a boolean instead.
				boolean isCorrectTime = 1 == app.cities.Settings.getTimeCorrect(activity);

				result = 0;

				if (isCorrectTime)
				{
					result = 1;
				}

				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_atmosphere_off")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_atmosphere_on")));
				}
			}

			else if (id == ResourceIds.getViewId("item_layer_time_current"))
			{
				highlightView(currentValue, true);

				menu.add(0, currentDeviceId, 0, ResourceIds.getStringId("settings_current_time_device"));
				menu.add(0, currentGmtId, 0, ResourceIds.getStringId("settings_current_time_gmt"));

				result = app.cities.Settings.getTimeCurrent(activity);
				MenuItem item = menu.getItem(result);

				if (result == 0)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_current_time_device")));
				}

				if (result == 1)
				{
					setMenuTitle(item, resources.getString(ResourceIds.getStringId("settings_current_time_gmt")));
				}
			}

			return result;
		}

		/**
		 * Sets the correction label from the stored int: on only for 1, off for anything else.
		 */
		public void updateCorrectionText(Context context)
		{
			boolean correctionOn = 1 == app.cities.Settings.getTimeCorrect(context);

			if (correctionOn) {
				correctionValue.setText(ResourceIds.getStringId("settings_atmosphere_on"));
			} else {

				correctionValue.setText(ResourceIds.getStringId("settings_atmosphere_off"));
			}
		}

		/**
		 * Ids 800–811 form this section's range. The off item is added before on, so it sits at
		 * position 0.
		 */
		final int correctOffId = 800;
		final int correctOnId = 801;

		final int currentDeviceId = 810;
		final int currentGmtId = 811;

		TextView correctionValue = null;
		TextView currentValue = null;

		/**
		 * Binds the correction and current-time rows. The correction label comes from
		 * updateCorrectionText and the current-time label from the stored 0 or 1.
		 */
		public TimeSection(RootActivity activity, LinearLayout layout)
		{
			correctionValue = null;
			currentValue = null;

			Resources resources = activity.getResources();

			float density = app.device.ScreenScaler.getScaledDensity(WeatherApp.getActivity());

			layout.setBackgroundColor(Color.TRANSPARENT);

			RelativeLayout header = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("header_layout"));
			TextView item_text = header.<TextView>findViewById(ResourceIds.getViewId("item_text"));
			app.device.ScreenScaler.applyTypeface(item_text, typeface, density);
			item_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_time_h"))).toUpperCase());

			RelativeLayout row_layout = null;
			TextView row_text = null;
			TextView row_val = null;

			// time correct

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_timecorrect"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_header_time_correct"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			correctionValue = row_val;

			updateCorrectionText(activity);

			row_layout = layout.<RelativeLayout>findViewById(ResourceIds.getViewId("item_layer_time_current"));

			// up
			row_text = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_up"));
			app.device.ScreenScaler.applyTypeface(row_text, typeface, density);
			row_text.setText(removeColons(resources.getString(ResourceIds.getStringId(activity, "settings_current_time"))));

			// down
			row_val = row_layout.<TextView>findViewById(ResourceIds.getViewId("item_down"));
			app.device.ScreenScaler.applyTypeface(row_val, typeface, density);

			activity.registerForContextMenu(row_layout);

			setListeners(row_layout);

			currentValue = row_val;

			switch (app.cities.Settings.getTimeCurrent(activity)) {
				case 0:
					currentValue.setText(ResourceIds.getStringId("settings_current_time_device"));
					break;
				case 1:
					currentValue.setText(ResourceIds.getStringId("settings_current_time_gmt"));
					break;
			}
		}
	}
}
