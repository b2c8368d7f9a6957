/*
 * Opens and fills the detail card for one slot of the 48-hour strip, reusing the open, hide, clear
 * and fade helpers of ScreenForecastDetail. show turns the slot into an hourly entry of the
 * current city and gives up silently when anything is missing; only then does it open the card and
 * fill it from that entry's strings. The other static methods all act on whatever card get()
 * finds. fill writes into the text views that bind looks up, so a card must be bound before it is
 * filled.
 */
package app.Screens;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.WeatherData;
import app.device.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Detail card for one slot of the 48-hour strip, laid over the forecast screen (inside
 * "forecastAll") after a tap on slot imageView48_N. A tap anywhere on it fades it out again
 * (ScreenForecastDetail). It is a child of the forecast screen, so it leaves together with that
 * screen.
 */
public class ScreenForecastImage48Detail extends ScreenForecastDetail
{
	/**
	 * Looked up in bind and null until then; fill writes to these three without checking.
	 */
	TextView timeText = null;
	TextView temperatureText = null;
	TextView humidityText = null;

	public ScreenForecastImage48Detail(Context context) { super(context); }
	public ScreenForecastImage48Detail(Context context, AttributeSet attrs) { super(context, attrs); }
	public ScreenForecastImage48Detail(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }


	/**
	 * The card on the forecast screen, or null when either is absent.
	 */
	public static ScreenForecastImage48Detail get()
	{
		return find(ScreenForecastImage48Detail.class, ResourceIds.getViewId("screen_forecast_detail48"));
	}


	/**
	 * Shows the hour drawn in slot imageView48_slot. Slots hold every getRefreshInterval()-th
	 * hourly entry (ForecastViews.HourlyGraph.buildPoints), so slot 3 at a 2-hour period is entry
	 * 6. A slot without an entry shows nothing.
	 */
	public static void show(int slot)
	{
		// Any failure, including running out of memory, ends the tap with no card rather than a
		// crash.
		try
		{
			RootActivity activity = WeatherApp.getActivity();
			if (activity == null || ScreenForecast.get() == null)
				return;

			WeatherData data = CityStore.getCurrentCity(activity);
			if (data == null)
				return;

			// A negative slot gives a negative index, which the check below rejects.
			int index = slot * Settings.getRefreshInterval(activity);
			ArrayList<HashMap<String, String>> list = data.getHourly();
			// The entry must exist both in the city's hourly data and in the strip as drawn
			// (HourlyGraph.itemCount), so a slot past what the strip shows opens nothing.
			if (list == null || index < 0 || index >= list.size() || index >= ForecastViews.HourlyGraph.itemCount())
				return;

			HashMap<String, String> item = list.get(index);
			if (item == null)
				return;

			// The card is opened only after the entry has passed every check, so an invalid slot
			// leaves any open card as it is.
			ScreenForecastImage48Detail card = open(ScreenForecastImage48Detail.class, "screen_forecast_detail48");
			if (card != null)
				card.fill(activity, item);
		}
		catch (Exception e) {}
		catch (OutOfMemoryError e) {}
	}


	public static void hideDetail()
	{
		hide(get());
	}


	/**
	 * Drops the card at once, without a fade. Used when the forecast is reloaded, since the entry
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
		// dayText and iconImage are base-class views; the typeface call below and fill both rely
		// on them being bound by this point.
		bindCommon("detail48_", regular);
		timeText = (TextView) findViewById(ResourceIds.getViewId("detail48_time"));
		temperatureText = (TextView) findViewById(ResourceIds.getViewId("detail48_temperature"));
		humidityText = (TextView) findViewById(ResourceIds.getViewId("detail48_humidity"));

		timeText.setTypeface(medium);
		dayText.setTypeface(regular);
		temperatureText.setTypeface(light);
		humidityText.setTypeface(regular);
	}


	void fill(Context context, HashMap<String, String> item)
	{
		// The entry's raw "iso8601" string is formatted into the hour label here.
		timeText.setText(ForecastViews.ForecastDrawing.HourFormatter.formatHour(item.get("iso8601"), context));
		// The weekday line is hidden when the entry has no "day_of_week".
		setOrHide(dayText, item.get("day_of_week"));

		NetworkUtils.setWeatherIcon(iconImage, item.get("icon_name"), false, context);
		NetworkUtils.setTemperatureText(temperatureText, item.get("temperature"), true, context);
		fillConditions(context, item);
		// Humidity reads as the localized label, a space, then the formatted percent of the
		// entry's "humidity" string.
		humidityText.setText(label(context, "detail_humidity") + " " + formatPercent(item.get("humidity")));
	}
}
