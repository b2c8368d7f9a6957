/*
 * Lets tests put cities into the app's store through the app's own CitySearch and CityStore calls,
 * and shift their stored update stamp. Both age methods read and write that stamp in the units of
 * TimeUtil.getTimeKey.
 */
package app.DataUpdate;

import android.content.Context;

import app.AppHost;
import app.cities.CitySearch;
import app.cities.CityStore;
import app.cities.WeatherData;
import app.device.TimeUtil;

/** Test fixture: cities saved the way the app saves them, and their stored update stamp. */
public class Cities {

    /** Searches the city by name and saves the first result, as the search screen does; returns its id. */
    public static String add(Context context, String name, boolean location) {
        WeatherData city = CitySearch.searchCities(name).get(0);
        CityStore.addCity(city, location, context);
        // Gives the app's threads and looper two seconds to act on the new city before the test
        // goes on.
        AppHost.run(2000);
        return city.getCityId();
    }

    /** Stores the city as last updated the given minutes ago. */
    public static void age(Context context, String key, int minutes) {
        WeatherData w = CityStore.loadCity(key, context);
        // With a time key of 1000 and minutes 30, the stored stamp is "970", and age then returns
        // 30.
        w.setUpdateTime(String.valueOf(TimeUtil.getTimeKey() - minutes));
        CityStore.saveCity(w, context);
    }

    /** Minutes since the city's stored weather was updated. */
    public static int age(Context context, String key) {
        return TimeUtil.getTimeKey() - Integer.parseInt(CityStore.loadCity(key, context).getUpdateTime());
    }
}
