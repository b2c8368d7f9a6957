/*
 * Keeps one city as a plain string map plus five side collections of the observation and
 * forecasts. Readers of names, region and country try the search key first and fall back to the
 * server's reporting_* key, or the reverse for getCity. The side collections are never null:
 * setters, readMap and readList all swap in an empty collection. checkLocation is separate from
 * any record: it compares a fix with a reference point kept in preferences and may move that
 * point.
 */
package app.cities;

import android.content.Context;
import android.location.Location;

import ada.Addons.PrefsHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One city and its weather. Search results fill the plain keys (name, lat, long, country,
 * country_loc, population, state, distance); WeatherParser and InfoLib add the server's answer.
 *
 * CityStore writes a WeatherData with Gson, which stores only the map entries. So the current
 * observation and the lists (hourly, daily, alerts, reports) are kept here as fields and written
 * into the map as JSON text whenever the record is cloned for saving; after loading, CityStore
 * calls restoreTimestamps, updateConditions, updateMeasurements and updateLocationMetrics, which
 * read them back. The fields are Serializable too, so a deep copy through serialization carries
 * them.
 */
public class WeatherData extends HashMap<String, String> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The full generic types let Gson rebuild HashMap<String, String> entries inside the lists on
	 * reading; writing uses the same types so both directions agree.
	 */
	private static final Type MAP_TYPE = new TypeToken<HashMap<String, String>>() {}.getType();
	private static final Type LIST_TYPE = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();

	// A fix closer than this to the committed one keeps the current location city
	private static final float LOCATION_MOVE_METERS = 1000f;

	/**
	 * Never null. Every setter, readMap, readList and clearAlerts put an empty collection in place
	 * of null, so getters, currentValue and hasAlerts need no checks.
	 */
	private HashMap<String, String> current = new HashMap<String, String>();
	private ArrayList<HashMap<String, String>> hourly = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> daily = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> alerts = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> reports = new ArrayList<HashMap<String, String>>();

	public WeatherData() {
		super();
	}

	/**
	 * True when the fix should be resolved to a city again: nothing was committed yet, or the
	 * device moved at least LOCATION_MOVE_METERS from the committed fix. With commit the fix becomes
	 * the new reference point.
	 */
	public static boolean checkLocation(Location location, Context context, boolean commit) {
		// With no fix the method returns false before the commit step, so a missing location
		// neither asks for a new lookup nor moves the reference point.
		if (location == null) return false;
		// Reference point of the location city: the last fix checkLocation committed
		final String table = context.getPackageName() + ".datalocationv1";
		// Starts true. A first run with nothing stored counts as moved, and so does stored text
		// that fails to parse, because the exception skips the assignment.
		boolean moved = true;
		try {
			String lat = PrefsHelper.getString2(context, table, "latitude");
			String lon = PrefsHelper.getString2(context, table, "longitude");
			if (lat != null && lon != null) {
				float[] distance = new float[1];
				// Example: two fixes about 0.01 degrees of latitude apart lie about 1.1 km apart,
				// which is at least 1000 m, so moved is true.
				Location.distanceBetween(Double.parseDouble(lat), Double.parseDouble(lon), location.getLatitude(), location.getLongitude(), distance);
				moved = distance[0] >= LOCATION_MOVE_METERS;
			}
		} catch (Exception e) {
		}
		// With commit the reference moves to every fix, moved or not. Each later check then
		// measures from the latest committed fix, not from the one that last returned true.
		if (commit) {
			PrefsHelper.putString(context, table, "latitude", String.valueOf(location.getLatitude()));
			PrefsHelper.putString(context, table, "longitude", String.valueOf(location.getLongitude()));
		}
		return moved;
	}

	//------IDENTITY----------------------------------------------

	public String getCityId() {
		return get("city_id");
	}

	public void setCityId(String cityId) {
		put("city_id", cityId);
	}

	/**
	 * The city's own name: the search name, else the name the server reported
	 */
	public String getName() {
		String name = get("name");
		return (name != null) ? name : get("reporting_city");
	}

	/**
	 * The server's name for the city, else the search name
	 */
	public String getCity() {
		String city = get("reporting_city");
		return (city != null) ? city : get("name");
	}

	/**
	 * The name the user gave the city, else its own name. An empty custom name stays empty.
	 */
	public String getDisplayName() {
		String custom = get("custom_name");
		return (custom != null) ? custom : getName();
	}

	/**
	 * null drops the custom name, so the own name shows again
	 */
	public void setCustomName(String name) {
		if (name == null) {
			remove("custom_name");
		} else {
			put("custom_name", name);
		}
	}

	public void setCity(String city) {
		put("reporting_city", city);
	}

	public void setState(String state) {
		put("reporting_state", state);
	}

	public void setCountry(String country) {
		put("reporting_country", country);
	}

	/**
	 * Region of the city (search "state"), else the one the server reported. MyCitysList hands it
	 * to the Crimea lookups of NetworkUtils, which compare it with a region name.
	 */
	public String getProvince() {
		String state = get("state");
		return (state != null) ? state : get("reporting_state");
	}

	/**
	 * Localized country name (search "country_loc"), else the one the server reported
	 */
	public String getCountryName() {
		String country = get("country_loc");
		return (country != null) ? country : get("reporting_country");
	}

	/**
	 * ISO country code of the city; it names the flag asset of the cities row and the city card
	 */
	public String getIconCode() {
		return get("country");
	}

	/**
	 * Distance from the searched point, filled for nearby-search results
	 */
	public String getDistance() {
		return get("distance");
	}

	public String getLatitude() {
		return get("lat");
	}

	public String getLongitude() {
		return get("long");
	}

	//------TIME--------------------------------------------------

	public void setTimeOffset(String offset) {
		put("local_time_offset", offset);
	}

	/**
	 * The server's local time offset, "+hhmm"
	 */
	public String getTimeZoneOffset() {
		return get("local_time_offset");
	}

	/**
	 * Offset of the city's clock, "+hhmm": the one WeatherParser corrected from the server time when
	 * the time correction setting is on and it exists, else the server's. null before an update.
	 */
	public String getGmtOffset(Context context) {
		String corrected = get("local_time_offset_correct");
		// A corrected offset is used only while the setting is 1. With the setting on but no
		// corrected value stored, the server offset is used.
		if (corrected != null && Settings.getTimeCorrect(context) == 1) return corrected;
		return getTimeZoneOffset();
	}

	/**
	 * Update state for InfoLib.checkUpdate: the time key (TimeUtil.getTimeKey) of the last stored
	 * update, "0" or null when the city has to be fetched again.
	 */
	public String getUpdateTime() {
		return get("update_time");
	}

	public void setUpdateTime(String updateTime) {
		put("update_time", updateTime);
	}

	/**
	 * Offset of the first hourly entry, "+hh:mm"
	 */
	public void setStartTime(String startTime) {
		put("start_time", startTime);
	}

	//------CURRENT OBSERVATION-----------------------------------

	public void setCurrent(HashMap<String, String> current) {
		// Null becomes an empty map, so currentValue gives null values instead of throwing.
		this.current = (current != null) ? current : new HashMap<String, String>();
	}

	public HashMap<String, String> getCurrent() {
		return current;
	}

	private String currentValue(String key) {
		return current.get(key);
	}

	/**
	 * Temperature, °F
	 */
	public String getTemperature() {
		return currentValue("temperature");
	}

	/**
	 * Feels-like temperature, °F
	 */
	public String getComfortTemperature() {
		return currentValue("comfort");
	}

	/**
	 * Wind speed, mph
	 */
	public String getWindSpeed() {
		return currentValue("wind_speed");
	}

	/**
	 * Short wind direction, such as "NW"
	 */
	public String getWindDirection() {
		return currentValue("wind_short");
	}

	public String getBaroPressure() {
		return currentValue("baro_pressure");
	}

	/**
	 * Pressure at the city's elevation
	 */
	public String getElevationPressure() {
		return currentValue("elevation_pressure");
	}

	public String getDescription() {
		return currentValue("description");
	}

	//------LISTS-------------------------------------------------

	public void setHourly(ArrayList<HashMap<String, String>> hourly) {
		this.hourly = (hourly != null) ? hourly : new ArrayList<HashMap<String, String>>();
	}

	/**
	 * The hourly forecast (hourly_48)
	 */
	public ArrayList<HashMap<String, String>> getHourly() {
		return hourly;
	}

	public void setDaily(ArrayList<HashMap<String, String>> daily) {
		this.daily = (daily != null) ? daily : new ArrayList<HashMap<String, String>>();
	}

	/**
	 * The daily forecast (up to 16 days, yesterday first)
	 */
	public ArrayList<HashMap<String, String>> getDaily() {
		return daily;
	}

	public void setAlerts(ArrayList<HashMap<String, String>> alerts) {
		this.alerts = (alerts != null) ? alerts : new ArrayList<HashMap<String, String>>();
	}

	/**
	 * Weather alerts (issued_by, issuing_time, broadcast_time, valid_until, description, message)
	 */
	public ArrayList<HashMap<String, String>> getAlerts() {
		return alerts;
	}

	public void clearAlerts() {
		// Replaces the list instead of emptying it. A list handed out earlier by getAlerts, or
		// shared with a clone, keeps its entries.
		alerts = new ArrayList<HashMap<String, String>>();
	}

	public boolean hasAlerts() {
		return alerts.size() > 0;
	}

	/**
	 * The report history, newest first. The list itself is returned, so changes to it are kept.
	 */
	public ArrayList<HashMap<String, String>> getReports() {
		return reports;
	}

	//------STORE-------------------------------------------------

	/**
	 * Writes the observation and the lists into the map as JSON text first, so the copy that
	 * CityStore hands to Gson carries them. The copy shares the field objects with this record.
	 */
	@Override
	public Object clone() {
		Gson gson = new Gson();
		// Writes into this map as well as the copy, so the live record carries the JSON keys too.
		// They are overwritten on the next clone. The text is a snapshot, so later changes to the
		// fields reach the map only through another clone.
		put("current", gson.toJson(current, MAP_TYPE));
		put("hourly", gson.toJson(hourly, LIST_TYPE));
		put("daily", gson.toJson(daily, LIST_TYPE));
		put("alerts", gson.toJson(alerts, LIST_TYPE));
		put("reports", gson.toJson(reports, LIST_TYPE));
		// The five JSON keys written above are among the entries the copy receives.
		return super.clone();
	}

	private static HashMap<String, String> readMap(String json) {
		try {
			// A missing key gives null json. Gson returns null for null input, which falls through
			// to an empty map. Text that fails to parse lands in the catch with the same result.
			HashMap<String, String> map = new Gson().fromJson(json, MAP_TYPE);
			if (map != null) return map;
		} catch (Exception e) {
		}
		return new HashMap<String, String>();
	}

	private static ArrayList<HashMap<String, String>> readList(String json) {
		try {
			ArrayList<HashMap<String, String>> list = new Gson().fromJson(json, LIST_TYPE);
			if (list != null) return list;
		} catch (Exception e) {
		}
		// Same fallback as readMap, with an empty list.
		return new ArrayList<HashMap<String, String>>();
	}

	/**
	 * After loading: an update time that is missing or not a time key reads as "0", so the city
	 * counts as due for an update.
	 */
	public void restoreTimestamps() {
		try {
			// Integer.parseInt throws for null as well as for text that is not digits. Both cases
			// end as "0"; for example "abc" becomes "0".
			Integer.parseInt(get("update_time"));
		} catch (Exception e) {
			put("update_time", "0");
		}
	}

	/**
	 * After loading: the current observation, the alerts and the report history from their text
	 */
	public void updateConditions() {
		// Each call replaces the fields from the map's text, so it belongs after a load. On a
		// record that was never cloned the keys are missing, and fields set in memory become empty
		// collections.
		current = readMap(get("current"));
		alerts = readList(get("alerts"));
		reports = readList(get("reports"));
	}

	/**
	 * After loading: the hourly and daily forecasts from their text
	 */
	public void updateMeasurements() {
		hourly = readList(get("hourly"));
		daily = readList(get("daily"));
	}

	/**
	 * After loading: coordinates that are not numbers are dropped, so getLatitude/getLongitude give
	 * null (which CityStore.getCityPoint and the screens check) instead of text that fails to parse.
	 */
	public void updateLocationMetrics() {
		try {
			// If either value fails, both keys go, so a city never keeps one coordinate without
			// the other. parseDouble also throws on null, so a city holding only "lat" loses it
			// too.
			Double.parseDouble(get("lat"));
			Double.parseDouble(get("long"));
		} catch (Exception e) {
			remove("lat");
			remove("long");
		}
	}
}
