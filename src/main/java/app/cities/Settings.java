/*
 * Stores the app's settings in one named SharedPreferences file through PrefsHelper, and mirrors
 * most of them into DataUpdateService's in-memory value table. Setters write both stores. Most
 * getters ask DataUpdateService first and read preferences only when it answers UNKNOWN_VALUE. A
 * preference read of -1 is treated as an unset key: the getter writes a default through its
 * setter, for some keys chosen by device language, and returns it. A few values are kept in
 * preferences only, and several getters turn stored codes into intervals or rounded buckets.
 */
package app.cities;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import ada.debug.DebugLog;
import ada.Addons.PrefsHelper;
import app.DataUpdate.DataUpdateService;
import app.ResourceIds;
import app.astro.RenderState;
import app.device.NetworkUtils;
import app.device.TimeUtil;

import java.util.Locale;

public class Settings {

    /**
     * Every key in this class lives in this one preferences file, including the two
     * notification-id strings written directly through SharedPreferences, so key names must not
     * collide across the class.
     */
    private static final String PREF = "com.deluxeware.weathernow.datasettingsv5";

    // Returned by DataUpdateService when it holds no value for the key
    private static final int UNKNOWN_VALUE = -1234;

    /**
     * The time arrives as decimal text and is parsed before anything is written. Integer.parseInt
     * throws NumberFormatException on null, empty, non-numeric or out-of-int-range text such as
     * "3000000000", and then neither store changes. getLastAllUpdateTime seeds this key by passing
     * "0".
     */
    public static void setLastAllUpdateTime(Context context, String time) {
        int timeKey = Integer.parseInt(time);
        PrefsHelper.putInt(context, PREF, "setting_key_last_all_aupdate_time", timeKey);
        DataUpdateService.putValue("setting_key_last_all_aupdate_time", timeKey);
    }

    public static int getLastAllUpdateTime(Context context) {
        // This is the lookup pattern most getters below share. The in-memory table is read first,
        // and only UNKNOWN_VALUE sends the lookup on to preferences. A value found there is
        // returned as it is, because this getter calls putValue only when seeding. If getInt2
        // throws, the 0 assigned just before the try is returned.
        int result = DataUpdateService.getValue("setting_key_last_all_aupdate_time");
        if (result == UNKNOWN_VALUE) {
            result = 0;
            try {
                result = PrefsHelper.getInt2(context, PREF, "setting_key_last_all_aupdate_time");
                // A -1 from getInt2 counts as no stored value, so a deliberately stored -1 cannot
                // be told apart from an unset key and is overwritten by the default 0.
                if(result == -1) {
                    setLastAllUpdateTime(context, "0");
                    result = 0;
                }
            } catch (Exception t) {
            }
        }
        return result;
    }

    /**
     * True only for a stored 0. The seeded default of 1 reads as enabled, and so does any other
     * nonzero number such as 2.
     */
    public static boolean isYesterdayDisabled(Context context) {
        return (getNeedYesterday(context) == 0);
    }

    public static void setNeedYesterday(Context context, int needYesterday) {
        PrefsHelper.putInt(context, PREF, "setting_key_need_yesterday", needYesterday);
        DataUpdateService.putValue("setting_key_need_yesterday", needYesterday);
    }

    public static int getNeedYesterday(Context context) {
        // Same two-store lookup, with 1 used both as the fallback when the read throws and as the
        // seeded default.
        int result = DataUpdateService.getValue("setting_key_need_yesterday");
        if (result == UNKNOWN_VALUE) {
            result = 1;
            try {
                result = PrefsHelper.getInt2(context, PREF, "setting_key_need_yesterday");
                if(result == -1) {
                    setNeedYesterday(context, 1);
                    result = 1;
                }
            } catch (Exception t) {
            }
        }
        return result;
    }

    public static void setNotifyZero(Context context, int notifyZero) {
        PrefsHelper.putInt(context, PREF, "setting_key_notify_zero2", notifyZero);
        DataUpdateService.putValue("setting_key_notify_zero2", notifyZero);
    }

    public static int getNotifyZero(Context context) {
        // Same two-store lookup as getNeedYesterday: an unset key is seeded with 1, and a throwing
        // read also gives 1.
        int notifyZero = DataUpdateService.getValue("setting_key_notify_zero2");
        if (notifyZero == UNKNOWN_VALUE) {
            notifyZero = 1;
            try {
                notifyZero = PrefsHelper.getInt2(context, PREF, "setting_key_notify_zero2");
                if(notifyZero == -1) {
                    setNotifyZero(context, 1);
                    notifyZero = 1;
                }
            } catch (Exception t) {
            }
        }
        return notifyZero;
    }

    public static void setNotifyExtremal(Context context, int notifyExtremal) {
        PrefsHelper.putInt(context, PREF, "setting_key_notify_extremal2", notifyExtremal);
        DataUpdateService.putValue("setting_key_notify_extremal2", notifyExtremal);
    }

    public static int getNotifyExtremal(Context context) {
        // Follows getNotifyZero exactly under its own key: 1 is the seeded default and the
        // fallback when the read throws.
        int notifyExtremal = DataUpdateService.getValue("setting_key_notify_extremal2");
        if (notifyExtremal == UNKNOWN_VALUE) {
            notifyExtremal = 1;
            try {
                notifyExtremal = PrefsHelper.getInt2(context, PREF, "setting_key_notify_extremal2");
                if(notifyExtremal == -1) {
                    setNotifyExtremal(context, 1);
                    notifyExtremal = 1;
                }
            } catch (Exception t) {
            }
        }
        return notifyExtremal;
    }

    public static void setEveningTime(Context context, int eveningTime) {
        PrefsHelper.putInt(context, PREF, "setting_key_evening_time", eveningTime);
        DataUpdateService.putValue("setting_key_evening_time", eveningTime);
    }

    public static int getEveningTime(Context context) {
        // The evening and morning getters both seed 0 and fall back to 0 on a throwing read, and
        // each writes its default back through its own setter.
        int eveningTime = DataUpdateService.getValue("setting_key_evening_time");
        if (eveningTime == UNKNOWN_VALUE) {
            eveningTime = 0;
            try {
                eveningTime = PrefsHelper.getInt2(context, PREF, "setting_key_evening_time");
                if(eveningTime == -1) {
                    setEveningTime(context, 0);
                    eveningTime = 0;
                }
            } catch (Exception t) {
            }
        }
        return eveningTime;
    }

    public static void setMorningTime(Context context, int morningTime) {
        PrefsHelper.putInt(context, PREF, "setting_key_morning_time", morningTime);
        DataUpdateService.putValue("setting_key_morning_time", morningTime);
    }

    public static int getMorningTime(Context context) {
        int morningTime = DataUpdateService.getValue("setting_key_morning_time");
        if (morningTime == UNKNOWN_VALUE) {
            morningTime = 0;
            try {
                morningTime = PrefsHelper.getInt2(context, PREF, "setting_key_morning_time");
                if(morningTime == -1) {
                    setMorningTime(context, 0);
                    morningTime = 0;
                }
            } catch (Exception t) {
            }
        }
        return morningTime;
    }

    /**
     * Returns true only when the stored value is exactly 0, which is also the seeded default. The
     * settings screen stores 0 for the comfort trend on, and the forecast draws the curve then.
     */
    public static boolean isComfortDisabled(Context context) {
        return (getComfort(context) == 0);
    }

    public static void setComfort(Context context, int comfort) {
        PrefsHelper.putInt(context, PREF, "setting_key_comfort", comfort);
        DataUpdateService.putValue("setting_key_comfort", comfort);
    }

    public static int getComfort(Context context) {
        int comfort = DataUpdateService.getValue("setting_key_comfort");
        if (comfort == UNKNOWN_VALUE) {
            comfort = 0;
            try{
                comfort = PrefsHelper.getInt2(context, PREF, "setting_key_comfort");
                if(comfort == -1) {
                    setComfort(context, 0);
                    comfort = 0;
                }
            } catch (Exception  t) {
            }
        }
        return comfort;
    }

    /**
     * Writes preferences only. DataUpdateService is not updated here, and getSensorValue never
     * consults it, so this key has a single store.
     */
    public static void setSensorValue(Context context, int sensorValue){
        PrefsHelper.putInt(context, PREF, "setting_key_sensor_value", sensorValue);
    }

    public static int getSensorValue(Context context){
        // Starts at -1 so that a throwing read also yields -1.
        int sensorValue = -1;
        try{
            sensorValue = PrefsHelper.getInt2(context, PREF, "setting_key_sensor_value");
            // Unlike the other getters, an unset key is not seeded, so -1 stays visible to callers
            // as "nothing stored".
            if(sensorValue == -1) {
                return sensorValue;
            }
        } catch (Exception t) {
        }
        return sensorValue;
    }

    public static void setFirstRun(Context context, int firstRun) {
        PrefsHelper.putInt(context, PREF, "setting_key_first_run", firstRun);
    }

    /**
     * Preferences only. An unset key is written as 0 and true is returned. Because the result is
     * firstRun == 0, later calls keep returning true until setFirstRun stores a nonzero value. A
     * throwing read also gives true.
     */
    public static boolean isFirstRun(Context context) {
        int firstRun = 0;
        try {
            firstRun = PrefsHelper.getInt2(context, PREF, "setting_key_first_run");
            if(firstRun == -1) {
                PrefsHelper.putInt(context, PREF, "setting_key_first_run", 0);
                return true;
            }
        } catch (Exception e) {
        }
        return (firstRun == 0);
    }

    //------SERVICE-----------------------------------------------

    public static void setTrackingEnabled(Context context, boolean trackingEnabled) {
        // Booleans are stored as 1 or 0 in both stores. The other boolean setters below use the
        // same encoding.
        if (trackingEnabled) {
            PrefsHelper.putInt(context, PREF, "setting_key_tracking", 1);
            DataUpdateService.putValue("setting_key_tracking", 1);
        } else {
            PrefsHelper.putInt(context, PREF, "setting_key_tracking", 0);
            DataUpdateService.putValue("setting_key_tracking", 0);
        }
    }

    /**
     * Returns the raw stored int rather than a boolean: 1 when unset (seeded through
     * setTrackingEnabled(true)), 0 after disabling, and any other stored number unchanged.
     */
    public static int isTrackingEnabled(Context context) {
        int trackingEnabled = DataUpdateService.getValue("setting_key_tracking");
        if (trackingEnabled == UNKNOWN_VALUE) {
            trackingEnabled = 1;
            try {
                trackingEnabled = PrefsHelper.getInt2(context, PREF, "setting_key_tracking");
                if(trackingEnabled == -1) {
                    setTrackingEnabled(context, true);
                    trackingEnabled = 1;
                }
            } catch (Exception t) {
            }
        }
        return trackingEnabled;
    }

    public static void setAlertsEnabled(Context context, boolean alertsEnabled) {
        if (alertsEnabled) {
            PrefsHelper.putInt(context, PREF, "setting_key_alerts", 1);
            DataUpdateService.putValue("setting_key_alerts", 1);
        } else {
            PrefsHelper.putInt(context, PREF, "setting_key_alerts", 0);
            DataUpdateService.putValue("setting_key_alerts", 0);
        }
    }

    public static boolean isAlertsEnabled(Context context) {
        // Unset alerts are seeded as 0 and reported false at once. Otherwise only a value of
        // exactly 1 counts as enabled, so a stored 2 reads as false.
        int alertsEnabled = DataUpdateService.getValue("setting_key_alerts");
        if (alertsEnabled == UNKNOWN_VALUE) {
            alertsEnabled = 0;
            try {
                alertsEnabled = PrefsHelper.getInt2(context, PREF, "setting_key_alerts");
                if(alertsEnabled == -1) {
                    setAlertsEnabled(context, false);
                    return false;
                }
            } catch (Exception t) {
            }
        }
        return (alertsEnabled == 1);
    }

    //------CITY--------------------------------------------------

    public static void setActiveCity(Context context, int activeCity) {
        // Updates preferences and RenderState, not DataUpdateService. getActiveCity reads
        // preferences only, so it does not consult RenderState.
        PrefsHelper.putInt(context, PREF, "setting_key_active_city", activeCity);
        RenderState.setActiveCity(activeCity);
    }

    public static int getActiveCity(Context context) {
        // Preferences-only lookup: an unset key writes 0 straight through PrefsHelper and returns
        // it, and a throwing read also returns 0.
        int activeCity = 0;
        try {
            activeCity = PrefsHelper.getInt2(context, PREF, "setting_key_active_city");
            if(activeCity == -1) {
                PrefsHelper.putInt(context, PREF, "setting_key_active_city", 0);
                activeCity = 0;
            }
        } catch (Exception e) {
        }
        return activeCity;
    }

    //------TIME--------------------------------------------------

    public static int getTimeFormat(Context context) {
        // Not stored at all; derived on each call from the device clock setting: 0 for 24-hour
        // format, 1 for 12-hour.
        if (DateFormat.is24HourFormat(context)) {
            return 0;
        } else {
            return 1;
        }
    }

    public static void setTimeCorrect(Context context, boolean timeCorrect) {
        // Kept in preferences only, with no DataUpdateService mirror.
        if (timeCorrect) {
            PrefsHelper.putInt(context, PREF, "setting_key_time_correct", 1);
        } else {
            PrefsHelper.putInt(context, PREF, "setting_key_time_correct", 0);
        }
    }

    public static int getTimeCorrect(Context context) {
        // The default differs by path. An unset key is seeded and returned as 1, but a throwing
        // read returns the 0 assigned before the try.
        int timeCorrect = 0;
        try {
            timeCorrect = PrefsHelper.getInt2(context, PREF, "setting_key_time_correct");
            if(timeCorrect == -1) {
                PrefsHelper.putInt(context, PREF, "setting_key_time_correct", 1);
                timeCorrect = 1;
            }
        } catch (Exception e) {
        }
        return timeCorrect;
    }

    public static void setTimeCurrent(Context context, int timeCurrent) {
        PrefsHelper.putInt(context, PREF, "setting_key_time_current", timeCurrent);
        DataUpdateService.putValue("setting_key_time_current", timeCurrent);
    }

    public static int getTimeCurrent(Context context) {
        // Two-store lookup that seeds and falls back to 0.
        int timeCurrent = DataUpdateService.getValue("setting_key_time_current");
        if (timeCurrent == UNKNOWN_VALUE) {
            timeCurrent = 0;
            try {
                timeCurrent = PrefsHelper.getInt2(context, PREF, "setting_key_time_current");
                if(timeCurrent == -1) {
                    setTimeCurrent(context, 0);
                    timeCurrent = 0;
                }
            } catch (Exception e) {
            }
        }
        return timeCurrent;
    }

    //------FORECAST----------------------------------------------

    public static void setTempProvider(Context context, int tempProvider) {
        PrefsHelper.putInt(context, PREF, "setting_key_temp_provider", tempProvider);
        DataUpdateService.putValue("setting_key_temp_provider", tempProvider);
    }

    public static int getTempProvider(Context context) {
        // The resource lookup runs outside any try, so its exceptions reach the caller. An empty
        // "currentforecast" string returns 1 without reading either store. Otherwise the usual
        // lookup runs with a default of 0.
        String currentForecast = context.getResources().getString(ResourceIds.getStringId(context, "currentforecast"));
        if (currentForecast == null  || currentForecast.equalsIgnoreCase("")) {
            return 1;
        } else {
            int tempProvider = DataUpdateService.getValue("setting_key_temp_provider");
            if (tempProvider == UNKNOWN_VALUE) {
                tempProvider = 0;
                try {
                    tempProvider = PrefsHelper.getInt2(context, PREF, "setting_key_temp_provider");
                    if(tempProvider == -1) {
                        setTempProvider(context, 0);
                        tempProvider = 0;
                    }
                } catch (Exception e) {
                }
            }
            return tempProvider;
        }
    }

    //------APPEARANCE---------------------------------------------

    public static void setIcons(Context context, int icons) {
        PrefsHelper.putInt(context, PREF, "setting_key_icons", icons);
        DataUpdateService.putValue("setting_key_icons", icons);
    }

    public static int getIcons(Context context) {
        // Two-store lookup that seeds 0 and falls back to 0 when the read throws.
        int icons = DataUpdateService.getValue("setting_key_icons");
        if (icons == UNKNOWN_VALUE) {
            icons = 0;
            try {
                icons = PrefsHelper.getInt2(context, PREF, "setting_key_icons");
                if(icons == -1) {
                    setIcons(context, 0);
                    icons = 0;
                }
            } catch (Exception e) {
            }
        }
        return icons;
    }

    public static void setQuality(Context context, int quality) {
        PrefsHelper.putInt(context, PREF, "setting_key_quality", quality);
        DataUpdateService.putValue("setting_key_quality", quality);
    }

    public static int getQuality(Context context) {
        int quality = DataUpdateService.getValue("setting_key_quality");
        if (quality == UNKNOWN_VALUE) {
            // The default depends on the path. A throwing read returns this 1, while an unset key
            // is seeded and returned as 2.
            quality = 1;
            try {
                quality = PrefsHelper.getInt2(context, PREF, "setting_key_quality");
                if(quality == -1) {
                    setQuality(context, 2);
                    quality = 2;
                }
            } catch (Exception e) {
            }
        }
        return quality;
    }

    public static void setAtmosphere(Context context, int atmosphere) {
        PrefsHelper.putInt(context, PREF, "setting_key_atmosphere", atmosphere);
        DataUpdateService.putValue("setting_key_atmosphere", atmosphere);
    }

    public static int getAtmosphere(Context context) {
        // Two-store lookup that seeds 0 and falls back to 0.
        int atmosphere = DataUpdateService.getValue("setting_key_atmosphere");
        if (atmosphere == UNKNOWN_VALUE) {
            atmosphere = 0;
            try {
                atmosphere = PrefsHelper.getInt2(context, PREF, "setting_key_atmosphere");
                if(atmosphere == -1) {
                    setAtmosphere(context, 0);
                    atmosphere = 0;
                }
            } catch (Exception e) {
            }
        }
        return atmosphere;
    }

    //------SYSTEM-------------------------------------------------

    public static void setSoundEnabled(Context context, boolean soundEnabled) {
        if (soundEnabled) {
            PrefsHelper.putInt(context, PREF, "setting_key_sound", 1);
            DataUpdateService.putValue("setting_key_sound", 1);
        } else {
            PrefsHelper.putInt(context, PREF, "setting_key_sound", 0);
            DataUpdateService.putValue("setting_key_sound", 0);
        }
    }

    public static boolean isSoundEnabled(Context context) {
        // Unset sound is seeded as enabled. As with alerts, only a value of exactly 1 makes the
        // result true.
        int soundEnabled = DataUpdateService.getValue("setting_key_sound");
        if (soundEnabled == UNKNOWN_VALUE) {
            soundEnabled = 1;
            try {
                soundEnabled = PrefsHelper.getInt2(context, PREF, "setting_key_sound");
                if(soundEnabled == -1) {
                    setSoundEnabled(context, true);
                    soundEnabled = 1;
                }
            } catch (Exception t) {
            }
        }
        return (soundEnabled == 1);
    }

    public static void setTemp(Context context, int temp) {
        PrefsHelper.putInt(context, PREF, "setting_key_temp", temp);
        DataUpdateService.putValue("setting_key_temp", temp);
    }

    public static int getTemp(Context context) {
        // Two-store lookup whose seeded default depends on device language. A throwing read
        // returns 0.
        int temp = DataUpdateService.getValue("setting_key_temp");
        if (temp == UNKNOWN_VALUE) {
            temp = 0;
            try{
                temp = PrefsHelper.getInt2(context, PREF, "setting_key_temp");
                if (temp == -1) {
                    // The seeding path logs the context and the current thread's stack trace,
                    // which records which caller triggered the first-time default.
                    DebugLog.trace("WWW context:" + context);
                    String stack = NetworkUtils.ServiceMonitor.stackTraceToString(Thread.currentThread().getStackTrace());
                    DebugLog.trace("WWW " + stack);
                    // The language check runs only once, while seeding: "en" in any case stores 1,
                    // and every other language stores 0. A later locale change does not alter an
                    // already stored value.
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
                        setTemp(context, 1);
                        temp = 1;
                    } else {
                        setTemp(context, 0);
                        temp = 0;
                    }
                }
            } catch(Exception t) {
            }
        }
        return temp;
    }

    public static void setPeriod(Context context, int period) {
        PrefsHelper.putInt(context, PREF, "setting_key_period", period);
        DataUpdateService.putValue("setting_key_period", period);
    }

    public static int getRefreshInterval(Context context) {
        // Maps the stored period code to an interval: 0→1, 1→2, 2→4, 3→6. With the default period
        // 2, the result is 4.
        int interval = 1;
        switch(getPeriod(context)) {
            // The default label sits ahead of case 0 and falls into it, so any code outside 0..3,
            // such as 7 or -5, also gives 1.
            default:
            case 0:
                interval = 1;
                break;
            case 1:
                interval = 2;
                break;
            case 2:
                interval = 4;
                break;
            case 3:
                interval = 6;
                break;
        }
        return interval;
    }

    public static int getPeriod(Context context) {
        // An unset period is seeded and returned as 2, and a throwing read also gives 2.
        int result = DataUpdateService.getValue("setting_key_period");
        if (result == UNKNOWN_VALUE) {
            result = 2;
            try {
                result = PrefsHelper.getInt2(context, PREF, "setting_key_period");
                if(result == -1) {
                    setPeriod(context, 2);
                    return 2;
                }
            } catch (Exception t) {
            }
        }
        return result;
    }

    public static void setLayerAlpha(Context context, int layerAlpha) {
        PrefsHelper.putInt(context, PREF, "setting_key_layer_alpha", layerAlpha);
        DataUpdateService.putValue("setting_key_layer_alpha", layerAlpha);
    }

    public static int getLayerAlpha(Context context) {
        // Rounds the stored alpha up to the nearest of 25, 50, 75 or 100. An unset key is seeded
        // and returned as 75 without rounding, and a throwing read also leaves 75.
        int layerAlpha = DataUpdateService.getValue("setting_key_layer_alpha");
        if (layerAlpha == UNKNOWN_VALUE) {
            int storedAlpha = 75;
            try {
                storedAlpha = PrefsHelper.getInt2(context, PREF, "setting_key_layer_alpha");
                if(storedAlpha == -1) {
                    setLayerAlpha(context, 75);
                    return 75;
                }
            } catch (Exception t) {
            }
            // Worked examples: 10 gives 25, 40 gives 50, 75 stays 75, and 90 or 300 gives 100.
            if ((storedAlpha > 0) && (storedAlpha <= 25)) {
                return 25;
            }
            if ((storedAlpha > 25) && (storedAlpha <= 50)) {
                return 50;
            }
            if ((storedAlpha > 50) && (storedAlpha <= 75)) {
                return 75;
            }
            if (storedAlpha > 75) {
                return 100;
            }
            // 0 and negative values pass none of the four tests and are returned unchanged.
            return storedAlpha;
        } else {
            // A value from the in-memory table is rounded by the same four tests, so both sources
            // give the same bucket.
            if ((layerAlpha > 0) && (layerAlpha <= 25)) {
                return 25;
            }
            if ((layerAlpha > 25) && (layerAlpha <= 50)) {
                return 50;
            }
            if ((layerAlpha > 50) && (layerAlpha <= 75)) {
                return 75;
            }
            if (layerAlpha > 75) {
                return 100;
            }
            return layerAlpha;
        }
    }

    public static void setNotificationIdReport(Context context, String notificationIdReport) {
        // Uses SharedPreferences directly on the same file instead of PrefsHelper. Passing null
        // removes the key rather than storing a null, and commit writes synchronously before the
        // method returns.
        SharedPreferences sPrefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor sEditor = sPrefs.edit();
        if (notificationIdReport == null) {
            sEditor.remove("setting_notification_id_report");
        } else {
            sEditor.putString("setting_notification_id_report", notificationIdReport);
        }
        sEditor.commit();
    }

    public static String getNotificationIdReport(Context context) {
        SharedPreferences sPrefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // Returns null when the key is absent, including after a null was passed to the setter.
        return sPrefs.getString("setting_notification_id_report", null);
    }

    public static void setNotificationId(Context context, String notificationId) {
        // Works the same way as the report-id setter, under its own key: null removes the entry.
        SharedPreferences sPrefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor sEditor = sPrefs.edit();
        if (notificationId == null) {
            sEditor.remove("setting_notification_id");
        } else {
            sEditor.putString("setting_notification_id", notificationId);
        }
        sEditor.commit();
    }

    public static String getNotificationId(Context context) {
        SharedPreferences sPrefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // Returns null when no notification id is stored.
        return sPrefs.getString("setting_notification_id", null);
    }

    public static void setNotificationEnabled(Context context, boolean needNotifications) {
        // Stored as 1 or 0 in both stores.
        if (needNotifications) {
            PrefsHelper.putInt(context, PREF, "setting_notification_enable", 1);
            DataUpdateService.putValue("setting_notification_enable", 1);
        } else {
            PrefsHelper.putInt(context, PREF, "setting_notification_enable", 0);
            DataUpdateService.putValue("setting_notification_enable", 0);
        }
    }

    public static boolean isNotificationAllowed(Context context) {
        // Returns true for every context, without reading any stored value.
        return true;
    }

    public static void setNotifyIcon(Context context, int notifyIcon) {
        PrefsHelper.putInt(context, PREF, "setting_key_notify_icon", notifyIcon);
        DataUpdateService.putValue("setting_key_notify_icon", notifyIcon);
    }

    public static int getNotifyIcon(Context context) {
        // Two-store lookup that seeds 0 and falls back to 0. The notify-style and
        // notify-background-colour getters below follow it exactly.
        int notifyIcon = DataUpdateService.getValue("setting_key_notify_icon");
        if (notifyIcon == UNKNOWN_VALUE) {
            notifyIcon = 0;
            try {
                notifyIcon = PrefsHelper.getInt2(context, PREF, "setting_key_notify_icon");
                if(notifyIcon == -1) {
                    setNotifyIcon(context, 0);
                    notifyIcon = 0;
                }
            } catch (Exception t) {
            }
        }
        return notifyIcon;
    }

    public static void setNotifyStyle(Context context, int notifyStyle) {
        PrefsHelper.putInt(context, PREF, "setting_key_notify_style", notifyStyle);
        DataUpdateService.putValue("setting_key_notify_style", notifyStyle);
    }

    public static int getNotifyStyle(Context context) {
        int notifyStyle = DataUpdateService.getValue("setting_key_notify_style");
        if (notifyStyle == UNKNOWN_VALUE) {
            notifyStyle = 0;
            try {
                notifyStyle = PrefsHelper.getInt2(context, PREF, "setting_key_notify_style");
                if(notifyStyle == -1) {
                    setNotifyStyle(context, 0);
                    notifyStyle = 0;
                }
            } catch (Exception t) {
            }
        }
        return notifyStyle;
    }

    public static void setNotifyBgColor(Context context, int notifyBgColor) {
        PrefsHelper.putInt(context, PREF, "setting_key_notify_bg_color", notifyBgColor);
        DataUpdateService.putValue("setting_key_notify_bg_color", notifyBgColor);
    }

    public static int getNotifyBgColor(Context context) {
        int notifyBgColor = DataUpdateService.getValue("setting_key_notify_bg_color");
        if (notifyBgColor == UNKNOWN_VALUE) {
            notifyBgColor = 0;
            try {
                notifyBgColor = PrefsHelper.getInt2(context, PREF, "setting_key_notify_bg_color");
                if(notifyBgColor == -1) {
                    setNotifyBgColor(context, 0);
                    notifyBgColor = 0;
                }
            } catch (Exception t) {
            }
        }
        return notifyBgColor;
    }

    public static void setWindSpeed(Context context, int windSpeed) {
        PrefsHelper.putInt(context, PREF, "setting_key_wind_speed", windSpeed);
        DataUpdateService.putValue("setting_key_wind_speed", windSpeed);
    }

    public static int getWindSpeed(Context context) {
        // Seeds a language-dependent default: "en" gives 0, and any other language gives 2. A
        // throwing read returns 2.
        int windSpeed = DataUpdateService.getValue("setting_key_wind_speed");
        if (windSpeed == UNKNOWN_VALUE) {
            windSpeed = 2;
            try {
                windSpeed = PrefsHelper.getInt2(context, PREF, "setting_key_wind_speed");
                if(windSpeed == -1) {
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
                        setWindSpeed(context, 0);
                        windSpeed = 0;
                    } else {
                        setWindSpeed(context, 2);
                        windSpeed = 2;
                    }
                }
            } catch (Exception t) {
            }
        }
        return windSpeed;
    }

    public static void setDistUnit(Context context, int distUnit) {
        PrefsHelper.putInt(context, PREF, "setting_key_dist", distUnit);
        DataUpdateService.putValue("setting_key_dist", distUnit);
    }

    public static int getDistUnit(Context context) {
        // The language-dependent seed is "en" → 0, otherwise 1. A throwing read returns 1.
        int distUnit = DataUpdateService.getValue("setting_key_dist");
        if (distUnit == UNKNOWN_VALUE) {
            distUnit = 1;
            try {
                distUnit = PrefsHelper.getInt2(context, PREF, "setting_key_dist");
                if(distUnit == -1) {
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
                        setDistUnit(context, 0);
                        distUnit = 0;
                    } else {
                        setDistUnit(context, 1);
                        distUnit = 1;
                    }
                }
            } catch (Exception t) {
            }
        }
        return distUnit;
    }

    public static void setPressure(Context context, int pressure) {
        PrefsHelper.putInt(context, PREF, "setting_key_pressure", pressure);
        DataUpdateService.putValue("setting_key_pressure", pressure);
    }

    public static int getPressure(Context context) {
        // The language-dependent seed is "en" → 1, otherwise 2. A throwing read returns 2.
        int pressure = DataUpdateService.getValue("setting_key_pressure");
        if (pressure == UNKNOWN_VALUE) {
            pressure = 2;
            try {
                pressure = PrefsHelper.getInt2(context, PREF, "setting_key_pressure");
                if(pressure == -1) {
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
                        setPressure(context, 1);
                        pressure = 1;
                    } else {
                        setPressure(context, 2);
                        pressure = 2;
                    }
                }
            } catch (Exception t) {
            }
        }
        return pressure;
    }

    public static void setAltitude(Context context, int altitude) {
        PrefsHelper.putInt(context, PREF, "setting_key_alt", altitude);
        DataUpdateService.putValue("setting_key_alt", altitude);
    }

    public static int getAltitude(Context context) {
        // Unlike the unit getters above, this one tests for "ru": "ru" seeds 0 and every other
        // language seeds 1. A throwing read returns 0.
        int altitude = DataUpdateService.getValue("setting_key_alt");
        if (altitude == UNKNOWN_VALUE) {
            altitude = 0;
            try {
                altitude = PrefsHelper.getInt2(context, PREF, "setting_key_alt");
                if(altitude == -1) {
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
                        setAltitude(context, 0);
                        altitude = 0;
                    } else {
                        setAltitude(context, 1);
                        altitude = 1;
                    }
                }
            } catch (Exception t) {
            }
        }
        return altitude;
    }

    public static void setSensor(Context context, int sensor) {
        PrefsHelper.putInt(context, PREF, "setting_key_sensor", sensor);
        DataUpdateService.putValue("setting_key_sensor", sensor);
    }

    public static int getSensor(Context context) {
        // Two-store lookup that seeds 1 and falls back to 1.
        int sensor = DataUpdateService.getValue("setting_key_sensor");
        if (sensor == UNKNOWN_VALUE) {
            sensor = 1;
            try {
                sensor = PrefsHelper.getInt2(context, PREF, "setting_key_sensor");
                if(sensor == -1) {
                    setSensor(context, 1);
                    sensor = 1;
                }
            } catch (Exception t) {
            }
        }
        return sensor;
    }

    public static void setShareEnabled(Context context, boolean shareEnabled) {
        if (shareEnabled) {
            PrefsHelper.putInt(context, PREF, "setting_key_share", 1);
            DataUpdateService.putValue("setting_key_share", 1);
        } else {
            PrefsHelper.putInt(context, PREF, "setting_key_share", 0);
            DataUpdateService.putValue("setting_key_share", 0);
        }
    }

    public static boolean isShareEnabled(Context context) {
        // Unset sharing is seeded as enabled and true is returned at once. Otherwise only a stored
        // 1 is true.
        int shareEnabled = DataUpdateService.getValue("setting_key_share");
        if (shareEnabled == UNKNOWN_VALUE) {
            shareEnabled = 1;
            try {
                shareEnabled = PrefsHelper.getInt2(context, PREF, "setting_key_share");
                if (shareEnabled == -1) {
                    setShareEnabled(context, true);
                    return true;
                }
            } catch (Exception t) {
            }
        }
        return (shareEnabled == 1);
    }

    public static void setCrimea(Context context, int crimea) {
        PrefsHelper.putInt(context, PREF, "setting_key_crimea", crimea);
        DataUpdateService.putValue("setting_key_crimea", crimea);
    }

    public static int getCrimea(Context context) {
        // Also tests for "ru": "ru" seeds 0 and every other language seeds 1. A throwing read
        // returns 0.
        int crimea = DataUpdateService.getValue("setting_key_crimea");
        if (crimea == UNKNOWN_VALUE) {
            crimea = 0;
            try {
                crimea = PrefsHelper.getInt2(context, PREF, "setting_key_crimea");
                if(crimea == -1) {
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
                        setCrimea(context, 0);
                        crimea = 0;
                    } else {
                        setCrimea(context, 1);
                        crimea = 1;
                    }
                }
            } catch (Exception t) {
            }
        }
        return crimea;
    }

    public static void setMobile(Context context, int mobile) {
        PrefsHelper.putInt(context, PREF, "setting_key_mobile", mobile);
        DataUpdateService.putValue("setting_key_mobile", mobile);
    }

    public static int getMobile(Context context) {
        // The resource lookup sits outside any try, so its exceptions reach the caller.
        String wifi = context.getResources().getString(ResourceIds.getStringId(context, "wifi"));
        // The condition reduces to "non-null and non-empty". When the "wifi" string is empty, the
        // method returns 1 without touching either store.
        if (wifi != null && !(wifi == null  || wifi.equalsIgnoreCase(""))) {
            int mobile = DataUpdateService.getValue("setting_key_mobile");
            if (mobile == UNKNOWN_VALUE) {
                mobile = 1;
                try {
                    mobile = PrefsHelper.getInt2(context, PREF, "setting_key_mobile");
                    if(mobile == -1) {
                        setMobile(context, 1);
                        mobile = 1;
                    }
                } catch (Exception t) {
                }
            }
            return mobile;
        }
        return 1;
    }

    public static long getRateIntervalSeconds(Context context)
    {
        // Maps the rate code to these values: 0→1800, 1→3600, 2→7200, 3→10800, 4→21600. Every
        // other code gives 1800, and with the default rate 2 the result is 7200.
        long interval = 0;
        try {
            switch(getRate(context)) {
                case 0:
                    interval = 1800;
                    break;
                case 1:
                    interval = 60 * 60;
                    break;
                case 2:
                    interval = 60 * 60 * 2;
                    break;
                case 3:
                    interval = 60 * 60 * 3;
                    break;
                case 4:
                    interval = 60 * 60 * 6;
                    break;
                default:
                    interval = 1800;
                    break;
            }
        } catch (Exception t) {
            interval = 1800;
        } catch (OutOfMemoryError err) {
            interval = 1800;
        }
        return interval;
    }

    public static void setRate(Context context, int rate) {
        PrefsHelper.putInt(context, PREF, "setting_key_rate", rate);
        DataUpdateService.putValue("setting_key_rate", rate);
    }

    public static int getRate(Context context) {
        // Two-store lookup that seeds 2 and falls back to 2 when the read throws.
        int rate = DataUpdateService.getValue("setting_key_rate");
        if (rate == UNKNOWN_VALUE) {
            rate = 2;
            try {
                rate = PrefsHelper.getInt2(context, PREF, "setting_key_rate");
                if(rate == -1) {
                    setRate(context, 2);
                    rate = 2;
                }
            } catch (Exception t) {
            }
        }
        return rate;
    }

    public static void setMapEarth(Context context, int mapEarth) {
        PrefsHelper.putInt(context, PREF, "setting_key_map_earth", mapEarth);
        DataUpdateService.putValue("setting_key_map_earth", mapEarth);
    }

    public static int getMapEarth(Context context) {
        // The map earth getter and the map layer getter below both seed 0 and fall back to 0 when
        // the read throws.
        int mapEarth = DataUpdateService.getValue("setting_key_map_earth");
        if (mapEarth == UNKNOWN_VALUE) {
            mapEarth = 0;
            try {
                mapEarth = PrefsHelper.getInt2(context, PREF, "setting_key_map_earth");
                if(mapEarth == -1) {
                    setMapEarth(context, 0);
                    mapEarth = 0;
                }
            } catch (Exception e) {
            }
        }
        return mapEarth;
    }

    public static void setMapLayer(Context context, int mapLayer) {
        PrefsHelper.putInt(context, PREF, "setting_key_map_layer", mapLayer);
        DataUpdateService.putValue("setting_key_map_layer", mapLayer);
    }

    public static int getMapLayer(Context context) {
        int mapLayer = DataUpdateService.getValue("setting_key_map_layer");
        if (mapLayer == UNKNOWN_VALUE) {
            mapLayer = 0;
            try {
                mapLayer = PrefsHelper.getInt2(context, PREF, "setting_key_map_layer");
                if(mapLayer == -1) {
                    setMapLayer(context, 0);
                    mapLayer = 0;
                }
            } catch (Exception e) {
            }
        }
        return mapLayer;
    }

    public static void resetTimestamp(Context context, String name) {
        // The key is chosen by the caller and shares the class's preferences file. Reset stores 0,
        // the same value getTimestamp seeds for an unset key.
        PrefsHelper.putLong(context, PREF, name, 0L);
    }

    public static void setTimestamp(Context context, String name, long timeout) {
        // Stores a deadline, not the current time. For example, if TimeUtil.now() returns 1000 and
        // timeout is 60, the stored value is 1060.
        PrefsHelper.putLong(context, PREF, name, TimeUtil.now() + timeout);
    }

    public static long getTimestamp(Context context, String name) {
        // An unset key (-1) is rewritten as 0 and 0 is returned, and a throwing read also returns
        // 0.
        long timestamp = 0;
        try {
            timestamp = PrefsHelper.getLong2(context, PREF, name);
            if(timestamp == -1) {
                PrefsHelper.putLong(context, PREF, name, 0L);
                timestamp = 0;
            }
        } catch (Exception e) {
        }
        return timestamp;
    }

    public static boolean canSendCode(Context context) {
        // Throttles repeated sends using the last recorded send time and MIN_DELTA, measured in
        // the units of TimeUtil.now().
        final long MIN_DELTA = 10;
        long time = TimeUtil.now();
        int codeVersion = getCodeVersion(context);
        long codeTime = getCodeTime(context);
        // With no version or no time recorded yet, the call is allowed and nothing is written.
        // Otherwise, for example with codeTime 100: now 105 gives a gap of 5, below 10, so the
        // result is false. Now 115 stores 115 and returns true.
        if (codeVersion != 0 && codeTime != 0) {
            if (time - codeTime < MIN_DELTA) return false;
            PrefsHelper.putLong(context, PREF, "setting_key_code_t", time);
            return true;
        }
        return true;
    }

    public static void setCodeSent(Context context, int codeVersion) {
        // Records the send time and the version together. Both must be nonzero for canSendCode to
        // start throttling.
        PrefsHelper.putLong(context, PREF, "setting_key_code_t", TimeUtil.now());
        PrefsHelper.putInt(context, PREF, "setting_key_code_v", codeVersion);
    }

    public static int getCodeVersion(Context context) {
        // Preferences-only lookup that seeds 0. A version of 0 makes canSendCode skip its
        // throttle.
        int codeV = 0;
        try {
            codeV = PrefsHelper.getInt2(context, PREF, "setting_key_code_v");
            if(codeV == -1) {
                PrefsHelper.putInt(context, PREF, "setting_key_code_v", 0);
                codeV = 0;
            }
        } catch (Exception e) {
        }
        return codeV;
    }

    public static long getCodeTime(Context context) {
        // An unset key is seeded with the current time, but 0 is returned on that call, so the
        // canSendCode check making that call passes without writing. Later calls then read the
        // seeded time.
        long codeT = 0;
        try {
            codeT = PrefsHelper.getLong2(context, PREF, "setting_key_code_t");
            if(codeT == -1) {
                PrefsHelper.putLong(context, PREF, "setting_key_code_t", TimeUtil.now());
                codeT = 0;
            }
        } catch (Exception e) {
        }
        return codeT;
    }
}
