package app.Screens;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ada.Addons.FontLoader;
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
 * "forecastAll") after a tap on slot imageView15_N. A tap anywhere on it fades it out again.
 */
public class ScreenForecastImage15Detail extends ScreenSlideLayout
{
	TextView dayText = null;
	ImageView iconImage = null;
	TextView highText = null;
	TextView lowText = null;
	TextView descriptionText = null;
	TextView comfortText = null;
	TextView precipText = null;
	TextView windText = null;

	/**
	 * Set once the fade-out has started; such a card no longer takes data or alpha changes.
	 */
	boolean closing = false;

	public ScreenForecastImage15Detail(Context context) { super(context); }
	public ScreenForecastImage15Detail(Context context, AttributeSet attrs) { super(context, attrs); }
	public ScreenForecastImage15Detail(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }


	/**
	 * The card on the forecast screen, or null when either is absent.
	 */
	public static ScreenForecastImage15Detail get()
	{
		try
		{
			ScreenForecast forecast = ScreenForecast.get();
			if (forecast == null)
				return null;

			return (ScreenForecastImage15Detail) forecast.findViewById(ResourceIds.getViewId("screen_forecast_detail15"));
		}
		catch (Exception e) {}
		catch (OutOfMemoryError e) {}
		return null;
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
			RootActivity a = WeatherApp.getActivity();
			if (a == null || ScreenForecast.get() == null)
				return;

			WeatherData data = CityStore.getCurrentCity(a);
			if (data == null)
				return;

			int index = slot;
			if (!Settings.isYesterdayDisabled(a) && ConditionFormatter.getFirstIndex(a, data) - 1 >= 0)
				index++;

			ArrayList<HashMap<String, String>> list = data.getForecast15();
			if (list == null || index < 0 || index >= list.size())
				return;

			HashMap<String, String> item = list.get(index);
			if (item == null)
				return;

			ScreenForecastImage15Detail me = get();
			if (me != null && me.closing)
			{
				ScreenForecastImage48Detail.removeNow(me);
				me = null;
			}

			if (me == null)
			{
				fadeIn(ResourceIds.getLayoutId("screen_forecast_detail15"), ResourceIds.getViewId("forecastAll"), null, null);
				me = get();
				if (me == null)
					return;
			}

			me.fill(a, data, index, item);
		}
		catch (Exception e) {}
		catch (OutOfMemoryError e) {}
	}


	public static void hideDetail()
	{
		ScreenForecastImage15Detail me = get();
		if (me != null && !me.closing)
		{
			me.closing = true;
			fadeOut(null, me, true);
		}
	}


	/**
	 * Drops the card at once, without a fade. Used when the forecast is reloaded, since the day
	 * it shows may no longer exist.
	 */
	public static void clearImage()
	{
		ScreenForecastImage15Detail me = get();
		if (me != null)
		{
			me.closing = true;
			ScreenForecastImage48Detail.removeNow(me);
		}
	}


	/**
	 * Follows the fade of the forecast strips while the city changes (BarInfo).
	 */
	public static void setDetailAlpha(float alpha)
	{
		ScreenForecastImage15Detail me = get();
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
			dayText = (TextView) findViewById(ResourceIds.getViewId("detail15_day"));
			iconImage = (ImageView) findViewById(ResourceIds.getViewId("detail15_image"));
			highText = (TextView) findViewById(ResourceIds.getViewId("detail15_high"));
			lowText = (TextView) findViewById(ResourceIds.getViewId("detail15_low"));
			descriptionText = (TextView) findViewById(ResourceIds.getViewId("detail15_description"));
			comfortText = (TextView) findViewById(ResourceIds.getViewId("detail15_comfort"));
			precipText = (TextView) findViewById(ResourceIds.getViewId("detail15_precip"));
			windText = (TextView) findViewById(ResourceIds.getViewId("detail15_wind"));

			Context c = getContext();
			Typeface medium = FontLoader.getMediumFont(c);
			Typeface light = FontLoader.getLightFont(c);
			Typeface regular = FontLoader.getRegularFont(c);

			dayText.setTypeface(medium);
			highText.setTypeface(light);
			lowText.setTypeface(light);
			descriptionText.setTypeface(regular);
			comfortText.setTypeface(regular);
			precipText.setTypeface(regular);
			windText.setTypeface(regular);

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


	void fill(Context c, WeatherData data, int index, HashMap<String, String> item)
	{
		// The day label and its colour come from the same formatter the strip uses for its labels.
		Paint paint = new Paint();
		paint.setColor(dayText.getCurrentTextColor());
		dayText.setText(ConditionFormatter.formatDayLabel(c, data, index, paint, "EEEE, d MMMM"));
		dayText.setTextColor(paint.getColor());

		NetworkUtils.setWeatherIcon(iconImage, item.get("icon_name"), false, c);
		NetworkUtils.setTemperatureText(highText, item.get("high_temp"), true, c);
		NetworkUtils.setTemperatureText(lowText, item.get("low_temp"), true, c);
		ScreenForecastImage48Detail.setOrHide(descriptionText, item.get("description"));

		comfortText.setText(ScreenForecastImage48Detail.label(c, "detail_comfort") + " "
				+ ScreenForecastImage48Detail.formatTemperature(item.get("comfort"), c));
		precipText.setText(ScreenForecastImage48Detail.label(c, "detail_precip") + " "
				+ ScreenForecastImage48Detail.formatPercent(item.get("precip_prob")));
		ScreenForecastImage48Detail.setOrHide(windText, ScreenForecastImage48Detail.formatWind(c, item));
	}
}
