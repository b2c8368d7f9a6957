/*
 * Both public getters run computeLocalHour, which reads the given instant as a day in the place's
 * zone, works out the event in UTC from the day of year, latitude and longitude, and then adds
 * that zone's offset for that moment. format turns the hour into text or NO_TIME. The object holds
 * only its final position and zone, so one instance serves any number of dates.
 */
package ada.astro;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import ada.amounts.DecimalRange;

/**
 * Sunrise and sunset times for a place, by the standard sunrise equation with the official zenith
 * of 90.833 degrees (the sun's upper limb on the horizon, with refraction). Times are given in
 * the time zone named at construction.
 */
public class SunCalculator {

    /** Returned when the sun does not rise or does not set on that day (polar day or night). */
    public static final String NO_TIME = "99:99";

    private static final double OFFICIAL_ZENITH = 90.8333;

    private final double latitude;
    private final double longitude;
    private final TimeZone timeZone;

    /**
     * @param latLon latitude as the low bound and longitude as the high bound, in degrees
     *               (north and east positive)
     * @param timeZoneId a java.util.TimeZone id such as "GMT+0300"
     */
    public SunCalculator(DecimalRange latLon, String timeZoneId) {
        this.latitude = latLon.getLow().doubleValue();
        this.longitude = latLon.getHigh().doubleValue();
        // TimeZone.getTimeZone falls back to GMT for an id it cannot parse, so a bad id yields UTC
        // times rather than an error.
        this.timeZone = TimeZone.getTimeZone(timeZoneId);
    }

    /** Sunrise on the date that date has in this calculator's time zone, as "HH:mm". */
    public String getSunrise(Calendar date) {
        return format(computeLocalHour(date, true));
    }

    /** Sunset on the date that date has in this calculator's time zone, as "HH:mm". */
    public String getSunset(Calendar date) {
        return format(computeLocalHour(date, false));
    }

    /**
     * Local time of the event in hours, 0 to below 24, or NaN when there is none that day.
     */
    private double computeLocalHour(Calendar date, boolean sunrise) {
        // The day is taken in the place's own zone, not the device's.
        Calendar day = new GregorianCalendar(timeZone);
        // Only the instant of date is used and its own zone is ignored, so a device time late in
        // the evening may fall on the next day at the place.
        day.setTimeInMillis(date.getTimeInMillis());

        int dayOfYear = day.get(Calendar.DAY_OF_YEAR);
        // Longitude in hours, at 15 degrees per hour: 30 degrees east gives 2, and the sunrise t
        // below is then dayOfYear + (6 - 2) / 24, which is 100.1667 on day 100.
        double lngHour = longitude / 15.0;

        // Approximate time of the event: 6 h local solar time for sunrise, 18 h for sunset.
        double t = dayOfYear + ((sunrise ? 6.0 : 18.0) - lngHour) / 24.0;

        // Sun's mean anomaly and true longitude.
        double meanAnomaly = 0.9856 * t - 3.289;
        double trueLongitude = normalize(meanAnomaly
                + 1.916 * sinDeg(meanAnomaly)
                + 0.020 * sinDeg(2 * meanAnomaly)
                + 282.634, 360.0);

        // Right ascension, moved into the same quadrant as the true longitude, in hours.
        double rightAscension = normalize(atanDeg(0.91764 * tanDeg(trueLongitude)), 360.0);
        // atan returns only -90 to 90 degrees, so the ascension can land in a different quadrant
        // from the true longitude; adding the difference between the quadrant starts moves it
        // back. Example: a true longitude of 100 gives about 280.9 after normalize, with quadrants
        // 90 and 270, so 280.9 + 90 - 270 = 100.9 degrees, or 6.73 h.
        double longitudeQuadrant = Math.floor(trueLongitude / 90.0) * 90.0;
        double ascensionQuadrant = Math.floor(rightAscension / 90.0) * 90.0;
        rightAscension = (rightAscension + longitudeQuadrant - ascensionQuadrant) / 15.0;

        // Declination.
        double sinDeclination = 0.39782 * sinDeg(trueLongitude);
        double cosDeclination = Math.cos(Math.asin(sinDeclination));

        // Local hour angle; outside [-1, 1] the sun stays above or below the horizon all day.
        double cosHourAngle = (cosDeg(OFFICIAL_ZENITH) - sinDeclination * sinDeg(latitude))
                / (cosDeclination * cosDeg(latitude));
        // Above 1 the sun stays below the horizon all day and below -1 it stays above; NaN covers
        // a zero-over-zero quotient. All three end as NO_TIME.
        if (cosHourAngle > 1.0 || cosHourAngle < -1.0 || Double.isNaN(cosHourAngle))
            return Double.NaN;

        double hourAngle = acosDeg(cosHourAngle);
        // Sunrise takes the eastern angle 360 - H, before local noon; dividing by 15 turns degrees
        // into hours.
        if (sunrise)
            hourAngle = 360.0 - hourAngle;
        hourAngle /= 15.0;

        // Local mean time of the event, then UTC, then the place's zone for that day (daylight
        // saving included).
        double localMeanTime = hourAngle + rightAscension - 0.06571 * t - 6.622;
        double utc = normalize(localMeanTime - lngHour, 24.0);

        Calendar utcMidnight = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        utcMidnight.clear();
        utcMidnight.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The instant is midnight UTC of the place's date plus the UTC hour, so getOffset picks
        // the correct side of a daylight-saving change. Example: zone GMT+0300 and utc 3.5 give
        // 6.5, shown as 06:30; utc 22.5 gives 25.5, which wraps to 1.5.
        long eventMillis = utcMidnight.getTimeInMillis() + (long) (utc * 3600000.0);
        double offsetHours = timeZone.getOffset(eventMillis) / 3600000.0;

        return normalize(utc + offsetHours, 24.0);
    }

    private static String format(double hours) {
        if (Double.isNaN(hours))
            return NO_TIME;

        int minutes = (int) Math.round(hours * 60.0);
        // Rounding 23:59.6 up gives 24:00, which is shown as 00:00.
        minutes = minutes % (24 * 60);
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    private static double normalize(double value, double range) {
        // Java's % keeps the sign of the dividend, so -30 % 360 is -30, which the next step turns
        // into 330.
        double result = value % range;
        if (result < 0)
            result += range;
        return result;
    }

    private static double sinDeg(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double cosDeg(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }

    private static double tanDeg(double degrees) {
        return Math.tan(Math.toRadians(degrees));
    }

    private static double atanDeg(double value) {
        return Math.toDegrees(Math.atan(value));
    }

    private static double acosDeg(double value) {
        return Math.toDegrees(Math.acos(value));
    }
}
