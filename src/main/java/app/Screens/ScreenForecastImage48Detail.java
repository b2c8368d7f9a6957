package app.Screens;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ada.Addons.FontLoader;
import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.UnitFormatter.TemperatureFormatter;
import app.cities.UnitFormatter.WindFormatter;
import app.cities.WeatherData;
import app.device.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Detail card for one slot of the 48-hour strip, laid over the forecast screen (inside
 * "forecastAll") after a tap on slot imageView48_N. A tap anywhere on it fades it out again. It
 * is a child of the forecast screen, so it leaves together with that screen.
 */
public class ScreenForecastImage48Detail extends ScreenSlideLayout
{
	TextView timeText = null;
	TextView dayText = null;
	ImageView iconImage = null;
	TextView temperatureText = null;
	TextView descriptionText = null;
	TextView comfortText = null;
	TextView precipText = null;
	TextView windText = null;
	TextView humidityText = null;

	/**
	 * Set once the fade-out has started; such a card no longer takes data or alpha changes.
	 */
	boolean closing = false;

	public ScreenForecastImage48Detail(Context context) { super(context); }
	public ScreenForecastImage48Detail(Context context, AttributeSet attrs) { super(context, attrs); }
	public ScreenForecastImage48Detail(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }


	/**
	 * The card on the forecast screen, or null when either is absent.
	 */
	public static ScreenForecastImage48Detail get()
	{
		try
		{
			ScreenForecast forecast = ScreenForecast.get();
			if (forecast == null)
				return null;

			return (ScreenForecastImage48Detail) forecast.findViewById(ResourceIds.getViewId("screen_forecast_detail48"));
		}
		catch (Exception e) {}
		catch (OutOfMemoryError e) {}
		return null;
	}


	/**
	 * Shows the hour drawn in slot imageView48_slot. Slots hold every getRefreshInterval()-th
	 * hourly entry (ForecastViews.HourlyGraph.buildPoints), so slot 3 at a 2-hour period is entry
	 * 6. A slot without an entry shows nothing.
	 */
	public static void show(int slot)
	{
		try
		{
			RootActivity a = WeatherApp.getActivity();
			if (a == null || ScreenForecast.get() == null)
				return;

			WeatherData data = CityStore.getCurrentCity(a);
			if (data == null)
				return;

			int index = slot * Settings.getRefreshInterval(a);
			ArrayList<HashMap<String, String>> list = data.getForecast48();
			if (list == null || index < 0 || index >= list.size() || index >= ForecastViews.HourlyGraph.itemCount())
				return;

			HashMap<String, String> item = list.get(index);
			if (item == null)
				return;

			ScreenForecastImage48Detail me = get();
			if (me != null && me.closing)
			{
				removeNow(me);
				me = null;
			}

			if (me == null)
			{
				fadeIn(ResourceIds.getLayoutId("screen_forecast_detail48"), ResourceIds.getViewId("forecastAll"), null, null);
				me = get();
				if (me == null)
					return;
			}

			me.fill(a, item);
		}
		catch (Exception e) {}
		catch (OutOfMemoryError e) {}
	}


	public static void hideDetail()
	{
		ScreenForecastImage48Detail me = get();
		if (me != null && !me.closing)
		{
			me.closing = true;
			fadeOut(null, me, true);
		}
	}


	/**
	 * Drops the card at once, without a fade. Used when the forecast is reloaded, since the entry
	 * it shows may no longer exist.
	 */
	public static void clearImage()
	{
		ScreenForecastImage48Detail me = get();
		if (me != null)
		{
			me.closing = true;
			removeNow(me);
		}
	}


	/**
	 * Follows the fade of the forecast strips while the city changes (BarInfo).
	 */
	public static void setDetailAlpha(float alpha)
	{
		ScreenForecastImage48Detail me = get();
		if (me != null && !me.closing)
		{
			me.setAlpha(alpha);
			me.requestLayout();
		}
	}


	@Override
	public void onShow()
	{
		try
		{
			timeText = (TextView) findViewById(ResourceIds.getViewId("detail48_time"));
			dayText = (TextView) findViewById(ResourceIds.getViewId("detail48_day"));
			iconImage = (ImageView) findViewById(ResourceIds.getViewId("detail48_image"));
			temperatureText = (TextView) findViewById(ResourceIds.getViewId("detail48_temperature"));
			descriptionText = (TextView) findViewById(ResourceIds.getViewId("detail48_description"));
			comfortText = (TextView) findViewById(ResourceIds.getViewId("detail48_comfort"));
			precipText = (TextView) findViewById(ResourceIds.getViewId("detail48_precip"));
			windText = (TextView) findViewById(ResourceIds.getViewId("detail48_wind"));
			humidityText = (TextView) findViewById(ResourceIds.getViewId("detail48_humidity"));

			Context c = getContext();
			Typeface medium = FontLoader.getMediumFont(c);
			Typeface light = FontLoader.getLightFont(c);
			Typeface regular = FontLoader.getRegularFont(c);

			timeText.setTypeface(medium);
			dayText.setTypeface(regular);
			temperatureText.setTypeface(light);
			descriptionText.setTypeface(regular);
			comfortText.setTypeface(regular);
			precipText.setTypeface(regular);
			windText.setTypeface(regular);
			humidityText.setTypeface(regular);

			// The card covers the strips, so a tap anywhere closes it instead of reaching a slot.
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideDetail();
				}
			});
		}
		catch (Exception e) {}
		catch (OutOfMemoryError e) {}
	}


	void fill(Context c, HashMap<String, String> item)
	{
		timeText.setText(ForecastViews.ForecastDrawing.HourFormatter.formatHour(item.get("iso8601"), c));
		setOrHide(dayText, item.get("day_of_week"));

		NetworkUtils.setWeatherIcon(iconImage, item.get("icon_name"), false, c);
		NetworkUtils.setTemperatureText(temperatureText, item.get("temperature"), true, c);
		setOrHide(descriptionText, item.get("description"));

		comfortText.setText(label(c, "detail_comfort") + " " + formatTemperature(item.get("comfort"), c));
		precipText.setText(label(c, "detail_precip") + " " + formatPercent(item.get("precip_prob")));
		setOrHide(windText, formatWind(c, item));
		humidityText.setText(label(c, "detail_humidity") + " " + formatPercent(item.get("humidity")));
	}


	// ---- helpers shared with ScreenForecastImage15Detail ----

	static String label(Context c, String name)
	{
		return c.getResources().getString(ResourceIds.getStringId(c, name));
	}

	/**
	 * Fields the server did not send are stored as "-" (WeatherParser); those and absent ones hide
	 * the view.
	 */
	static boolean hasValue(String value)
	{
		return value != null && value.length() > 0 && !value.equals("-");
	}

	static void setOrHide(TextView view, String value)
	{
		if (hasValue(value))
		{
			view.setText(value);
			view.setVisibility(View.VISIBLE);
		}
		else
			view.setVisibility(View.GONE);
	}

	/** A raw °F value in the unit chosen in settings, with a degree sign, or "--". */
	static String formatTemperature(String raw, Context c)
	{
		return TemperatureFormatter.formatTemperature(raw, c) + "\u00b0";
	}

	/** A percentage rounded like the strips round it ("37.5" gives "38%"). */
	static String formatPercent(String raw)
	{
		if (!hasValue(raw))
			return "--";
		return ForecastViews.ForecastDrawing.parseRoundedValue(raw) + "%";
	}

	/**
	 * "Wind 7 mph NW" in the unit chosen in settings, or null when the entry has no wind speed.
	 */
	static String formatWind(Context c, HashMap<String, String> item)
	{
		String speed = item.get("wind_speed");
		if (!hasValue(speed))
			return null;

		String text = label(c, "key_Wind") + " " + WindFormatter.formatWindSpeed(speed, c)
				+ " " + WindFormatter.getWindSpeedUnit(c, false);

		String direction = item.get("wind_short");
		if (hasValue(direction))
			text += " " + direction;

		return text;
	}

	static void removeNow(View view)
	{
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null)
			parent.removeView(view);
	}
}
