/*
 * The static helpers take a card from lookup to removal: find locates it on the forecast screen,
 * open reuses one or fades one in, hide fades it out, clear removes it at once and follow copies
 * an alpha onto it. The closing flag is set before a card leaves; hide and follow then skip that
 * card and open replaces it, so a card on its way out is never refilled or faded twice. Subclasses
 * supply bind and their own fill, and onShow runs bind and wires the tap that closes the card.
 */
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
import app.cities.UnitFormatter.TemperatureFormatter;
import app.cities.UnitFormatter.WindFormatter;

import java.util.HashMap;

/**
 * What the detail cards of the forecast strips share (ScreenForecastImage15Detail for a day,
 * ScreenForecastImage48Detail for an hour): a card is laid over the forecast screen (inside
 * "forecastAll"), a tap anywhere on it fades it out again, and as a child of the forecast screen
 * it leaves together with that screen. Each card keeps its own static show/hideDetail/clearImage/
 * setDetailAlpha/get, which hand on to the helpers here.
 */
abstract class ScreenForecastDetail extends ScreenSlideLayout
{
	TextView dayText = null;
	ImageView iconImage = null;
	TextView descriptionText = null;
	TextView comfortText = null;
	TextView precipText = null;
	TextView windText = null;

	/**
	 * Set once the fade-out has started; such a card no longer takes data or alpha changes.
	 */
	boolean closing = false;

	ScreenForecastDetail(Context context) { super(context); }
	ScreenForecastDetail(Context context, AttributeSet attrs) { super(context, attrs); }
	ScreenForecastDetail(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }


	/**
	 * The card of this type with view id "id" on the forecast screen, or null when either is absent.
	 */
	static <T extends ScreenForecastDetail> T find(Class<T> type, int id)
	{
		try
		{
			ScreenForecast forecast = ScreenForecast.get();
			if (forecast == null)
				return null;

			View card = forecast.findViewById(id);
			// isInstance is false for null, so a missing view and a view of another class both
			// give null.
			return type.isInstance(card) ? type.cast(card) : null;
		}
		catch (Exception e) {}
		catch (OutOfMemoryError e) {}
		return null;
	}


	/**
	 * The card to fill: the one on the forecast screen, or, when there is none or it is already
	 * fading out (that one is dropped at once), a new one faded in from layout "name" (whose root
	 * has view id "name"). Null when none could be shown.
	 */
	static <T extends ScreenForecastDetail> T open(Class<T> type, String name)
	{
		T card = find(type, ResourceIds.getViewId(name));
		if (card != null && card.closing)
		{
			removeNow(card);
			card = null;
		}

		if (card == null)
		{
			fadeIn(ResourceIds.getLayoutId(name), ResourceIds.getViewId("forecastAll"), null, null);
			// The card is looked up again because fadeIn is what adds it; if fadeIn added none,
			// open returns null and the caller fills nothing.
			card = find(type, ResourceIds.getViewId(name));
		}
		return card;
	}


	static void hide(ScreenForecastDetail card)
	{
		if (card != null && !card.closing)
		{
			// The flag is set before fadeOut starts, so a second tap or a hideDetail call during
			// the fade starts no second fade.
			card.closing = true;
			fadeOut(null, card, true);
		}
	}


	/**
	 * Drops the card at once, without a fade.
	 */
	static void clear(ScreenForecastDetail card)
	{
		if (card != null)
		{
			// Marked closing as well, so hide and follow ignore the card if it is still reached.
			card.closing = true;
			removeNow(card);
		}
	}


	static void follow(ScreenForecastDetail card, float alpha)
	{
		// A closing card is skipped, so the strips' alpha does not override its fade-out.
		if (card != null && !card.closing)
		{
			card.setAlpha(alpha);
			card.requestLayout();
		}
	}


	@Override
	public void onShow()
	{
		try
		{
			Context context = getContext();
			// The fonts are loaded once here and handed to the subclass's bind, which must run
			// before fill because fill uses the views that bind looks up.
			bind(FontLoader.getMediumFont(context), FontLoader.getLightFont(context), FontLoader.getRegularFont(context));

			// The card covers the strips, so a tap anywhere closes it instead of reaching a slot.
			// Closed is the card of this type the forecast screen holds, as hideDetail() finds it.
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide(find(ScreenForecastDetail.this.getClass(), getId()));
				}
			});
		}
		catch (Exception e) {}
		catch (OutOfMemoryError e) {}
	}


	/**
	 * Looks up the card's views and gives them their fonts (bindCommon does the shared ones).
	 */
	abstract void bind(Typeface medium, Typeface light, Typeface regular);


	/**
	 * Looks up the views both cards have, named prefix + "day", "image", "description",
	 * "comfort", "precip" and "wind", and sets the regular font on the last four.
	 */
	void bindCommon(String prefix, Typeface regular)
	{
		dayText = (TextView) findViewById(ResourceIds.getViewId(prefix + "day"));
		iconImage = (ImageView) findViewById(ResourceIds.getViewId(prefix + "image"));
		descriptionText = (TextView) findViewById(ResourceIds.getViewId(prefix + "description"));
		comfortText = (TextView) findViewById(ResourceIds.getViewId(prefix + "comfort"));
		precipText = (TextView) findViewById(ResourceIds.getViewId(prefix + "precip"));
		windText = (TextView) findViewById(ResourceIds.getViewId(prefix + "wind"));

		// The font of dayText is left to the subclass's bind.
		descriptionText.setTypeface(regular);
		comfortText.setTypeface(regular);
		precipText.setTypeface(regular);
		windText.setTypeface(regular);
	}


	/**
	 * The lines under the temperatures: description, comfort, chance of precipitation and wind.
	 */
	void fillConditions(Context context, HashMap<String, String> item)
	{
		setOrHide(descriptionText, item.get("description"));
		// The comfort and precipitation lines always show, with "--" in place of a missing value;
		// the description and wind lines disappear instead.
		comfortText.setText(label(context, "detail_comfort") + " " + formatTemperature(item.get("comfort"), context));
		precipText.setText(label(context, "detail_precip") + " " + formatPercent(item.get("precip_prob")));
		setOrHide(windText, formatWind(context, item));
	}


	// ---- value helpers ----

	static String label(Context context, String name)
	{
		return context.getResources().getString(ResourceIds.getStringId(context, name));
	}

	/**
	 * Fields the server did not send are stored as "-" (WeatherParser); those and absent ones hide
	 * the view.
	 */
	static boolean hasValue(String value)
	{
		// Example: null, "" and "-" give false; "0" gives true.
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
	static String formatTemperature(String raw, Context context)
	{
		return TemperatureFormatter.formatTemperature(raw, context) + "\u00b0";
	}

	/** A percentage rounded like the strips round it ("37.5" gives "38%"). */
	static String formatPercent(String raw)
	{
		// Without a value the text is "--", with no percent sign.
		if (!hasValue(raw))
			return "--";
		return ForecastViews.ForecastDrawing.parseRoundedValue(raw) + "%";
	}

	/**
	 * "Wind 7 mph NW" in the unit chosen in settings, or null when the entry has no wind speed.
	 */
	static String formatWind(Context context, HashMap<String, String> item)
	{
		String speed = item.get("wind_speed");
		if (!hasValue(speed))
			return null;

		// Speed and unit both follow the settings; without a wind_short value the direction is
		// simply left off, giving for example "Wind 7 mph".
		String text = label(context, "key_Wind") + " " + WindFormatter.formatWindSpeed(speed, context)
				+ " " + WindFormatter.getWindSpeedUnit(context, false);

		String direction = item.get("wind_short");
		if (hasValue(direction))
			text += " " + direction;

		return text;
	}

	static void removeNow(View view)
	{
		// A view that is already detached has no parent, so removing it twice does nothing.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null)
			parent.removeView(view);
	}
}
