/*
 * Merges one JSON weather reply into a city's stored WeatherData and saves it. It loads the city,
 * keeps a deep copy of its earlier state, and copies the "current", "hourly_48" and optional
 * "alerts" fields into string maps, using "-" for missing keys. It then derives a corrected time
 * offset from server_time, reorders the report history against the current condition in two
 * passes, runs temperature alert checks with the old and new data, and saves. It returns the
 * reply's "error" string if there is one. Otherwise it returns null, including when the city is
 * not stored or the JSON fails to parse, so null does not mean success.
 */
package app.cities;

import ada.Info.InfoLib;
import ada.debug.DebugLog;
import app.cities.CityFormatter.ConditionFormatter;
import app.device.TimeUtil;
import app.report.WeatherNotifier;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.lang3.SerializationUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherParser {


    public static String parseWeather(String city, String jsonWeatherData, Context c)
    {
        WeatherData wOld = null;
        WeatherData w = CityStore.loadCity(city, c);
        if (w == null)
            return null;

        try {
            // Serialization gives a deep copy, so later edits to w leave wOld as it was. If
            // cloning throws, wOld stays null: the report steps below then fail inside their own
            // try blocks, and the alert check receives null.
            wOld = (WeatherData) SerializationUtils.clone(w);
        } catch (Exception e) {
        }

        JSONObject weather;
        String local_time_offset;
        String server_time;
        try {
            weather = new JSONObject(jsonWeatherData);
            // An "error" reply returns before w is changed or saved.
            if (weather.has("error"))
            {
                return weather.getString("error");
            }

            // Runs before any required field is read, so a JSONException below returns null with
            // this change made only in memory; saveCity is never reached.
            InfoLib.decodeUpdate15(w, jsonWeatherData);

            String reporting_city = weather.getString("reporting_city");
            String reporting_state = weather.getString("reporting_state");
            String reporting_country = weather.getString("reporting_country");
            // Both strings are declared outside the try because the offset step below uses them.
            // getString throws when a key is absent, so afterwards both are set.
            local_time_offset = weather.getString("local_time_offset");
            server_time = weather.getString("server_time");
            JSONObject jcurrent = weather.getJSONObject("current");
            HashMap<String, String> current = new HashMap<String, String>();

            if (jcurrent.has("air_quality"))
                current.put("air_quality", jcurrent.getString("air_quality"));
            else
                current.put("air_quality", "-");

            // Some keys are renamed on the way in: elevation becomes current_elevation, and sky,
            // precip, temp and air gain a "description_" prefix.
            if (jcurrent.has("elevation"))
                current.put("current_elevation", jcurrent.getString("elevation"));
            else
                current.put("current_elevation", "-");

            if (jcurrent.has("icon_name"))
                current.put("icon_name", jcurrent.getString("icon_name"));
            else
                current.put("icon_name", "-");

            if (jcurrent.has("temperature"))
                current.put("temperature", jcurrent.getString("temperature"));
            else
                current.put("temperature", "-");

            if (jcurrent.has("comfort"))
                current.put("comfort", jcurrent.getString("comfort"));
            else
                current.put("comfort", "-");

            if (jcurrent.has("description"))
                current.put("description", jcurrent.getString("description"));
            else
                current.put("description", "-");

            if (jcurrent.has("sky"))
                current.put("description_sky", jcurrent.getString("sky"));
            else
                current.put("description_sky", "-");

            if (jcurrent.has("precip"))
                current.put("description_precip", jcurrent.getString("precip"));
            else
                current.put("description_precip", "-");

            if (jcurrent.has("temp"))
                current.put("description_temp", jcurrent.getString("temp"));
            else
                current.put("description_temp", "-");

            if (jcurrent.has("air"))
                current.put("description_air", jcurrent.getString("air"));
            else
                current.put("description_air", "-");

            if (jcurrent.has("wind_speed"))
                current.put("wind_speed", jcurrent.getString("wind_speed"));
            else
                current.put("wind_speed", "-");

            if (jcurrent.has("wind_short"))
                current.put("wind_short", jcurrent.getString("wind_short"));
            else
                current.put("wind_short", "-");

            if (jcurrent.has("wind_long"))
                current.put("wind_long", jcurrent.getString("wind_long"));
            else
                current.put("wind_long", "-");

            if (jcurrent.has("humidity"))
                current.put("humidity", jcurrent.getString("humidity"));
            else
                current.put("humidity", "-");

            if (jcurrent.has("dew_point"))
                current.put("dew_point", jcurrent.getString("dew_point"));
            else
                current.put("dew_point", "-");

            if (jcurrent.has("elevation_pressure"))
                current.put("elevation_pressure", jcurrent.getString("elevation_pressure"));
            else
                current.put("elevation_pressure", "-");

            if (jcurrent.has("baro_pressure"))
                current.put("baro_pressure", jcurrent.getString("baro_pressure"));
            else
                current.put("baro_pressure", "-");

            if (jcurrent.has("visibility"))
                current.put("visibility", jcurrent.getString("visibility"));
            else
                current.put("visibility", "-");

            // "hourly_48" is required: a missing array throws JSONException and the method returns
            // null without saving.
            JSONArray jhourly48 = weather.getJSONArray("hourly_48");
            ArrayList<HashMap<String, String>> hourly = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < jhourly48.length(); i ++)
            {
                JSONObject jhour = jhourly48.getJSONObject(i);
                HashMap<String, String> hhour = new HashMap<String, String>();

                if (jhour.has("iso8601"))
                    hhour.put("iso8601", jhour.getString("iso8601"));
                else
                    hhour.put("iso8601", "-");

                if (jhour.has("day_of_week"))
                    hhour.put("day_of_week", jhour.getString("day_of_week"));
                else
                    hhour.put("day_of_week", "-");

                if (jhour.has("segment"))
                    hhour.put("segment", jhour.getString("segment"));
                else
                    hhour.put("segment", "-");

                if (jhour.has("icon_name"))
                    hhour.put("icon_name", jhour.getString("icon_name"));
                else
                    hhour.put("icon_name", "-");

                if (jhour.has("description"))
                    hhour.put("description", jhour.getString("description"));
                else
                    hhour.put("description", "-");

                if (jhour.has("temperature"))
                    hhour.put("temperature", jhour.getString("temperature"));
                else
                    hhour.put("temperature", "-");

                if (jhour.has("precip_prob"))
                    hhour.put("precip_prob", jhour.getString("precip_prob"));
                else
                    hhour.put("precip_prob", "-");

                if (jhour.has("visibility"))
                    hhour.put("visibility", jhour.getString("visibility"));
                else
                    hhour.put("visibility", "-");

                if (jhour.has("wind_speed"))
                    hhour.put("wind_speed", jhour.getString("wind_speed"));
                else
                    hhour.put("wind_speed", "-");

                if (jhour.has("wind_short"))
                    hhour.put("wind_short", jhour.getString("wind_short"));
                else
                    hhour.put("wind_short", "-");

                if (jhour.has("wind_long"))
                    hhour.put("wind_long", jhour.getString("wind_long"));
                else
                    hhour.put("wind_long", "-");

                if (jhour.has("comfort"))
                    hhour.put("comfort", jhour.getString("comfort"));
                else
                    hhour.put("comfort", "-");

                if (jhour.has("humidity"))
                    hhour.put("humidity", jhour.getString("humidity"));
                else
                    hhour.put("humidity", "-");

                if (jhour.has("dew_point"))
                    hhour.put("dew_point", jhour.getString("dew_point"));
                else
                    hhour.put("dew_point", "-");

                if (jhour.has("geomag"))
                    hhour.put("geomag", jhour.getString("geomag"));
                else
                    hhour.put("geomag", "-");                    

                // A fresh map is built on each pass, so no hour shares entries with another.
                hourly.add((HashMap)hhour.clone());
            }
            
            // Without an "alerts" array the stored alerts are cleared, so old ones never carry
            // over into a new reply.
            if (weather.has("alerts"))
            {
                JSONArray jAlerts = weather.getJSONArray("alerts");
                ArrayList<HashMap<String, String>> alerts = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < jAlerts.length(); i ++)
                {
                    JSONObject jElem = jAlerts.getJSONObject(i);
                    HashMap<String, String> hElem = new HashMap<String, String>();

                    if (jElem.has("issued_by"))
                        hElem.put("issued_by", jElem.getString("issued_by"));
                    else
                        hElem.put("issued_by", "-");

                    if (jElem.has("issuing_time"))
                        hElem.put("issuing_time", jElem.getString("issuing_time"));
                    else
                        hElem.put("issuing_time", "-");

                    if (jElem.has("broadcast_time"))
                        hElem.put("broadcast_time", jElem.getString("broadcast_time"));
                    else
                        hElem.put("broadcast_time", "-");
                        
                    if (jElem.has("valid_until"))
                        hElem.put("valid_until", jElem.getString("valid_until"));
                    else
                        hElem.put("valid_until", "-");

                    if (jElem.has("description"))
                        hElem.put("description", jElem.getString("description"));
                    else
                        hElem.put("description", "-");

                    if (jElem.has("message"))
                        hElem.put("message", jElem.getString("message"));
                    else
                        hElem.put("message", "-");

                    alerts.add((HashMap)hElem.clone());
                }
                w.setAlerts((ArrayList)alerts.clone());
            }
            else
                w.clearAlerts();

            // The same key is written both as the global last update time and as this city's
            // update time.
            String updateTime = String.valueOf(TimeUtil.getTimeKey());
            Settings.setLastAllUpdateTime(c, updateTime);

            w.setUpdateTime(updateTime);
            w.setCity(reporting_city);
            w.setState(reporting_state);
            w.setCountry(reporting_country);
            w.setTimeOffset(local_time_offset);
            // The maps and the hourly list are handed over as shallow clones.
            w.setCurrent((HashMap)current.clone());
            w.setHourly((ArrayList)hourly.clone());
        } catch (JSONException je) {
            return null;
        }

        //derive the corrected local time offset from the server time, rounded to 15 minutes
        if((server_time != null) && (!server_time.isEmpty()) && (!server_time.equalsIgnoreCase("")))
        {
            try
            {
                String nowMillis = String.valueOf(Calendar.getInstance().getTimeInMillis());
                int hourNow = Integer.parseInt(TimeUtil.getHourOffset(nowMillis, local_time_offset));
                int minNow = Integer.parseInt(TimeUtil.getMinuteOffset(nowMillis, local_time_offset));
                int hourNowGMT = Integer.parseInt(TimeUtil.getHourOffset(nowMillis, "+0000"));
                int minNowGMT = Integer.parseInt(TimeUtil.getMinuteOffset(nowMillis, "+0000"));
                // Takes "HH:MM" from the text after "T". If there is no "T", or a part is not a
                // number, the exception is caught below and the offset key is not written.
                String[] serverClock = weather.getString("server_time").split("T")[1].split(":");
                // Minutes by which the server clock leads the device's current GMT time of day;
                // for example, server 14:10 against GMT 14:00 gives 10.
                int serverLeadMinutes = Integer.parseInt(serverClock[0]) * 60 + Integer.parseInt(serverClock[1]) - (minNowGMT + hourNowGMT * 60);
                // Totals above 780 lose a day (1440) and totals below -660 gain one, for clocks
                // that fall on different days.
                if (serverLeadMinutes > 780) serverLeadMinutes -= 1440;
                // For example, server 00:10 against GMT 23:50 gives 10 - 1430 = -1420, which is
                // below -660, so 1440 is added and the result is 20.
                if (serverLeadMinutes < -660) serverLeadMinutes += 1440;
                int serverLeadHours = serverLeadMinutes / 60;
                int serverLeadMinutePart = Math.abs(serverLeadMinutes % 60);

                // parseInt accepts a leading "+". So "+0530" becomes 530, which splits into hours
                // 5 and minutes 30, and "-0330" into hours -3 and minutes -30.
                int correctTimeZoneMinutes = Integer.parseInt(local_time_offset);
                int offsetHours = correctTimeZoneMinutes / 100;
                int offsetMinutes = correctTimeZoneMinutes % 100;
                // The variable is reused: it first held the parsed offset digits and now holds the
                // total, the server lead plus the stated offset in minutes. Example: a lead of 10
                // with "+0530" gives 10 + 330 = 340.
                correctTimeZoneMinutes = serverLeadMinutes;
                int offsetInMinutes = offsetHours * 60 + offsetMinutes;
                correctTimeZoneMinutes += offsetInMinutes;
                if (correctTimeZoneMinutes > 780) correctTimeZoneMinutes -= 1440;
                if (correctTimeZoneMinutes < -660) correctTimeZoneMinutes += 1440;

                // Hours and minutes come from the absolute total, and the sign is added separately
                // below; 340 gives 5 hours and 40 minutes.
                int correctedHours = Math.abs(correctTimeZoneMinutes / 60);
                int correctedMinutes = Math.abs(correctTimeZoneMinutes % 60);
                // Minutes round to the nearest quarter hour: 0-7 become 0, 8-22 become 15, 23-36
                // become 30, 37-52 become 45, and 53 or more carry into the next hour. So 5h40
                // becomes 5h45, giving "+0545".
                if (correctedMinutes < 8) correctedMinutes = 0;
                if ((correctedMinutes >= 8) && (correctedMinutes < 23)) correctedMinutes = 15;
                if ((correctedMinutes >= 23) && (correctedMinutes < 37)) correctedMinutes = 30;
                if ((correctedMinutes >= 37) && (correctedMinutes < 53)) correctedMinutes = 45;
                if (correctedMinutes >= 53)
                {
                    //hours are kept as an absolute value, so rounding up always adds an hour
                    correctedMinutes = 0;
                    correctedHours ++;
                }
                String correctedOffset = "";
                if (correctTimeZoneMinutes < 0)
                    correctedOffset += "-";
                else
                    correctedOffset += "+";
                // Hours and minutes are each zero-padded to two digits. The wrap above keeps
                // totals between -660 and 780, so hours stay within two digits.
                correctedOffset += (correctedHours < 10) ? "0" + correctedHours : correctedHours;
                correctedOffset += (correctedMinutes < 10) ? "0" + correctedMinutes : correctedMinutes;
                // Any failure in this block, including OutOfMemoryError, skips this write and
                // leaves whatever value w already held.
                w.put("local_time_offset_correct", correctedOffset);
            }
            catch(Exception | OutOfMemoryError e1)
            {
            }
        }

        try
        {
            //add new uniq reports from history
            String cond0 = ConditionFormatter.getCurrentCondition(c, w, 0);
            ArrayList<HashMap<String, String>> lReportsOld2 = wOld.getReports();
            ArrayList<HashMap<String, String>> lReports = w.getReports();
            //check if current report have already in list
            {
                boolean found = false;
                int pos = 0;
                for (int i = 0; i < lReports.size(); i ++)
                {
                    if (ConditionFormatter.getReportCondition(c, w, i).equalsIgnoreCase(cond0))
                    {
                        found = true;
                        pos = i;
                        break;
                    }
                }
                // Drops every entry ahead of the match so that it comes first; for example, [A, B,
                // C] with a match at C becomes [C].
                if (found && (pos > 0))
                {
                    for (int i = 0; i < pos; i ++)
                        lReports.remove(0);
                }
            }
            
            // Only when the first report differs from the current condition is history taken from
            // the old copy.
            String cond = ConditionFormatter.getReportCondition(c, w, 0);
            if (!cond.equalsIgnoreCase(cond0))
            {
                boolean found = false;
                int pos = -1;
                for (int i = 0; i < lReportsOld2.size(); i ++)
                {
                    String condOld = ConditionFormatter.getReportCondition(c, wOld, i);
                    if (condOld.equalsIgnoreCase(cond0))
                    {
                        found = true;
                        pos = i;
                        break;
                    }
                }
                
                // Copies old entries from the first match of cond0 onward, stopping at the first
                // one matching the new first report cond. They go in at the front in their old
                // order: old [X, Y, Z] with cond0 = X and cond = Z inserts X, Y ahead of the
                // existing entries.
                if (found)
                {
                    int pos2 = 0;
                    for (int i = pos; i < lReportsOld2.size(); i ++)
                    {
                        String condOld = ConditionFormatter.getReportCondition(c, wOld, i);
                        if (condOld.equalsIgnoreCase(cond))
                            break;
                        // Each copied entry is deep-cloned, so it shares no map with wOld.
                        lReports.add(pos2, (HashMap)HashMap.class.cast(SerializationUtils.clone(lReportsOld2.get(i))));
                        pos2 ++;
                    }
                }
                
                // The 16-entry cap drops entries from the end, and it applies only on this branch.
                while(lReports.size() > 16)
                {
                    lReports.remove(lReports.size() - 1);
                }
            }
        }
        catch(Exception e1)
        {
            // A failure here, such as wOld being null, is only traced; the second pass and the
            // save still run.
            DebugLog.trace("report e:" + e1.getMessage());
        }

        try
        {
            //add new uniq reports from history
            ArrayList<HashMap<String, String>> lReportsOld2 = wOld.getReports();
            ArrayList<HashMap<String, String>> lReports = w.getReports();

            //check if current report have already in list
            String cond0 = ConditionFormatter.getReportCondition(c, w, -1);
            boolean hasCurrentReport = false;
            for (int i = 0; i < lReports.size(); i ++)
            {
                if (ConditionFormatter.getReportCondition(c, w, i).equalsIgnoreCase(cond0))
                {
                    hasCurrentReport = true;
                    break;
                }
            }

            // Each old match is inserted at index 0 in turn, so matches end up in reverse of their
            // old order. For example, old matches at 2 and 5 give [old5, old2, ...]. No size cap
            // applies here.
            if (!hasCurrentReport)
            {
                //insert matching reports from history if absent
                for(int i = 0; i < lReportsOld2.size(); i ++)
                    if (ConditionFormatter.getReportCondition(c, wOld, i).equalsIgnoreCase(cond0))
                        lReports.add(0, (HashMap)HashMap.class.cast(SerializationUtils.clone(lReportsOld2.get(i))));
            }
        }
        catch(Exception e1)
        {
            DebugLog.trace("report e:" + e1.getMessage());
        }

        //check temp alerts
        WeatherNotifier.checkTemperatureAlerts(c, wOld, w);
        CityStore.saveCity(w, c);
        // Success also returns null; only a reply carrying "error" returns text.
        return null;
    }
}
