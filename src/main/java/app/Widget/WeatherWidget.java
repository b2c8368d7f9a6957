/*
 * Draws every home-screen weather widget from its stored WidgetData and the city data in
 * CityStore. onUpdate stores new widgets with this provider's type and the active city, then draws
 * them all; onDeleted drops the stored data. drawWidget is the single drawing path, also used by
 * the W classes' updateWidget, and it builds a fresh RemoteViews on every call. City keys are
 * "location" or a city id, and getCityNumber and getActiveCityKey translate between keys and
 * 1-based list positions.
 */
package app.Widget;

import ada.Addons.IntentState;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import app.ResourceIds;
import app.RootActivity;
import app.Widget.data.WidgetData;
import app.Widget.data.WidgetStore;
import app.cities.CityFormatter;
import app.cities.CityStore;
import app.cities.UnitFormatter;
import app.cities.WeatherData;
import app.device.NetworkUtils;

import java.util.ArrayList;

/**
 * Home-screen weather widget shared by W1 to W9, which differ only in their type (2 to 10) and
 * their size (res/xml/widget_info_N). A widget shows one city: name, temperature in the chosen
 * unit, weather icon and description, and a tap opens the app on that city.
 */
public class WeatherWidget extends AppWidgetProvider {

	/**
	 * Saved into each new widget's WidgetData by onUpdate; every subclass passes its own constant.
	 */
	private final int type;

	protected WeatherWidget(int type) {
		this.type = type;
	}

	/**
	 * A widget seen for the first time is stored with this provider's type and the active city,
	 * then every widget is drawn.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int widgetId : appWidgetIds) {
			// Only widgets with no stored data get new data, so a widget's stored city is kept
			// across updates.
			if (WidgetStore.getWidget(widgetId, context) == null) {
				WidgetStore.saveWidget(widgetId, new WidgetData(type, getActiveCityKey(context)), context);
			}
			// All flags false: no notice and no progress bar.
			drawWidget(context, widgetId, false, false, false, false);
		}
		// The update service is what keeps the widgets' cities current.
		NetworkUtils.ServiceMonitor.restartServiceIfStopped(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int widgetId : appWidgetIds) {
			WidgetStore.removeWidget(widgetId, context);
		}
	}

	/**
	 * Redraws one widget from its stored city. The update, setData and rebuildUI flags carry the
	 * reasons the update run made no request (InfoLib's upd, sub and cor markers), shown as a
	 * notice under the weather; manualUpdate is true while the widget's city is being fetched.
	 */
	public static void drawWidget(Context context, int widgetId, boolean update, boolean setData, boolean rebuildUI, boolean manualUpdate) {
		if (context == null) return;
		try {
			// A widget with no stored data is left as it was drawn last time.
			WidgetData wData = WidgetStore.getWidget(widgetId, context);
			if (wData == null) return;

			// A widget placed while there was no city takes the active city once there is one.
			String cityKey = wData.getCity();
			// While there is still no active city the key stays empty and the widget shows the
			// no-city state.
			if (cityKey.length() == 0) {
				cityKey = getActiveCityKey(context);
				if (cityKey.length() > 0) {
					wData.setCity(cityKey);
					WidgetStore.saveWidget(widgetId, wData, context);
				}
			}

			RemoteViews views = new RemoteViews(context.getPackageName(), ResourceIds.getLayoutId(context, "widget_weather"));
			int cityView = ResourceIds.getViewId(context, "widget_city");
			int tempView = ResourceIds.getViewId(context, "widget_temp");
			int descView = ResourceIds.getViewId(context, "widget_desc");
			int iconView = ResourceIds.getViewId(context, "widget_icon");
			int progressView = ResourceIds.getViewId(context, "widget_progress");
			int noticeView = ResourceIds.getViewId(context, "widget_notice");

			WeatherData data = (cityKey.length() == 0) ? null : CityStore.loadCity(cityKey, context);
			if (data != null) {
				String temperature = CityFormatter.ConditionFormatter.getTemperatureText(context, data, true);
				// The degree sign is appended here, while the colour is chosen from the bare
				// temperature text.
				views.setTextViewText(tempView, temperature + "\u00B0");
				views.setTextColor(tempView, UnitFormatter.TemperatureFormatter.temperatureColorLevel(temperature, context));
				views.setTextViewText(cityView, data.getDisplayName());
				views.setTextViewText(descView, data.getDescription());
				String iconName = CityFormatter.ConditionFormatter.getIconName(data, context);
				// A missing icon name sets resource 0, which leaves the icon blank.
				views.setImageViewResource(iconView, (iconName == null) ? 0 : NetworkUtils.getIconResId(iconName, false, context));
			} else {
				views.setTextViewText(tempView, "--");
				views.setTextViewText(cityView, context.getString(ResourceIds.getStringId(context, "widget_no_city")));
				views.setTextViewText(descView, "");
				views.setImageViewResource(iconView, 0);
			}

			// Only one notice shows, in this priority: a running fetch, then update, setData,
			// rebuildUI; for example, update and setData both true shows widget_notice_update.
			String notice = null;
			if (manualUpdate) {
				notice = "widget_updating";
			} else if (update) {
				notice = "widget_notice_update";
			} else if (setData) {
				notice = "widget_notice_subscription";
			} else if (rebuildUI) {
				notice = "widget_notice_service";
			}
			// The progress bar shows only while the widget's city is being fetched.
			views.setViewVisibility(progressView, manualUpdate ? View.VISIBLE : View.GONE);
			if (notice != null) {
				views.setTextViewText(noticeView, context.getString(ResourceIds.getStringId(context, notice)));
				views.setViewVisibility(noticeView, View.VISIBLE);
			} else {
				views.setViewVisibility(noticeView, View.GONE);
			}

			// The widget id in the data part keeps each widget's PendingIntent apart.
			Intent intent = getLaunchIntent(context, cityKey);
			intent.setData(Uri.fromParts("widget", String.valueOf(widgetId), null));
			// The widget id is also the request code, and FLAG_UPDATE_CURRENT replaces the extras
			// of an existing PendingIntent, so after a city change a tap opens the new city.
			views.setOnClickPendingIntent(ResourceIds.getViewId(context, "widget_root"), PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));

			// If any step above threw, the widget keeps its last drawing.
			AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
		} catch (OutOfMemoryError e) {
		} catch (Exception ex) {}
	}

	/**
	 * Intent that opens the app's home screen on the given city (a CityStore key). An unknown or
	 * empty key just opens the app.
	 */
	public static Intent getLaunchIntent(Context context, String cityKey) {
		Intent intent = new Intent(context, RootActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int cityNumber = getCityNumber(context, cityKey);
		// Only a city found in the list gets the home-screen extras, with its 1-based number.
		if (cityNumber > 0) {
			intent.putExtra(IntentState.EXTRA_TYPE, IntentState.TYPE_HOME);
			intent.putExtra(IntentState.EXTRA_CITY, cityNumber);
		}
		return intent;
	}

	/**
	 * 1-based position of the city in the city list, as Settings.setActiveCity counts; 0 when it
	 * is not in the list.
	 */
	public static int getCityNumber(Context context, String cityKey) {
		if (cityKey == null || cityKey.length() == 0) return 0;
		ArrayList<CityStore.CityEntry> cities = CityStore.loadCityList(context);
		if (cities == null) return 0;
		for (int i = 0; i < cities.size(); i++) {
			CityStore.CityEntry entry = cities.get(i);
			// The tracked-location entry matches the fixed key "location", the others their city
			// id, ignoring case.
			String key = entry.isLocation() ? "location" : entry.getCityId();
			if (cityKey.equalsIgnoreCase(key)) return i + 1;
		}
		return 0;
	}

	/**
	 * Key of the active city: "location" for the tracked-location city, else its city id; "" when
	 * there is no city.
	 */
	public static String getActiveCityKey(Context context) {
		int cityIndex = CityStore.getCurrentIndex(context);
		// Index 0 means no active city; other indexes are 1-based, so index 2 reads cities.get(1),
		// and an index past the end of the list returns "" instead of throwing.
		if (cityIndex == 0) return "";
		ArrayList<CityStore.CityEntry> cities = CityStore.loadCityList(context);
		if (cities == null || cityIndex > cities.size()) return "";
		CityStore.CityEntry entry = cities.get(cityIndex - 1);
		if (entry.isLocation()) return "location";
		String cityId = entry.getCityId();
		return (cityId == null) ? "" : cityId;
	}
}
