/*
 * Turns a city's stored update time into either nothing (still fresh) or the weather request URL.
 * It also decodes the 15-day forecast of an answer into string maps on WeatherData and chooses the
 * first screen on the activity's first focus. init keeps an application context for checkUpdate
 * calls that pass none, and start calls init. upd, sub and cor only return constant marker strings
 * for callers to compare with.
 */
package ada.Info;

import android.content.Context;

import app.RootActivity;
import app.RunActivity;
import app.cities.Settings;
import app.cities.WeatherData;
import app.device.NetworkUtils;
import app.device.TimeUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client side of the weather server: decides when a city's weather is due, builds the request URL
 * and decodes the 15-day part of the answer. It also starts the first screen.
 */
public class InfoLib {

    /**
     * Same server and API path as the city search (CitySearch: local_search.php, local_geo.php).
     */
    private static final String API_BASE = "http://www.forecast-service.example/api/18.0/";

    /**
     * Status markers checkUpdate could give instead of a URL: a new app version is needed, a
     * subscription is needed, the stored data needs correcting. None of them is a URL. This server
     * has no such status, so checkUpdate never returns them; callers still test for them.
     */
    private static final String STATUS_UPDATE = "status:update";
    private static final String STATUS_SUBSCRIPTION = "status:subscription";
    private static final String STATUS_CORRECTION = "status:correction";

    /**
     * volatile so that a context set on the UI thread is seen by other threads calling
     * checkUpdate.
     */
    private static volatile Context appContext = null;

    /**
     * Keeps the application context for calls that come without one. Repeated calls and a null
     * context change nothing.
     */
    public static void init(Context context) {
        if (appContext == null && context != null) {
            Context app = context.getApplicationContext();
            // Falls back to the given context when it reports no application context.
            appContext = (app != null) ? app : context;
        }
    }

    public static String upd() {
        return STATUS_UPDATE;
    }

    public static String sub() {
        return STATUS_SUBSCRIPTION;
    }

    public static String cor() {
        return STATUS_CORRECTION;
    }

    /**
     * null while the city's stored weather is fresh; otherwise the URL of its weather:
     *
     *   http://www.forecast-service.example/api/18.0/weather.php?city_id=<id>&lang=<lang>&alerts=<1|0>
     *
     * with city_id the server city id (URL-encoded; the real id for the location city too), lang
     * the device language (NetworkUtils.currentLanguage) and alerts 1 when the user wants weather
     * alerts.
     *
     * needUpdate is the city's update state (WeatherData.getUpdateTime): the time key
     * (TimeUtil.getTimeKey, minutes) of its last stored update. "0", null or any text that is not a
     * time key means never updated, so the city is due. Otherwise it is due once the update
     * interval of the settings (Settings.getRateIntervalSeconds) has passed, or when the clock went
     * back before the last update.
     */
    public static String checkUpdate(String cityId, String needUpdate, Context context, boolean alerts) {
        // A null or empty id has no request to build and is answered like a fresh city.
        if (cityId == null || cityId.length() == 0) return null;
        // A null context falls back to the one kept by init, and stays null if init never ran.
        if (context == null) context = appContext;

        boolean due = true;
        try {
            // Example: updated 1000 and a current time key of 1030 give 30 minutes = 1800 s. With
            // a 3600 s interval the city is not due and null is returned. At key 1060 (3600 s) it
            // is due.
            int updated = Integer.parseInt(needUpdate);
            // Zero or a negative value counts as never updated, so due stays true.
            if (updated > 0) {
                long elapsedSeconds = (TimeUtil.getTimeKey() - (long) updated) * 60L;
                // A negative difference means the clock went back before the last update. The
                // weather is then fetched again instead of waiting for the clock to catch up.
                due = elapsedSeconds < 0 || elapsedSeconds >= Settings.getRateIntervalSeconds(context);
            }
        } catch (Exception e) {
            // A parse failure (null, empty or non-numeric text) leaves the city due.
            due = true;
        }
        if (!due) return null;

        String id = cityId;
        try {
            // If encoding throws, the raw id is used as it is.
            id = URLEncoder.encode(cityId, "utf-8");
        } catch (Exception e) {
        }
        // The language is read on each call, so a changed device language applies to the next
        // request.
        return API_BASE + "weather.php?city_id=" + id + "&lang=" + NetworkUtils.currentLanguage() + "&alerts=" + (alerts ? "1" : "0");
    }

    /**
     * Fills the daily forecast of w from the answer's array "daily_15": one object per day, from
     * yesterday on (up to 16), each value stored as text under its own key. The screens and reports
     * read iso8601 (the day's local midnight with offset, "2024-05-01T00:00:00+02:00"), high_temp,
     * low_temp, comfort (°F), precip_prob (%), icon_name, description, wind_speed (mph), wind_short,
     * wind_long, baro_pressure (inHg, sea level) and optionally rainfall and snowfall (inches).
     * An answer without "daily_15" leaves the stored days as they are.
     */
    public static void decodeUpdate15(WeatherData w, String json) throws JSONException {
        JSONObject answer = new JSONObject(json);
        // Returning here keeps the days already stored, since setDaily is never reached.
        if (!answer.has("daily_15")) return;

        // Any JSONException, for example an element that is not an object, leaves before setDaily.
        // A bad answer therefore leaves the stored days unchanged.
        JSONArray days = answer.getJSONArray("daily_15");
        ArrayList<HashMap<String, String>> daily = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            HashMap<String, String> values = new HashMap<String, String>();
            Iterator<String> keys = day.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every key of a day is copied as found, so fields beyond those listed are passed
                // through too.
                values.put(key, day.getString(key));
            }
            daily.add(values);
        }
        w.setDaily(daily);
    }

    /**
     * Called on every focus gain of the activity. The first gain after it is created starts the
     * first screen: the first-run overlay when the app runs for the first time, otherwise the check
     * that opens home (or the cities list while there are no cities). Both wait two seconds on the
     * splash first.
     */
    public static void start(RootActivity activity, boolean firstLaunch) {
        // Later focus gains (firstLaunch false) do nothing, so the first screen is started only
        // once per activity.
        if (!firstLaunch || activity == null) return;
        // Keeps the context here, so later checkUpdate calls without one find it.
        init(activity);
        if (Settings.isFirstRun(activity)) {
            RunActivity.scheduleRunRefresh();
        } else {
            RunActivity.scheduleRunCheck();
        }
    }
}
