/*
 * Turns weather data into Android status-bar notifications of two kinds: temperature alerts, when
 * a reading crosses a threshold between two snapshots of the same city, and morning or evening
 * reports that describe today's or tomorrow's forecast. Alerts go straight from
 * checkTemperatureAlerts to showAlert. Reports run on a background thread in sendScheduledReports,
 * which decides from the hour and stored settings whether one is due, refreshes the data and then
 * calls sendMorningReport or sendEveningReport. Those build HTML text in a ReportContent and post
 * it through showReport. All posts use fixed notification ids 10 to 15, which cancelAlerts clears
 * together.
 */
package app.report;

import ada.Addons.MyFabric;
import ada.Info.InfoLib;

import ada.debug.DebugLog;

import android.R;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import app.DataUpdate.DataUpdateReceiver;
import app.ResourceIds;
import app.cities.CityFormatter;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.UnitFormatter;
import app.cities.WeatherData;
import app.device.NetworkUtils;
import app.device.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stateless holder of static methods; everything it needs is read from Settings, CityStore and
 * resources on each call.
 */
public class WeatherNotifier {
    /**
     * Compares two snapshots and posts an alert for each threshold crossed between them. Any
     * exception, such as a temperature string that Float.parseFloat rejects, is swallowed, so that
     * call posts no alert at all.
     */
    public static void checkTemperatureAlerts(Context context, WeatherData previousData, WeatherData currentData) {
        try {
            String notificationIdReport = Settings.getNotificationIdReport(context);
            String previousCityId = previousData.getCityId();
            String currentCityId = currentData.getCityId();
            // Goes on only when both snapshots share a city id and that city is the one chosen for
            // reports; a location entry is matched by the literal "location" rather than by its
            // own id.
            if (previousCityId.equalsIgnoreCase(currentCityId) && (CityStore.isLocation(currentData) ? "location" : currentCityId).equalsIgnoreCase(notificationIdReport)) {
                if (currentData == null) {
                    Settings.setNotificationIdReport(context, null);
                    cancelAlerts(context);
                    return;
                }
                // A stored value of 0 turns each alert kind on; any other value turns it off.
                boolean notifyZero = Settings.getNotifyZero(context) == 0;
                boolean notifyExtremal = Settings.getNotifyExtremal(context) == 0;
                float previousTemperature = Float.parseFloat(previousData.getTemperature());
                float currentTemperature = Float.parseFloat(currentData.getTemperature());
                String cityName = currentData.getDisplayName();
                // All four texts are looked up before any threshold test, so a missing string
                // resource throws and cancels every alert for this call.
                String zeroUpText = context.getResources().getString(ResourceIds.getStringId(context, "settings_notification_text_zero_up"));
                String zeroDownText = context.getResources().getString(ResourceIds.getStringId(context, "settings_notification_text_zero_down"));
                String extremalUpText = context.getResources().getString(ResourceIds.getStringId(context, "settings_notification_text_extremal_up"));
                String extremalDownText = context.getResources().getString(ResourceIds.getStringId(context, "settings_notification_text_extremal_down"));
                // Zero crossing at 32, extremal thresholds at 104 and -40
                if (notifyZero) {
                    // A crossing needs the previous value on one side and the current one on the
                    // other. For example, 30.5 then 33.0 posts the upward alert under id 12, while
                    // 33.0 then 35.0 posts nothing.
                    if (previousTemperature < 32.0d && currentTemperature >= 32.0f) {
                        // Each alert kind has its own id, 12 to 15, so a new alert replaces only
                        // an earlier alert of the same kind. The city name is the title and the
                        // resource text the body.
                        showAlert(context, cityName, zeroUpText, 12);
                    }
                    if (previousTemperature >= 32.0d && currentTemperature < 32.0f) {
                        showAlert(context, cityName, zeroDownText, 13);
                    }
                }
                if (notifyExtremal) {
                    // Example: 101 then 105 posts id 14; a later reading of 106 does not, because
                    // the previous value is no longer below 104.
                    if (previousTemperature < 104.0d && currentTemperature >= 104.0f) {
                        showAlert(context, cityName, extremalUpText, 14);
                    }
                    if (previousTemperature >= -40.0d && currentTemperature < -40.0f) {
                        showAlert(context, cityName, extremalDownText, 15);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Hourly-style check for the scheduled reports. The work runs on a new thread, so the caller
     * returns at once, and every failure inside is only logged.
     */
    public static void sendScheduledReports(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String notificationIdReport = Settings.getNotificationIdReport(context);
                    // The city id saved for reports selects the entry; if CityStore has no data
                    // for it, the id is cleared and every report and alert notification is
                    // removed.
                    WeatherData loadCity = CityStore.loadCity(notificationIdReport, context);
                    if (loadCity == null) {
                        Settings.setNotificationIdReport(context, null);
                        WeatherNotifier.cancelAlerts(context);
                        return;
                    }
                    boolean isLocation = CityStore.isLocation(loadCity);
                    int morningTime = Settings.getMorningTime(context);
                    int eveningTime = Settings.getEveningTime(context);
                    // Both settings at 0 means reports are off, and the method ends without doing
                    // anything.
                    if (morningTime != 0 || eveningTime != 0) {
                        // The hour comes from the device's default time zone. Locale.US keeps the
                        // digits ASCII so Integer.parseInt can read them.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH", Locale.US);
                        Date date = new Date();
                        String hourText = simpleDateFormat.format(date);
                        String time = hourText + ":" + new SimpleDateFormat("mm", Locale.US).format(date);
                        DebugLog.trace("report: " + time);
                        int hour = Integer.parseInt(hourText);
                        DebugLog.trace("report check active");
                        // Morning settings 1..7 map to hours 5..11, evening settings to hours 17..23
                        int morningDue = 0;
                        // Only a value from 1 to 7 can make a report due, and only in its matching
                        // hour. For example, setting 3 at 07:40 gives morningDue 1, while setting
                        // 3 at 08:05 or setting 0 leaves it 0.
                        switch (morningTime) {
                            case 1:
                                if (hour == 5) {
                                    morningDue = 1;
                                    break;
                                }
                                break;
                            case 2:
                                if (hour == 6) {
                                    morningDue = 1;
                                    break;
                                }
                                break;
                            case 3:
                                if (hour == 7) {
                                    morningDue = 1;
                                    break;
                                }
                                break;
                            case 4:
                                if (hour == 8) {
                                    morningDue = 1;
                                    break;
                                }
                                break;
                            case 5:
                                if (hour == 9) {
                                    morningDue = 1;
                                    break;
                                }
                                break;
                            case 6:
                                if (hour == 10) {
                                    morningDue = 1;
                                    break;
                                }
                                break;
                            case 7:
                                if (hour == 11) {
                                    morningDue = 1;
                                    break;
                                }
                                break;
                        }
                        int eveningDue = 0;
                        // Evening hours 17 to 23 never overlap morning hours 5 to 11, so in one
                        // run at most one of the two flags can be 1.
                        switch (eveningTime) {
                            case 1:
                                if (hour == 17) {
                                    eveningDue = 1;
                                    break;
                                }
                                break;
                            case 2:
                                if (hour == 18) {
                                    eveningDue = 1;
                                    break;
                                }
                                break;
                            case 3:
                                if (hour == 19) {
                                    eveningDue = 1;
                                    break;
                                }
                                break;
                            case 4:
                                if (hour == 20) {
                                    eveningDue = 1;
                                    break;
                                }
                                break;
                            case 5:
                                if (hour == 21) {
                                    eveningDue = 1;
                                    break;
                                }
                                break;
                            case 6:
                                if (hour == 22) {
                                    eveningDue = 1;
                                    break;
                                }
                                break;
                            case 7:
                                if (hour == 23) {
                                    eveningDue = 1;
                                    break;
                                }
                                break;
                        }
                        // When MyFabric.checkUpdate returns true, no report is sent on this run.
                        if (MyFabric.checkUpdate(context)) {
                            DebugLog.trace("report fabric update");
                            return;
                        }
                        DebugLog.trace("report active need:" + loadCity.getCityId() + ", loc:" + isLocation);
                        InfoLib.init(context);
                        // A null status ends the run quietly; the returned status is also passed
                        // on to the data refresh below.
                        String updateStatus = InfoLib.checkUpdate(loadCity.getCityId(), "0", context, Settings.isAlertsEnabled(context));
                        if (updateStatus != null) {
                            // A status that equals any of the three values from InfoLib stops the
                            // run before any report is sent.
                            boolean isUpd = updateStatus.equalsIgnoreCase(InfoLib.upd());
                            boolean isSub = updateStatus.equalsIgnoreCase(InfoLib.sub());
                            boolean isCor = updateStatus.equalsIgnoreCase(InfoLib.cor());
                            if (updateStatus != null && (isUpd || isSub || isCor)) {
                                DebugLog.trace("report info need update");
                                return;
                            }
                            // A due report is dropped when less than 3600 has passed on
                            // TimeUtil.now's clock since the time stored under its key.
                            long now = TimeUtil.now();
                            if (morningDue == 1) {
                                long morningTimestamp = Settings.getTimestamp(context, "morning_report1");
                                if (now - morningTimestamp < 3600) {
                                    DebugLog.trace("report morning time lost:" + (now - morningTimestamp));
                                    morningDue = 0;
                                }
                            }
                            if (eveningDue == 1) {
                                long eveningTimestamp = Settings.getTimestamp(context, "evening_report1");
                                if (now - eveningTimestamp < 3600) {
                                    DebugLog.trace("report evening time lost:" + (now - eveningTimestamp));
                                    eveningDue = 0;
                                }
                            }
                            // The refresh targets "location" for location entries and otherwise
                            // the stored id. Its result is only logged, and the reports are built
                            // from loadCity as read at the start of run.
                            if (morningDue != 0 || eveningDue != 0) {
                                if (isLocation) {
                                    if (DataUpdateReceiver.UpdateHelper.updateWithRetry(context, "location", updateStatus)) {
                                        DebugLog.trace("report loading ok");
                                    }
                                } else if (DataUpdateReceiver.UpdateHelper.updateWithRetry(context, notificationIdReport, updateStatus)) {
                                    DebugLog.trace("report loading ok");
                                }
                                if (morningDue == 1) {
                                    // The morning report is posted before its stored time is
                                    // written.
                                    WeatherNotifier.sendMorningReport(context, loadCity);
                                    Settings.setTimestamp(context, "morning_report1", 0L);
                                }
                                if (eveningDue == 1) {
                                    WeatherNotifier.sendEveningReport(context, loadCity);
                                    Settings.setTimestamp(context, "evening_report1", 0L);
                                    return;
                                }
                                return;
                            }
                            DebugLog.trace("report active none");
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the steps above, including a bad hour string or settings
                    // error, ends the run here with only a log line.
                    DebugLog.trace("report e:" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Posts tomorrow's forecast under id 11, replacing any earlier evening report; the large icon
     * comes from tomorrow's condition.
     */
    public static void sendEveningReport(Context context, WeatherData weatherData) {
        ReportContent report = buildTomorrowReport(context, weatherData);
        DebugLog.trace("report evening:" + report.title);
        showReport(context, report, 11, CityFormatter.ConditionFormatter.getTomorrowIconName(context, weatherData), 3, CityStore.isLocation(weatherData));
    }

    /**
     * Posts today's forecast under id 10, replacing any earlier morning report; the large icon
     * comes from today's condition.
     */
    public static void sendMorningReport(Context context, WeatherData weatherData) {
        ReportContent report = buildTodayReport(context, weatherData);
        DebugLog.trace("report morning:" + report.title);
        showReport(context, report, 10, CityFormatter.ConditionFormatter.getTodayIconName(context, weatherData), 2, CityStore.isLocation(weatherData));
    }

    /**
     * Fills title, summary and body with HTML. Each "sss" placeholder in a resource template is
     * replaced, and the body starts as a copy of the summary, with each further fact added after a
     * <br>. Each block after the summary has its own try, so a failing value drops only its own
     * line.
     */
    public static ReportContent buildTodayReport(Context context, WeatherData weatherData) {
        ReportContent reportContent = new ReportContent();
        reportContent.title = context.getResources().getString(ResourceIds.getStringId(context, "key_today"));
        String cityName = weatherData.getDisplayName();
        // Every "sss" in the title template is replaced by the city name.
        reportContent.title = reportContent.title.replace("sss", cityName);
        reportContent.summary = context.getResources().getString(ResourceIds.getStringId(context, "key_temperature_today"));
        String todayTemperature = CityFormatter.ConditionFormatter.getTodayTemperature(context, weatherData, true);
        reportContent.summary = reportContent.summary.replace("sss", "<b>" + todayTemperature + "°</b>");
        reportContent.body = reportContent.summary + "";
        try {
            String previousTemperature = CityFormatter.ConditionFormatter.getPreviousDayTemperature(context, weatherData, true);
            // The (int) cast truncates toward zero before comparing. Example: today "21.7" and
            // yesterday "18.2" become 21 and 18, so the "higher" line is added with a difference
            // of 3°; equal values add no line.
            int todayValue = (int) Float.parseFloat(todayTemperature);
            int previousValue = (int) Float.parseFloat(previousTemperature);
            if (todayValue > previousValue) {
                reportContent.body += "<br>" + context.getResources().getString(ResourceIds.getStringId(context, "key_temperature_today_higher"));
                String difference = (todayValue - previousValue) + "";
                // replace runs over the whole body, but the summary's own "sss" was already
                // filled, so only the template just appended is affected.
                reportContent.body = reportContent.body.replace("sss", "<b>" + difference + "°</b>");
            }
            if (todayValue < previousValue) {
                reportContent.body += "<br>" + context.getResources().getString(ResourceIds.getStringId(context, "key_temperature_today_lower"));
                String difference = (previousValue - todayValue) + "";
                reportContent.body = reportContent.body.replace("sss", "<b>" + difference + "°</b>");
            }
        } catch (Exception ignored) {
        }
        try {
            reportContent.body += "<br><b>" + CityFormatter.ConditionFormatter.getTodayCondition(context, weatherData) + "</b>";
        } catch (Exception ignored) {
        }
        try {
            String precipitation = CityFormatter.ConditionFormatter.getTodayPrecipitation(context, weatherData);
            reportContent.body += "<br>" + context.getResources().getString(ResourceIds.getStringId(context, "key_report_precip"));
            // The value is shown as a percentage followed by "%".
            reportContent.body += " <b>" + precipitation + "%</b>";
        } catch (Exception ignored) {
        }
        try {
            // Brackets are stripped from the unit label, so a label written as "(unit)" shows as
            // "unit".
            String windUnit = UnitFormatter.WindFormatter.getWindSpeedUnitLabel(context).replace("(", "").replace(")", "");
            String directionCode = CityFormatter.ConditionFormatter.getTodayWindDirectionCode(context, weatherData);
            String directionName = CityFormatter.ConditionFormatter.getTodayWindDirectionName(context, weatherData);
            // The cardinal name is preferred; the direction name from the data is used when no
            // cardinal name is found for the code.
            String direction = UnitFormatter.WindFormatter.getCardinalWindDirectionName(context, directionCode);
            if (direction == null) {
                direction = directionName;
            }
            // Hyphens become spaces for toTitleCase and are turned back into hyphens
            // afterwards, so multi-part direction names keep their hyphens.
            String directionText = NetworkUtils.toTitleCase(direction.replace("-", " ")).replace(" ", "-");
            String windSpeed = CityFormatter.ConditionFormatter.getTodayWindSpeed(context, weatherData);
            // Only the exact string "0" blanks the direction; the speed and unit are still shown,
            // and a value such as "0.0" keeps its direction.
            if (windSpeed.equalsIgnoreCase("0")) {
                directionText = "";
            }
            reportContent.body += "<br>" + context.getResources().getString(ResourceIds.getStringId(context, "key_Wind"));
            reportContent.body += " <b>" + windSpeed + " " + windUnit + "</b> " + directionText;
        } catch (Exception ignored) {
        }
        try {
            String pressure = CityFormatter.ConditionFormatter.getTodayPressure(context, weatherData);
            reportContent.body += "<br>" + context.getResources().getString(ResourceIds.getStringId(context, "key_Pressure"));
            // The unit comes from the current pressure setting, not from the data.
            reportContent.body += " <b>" + pressure + " " + UnitFormatter.PressureConverter.getPressureUnit(context) + "</b>";
        } catch (Exception ignored) {
        }
        return reportContent;
    }

    /**
     * Same layout as buildTodayReport, but for tomorrow. Its summary template has two
     * placeholders: "sss" for tomorrow's high and "qqq" for tomorrow's low.
     */
    public static ReportContent buildTomorrowReport(Context context, WeatherData weatherData) {
        ReportContent reportContent = new ReportContent();
        reportContent.title = context.getResources().getString(ResourceIds.getStringId(context, "key_tomorrow"));
        String cityName = weatherData.getDisplayName();
        reportContent.title = reportContent.title.replace("sss", cityName);
        reportContent.summary = context.getResources().getString(ResourceIds.getStringId(context, "key_temperature_tomorrow"));
        String tomorrowTemperature = CityFormatter.ConditionFormatter.getTomorrowTemperature(context, weatherData, true);
        reportContent.summary = reportContent.summary.replace("sss", "<b>" + tomorrowTemperature + "°</b>");
        String tomorrowLowTemperature = CityFormatter.ConditionFormatter.getTomorrowLowTemperature(context, weatherData, true);
        reportContent.summary = reportContent.summary.replace("qqq", "<b>" + tomorrowLowTemperature + "°</b>");
        reportContent.body = reportContent.summary + "";
        try {
            // Tomorrow is compared with today, both truncated to ints. For example, 25.9 and 22.1
            // give 25 and 22, so the "higher" line shows 3°.
            int todayValue = (int) Float.parseFloat(CityFormatter.ConditionFormatter.getTodayTemperature(context, weatherData, true));
            int tomorrowValue = (int) Float.parseFloat(CityFormatter.ConditionFormatter.getTomorrowTemperature(context, weatherData, true));
            if (tomorrowValue > todayValue) {
                reportContent.body += "<br>" + context.getResources().getString(ResourceIds.getStringId(context, "key_temperature_tomorrow_higher"));
                String difference = (tomorrowValue - todayValue) + "";
                reportContent.body = reportContent.body.replace("sss", "<b>" + difference + "°</b>");
            }
            if (tomorrowValue < todayValue) {
                reportContent.body += "<br>" + context.getResources().getString(ResourceIds.getStringId(context, "key_temperature_tomorrow_lower"));
                String difference = (todayValue - tomorrowValue) + "";
                reportContent.body = reportContent.body.replace("sss", "<b>" + difference + "°</b>");
            }
        } catch (Exception ignored) {
        }
        try {
            // If the condition lookup throws, this line is left out and the remaining blocks still
            // run.
            reportContent.body += "<br><b>" + CityFormatter.ConditionFormatter.getTomorrowCondition(context, weatherData) + "</b>";
        } catch (Exception ignored) {
        }
        try {
            String precipitation = CityFormatter.ConditionFormatter.getTomorrowPrecipitation(context, weatherData);
            reportContent.body += "<br>" + context.getResources().getString(ResourceIds.getStringId(context, "key_report_precip"));
            reportContent.body += " <b>" + precipitation + "%</b>";
        } catch (Exception ignored) {
        }
        try {
            String windUnit = UnitFormatter.WindFormatter.getWindSpeedUnitLabel(context).replace("(", "").replace(")", "");
            String directionCode = CityFormatter.ConditionFormatter.getTomorrowWindDirectionCode(context, weatherData);
            String directionName = CityFormatter.ConditionFormatter.getTomorrowWindDirectionName(context, weatherData);
            String direction = UnitFormatter.WindFormatter.getCardinalWindDirectionName(context, directionCode);
            if (direction == null) {
                direction = directionName;
            }
            // Hyphens are kept the same way as in buildTodayReport.
            String directionText = NetworkUtils.toTitleCase(direction.replace("-", " ")).replace(" ", "-");
            String windSpeed = CityFormatter.ConditionFormatter.getTomorrowWindSpeed(context, weatherData);
            if (windSpeed.equalsIgnoreCase("0")) {
                directionText = "";
            }
            reportContent.body += "<br>" + context.getResources().getString(ResourceIds.getStringId(context, "key_Wind"));
            reportContent.body += " <b>" + windSpeed + " " + windUnit + "</b> " + directionText;
        } catch (Exception ignored) {
        }
        try {
            String pressure = CityFormatter.ConditionFormatter.getTomorrowPressure(context, weatherData);
            reportContent.body += "<br>" + context.getResources().getString(ResourceIds.getStringId(context, "key_Pressure"));
            reportContent.body += " <b>" + pressure + " " + UnitFormatter.PressureConverter.getPressureUnit(context) + "</b>";
        } catch (Exception ignored) {
        }
        return reportContent;
    }

    /**
     * Posts a plain, non-ongoing alert with high priority, default vibration and the default
     * notification sound. Any failure, including the icon lookups, means nothing is posted.
     */
    static void showAlert(Context context, String title, String text, int notificationId) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The builder is given the application context, not the context passed in.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setSmallIcon(ResourceIds.getDrawableId(context, "notificationbar"));
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceIds.getMipmapId(context, "ic_launcher")));
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setOngoing(false);
            Notification notification = builder.build();
            // Hide the system "right_icon" view in the notification layouts
            try {
                // Looks up the id in the android package's resources; 0 means this platform has no
                // such view, and the hide step is skipped.
                int identifier = context.getResources().getIdentifier("right_icon", "id", R.class.getPackage().getName());
                if (identifier != 0) {
                    if (notification.contentIntent != null) {
                        // View.INVISIBLE hides the icon but keeps its space in the layout.
                        notification.contentView.setViewVisibility(identifier, View.INVISIBLE);
                    }
                    if (notification.bigContentView != null) {
                        notification.bigContentView.setViewVisibility(identifier, View.INVISIBLE);
                    }
                }
                int identifier2 = context.getResources().getIdentifier("right_icon", "id", R.class.getPackage().getName());
                if (identifier2 != 0) {
                    notification.contentView.setViewVisibility(identifier2, View.INVISIBLE);
                }
                int identifier3 = context.getResources().getIdentifier("right_icon", "id", R.class.getPackage().getName());
                if (identifier3 != 0) {
                    notification.contentView.setViewVisibility(identifier3, View.INVISIBLE);
                    notification.bigContentView.setViewVisibility(identifier3, View.INVISIBLE);
                }
            } catch (Exception ignored) {
            }
            // Posting with an id already in use replaces that earlier notification.
            notificationManager.notify(notificationId, notification);
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts a report whose collapsed view shows the title and summary and whose expanded
     * BigTextStyle view shows the full body. Title, summary and body are HTML strings and are
     * turned into styled text first.
     */
    static void showReport(Context context, ReportContent reportContent, int notificationId, String iconName, int priority, boolean isLocation) {
        try {
            // The large icon resource is named from the condition icon plus "_sq".
            int iconId = NetworkUtils.getIconResId(iconName + "_sq", false, context);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Spanned titleSpanned = ReportContent.toSpanned(reportContent.title);
            Spanned summarySpanned = ReportContent.toSpanned(reportContent.summary);
            Spanned bodySpanned = ReportContent.toSpanned(reportContent.body);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
            builder.setContentTitle(titleSpanned);
            builder.setContentText(summarySpanned);
            builder.setSmallIcon(ResourceIds.getDrawableId(context, "notificationbar"));
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId));
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            builder.setOngoing(false);
            // The expanded text repeats the summary, because the body begins with a copy of it.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(titleSpanned);
            bigTextStyle.bigText(bodySpanned);
            builder.setStyle(bigTextStyle);
            Notification notification = builder.build();
            // Hide the system "right_icon" view in the notification layouts
            try {
                int identifier = context.getResources().getIdentifier("right_icon", "id", R.class.getPackage().getName());
                if (identifier != 0) {
                    if (notification.contentIntent != null) {
                        notification.contentView.setViewVisibility(identifier, View.INVISIBLE);
                    }
                    if (notification.bigContentView != null) {
                        notification.bigContentView.setViewVisibility(identifier, View.INVISIBLE);
                    }
                }
                int identifier2 = context.getResources().getIdentifier("right_icon", "id", R.class.getPackage().getName());
                if (identifier2 != 0) {
                    notification.contentView.setViewVisibility(identifier2, View.INVISIBLE);
                }
                int identifier3 = context.getResources().getIdentifier("right_icon", "id", R.class.getPackage().getName());
                if (identifier3 != 0) {
                    notification.contentView.setViewVisibility(identifier3, View.INVISIBLE);
                    notification.bigContentView.setViewVisibility(identifier3, View.INVISIBLE);
                }
            } catch (Exception ignored) {
            }
            // The id given by the caller, 10 or 11, makes each new report replace the previous one
            // of its kind.
            notificationManager.notify(notificationId, notification);
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the posted reports (ids 10 and 11) and temperature alerts (ids 12 to 15).
     */
    public static void cancelAlerts(Context context) {
        // These ids match the ones used in checkTemperatureAlerts, sendMorningReport and
        // sendEveningReport; a new notification id must also be added to this range to be cleared.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int notificationId = 10; notificationId <= 15; notificationId++) {
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Holds the three HTML strings of one report. They start empty so the builders can append to
     * them without hitting null.
     */
    public static class ReportContent {
        public String body = "";
        public String summary = "";
        public String title = "";

        /**
         * Accepts the simple <b> and <br> markup that the report builders produce.
         */
        public static Spanned toSpanned(String html) {
            // API 24 added the flags overload of Html.fromHtml. FROM_HTML_MODE_LEGACY matches the
            // one-argument form used on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            }
            return Html.fromHtml(html);
        }
    }
}
