/*
 * Turns a WeatherData into display text. Clock-based methods build a SimpleDateFormat on each
 * call, set to the city's fixed GMT offset from cityZone or else the device zone, and read now
 * from the system clock. Condition methods pick the observation or forecast value, most of them
 * turn the missing markers into "--", and only then convert units through UnitFormatter. The daily
 * methods all go through getFirstIndex, so offsets 0, 1 and -1 mean today, tomorrow and the day
 * before relative to the first entry that is not past.
 */
package app.cities;

import android.content.Context;
import android.graphics.Paint;

import app.device.NetworkUtils;
import app.device.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Text of a city's weather for the screens, widgets and reports: dates and hours on the city's
 * clock (WeatherData.getGmtOffset), values in the user's units through UnitFormatter and Settings.
 * The server sends °F, mph, miles and inches of mercury.
 */
public class CityFormatter {

	/**
	 * Parts of the city's date and time for formatDatePart and formatTime
	 */
	static final int PART_TIME = 0;
	static final int PART_DATE = 1;
	static final int PART_AM_PM = 2;
	static final int PART_HOUR = 3;

	/**
	 * Shown for every unknown value; the day helpers also compare against it to skip the unit
	 * conversion.
	 */
	static final String NO_VALUE = "--";

	/**
	 * The city's clock, or null while the city has no offset (before its first update)
	 */
	static TimeZone cityZone(Context context, WeatherData data) {
		if (data == null) return null;
		String offset = data.getGmtOffset(context);
		// A null or empty offset and the "-" placeholder all mean the city has no clock yet.
		if (offset == null || offset.length() == 0 || offset.equalsIgnoreCase("-")) return null;
		// The offset is appended to "GMT", so +05:30 gives GMT+05:30; TimeZone.getTimeZone falls
		// back to GMT for text it cannot parse, so a malformed offset shows UTC instead of
		// failing.
		return TimeZone.getTimeZone("GMT" + offset);
	}

	static Locale appLocale() {
		// Month names and the AM/PM marker follow the language from NetworkUtils.currentLanguage,
		// not the device locale.
		return new Locale(NetworkUtils.currentLanguage());
	}

	/**
	 * Now on the city's clock, written with pattern. The device clock stands in while the city has
	 * no offset.
	 */
	public static String formatDate(Context context, WeatherData data, String pattern) {
		TimeZone zone = cityZone(context, data);
		// A new formatter on every call, since SimpleDateFormat is not thread-safe and its zone
		// changes per city.
		SimpleDateFormat format = new SimpleDateFormat(pattern, appLocale());
		format.setTimeZone(zone != null ? zone : TimeZone.getDefault());
		return format.format(new Date());
	}

	/**
	 * One part of now on the city's clock: 0 the time (24 or 12 hours as the device shows it), 1 the
	 * day and month, 2 the AM/PM marker ("" on a 24-hour clock), 3 the hour of day 0..23 as digits.
	 */
	public static String formatDatePart(Context context, WeatherData data, int part) {
		// Time format setting 0 means 24 hours; any other value is treated as 12 hours.
		boolean hours24 = Settings.getTimeFormat(context) == 0;
		switch (part) {
			case PART_TIME:
				return formatDate(context, data, hours24 ? "HH:mm" : "h:mm");
			case PART_DATE:
				return formatDate(context, data, "d MMMM");
			case PART_AM_PM:
				// Uppercased so locales that write am/pm in lower case still show AM/PM.
				return hours24 ? "" : formatDate(context, data, "a").toUpperCase();
			case PART_HOUR:
			default:
				TimeZone zone = cityZone(context, data);
				// Locale.US keeps the hour in ASCII digits whatever the app language, for
				// getCurrentHour to parse.
				SimpleDateFormat format = new SimpleDateFormat("HH", Locale.US);
				format.setTimeZone(zone != null ? zone : TimeZone.getDefault());
				return format.format(new Date());
		}
	}

	/**
	 * As formatDatePart, but "--" while the city's clock is unknown
	 */
	public static String formatTime(Context context, WeatherData data, int part) {
		if (cityZone(context, data) == null) return NO_VALUE;
		return formatDatePart(context, data, part);
	}

	/**
	 * Current wind speed in the user's unit, "--" when unknown
	 */
	public static String getWindSpeed(Context context, WeatherData data) {
		// The stored speed is in mph; the formatter converts it to the user's unit.
		return UnitFormatter.WindFormatter.formatWindSpeed(data.getWindSpeed(), context);
	}

	/**
	 * Current wind direction, short form ("NW")
	 */
	public static String getWindDirection(Context context, WeatherData data) {
		return data.getWindDirection();
	}

	/**
	 * Conditions of a city. A boolean inUserUnits gives a temperature converted and rounded for the
	 * user's setting; false gives the stored °F text.
	 */
	public static class ConditionFormatter {

		static String temperature(Context context, String raw, boolean inUserUnits) {
			return inUserUnits ? UnitFormatter.TemperatureFormatter.formatTemperature(raw, context) : raw;
		}

		static boolean isMissing(String value) {
			// Null, empty, "-" and "--" all count as missing, so a value already turned into
			// NO_VALUE also counts.
			return value == null || value.length() == 0 || value.equalsIgnoreCase("-") || value.equalsIgnoreCase("--");
		}

		/**
		 * Index of the hourly entry for the present hour: the last one that has begun, else 0
		 */
		static int presentHourIndex(WeatherData data) {
			ArrayList<HashMap<String, String>> hours = data.getHourly();
			long now = System.currentTimeMillis();
			int index = 0;
			// Entries are taken as sorted by start: the loop stops at the first one in the future
			// or unparsable. Starts at 13:00, 14:00 and 15:00 with now 14:20 give index 1; now
			// before 13:00 gives 0.
			for (int i = 0; i < hours.size(); i++) {
				Date start = TimeUtil.parseDate(hours.get(i).get("iso8601"));
				if (start == null || start.getTime() > now) break;
				index = i;
			}
			return index;
		}

		/**
		 * Temperature (°F text) by the temperature provider setting: 0 the station's observation, 1
		 * the hourly forecast for the present hour (the observation when there is none).
		 */
		static String currentTemperature(Context context, WeatherData data) {
			// The observation is used both when the setting is not 1 and when the present hour's
			// forecast is missing.
			if (Settings.getTempProvider(context) == 1 && data.getHourly().size() > 0) {
				String forecast = data.getHourly().get(presentHourIndex(data)).get("temperature");
				if (!isMissing(forecast)) return forecast;
			}
			return data.getTemperature();
		}

		public static String getTemperature(Context context, WeatherData data, boolean inUserUnits) {
			// No missing check here: a missing value reaches the formatter as it is, unlike
			// getTemperatureText.
			return temperature(context, currentTemperature(context, data), inUserUnits);
		}

		/**
		 * As getTemperature, with "--" for a missing value
		 */
		public static String getTemperatureText(Context context, WeatherData data, boolean inUserUnits) {
			String value = currentTemperature(context, data);
			if (isMissing(value)) return NO_VALUE;
			return temperature(context, value, inUserUnits);
		}

		/**
		 * Feels-like temperature now, "--" when unknown
		 */
		public static String getComfort(Context context, WeatherData data, boolean inUserUnits) {
			String value = data.getComfortTemperature();
			if (isMissing(value)) return NO_VALUE;
			return temperature(context, value, inUserUnits);
		}

		public static String getDewPoint(Context context, WeatherData data, boolean inUserUnits) {
			String value = data.getCurrent().get("dew_point");
			if (isMissing(value)) return NO_VALUE;
			return temperature(context, value, inUserUnits);
		}

		/**
		 * Relative humidity now, whole percent without the sign, "--" when unknown
		 */
		public static String getHumidity(Context context, WeatherData data) {
			try {
				// Parsed as a float and rounded, so "67.6" gives "68"; null or non-numeric text
				// throws and becomes "--".
				return "" + Math.round(Float.parseFloat(data.getCurrent().get("humidity")));
			} catch (Exception e) {
				return NO_VALUE;
			}
		}

		/**
		 * Visibility now in the user's distance unit, "--" when unknown
		 */
		public static String getVisibility(Context context, WeatherData data) {
			return UnitFormatter.formatWholeNumber(data.getCurrent().get("visibility"), context);
		}

		/**
		 * Icon name of the current condition (the drawable stem the screens add their prefix to);
		 * the cities list keeps it as the row's condition and draws it.
		 */
		public static String getIconName(WeatherData data, Context context) {
			return data.getCurrent().get("icon_name");
		}

		/**
		 * Temperature (°F text) that the pressure is reduced with: the observation, or with hourly
		 * the forecast for the present hour.
		 */
		public static String getPressureTemperature(Context context, WeatherData data, boolean hourly) {
			if (hourly && data.getHourly().size() > 0) {
				// Unlike currentTemperature, the forecast is taken even when it is missing, and
				// the provider setting is not consulted.
				return data.getHourly().get(presentHourIndex(data)).get("temperature");
			}
			return data.getTemperature();
		}

		/**
		 * Hour of day 0..23 now on the city's clock
		 */
		public static int getCurrentHour(WeatherData data, Context context) {
			// Parses the two-digit hour from formatDatePart, so "07" gives 7.
			return Integer.parseInt(formatDatePart(context, data, PART_HOUR));
		}

		/**
		 * Hour of day 0..23 of the first hourly entry on the city's clock; the present hour when
		 * there is no hourly forecast.
		 */
		public static int getFirstForecastHour(WeatherData data, Context context) {
			ArrayList<HashMap<String, String>> hours = data.getHourly();
			if (hours.size() > 0) {
				try {
					// Any exception while reading or parsing the first entry's hour falls back to
					// the current hour.
					return Integer.parseInt(TimeUtil.getHour(hours.get(0).get("iso8601"), null));
				} catch (Exception e) {
				}
			}
			return getCurrentHour(data, context);
		}

		/**
		 * The text the report history is compared by: the description of a condition, else its icon
		 */
		static String conditionOf(HashMap<String, String> condition) {
			String description = condition.get("description");
			// The description wins; an entry with neither description nor icon gives "", so two
			// such entries compare equal.
			if (!isMissing(description)) return description;
			String icon = condition.get("icon_name");
			return (icon != null) ? icon : "";
		}

		/**
		 * Condition hour hours from now: 0 the observation, from 1 on the hourly forecast
		 */
		public static String getCurrentCondition(Context context, WeatherData data, int hour) {
			if (hour <= 0) return conditionOf(data.getCurrent());
			// Hour 1 is hourly entry 0; an hour past the list throws IndexOutOfBoundsException.
			return conditionOf(data.getHourly().get(hour - 1));
		}

		/**
		 * Condition of report index of the history; -1 is the observation now. An index past the
		 * history throws.
		 */
		public static String getReportCondition(Context context, WeatherData data, int index) {
			if (index == -1) return conditionOf(data.getCurrent());
			// Every index other than -1, including other negative ones, goes to getReports().get.
			return conditionOf(data.getReports().get(index));
		}

		//------DAYS--------------------------------------------------

		static String dayKey(Date date, TimeZone zone) {
			// Every field is zero-padded from year down to day, so plain text order equals date
			// order.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
			format.setTimeZone(zone);
			return format.format(date);
		}

		/**
		 * Index of today's entry in the daily forecast: the first whose date, on its own clock, is
		 * not before today. The size of the list when all days are past.
		 */
		public static int getFirstIndex(Context context, WeatherData data) {
			ArrayList<HashMap<String, String>> days = data.getDaily();
			for (int i = 0; i < days.size(); i++) {
				String iso = days.get(i).get("iso8601");
				Date date = TimeUtil.parseDate(iso);
				if (date == null) continue;
				// The entry and now are both keyed in the entry's own offset, so a day counts as
				// today when it matches today's date in that zone.
				TimeZone zone = TimeZone.getTimeZone("GMT" + TimeUtil.getOffset(iso));
				// The first entry whose date is today or later; past entries are skipped.
				if (dayKey(date, zone).compareTo(dayKey(new Date(), zone)) >= 0) return i;
			}
			// With every day past, day() with offset -1 gives the last entry, and offsets 0 and up
			// give null.
			return days.size();
		}

		/**
		 * Date of daily entry index written with pattern; the paint gets the day's colour (today
		 * orange, weekend red, other days white).
		 */
		public static String formatDayLabel(Context context, WeatherData data, int index, Paint paint, String pattern) {
			String iso = data.getDaily().get(index).get("iso8601");
			// The zone comes from the entry's own offset, so text and colour use the entry's local
			// date.
			TimeZone zone = TimeZone.getTimeZone("GMT" + TimeUtil.getOffset(iso));
			Date date = TimeUtil.parseDate(iso);
			// A null paint skips the colouring and only the text is returned.
			if (paint != null) {
				Calendar day = Calendar.getInstance(zone);
				day.setTime(date);
				TimeUtil.setDayColor(paint, day, true);
			}
			SimpleDateFormat format = new SimpleDateFormat(pattern, appLocale());
			format.setTimeZone(zone);
			return format.format(date);
		}

		/**
		 * Daily entry offset days from today, or null when the forecast has no such day
		 */
		static HashMap<String, String> day(Context context, WeatherData data, int offset) {
			// With today at index 2, offset -1 gives entry 1 and offset 1 entry 3; an index
			// outside the list gives null.
			int index = getFirstIndex(context, data) + offset;
			ArrayList<HashMap<String, String>> days = data.getDaily();
			if (index < 0 || index >= days.size()) return null;
			return days.get(index);
		}

		static String dayValue(Context context, WeatherData data, int offset, String key) {
			HashMap<String, String> day = day(context, data, offset);
			String value = (day == null) ? null : day.get(key);
			// A missing day and a missing key both become "--".
			return isMissing(value) ? NO_VALUE : value;
		}

		static String dayTemperature(Context context, WeatherData data, int offset, String key, boolean inUserUnits) {
			String value = dayValue(context, data, offset, key);
			// "--" passes through unconverted, so the temperature formatter never receives it.
			return value.equals(NO_VALUE) ? value : temperature(context, value, inUserUnits);
		}

		static String dayWindSpeed(Context context, WeatherData data, int offset) {
			String value = dayValue(context, data, offset, "wind_speed");
			if (value.equals(NO_VALUE)) return value;
			return UnitFormatter.WindFormatter.formatWindSpeed(value, context);
		}

		static String dayPressure(Context context, WeatherData data, int offset) {
			String value = dayValue(context, data, offset, "baro_pressure");
			if (value.equals(NO_VALUE)) return value;
			// The day's high temperature goes along as the temperature the pressure is reduced
			// with (see getPressureTemperature); it may itself be "--".
			return UnitFormatter.formatPressureValue(value, context, false, dayValue(context, data, offset, "high_temp"), null, null);
		}

		public static String getTodayTemperature(Context context, WeatherData data, boolean inUserUnits) {
			return dayTemperature(context, data, 0, "high_temp", inUserUnits);
		}

		public static String getTomorrowTemperature(Context context, WeatherData data, boolean inUserUnits) {
			return dayTemperature(context, data, 1, "high_temp", inUserUnits);
		}

		public static String getTomorrowLowTemperature(Context context, WeatherData data, boolean inUserUnits) {
			return dayTemperature(context, data, 1, "low_temp", inUserUnits);
		}

		public static String getPreviousDayTemperature(Context context, WeatherData data, boolean inUserUnits) {
			// Offset -1 is the entry before today's; when today is entry 0 there is none and the
			// result is "--".
			return dayTemperature(context, data, -1, "high_temp", inUserUnits);
		}

		public static String getTodayCondition(Context context, WeatherData data) {
			return dayValue(context, data, 0, "description");
		}

		public static String getTomorrowCondition(Context context, WeatherData data) {
			return dayValue(context, data, 1, "description");
		}

		/**
		 * Chance of precipitation, percent without the sign
		 */
		public static String getTodayPrecipitation(Context context, WeatherData data) {
			// Returned as stored, with no unit conversion.
			return dayValue(context, data, 0, "precip_prob");
		}

		public static String getTomorrowPrecipitation(Context context, WeatherData data) {
			return dayValue(context, data, 1, "precip_prob");
		}

		/**
		 * Short wind direction of the day, such as "NW"
		 */
		public static String getTodayWindDirectionCode(Context context, WeatherData data) {
			return dayValue(context, data, 0, "wind_short");
		}

		public static String getTomorrowWindDirectionCode(Context context, WeatherData data) {
			return dayValue(context, data, 1, "wind_short");
		}

		/**
		 * Long wind direction of the day, such as "Northwest"
		 */
		public static String getTodayWindDirectionName(Context context, WeatherData data) {
			return dayValue(context, data, 0, "wind_long");
		}

		public static String getTomorrowWindDirectionName(Context context, WeatherData data) {
			return dayValue(context, data, 1, "wind_long");
		}

		/**
		 * Wind speed of the day in the user's unit
		 */
		public static String getTodayWindSpeed(Context context, WeatherData data) {
			return dayWindSpeed(context, data, 0);
		}

		public static String getTomorrowWindSpeed(Context context, WeatherData data) {
			return dayWindSpeed(context, data, 1);
		}

		/**
		 * Sea-level pressure of the day in the user's unit
		 */
		public static String getTodayPressure(Context context, WeatherData data) {
			return dayPressure(context, data, 0);
		}

		public static String getTomorrowPressure(Context context, WeatherData data) {
			return dayPressure(context, data, 1);
		}

		/**
		 * Icon name of the day's condition
		 */
		public static String getTodayIconName(Context context, WeatherData data) {
			// Like the other day strings this gives "--", never null, when the icon is absent, so
			// icon lookups must handle that text.
			return dayValue(context, data, 0, "icon_name");
		}

		public static String getTomorrowIconName(Context context, WeatherData data) {
			return dayValue(context, data, 1, "icon_name");
		}
	}
}
