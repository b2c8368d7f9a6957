/*
 * Persists the city list and each city's weather data as Gson JSON in preferences, with
 * DataUpdateService acting as an in-memory cache in front of them. The list is an ordered
 * ArrayList of CityEntry maps that hold only a city id and a location flag. Each city's full
 * WeatherData is stored under its id, or under the key "location" for the single tracked-location
 * entry. Screens refer to cities by a 1-based active index kept in Settings, where 0 means none,
 * and getCurrentIndex and getCurrentCity translate it to a list position. Every writer loads the
 * whole list, changes it and saves the whole list back.
 */
package app.cities;

import android.content.Context;
import android.graphics.PointF;

import ada.Addons.DialogUtils;
import ada.Addons.PrefsHelper;
import app.AppConstants;
import app.DataUpdate.DataUpdateService;
import app.DataUpdate.UpdateHelper;
import app.RootActivity;
import app.ScreenNavigator;
import app.ScreenState;
import app.Screens.Items.BarInfo;
import app.Screens.ScreenMap;
import app.WeatherApp;
import app.astro.GlViewManager;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class CityStore {

	/**
	 * Values are strings, "1" or "0" for the flag, because the list is written and read by Gson as
	 * plain string maps.
	 */
	static public class CityEntry extends HashMap<String, String> {

		public void setLocation(boolean location) {
			put("key_location", (location ? "1" : "0"));
		}
		
		public boolean isLocation() {
			// A missing key, a null value or anything other than "1" counts as not a location.
			if (containsKey("key_location") == false) return false;
			String value = this.get("key_location");
			if (value == null) return false;
			if (value.equalsIgnoreCase("1")) return true;
			return false;
		}

		public void setCityId(String cityID) {
			put("key_cityID", cityID);
		}

		public String getCityId() {
			if (containsKey("key_cityID") == false) return null;
			String value = this.get("key_cityID");
			if (value == null) return null;
			return value;
		}

	}
	
	/**
	 * Writes city data to store and updates the city entry list
	 * If isLocation is true, it replaces previous location entry
	 * @return updated size of city list, or -1 if the city was not added
	 */
	public static int addCity(WeatherData data, boolean isLocation, Context context) {
		if (context == null) return -1;
		
		/**
		 * Get current cities
		 */
		ArrayList<CityEntry> cities = loadCityList(context);
		// An unreadable list is treated as empty, so saving afterwards overwrites it.
		if (cities == null) cities = new ArrayList<CityEntry>();
		
		// The flag is written into data before saveCity, so that saveCity chooses the key
		// "location" or the city id.
		setLocationFlag(data, isLocation);
		if (isLocation == true) {
			CityEntry location = null;
			// Keeps exactly one location entry: an existing one is cleared and reused in place, or
			// a new one is inserted at index 0. Location entries skip the 10-city limit and the
			// duplicate check.
			for (CityEntry entry: cities) {
				if (entry.isLocation()) {
					location = entry;
					break;
				}
			}
			if (location == null) {
				location = new CityEntry();
				cities.add(0, location);
			} else {
				location.clear();
			}
			
			/**
			 * Add/Update location
			 */
			location.setLocation(isLocation);
			location.setCityId(data.getCityId());
			
			/**
			 * Save city data, save data list and queue the data for updates
			 */
			saveCity(data, context);
			saveCityList(context, cities);
			// The data is saved before the list, and the update request comes last.
			UpdateHelper.requestUpdate(context, data.getCityId(), isLocation);
			
			return cities.size();
		}
		
		/**
		 * Don't allow more than 10 cities
		 */
		if (cities.size() < 10) {
			String cityID = data.getCityId();
			/**
			 * If city already exists, do not allow
			 */
			for (CityEntry entry: cities) {
				// Location entries are skipped, so a city whose id matches the tracked location
				// can still be added; ids are compared ignoring case.
				if (entry.isLocation()) continue;
				if (cityID.equalsIgnoreCase(entry.getCityId())) {
					DialogUtils.showCityExists();
					return -1;
				}
			}
			
			/**
			 * Must be a normal city at this point
			 */
			setLocationFlag(data, isLocation);
			CityEntry newEntry = new CityEntry();
			newEntry.setLocation(isLocation);
			newEntry.setCityId(data.getCityId());
			cities.add(newEntry);
			
			/**
			 * Save city data, save data list and queue the data for updates
			 */
			saveCity(data, context);
			saveCityList(context, cities);
			UpdateHelper.requestUpdate(context, data.getCityId(), isLocation);
			return cities.size();
		} else {
			DialogUtils.showCityLimit();
		}
		
		return -1;
	}

	/**
	 * Refreshes current screen
	 */
	public static void refreshScreen() {
		
		// Only the home, forecast and map screens react; any other screen is left as is.
		switch (ScreenState.currentScreen) {
			case SCREEN_HOME:
				BarInfo.setInfo(true);
				GlViewManager.updateLocation();
				break;
			case SCREEN_FORECAST:
				BarInfo.setInfo(true);
				break;
			case SCREEN_MAPS:
				ScreenMap.refreshData();
				break;
		}
	}

	public static void swapCities(int first, int second) {
		RootActivity activity = WeatherApp.getActivity();
		if (activity == null) return;
		
		ArrayList<CityEntry> cities = CityStore.loadCityList(activity);
		// Fewer than two cities or an out-of-range index leaves everything unchanged.
		if (cities == null || cities.size() < 2) return;
		
		if (first < 0 || first >= cities.size()) return;
		if (second < 0 || second >= cities.size()) return;
		
		/**
		 * Swap items
		 */
		CityEntry firstEntry = cities.get(first);
		cities.set(first, cities.get(second));
		cities.set(second, firstEntry);
		
		/**
		 * Check if we also need to swap current city ( tracks selected city )
		 */
		int currentIndex = CityStore.getCurrentIndex(activity);
		
		// List positions are 0-based but the active city is 1-based, hence the +1. Swapping 0 and
		// 2 while the active city is 1 makes the active city 3.
		if (currentIndex == first + 1) {
			Settings.setActiveCity(activity, second + 1);
		} else if (currentIndex == second + 1) {
			Settings.setActiveCity(activity, first + 1);
		}
		
		/**
		 * Save swaps
		 */
		CityStore.saveCityList(activity, cities);
	}
	
	/**
	 * Writes "key_city_loc" on the WeatherData itself, which is separate from "key_location" on
	 * CityEntry.
	 */
	public static void setLocationFlag(WeatherData data, boolean isLocation) {
		String value = "0";
		if (isLocation) {
			value = "1";
		}
		data.put("key_city_loc", value);
	}
	
	public static boolean isLocation(WeatherData data) {
		if (data.containsKey("key_city_loc") == false) return false;
		String value = data.get("key_city_loc");
		if (value.equalsIgnoreCase("1")) {
			return true;
		}
		return false;
		
	}
	
	/**
	 * Returns true if one of the entries is a location
	 */
	static boolean hasLocation(ArrayList<CityEntry> cities) {
		for (CityEntry entry: cities) {
			if (entry.isLocation()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns 0 when there are no cities or an error occurs, and otherwise a 1-based index. During
	 * a screen transition it reads ScreenNavigator.cachedCities instead of the store.
	 */
	public static int getCurrentIndex(Context context) {
		int cityIndex = 0;
		try {
			ArrayList<CityEntry> cities = null;
			if (ScreenNavigator.transitioning == true) {
				cities = ScreenNavigator.cachedCities;
			} else {
				cities = loadCityList(context);
			}
			if (cities == null || cities.size() == 0) return 0;
			
			int cityCount = cities.size();
			boolean locationSearchEnabled = (1 == Settings.isTrackingEnabled(context));
			// With tracking off, the location entry is not counted: a location plus 3 cities gives
			// cityCount 3, so a saved index of 4 is reset to 1 and written back.
			if (hasLocation(cities) == true && locationSearchEnabled == false) {
				cityCount--;
			}
			if (cityCount > 0) {
				cityIndex = Settings.getActiveCity(context);
				if (cityIndex > cityCount) {
					if (cityCount > 0) {
						cityIndex = 1;
					} else {
						cityIndex = 0;
					}
					Settings.setActiveCity(context, cityIndex);
				} else {
					// A stored 0 is returned as 1 but is not saved.
					if (cityIndex == 0) {
						cityIndex = 1;
					}
				}
			}
		} catch(OutOfMemoryError e1) {
		} catch (Exception ex) {
		}
		return cityIndex;
	}
	
	/**
	 * Returns the current selected city
	 * @return null if error occurs or not found
	 */
	public static WeatherData getCurrentCity(Context context) {
		if (context == null) return null;
		
		WeatherData cityData = null;
		try
		{
			int cityIndex = getCurrentIndex(context);
			if (cityIndex == 0) return null;
			
			ArrayList<CityEntry> cities;
			if (ScreenNavigator.transitioning == true) {
				cities = ScreenNavigator.cachedCities;
			} else {
				cities = loadCityList(context);
			}
			// Converts the 1-based index to a list position.
			cityIndex--;
			CityEntry entry = cities.get(cityIndex);
			String cityID = entry.getCityId();
			String query = cityID;
			// Data for a location entry is stored under "location", not under its city id.
			if (entry.isLocation()) {
				query = "location";
			}
			WeatherData data = loadCity(query, context);
			if (data == null) return null;
			cityData = data;
		} catch(OutOfMemoryError e1) {
		} catch (Exception ex) {}
		return cityData;
	}
	
	public static PointF getCityPoint(Context context) {
		// Falls back to AppConstants.zeroPoint when there is no city or no coordinates; x holds
		// the latitude and y the longitude.
		PointF point = AppConstants.zeroPoint;
		WeatherData data = getCurrentCity(context);
		if (data != null) {
			String latitude = data.getLatitude();
			String longitude = data.getLongitude();
			if (latitude != null && longitude != null) {
				point = new PointF(Float.valueOf(latitude), Float.valueOf(longitude));
			}
		}
		return point;
	}
	
	
	/**
	 * Removes a city at given index in the store
	 * This method will update the cityEntry list to remove the city
	 */
	public static void removeCityAt(int position, Context context) {
		// position is a 0-based list index. The city is removed from the cache, then from
		// preferences, then from the list, and the list is saved last.
		ArrayList<CityEntry> cities = loadCityList(context);
		/**
		 * Remove city
		 */
		CityEntry entry = cities.get(position);
		String cityID = entry.getCityId();
		DataUpdateService.removeEntry(entry.isLocation() ? "location" : cityID);
		String query = cityID;
		if (entry.isLocation()) {
			query = "location";
		}
		PrefsHelper.removeKey(context, "com.deluxeware.weathernow.datascitysv3", query);
		cities.remove(position);
		
		/**
		 * Save new city list
		 */
		saveCityList(context, cities);
	}

	/**
	 * Removes a city from datastore and the city entry list
	 */
	public static void removeCity(String query, Context context) {
		try {
			ArrayList<CityEntry> cities = loadCityList(context);
			// Matching ignores case. The break right after remove stops the for-each, which would
			// otherwise throw ConcurrentModificationException on the changed list.
			for (CityEntry entry : cities) {
				String key = entry.getCityId();
				if (entry.isLocation()) {
					key = "location";
				}
				if (query.equalsIgnoreCase(key)) {
					
					/**
					 * Remove city
					 */
					DataUpdateService.removeEntry(key);
					cities.remove(entry);
					PrefsHelper.removeKey(context, "com.deluxeware.weathernow.datascitysv3", query);
					break;
				}
			}
			
			// The list is saved even when nothing matched.
			saveCityList(context, cities);
		} catch (OutOfMemoryError e1) {
		} catch (Exception ex) {}
	}
	
	/**
	 * Saves city to datastore
	 */
	public static void saveCity(WeatherData data, Context context) {
		try {
			// The cache is updated first, and then a clone is serialized under "location" or the
			// city id.
			DataUpdateService.addEntry(data);
			Gson gson = new Gson();
			String query = data.getCityId();
			if (isLocation(data)) {
				query = "location";
			}
			PrefsHelper.putString(context, "com.deluxeware.weathernow.datascitysv3", query, gson.toJson(data.clone(), WeatherData.class));
		} catch(OutOfMemoryError e1) {
		} catch (Exception ex) {}
	}

	/**
	 * Loads a WeatherData from data store
	 * If query is location, use "location"
	 * If city is not found, return null
	 */
	public static WeatherData loadCity(String query, Context context) {
		return findCity(query, context, /*loadFromLegacy*/ false);
	}
	
	/**
	 * Loads a WeatherData from data store
	 * If query is location, use "location"
	 * If city is not found, return null
	 */
	public static WeatherData findCity(String query, Context context, boolean loadFromLegacy) {
		// Checks the cache first. Otherwise it scans every stored key, ignoring case, and parses
		// the first match, skipping any key whose JSON parses to null.
		try
		{
			/**
			 * Return if found in data service
			 */
			WeatherData data = DataUpdateService.findEntry(query);
			if (data != null) return data;

			/**
			 * Try to find in location or cities list
			 */
			WeatherData cityData = null;

			ArrayList<String> cityList = PrefsHelper.getAllKeys(context, "com.deluxeware.weathernow.datascitysv3");
			for (String key : cityList) {
				if (key.equalsIgnoreCase(query) == false) continue;
				String json = PrefsHelper.getString2(context, "com.deluxeware.weathernow.datascitysv3", key);
				
				Gson gson = new Gson();
				WeatherData parsed = gson.fromJson(json, WeatherData.class);
				if (parsed == null) continue;
				cityData = parsed;
				break;
			}
			
			/**
			 * Update data info if required
			 */
			if (cityData != null) {
				// Recomputes derived fields after parsing, then caches the result so the next
				// lookup returns from the cache without reading preferences.
				cityData.restoreTimestamps();
				
				cityData.updateConditions();
				cityData.updateMeasurements();
				cityData.updateLocationMetrics();
				
				DataUpdateService.addEntry(cityData);
				return cityData;
			}
		} catch (OutOfMemoryError e) {
		} catch (Exception ex) {}
		return null;
	}

	/**
	 * Adds a city list to data store
	 * @param cities (optional - can be null)
	 */
	public static void saveCityList(Context context, ArrayList<CityEntry> cities) {
		if (context == null) return;
		// A null list saves an empty list, which erases every stored entry.
		if (cities == null) {
			cities = new ArrayList<CityEntry>();
		}
		try {
			PrefsHelper.putString(context, "com.deluxeware.weathernow.datasallcitysv3", "com.deluxeware.weathernow.datasallcitysKv3", new Gson().toJson(cities.clone(), ArrayList.class));
		} catch (OutOfMemoryError e) {
		} catch (Exception ex) {}
	}
	
	/**
	 * Loads the city list
	 */
	public static ArrayList<CityEntry> loadCityList(Context context) {
		if (context == null) return null;
		
		try {
			String cityList = PrefsHelper.getString2(context, "com.deluxeware.weathernow.datasallcitysv3", "com.deluxeware.weathernow.datasallcitysKv3");
			// Without a type token Gson yields LinkedTreeMap elements, so each one is copied into
			// a fresh CityEntry.
			ArrayList cities = new Gson().fromJson(cityList, ArrayList.class);
			if (cities != null) {
				
				boolean hasLocation = false;
				// The copy is iterated while the original list is cleared and refilled, so the
				// returned object holds only CityEntry items with key_location and key_cityID; any
				// other keys are dropped.
				ArrayList<LinkedTreeMap> entries = (ArrayList<LinkedTreeMap>)cities.clone();
				cities.clear();
				for (int i = 0; i < entries.size(); i++) {
					
					LinkedTreeMap entry = entries.get(i);
					CityEntry newEntry = new CityEntry();
					
					if (entry.containsKey("key_location")) {
						newEntry.put("key_location", (String)entry.get("key_location"));
					}
					if (entry.containsKey("key_cityID")) {
						newEntry.put("key_cityID", (String)entry.get("key_cityID"));
					}
					
					if (newEntry.isLocation()) {
						hasLocation = true;
					}
					cities.add(newEntry);
				}
				
				/**
				 * Situation where we have tracking enabled but no location - turn off tracking
				 */
				if (1 == Settings.isTrackingEnabled(context) && hasLocation == false) {
					Settings.setTrackingEnabled(context, false);
				}
				
				/**
				 * Situation where we have tracking disabled but location still exists
				 */
				if (Settings.isTrackingEnabled(context) == 0 && hasLocation == true) {
				}
				
			} else {
				// Nothing stored gives an empty list; only an exception gives null.
				cities = new ArrayList<CityEntry>();
			}
			return cities;
		} catch (OutOfMemoryError e) {
		} catch (Exception ex) {}
		return null;
	}
}
