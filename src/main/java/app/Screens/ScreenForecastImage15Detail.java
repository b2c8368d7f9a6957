/*
 * show maps a tapped strip slot to an entry of the current city's daily list, gets a card through
 * open and fills it. hideDetail, clearImage and setDetailAlpha each find the card with get and
 * pass it to the shared helpers in ScreenForecastDetail. bind adds the high and low views to the
 * common ones, and fill writes the day, icon, temperatures and condition lines.
 */
package app.Screens;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;
import app.cities.CityFormatter.ConditionFormatter;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.WeatherData;
import app.device.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Detail card for one day of the 15-day strip, laid over the forecast screen (inside
 * "forecastAll") after a tap on slot imageView15_N. A tap anywhere on it fades it out again
 * (ScreenForecastDetail).
 */
public class ScreenForecastImage15Detail extends ScreenForecastDetail
{
	TextView highText = null;
	TextView lowText = null;

	public ScreenForecastImage15Detail(Context context) { super(context); }
	public ScreenForecastImage15Detail(Context context, AttributeSet attrs) { super(context, attrs); }
	public ScreenForecastImage15Detail(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }


	/**
	 * The card on the forecast screen, or null when either is absent.
	 */
	public static ScreenForecastImage15Detail get()
	{
		return find(ScreenForecastImage15Detail.class, ResourceIds.getViewId("screen_forecast_detail15"));
	}


	/**
	 * Shows the day drawn in slot imageView15_slot. The strip leaves out list entry 0 (yesterday)
	 * under the same condition as ForecastViews.DailyGraph.buildPoints, and then slot N is entry
	 * N + 1. A slot without an entry shows nothing.
	 */
	public static void show(int slot)
	{
		try
		{
			RootActivity activity = WeatherApp.getActivity();
			// Acts only while the forecast screen is showing, since the card lives inside it.
			if (activity == null || ScreenForecast.get() == null)
				return;

			WeatherData data = CityStore.getCurrentCity(activity);
			if (data == null)
				return;

			int index = slot;
			// Example: with yesterday shown and getFirstIndex 1, the test 1 - 1 >= 0 is true, so
			// slot 0 reads entry 1; with yesterday disabled or getFirstIndex 0, slot 0 reads entry
			// 0.
			if (!Settings.isYesterdayDisabled(activity) && ConditionFormatter.getFirstIndex(activity, data) - 1 >= 0)
				index++;

			ArrayList<HashMap<String, String>> list = data.getDaily();
			// A slot past the end of the list, or a null entry, returns before any card is opened,
			// so no empty card appears.
			if (list == null || index < 0 || index >= list.size())
				return;

			HashMap<String, String> item = list.get(index);
			if (item == null)
				return;

			ScreenForecastImage15Detail card = open(ScreenForecastImage15Detail.class, "screen_forecast_detail15");
			// fill gets the index, not the slot, because the day label is worked out from the
			// position in the list.
			if (card != null)
				card.fill(activity, data, index, item);
		}
		catch (Exception e) {}
		catch (OutOfMemoryError e) {}
	}


	public static void hideDetail()
	{
		hide(get());
	}


	/**
	 * Drops the card at once, without a fade. Used when the forecast is reloaded, since the day
	 * it shows may no longer exist.
	 */
	public static void clearImage()
	{
		clear(get());
	}


	/**
	 * Follows the fade of the forecast strips while the city changes (BarInfo).
	 */
	public static void setDetailAlpha(float alpha)
	{
		follow(get(), alpha);
	}


	@Override
	void bind(Typeface medium, Typeface light, Typeface regular)
	{
		// bindCommon must come first, since it sets dayText, which the font call below uses.
		bindCommon("detail15_", regular);
		highText = (TextView) findViewById(ResourceIds.getViewId("detail15_high"));
		lowText = (TextView) findViewById(ResourceIds.getViewId("detail15_low"));

		dayText.setTypeface(medium);
		highText.setTypeface(light);
		lowText.setTypeface(light);
	}


	void fill(Context context, WeatherData data, int index, HashMap<String, String> item)
	{
		// The day label and its colour come from the same formatter the strip uses for its labels.
		Paint paint = new Paint();
		// The paint carries the view's current colour into formatDayLabel and back out, so the
		// label keeps that colour unless the formatter changes it.
		paint.setColor(dayText.getCurrentTextColor());
		dayText.setText(ConditionFormatter.formatDayLabel(context, data, index, paint, "EEEE, d MMMM"));
		dayText.setTextColor(paint.getColor());

		NetworkUtils.setWeatherIcon(iconImage, item.get("icon_name"), false, context);
		NetworkUtils.setTemperatureText(highText, item.get("high_temp"), true, context);
		NetworkUtils.setTemperatureText(lowText, item.get("low_temp"), true, context);
		fillConditions(context, item);
	}
}
