/*
 * Looks up cities through the weather service in three ways: a free-text search driven by the
 * search bar, a coordinate-based nearby search, and a silent refresh of one stored city. search()
 * keeps at most one worker thread running, guarded by the shared searching flag. A query that
 * arrives while a search is in flight replaces whatever sits in pendingQueries, and the UI-thread
 * callback starts it once the current search finishes. searchCities and fetchNearbyCities both
 * build a URL and fetch it through HttpFetcher, which reports a status code in a MutableInt. Only
 * status 1 is parsed, and each JSON record is mapped into a WeatherData entry.
 */
package app.cities;

import ada.Info.InfoLib;
import ada.debug.DebugLog;

import android.content.Context;
import android.location.Location;

import app.AppConstants;
import app.RootActivity;
import app.Screens.Items.BarSearch;
import app.Screens.ScreenSearch;
import app.WeatherApp;
import app.device.HttpFetcher;
import app.device.NetworkUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.mutable.MutableInt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySearch {

	/**
	 * Holds the query being searched; search clears it and adds exactly one, so the worker can
	 * always read index 0.
	 */
	public static CopyOnWriteArrayList<String> queries = new CopyOnWriteArrayList<String>();
	/**
	 * Holds at most one query, because every call made during a search clears it first. Typing
	 * "Par", "Pari", "Paris" during one search leaves only "Paris" waiting.
	 */
	public static CopyOnWriteArrayList<String> pendingQueries = new CopyOnWriteArrayList<String>();
	/**
	 * Set true when a worker starts and cleared only in the UI-thread callback or when no activity
	 * exists; volatile so the worker and UI threads see each other's writes.
	 */
	public static volatile boolean searching = false;
	
	/**
     * Silently updates a weather data
     */
	public static void updateCity(String cityID, Context context, RequestHeaders.AppType appType, int mediumDelayMs, int mediumTimeoutMs) {
		// Every exception and OutOfMemoryError is swallowed, so a failed refresh leaves the stored
		// data untouched and the caller gets no signal.
		try {
			/**
			 * Check city exists
			 */
			WeatherData data = CityStore.loadCity(cityID, context);
			// A city that is not in the store is never fetched.
			if (data == null) return;
			
			InfoLib.init(context);
			String url = InfoLib.checkUpdate(data.getCityId(), data.getUpdateTime(), context, Settings.isAlertsEnabled(context));
			// If checkUpdate returns the value of InfoLib.upd(), sub() or cor(), compared
			// case-insensitively, the method stops without any request.
			if (url != null && (url.equalsIgnoreCase(InfoLib.upd()) || url.equalsIgnoreCase(InfoLib.sub()) || url.equalsIgnoreCase(InfoLib.cor()))) return;
			
			MutableInt httpResponse = new MutableInt();
			// fetchUrl writes its status into httpResponse; only status 1 leads to parsing, and
			// every other status is ignored.
			String weatherRaw = HttpFetcher.fetchUrl(context, mediumDelayMs, mediumTimeoutMs, appType, url, httpResponse);
			int response = httpResponse.intValue();
			switch (response) {
				case 1:
					// A body that opens with a "message" key is not handed to the parser.
					if (!weatherRaw.startsWith("{\"message\":")) {
						WeatherParser.parseWeather(cityID, weatherRaw, context);
					}
					break;
			}
		} catch (OutOfMemoryError e1) {
		} catch (Exception e) {
		}
	}
	
	/**
	 * Start city search
	 */
	public static void search(String query) {
		// While a search runs, the query is only parked in pendingQueries, so two worker threads
		// never run at once through this path.
		if (searching == false) {
			searching = true;
			pendingQueries.clear();
			queries.clear();
			queries.add(query);

			/**
			 * Start search thread
			 */
			Thread searchThread = new Thread(new Runnable() {
				public void run() {

					BarSearch.setSpinner(true);
					
					// Blocks on the network on this worker thread. It returns null for no results,
					// an error response or a parse failure.
					ArrayList<WeatherData> results = searchCities(queries.get(0));
					try {	/** Ensure edit box has at least 3 letters */
						
						BarSearch barSearch = BarSearch.get();
						// The length is checked after the fetch, so text shortened below 3
						// characters during the request still clears the list.
						if (barSearch != null && barSearch.editText.getText().toString().length() < 3) {
							results = null;
						}
					} catch (Exception ex) {
					}
					if (results == null) {
						BarSearch.results.clear();
					} else {
						// Stores a shallow copy, so BarSearch.results is a different list object
						// from the one searchCities built.
						BarSearch.results = (ArrayList<WeatherData>)results.clone();
					}
					
					/** Update the results on the UI thread */
					RootActivity activity = WeatherApp.getActivity();
					// Without an activity there is no UI thread to post to, so the flag is cleared
					// here and any pending query is left unrun.
					if (activity == null) {
						searching = false;
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The flag is reset before the recursive call so that search() starts
							// a new thread instead of parking the query again; the spinner stays
							// on in that case.
							if (pendingQueries.size() != 0) {
								String query = pendingQueries.get(0);
								queries.clear();
								pendingQueries.clear();
								searching = false;
								search(query);
								
							} else {	// No other query requested
								searching = false;
								BarSearch.setSpinner(false);
								ScreenSearch.refreshAdapter();
							}
						}
					});
				}
			});
			searchThread.start();
		} else {
			pendingQueries.clear();
			pendingQueries.add(query);
		}
	}
	
    /**
     * Returns data from web
     */
	public static ArrayList<WeatherData> searchCities(String city) {
		// Stays null until the first record is added, so null covers no results, an error reply
		// and a parse failure alike; an empty list is never returned.
		ArrayList<WeatherData> data = null;
		
		try {
			// If encoding fails, the raw text goes into the URL unchanged.
			city = URLEncoder.encode(city, "utf-8");
		} catch (Exception ex) {
		}
		String url = "https://www.forecast-service.example/api/18.0/local_search.php?city=" + city + "&lang=" + NetworkUtils.currentLanguage();
		
		MutableInt httpResponse = new MutableInt();
		// Uses the long delay and timeout with the APP type; the context is whatever activity is
		// current and may be null.
		String weatherRaw = HttpFetcher.fetchUrl(WeatherApp.getActivity(), AppConstants.longDelayMs, AppConstants.longTimeoutMs, RequestHeaders.AppType.APP, url, httpResponse);
		int response = httpResponse.intValue();
		switch (response) {
			case 1:
				try {
					/**
					 * Parse JSON
					 */
					JSONObject values = new JSONObject(weatherRaw);
					// A reply with an "error" key or without a "data" key gives null.
					if (values.has("error")) return data;
					if (values.has("data") == false) return data;
					
					/**
					 * Get data array
					 */
					JSONArray jdata = values.getJSONArray("data");
					if (jdata == null || jdata.length() == 0) return data;
					
					/**
					 * Add each result to list
					 */
					for (int i = 0; i < jdata.length(); i++) {
						WeatherData entry = new WeatherData();
						JSONObject record = jdata.getJSONObject(i);
						// A missing key makes get throw JSONException, which is caught below and
						// discards every entry gathered so far.
						String cityId = (String)record.get("city_id");
						String cityName = (String)record.get("localized_name");
						// Lowercased first, so toTitleCase always starts from uniform case.
						cityName = NetworkUtils.toTitleCase(cityName.toLowerCase());
						String cityCountryCode = (String)record.get("country_code");
						String localizedCountry = (String)record.get("localized_country");
						String localizedRegion = (String)record.get("localized_region");
						String population = (String)record.get("population");
						String latitude = (String)record.get("latitude");
						String longitude = (String)record.get("longitude");
						
						// The map keys set here (name, lat, long, country, country_loc,
						// population, state) are the ones the rest of the app reads back from
						// WeatherData.
						entry.setCityId(cityId);
						entry.put("name", cityName);
						entry.put("lat", latitude);
						entry.put("long", longitude);
						entry.put("country", cityCountryCode);
						entry.put("country_loc", localizedCountry);
						entry.put("population", population);
						entry.put("state", localizedRegion);
						
						/**
						 * Add to results
						 */
						if (data == null) {
							data = new ArrayList<WeatherData>();
						}
						data.add(entry);
					}
					break;
				} catch (JSONException | NullPointerException e) {
					data = null;
					break;
				}
		}
		return data;
	}

	
	/**
	 * String.valueOf gives plain decimals; for example 48.8566 and 2.3522 become
	 * "latitude=48.8566&longitude=2.3522".
	 */
	public static ArrayList<WeatherData> searchNearby(Context context, Location location, boolean returnLocation) {
		String latitude = String.valueOf(location.getLatitude());
		String longitude = String.valueOf(location.getLongitude());
    	return fetchNearbyCities("latitude=" + latitude + "&longitude=" + longitude, RequestHeaders.AppType.APP, context, returnLocation);
	}
	
	/**
	 * Gets nearby cities based on a coordinate
	 * @param appendParameters string parameters to append to request
	 * @return list of cities or null if no cities found
	 */
	public static ArrayList<WeatherData> fetchNearbyCities(String appendParameters, RequestHeaders.AppType appType, Context context, boolean returnLocation) {
		ArrayList<WeatherData> data = null;
		String url;
		// With returnLocation, "&single=true" is appended to the same query.
		if (returnLocation == false) {
			url = "https://www.forecast-service.example/api/18.0/local_geo.php?" + appendParameters + "&lang=" + NetworkUtils.currentLanguage();
		} else {
			url = "https://www.forecast-service.example/api/18.0/local_geo.php?" + appendParameters + "&lang=" + NetworkUtils.currentLanguage() + "&single=true";
		}
		DebugLog.trace(url);

		MutableInt httpResponse = new MutableInt();
		// Counts every non-1 status across attempts; the third failure returns null, so at most
		// three requests are made.
		int connectionErrors = 0;
		while (true) {
			// The same httpResponse is reused on every attempt, and its value is read right after
			// each fetch.
			String weatherRaw = HttpFetcher.fetchUrl(context, AppConstants.mediumDelayMs, AppConstants.mediumTimeoutMs, appType, url, httpResponse);
			int response = httpResponse.intValue();
		
			switch (response) {
				case 2:
				case 3:
				case 4:
					connectionErrors++;
					if (connectionErrors >= 3) {
						return null;
					}
					continue;
				case 1:
					try {
						/**
						 * Parse JSON
						 */
						JSONObject values = new JSONObject(weatherRaw);
						if (values.has("error")) return data;
						if (values.has("data") == false) return data;
						
						/**
						 * Get data array
						 */
						JSONArray jdata = values.getJSONArray("data");
						if (jdata == null || jdata.length() == 0) return data;
						
						/**
						 * Add each result to list
						 */
						for (int i = 0; i < jdata.length(); i++) {
							WeatherData entry = new WeatherData();
							JSONObject record = jdata.getJSONObject(i);
							String cityId = (String)record.get("city_id");
							String cityName = (String)record.get("localized_name");
							cityName = NetworkUtils.toTitleCase(cityName.toLowerCase());
							String cityCountryCode = (String)record.get("country_code");
							String localizedCountry = (String)record.get("localized_country");
							String localizedRegion = (String)record.get("localized_region");
							String population = (String)record.get("population");
							String latitude = (String)record.get("latitude");
							String longitude = (String)record.get("longitude");
							// Concatenation turns any JSON type, number or string, into text,
							// while the other fields must already be strings.
							String distance = "" + record.get("distance");
	
							entry.setCityId(cityId);
							entry.put("name", cityName);
							entry.put("lat", latitude);
							entry.put("long", longitude);
							entry.put("country", cityCountryCode);
							entry.put("country_loc", localizedCountry);
							entry.put("population", population);
							entry.put("state", localizedRegion);
							entry.put("distance", distance);
							
							/**
							 * Add to results
							 */
							if (data == null) {
								data = new ArrayList<WeatherData>();
							}
							data.add(entry);
						}
						// Returns straight from the loop; a parse failure returns null rather than
						// partial results.
						return data;
					} catch (JSONException | NullPointerException e) {
						return null;
					}
				default:
					// Any other response is retried, as often as a connection error
					connectionErrors++;
					if (connectionErrors >= 3) {
						return null;
					}
					continue;
			}
		}
	}
}
