/*
 * Converts between three clocks: epoch seconds, minute-based time keys, and ISO 8601 text carrying
 * its own offset. getOffset pulls out the offset, and parseDate, getHour and formatDate turn it
 * into a GMT zone, so forecast times are read and written on the city's clock rather than the
 * device's. setDayColor tints day labels. getUpdateTimeText turns the stored last-update key back
 * into readable text.
 */
package app.device;

import android.graphics.Paint;

import app.AppConstants;
import app.RootActivity;
import app.cities.Settings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers. now() is in seconds. A time key counts minutes since
 * 1970, so it fits an int. Forecast times are ISO 8601 with an offset, such as
 * "2024-05-01T14:00:00+02:00", and are shown in that offset, the city's own clock.
 */
public class TimeUtil {

    public static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Minutes since 1970: the stamp of an update (WeatherData update time, Settings last update)
     */
    public static int getTimeKey() {
        // Example: 1,700,000,000,000 ms / 60000 = 28,333,333, far below Integer.MAX_VALUE. A
        // minute count since 1970 reaches that limit only after roughly 4000 years.
        return (int) (System.currentTimeMillis() / 60000L);
    }

    /**
     * Hour "HH" of the moment millis (text) on a clock offset by offset ("+hhmm")
     */
    public static String getHourOffset(String millis, String offset) {
        return formatMillis("HH", millis, offset);
    }

    /**
     * Minute "mm" of the moment millis (text) on a clock offset by offset ("+hhmm")
     */
    public static String getMinuteOffset(String millis, String offset) {
        return formatMillis("mm", millis, offset);
    }

    private static String formatMillis(String pattern, String millis, String offset) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // "GMT" plus "+hhmm" forms a custom zone id. TimeZone.getTimeZone gives GMT itself for an
        // id it can't read, so a malformed offset shows UTC instead of failing.
        format.setTimeZone(TimeZone.getTimeZone("GMT" + offset));
        // millis is epoch milliseconds as text. Long.parseLong throws NumberFormatException for
        // null or non-digits.
        return format.format(new Date(Long.parseLong(millis)));
    }

    /**
     * The offset of an ISO 8601 time as "+hh:mm" ("Z" gives "+00:00"), "" when it has none
     */
    public static String getOffset(String iso8601) {
        if (iso8601 == null) return "";
        int t = iso8601.indexOf('T');
        if (t < 0) return "";
        String time = iso8601.substring(t + 1);
        if (time.endsWith("Z")) return "+00:00";
        // Searches only the text after the T, so the date's hyphens are never taken for the sign.
        // Example: "14:00:00+02:00" gives "0200" and then "+02:00". "14:00-05" gives "05", padded
        // to "0500", giving "-05:00". Any other length gives "".
        int sign = Math.max(time.lastIndexOf('+'), time.lastIndexOf('-'));
        if (sign < 0) return "";
        String offset = time.substring(sign + 1).replace(":", "");
        if (offset.length() == 2) offset = offset + "00";
        if (offset.length() != 4) return "";
        return time.charAt(sign) + offset.substring(0, 2) + ":" + offset.substring(2);
    }

    /**
     * The moment an ISO 8601 time stands for, or null when it can't be read
     */
    public static Date parseDate(String iso8601) {
        if (iso8601 == null) return null;
        String offset = getOffset(iso8601);
        String local = iso8601;
        int t = iso8601.indexOf('T');
        if (t >= 0) {
            String time = iso8601.substring(t + 1);
            int end = time.length();
            for (int i = 0; i < time.length(); i++) {
                char ch = time.charAt(i);
                // The local part ends at the first sign, zone letter or fraction dot, so
                // fractional seconds are dropped. Example: "2024-05-01T14:00:00.500+02:00" becomes
                // "2024-05-01T14:00:00", read in GMT+02:00.
                if (ch == '+' || ch == '-' || ch == 'Z' || ch == '.') {
                    end = i;
                    break;
                }
            }
            local = iso8601.substring(0, t + 1) + time.substring(0, end);
        }
        // Patterns are tried from longest to shortest. With lenient off, out-of-range fields throw
        // instead of rolling over. Text with no T has an empty offset and is read in GMT.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                format.setTimeZone(TimeZone.getTimeZone("GMT" + offset));
                return format.parse(local);
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Hour of day 0..23, as digits, of an ISO 8601 time on its own clock
     */
    public static String getHour(String iso8601, RootActivity activity) {
        // "H" gives 0..23 without padding, in the time's own offset. Example:
        // "2024-05-01T07:00:00+02:00" gives "7".
        SimpleDateFormat format = new SimpleDateFormat("H", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT" + getOffset(iso8601)));
        return format.format(parseDate(iso8601));
    }

    /**
     * The ISO 8601 time moved by shiftMs and written with pattern in the app's language on the clock
     * of offset. The paint takes the colour of that day (see setDayColor).
     */
    public static String formatDate(String pattern, String iso8601, String offset, long shiftMs, Paint paint) {
        TimeZone zone = TimeZone.getTimeZone("GMT" + offset);
        // The shift is applied before the weekday is taken, so the paint colour and the text
        // describe the same shifted day.
        Date date = new Date(parseDate(iso8601).getTime() + shiftMs);
        if (paint != null) {
            Calendar day = Calendar.getInstance(zone);
            day.setTime(date);
            setDayColor(paint, day, false);
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, new Locale(NetworkUtils.currentLanguage()));
        format.setTimeZone(zone);
        return format.format(date);
    }

    /**
     * Colour of a day's label, keeping the paint's alpha: Saturday and Sunday red, today (when
     * markToday) orange, other days white.
     */
    public static void setDayColor(Paint paint, Calendar day, boolean markToday) {
        // setColor replaces all four channels, so the alpha read here is set again afterwards and
        // a faded label stays faded.
        int alpha = paint.getAlpha();
        int color = AppConstants.colorWhite;
        int weekDay = day.get(Calendar.DAY_OF_WEEK);
        if (weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY) {
            color = AppConstants.colorRed;
        }
        if (markToday) {
            // Today is taken in the day's own zone, so a city ahead of the device can already
            // count the device's tomorrow as today. Orange is chosen after red, so it wins on a
            // weekend.
            Calendar today = Calendar.getInstance(day.getTimeZone());
            if (today.get(Calendar.YEAR) == day.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                color = AppConstants.colorOrange;
            }
        }
        paint.setColor(color);
        paint.setAlpha(alpha);
    }

    /**
     * When the weather was last stored (Settings last update time): the time of day for today,
     * else the date and time. "No update time" before the first update.
     */
    public static String getUpdateTimeText(RootActivity activity) {
        int key = Settings.getLastAllUpdateTime(activity);
        if (key <= 0) return "No update time";
        // The L makes the multiplication long, so minutes times 60000 cannot overflow int.
        Date updated = new Date(key * 60000L);
        Calendar then = Calendar.getInstance();
        then.setTime(updated);
        Calendar today = Calendar.getInstance();
        String time = (Settings.getTimeFormat(activity) == 0) ? "HH:mm" : "h:mm a";
        String pattern = time;
        // Compared in the device's default zone, since both Calendars use it. An update from an
        // earlier day shows, for example, "3 May 14:05".
        if (then.get(Calendar.YEAR) != today.get(Calendar.YEAR) || then.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR)) {
            pattern = "d MMM " + time;
        }
        return new SimpleDateFormat(pattern, new Locale(NetworkUtils.currentLanguage())).format(updated);
    }
}
