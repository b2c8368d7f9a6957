package app.astro;

import app.AppConstants;
import app.device.NetworkUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sun declination and longitude for the current GMT time.
 */
public class SunPosition {

    public static float solarLongitude = 0;
    public static float declination = 0;

    /**
     * Recomputes both static fields from the current clock. The default zone is switched to GMT
     * only while the Calendar is created and is put back at the end, so every field read below is
     * UTC.
     */
    public static void update() {
        TimeZone current = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        Calendar now = Calendar.getInstance();

        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        float dayOfYear = now.get(Calendar.DAY_OF_YEAR);
        int day = now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);
        // Decimal hours UT; 13:30:00 gives 13.5.
        float universalTime = hour + minute / 60.0f + second / 3600.0f;

        float daysInYear = 365;
        // Every year divisible by 4 counts 366 days here.
        if (year % 4 == 0) {
            daysInYear += 1;
        }
        // The bracketed term reduces to hours/24 because +1 and 4*15/60 cancel. Day 172 at 12:00
        // in a 365-day year gives 169.64 + 0.5 = 170.14.
        float dayAngle = dayOfYear * 360.0f / daysInYear + (hour + minute * 0.016666668f + 0.00027777778f * second + 1 - (4 * 15) / 60.0f) / 24.0f;

        // solar declination in degrees
        declination      = (0.3948f  - 23.2559f * (float) Math.cos(NetworkUtils.toRadians(  9.1f  + dayAngle)) -
                            0.3915f  *  (float) Math.cos(NetworkUtils.toRadians(( 2.0f) * dayAngle + 5.4f)) -
                            0.1764f  *  (float) Math.cos(NetworkUtils.toRadians(( 3.0f) * dayAngle + 26.0f)));
        // Shifted by 180 degrees from the value greenwichHourAngle returns.
        solarLongitude = greenwichHourAngle(day, month, year, universalTime) - 180;
        TimeZone.setDefault(current);
    }

    /**
     * The sun's Greenwich hour angle in degrees. Expects month 1..12, the full year and hourUt in
     * decimal hours.
     */
    static float greenwichHourAngle(int day, int month, int year, double hourUt)
    {
        double degreesToRadians = AppConstants.doublePi / 180.0;
        double dayFraction, meanLongitude, equationOfTime;

        // Assumes 31-day months. From March on, (int)(0.4*month + 2.3) removes the surplus, which
        // is 3 for March and 7 for December. January and February use (year-1)/4 because that
        // year's leap day is still ahead.
        long dayNumber = 365*year + day + 31*month -46;

        // correct the day count for the month lengths and leap years
        if (month >= 3)    dayNumber = dayNumber - (int)(0.4*month + 2.3) + (int)(year/4.0);
        else    dayNumber += (year-1)/4;

        dayFraction = hourUt/24.0;

        // mean longitude of the sun, in radians
        meanLongitude = ((dayNumber + dayFraction - 722449.0) * 0.98564734 + 279.306) * degreesToRadians;

        // equation of time in seconds
        equationOfTime = -104.55 * Math.sin(meanLongitude) - 429.266 * Math.cos(meanLongitude) + 595.63 * Math.sin(2.0*meanLongitude) - 2.283 * Math.cos(2.0*meanLongitude) + 4.6 * Math.sin(3.0*meanLongitude) + 18.7333 * Math.cos(3.0*meanLongitude) - 13.2 * Math.sin(4.0*meanLongitude)
                - Math.cos(5.0*meanLongitude) - Math.sin(5.0*meanLongitude) / 3.0;

        // 240 seconds of time per degree, plus the hour angle of the day
        double hourAngle = (Math.sin(meanLongitude*6.0) * 0.5 + equationOfTime + 0.231) / 240.0 + 360.0*(dayFraction + 0.5);

        // 360*(fraction + 0.5) runs from 180 up to 540, so one subtraction of 360 is enough. 18:00
        // UT gives about 450, which is returned as about 90.
        return (float)(hourAngle > 360.0 ? hourAngle - 360.0 : hourAngle);
    }

}
