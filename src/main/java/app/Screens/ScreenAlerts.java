/*
 * showAlerts fades the layout in only when get finds no open screen, so repeated taps never stack
 * two copies; hideAlerts fades out the one get finds. onShow fills the views once when the screen
 * appears, from the current city. buildText assembles all alerts into one styled string, with
 * appendLine keeping each field on its own line.
 */
package app.Screens;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ada.Addons.FontLoader;
import ada.UI.CustomTypefaceSpan;
import app.AppScreens.ScreenId;
import app.ResourceIds;
import app.RootActivity;
import app.WeatherApp;
import app.cities.CityStore;
import app.cities.WeatherData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Weather alerts of the current city, faded in over everything (bars included) inside the
 * activity's "container" when the alert icon on the home screen is tapped (SCREEN_ALERTS_IN).
 * Its close button requests SCREEN_ALERTS_OUT, the only way back, so the screen beneath never
 * changes while it is open.
 */
public class ScreenAlerts extends FadeLayout
{
	TextView titleText = null;
	TextView cityText = null;
	TextView alertsText = null;
	ImageView closeButton = null;

	public ScreenAlerts(Context context) { super(context); }
	public ScreenAlerts(Context context, AttributeSet attrs) { super(context, attrs); }
	public ScreenAlerts(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }


	/**
	 * The open alerts screen, or null.
	 */
	public static ScreenAlerts get()
	{
		try
		{
			RootActivity activity = WeatherApp.getActivity();
			if (activity == null)
				return null;

			// The screen is looked up inside the container only; a missing view or a view of
			// another class ends as null, the latter through the catch.
			RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceIds.getViewId(activity, "container"));
			if (container == null)
				return null;

			return (ScreenAlerts) container.findViewById(ResourceIds.getViewId(activity, "screen_alerts"));
		}
		catch (Exception e) {}
		catch (OutOfMemoryError e) {}
		return null;
	}


	public static void showAlerts()
	{
		if (get() == null)
			fadeIn(ResourceIds.getLayoutId("screen_alerts"), null);
	}


	public static void hideAlerts()
	{
		ScreenAlerts screen = get();
		if (screen != null)
			fadeOut(null, screen);
	}


	@Override
	public void onShow()
	{
		try
		{
			// A view missing from the layout throws at its first use, and the catch below then
			// skips everything after it.
			titleText = (TextView) findViewById(ResourceIds.getViewId("alerts_title"));
			cityText = (TextView) findViewById(ResourceIds.getViewId("alerts_city"));
			alertsText = (TextView) findViewById(ResourceIds.getViewId("alerts_text"));
			closeButton = (ImageView) findViewById(ResourceIds.getViewId("alerts_close"));

			// The way out is wired first, so the screen can always be closed.
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// One request only, even if the button is tapped again during the fade.
					v.setOnClickListener(null);
					WeatherApp.setScreenWithFlag(ScreenId.SCREEN_ALERTS_OUT, true);
				}
			});

			Context context = getContext();
			titleText.setTypeface(FontLoader.getMediumFont(context));
			cityText.setTypeface(FontLoader.getLightFont(context));
			alertsText.setTypeface(FontLoader.getRegularFont(context));

			titleText.setText(context.getResources().getString(ResourceIds.getStringId(context, "alerts_title")));
			closeButton.setImageResource(ResourceIds.getDrawableId(context, "_icon_cancel"));

			WeatherData data = CityStore.getCurrentCity(context);
			// Without a current city the title is set, but the city and alert views keep the
			// layout's text.
			if (data != null)
			{
				cityText.setText(data.getDisplayName());
				alertsText.setText(buildText(context, data.getAlerts()));
			}
		}
		catch (Exception e) {}
		catch (OutOfMemoryError e) {}
	}


	/**
	 * One block per alert: its description as a heading, then who issued it and when, how long it
	 * is valid, and the message. Fields the server left out (stored as "-") are skipped.
	 */
	static CharSequence buildText(Context context, ArrayList<HashMap<String, String>> alerts)
	{
		SpannableStringBuilder text = new SpannableStringBuilder();
		// No alert list gives an empty text, not null.
		if (alerts == null)
			return text;

		Typeface medium = FontLoader.getMediumFont(context);
		// The label is read once for all alerts.
		String validUntil = context.getResources().getString(ResourceIds.getStringId(context, "alerts_valid_until"));

		for (HashMap<String, String> alert : alerts)
		{
			// A blank line separates alerts; the first alert gets none.
			if (text.length() > 0)
				text.append("\n\n");

			String description = alert.get("description");
			if (ScreenForecastImage48Detail.hasValue(description))
			{
				int start = text.length();
				text.append(description);
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps the medium face and the 1.2x size on the heading
				// only, so the lines appended after it do not grow into the spans.
				text.setSpan(new CustomTypefaceSpan("", medium), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				text.setSpan(new RelativeSizeSpan(1.2f), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// Trace for an alert with description "Storm", no issuer or time, and valid_until
			// "18:00": first "Storm", then "\n", the label and " 18:00", then the message, if any,
			// on the next line.
			appendLine(text, alert.get("issued_by"), null);
			appendLine(text, alert.get("issuing_time"), null);
			appendLine(text, alert.get("valid_until"), validUntil);
			appendLine(text, alert.get("message"), null);
		}

		return text;
	}

	static void appendLine(SpannableStringBuilder text, String value, String label)
	{
		if (!ScreenForecastImage48Detail.hasValue(value))
			return;

		// A newline is added only after text that does not already end in one, so a field that
		// comes right after the "\n\n" separator, or first in the text, starts no extra blank
		// line.
		if (text.length() > 0 && text.charAt(text.length() - 1) != '\n')
			text.append("\n");
		if (label != null)
			text.append(label).append(" ");
		text.append(value);
	}
}
