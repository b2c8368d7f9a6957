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

        int datetime_year = now.get(Calendar.YEAR);
        int datetime_month = now.get(Calendar.MONTH) + 1;
        float dn = now.get(Calendar.DAY_OF_YEAR);
        int datetime_day = now.get(Calendar.DAY_OF_MONTH);
        int datetime_hour = now.get(Calendar.HOUR_OF_DAY);
        int datetime_min = now.get(Calendar.MINUTE);
        int datetime_sec = now.get(Calendar.SECOND);
        // Decimal hours UT; 13:30:00 gives 13.5.
        float universal_time = datetime_hour * 1 + 0 + datetime_min / 60.0f + 0 + datetime_sec / 3600.0f;

        float daysInYear = 365;
        // Every year divisible by 4 counts 366 days here.
        if (datetime_year % 4 == 0) {
            daysInYear += 1;
        }
        // The bracketed term reduces to hours/24 because +1 and 4*15/60 cancel. Day 172 at 12:00
        // in a 365-day year gives 169.64 + 0.5 = 170.14.
        float dayAngle = dn * 360.0f / daysInYear + (datetime_hour + datetime_min * 0.016666668f + 0.00027777778f * datetime_sec - 0 + 1 - 0 - (4 * (15 - 0)) / 60.0f) / 24.0f;

        // solar declination in degrees
        declination      = (0.3948f  - 23.2559f * (float) Math.cos(NetworkUtils.toRadians(  9.1f  + dayAngle)) -
                            0.3915f  *  (float) Math.cos(NetworkUtils.toRadians(( 2.0f) * dayAngle + 5.4f)) -
                            0.1764f  *  (float) Math.cos(NetworkUtils.toRadians(( 3.0f) * dayAngle + 26.0f)));
        // Shifted by 180 degrees from the value eclipticLongitude returns.
        solarLongitude = eclipticLongitude(datetime_day, datetime_month, datetime_year, universal_time) - 180;
        TimeZone.setDefault(current);
    }

    /**
     * Expects month 1..12, the full year and hourUt in decimal hours.
     */
    static float eclipticLongitude(int day, int month, int year, double hourUt)
    {
        double degreesToRadians = AppConstants.doublePi / 180.0;
        double kday_fraction, kequation_of_time, kequation_of_center;

        // Assumes 31-day months. From March on, (int)(0.4*month + 2.3) removes the surplus, which
        // is 3 for March and 7 for December. January and February use (year-1)/4 because that
        // year's leap day is still ahead.
        long kday_number_long = 365*year + day + 31*month -46;

        // correct the day count for the month lengths and leap years
        if (month >= 3)    kday_number_long = kday_number_long - (int)(0.4*month + 2.3) + (int)(year/4.0);
        else    kday_number_long += (year-1)/4;

        kday_fraction = hourUt/24.0;

        // mean anomaly of the sun, in radians
        kequation_of_time = ((kday_number_long + kday_fraction - 722449.0) * 0.98564734 + 279.306) * degreesToRadians;

        // equation of time in seconds
        kequation_of_center = -104.55 * Math.sin(kequation_of_time) - 429.266 * Math.cos(kequation_of_time) + 595.63 * Math.sin(2.0*kequation_of_time) - 2.283 * Math.cos(2.0*kequation_of_time) + 4.6 * Math.sin(3.0*kequation_of_time) + 18.7333 * Math.cos(3.0*kequation_of_time) - 13.2 * Math.sin(4.0*kequation_of_time)
                - Math.cos(5.0*kequation_of_time) - Math.sin(5.0*kequation_of_time) / 3.0;

        // 240 seconds of time per degree, plus the hour angle of the day
        double celestial_longitude = (Math.sin(kequation_of_time*6.0) * 0.5 + kequation_of_center + 0.231) / 240.0 + 360.0*(kday_fraction + 0.5);

        // 360*(fraction + 0.5) runs from 180 up to 540, so one subtraction of 360 is enough. 18:00
        // UT gives about 450, which is returned as about 90.
        return (float)(celestial_longitude > 360.0 ? celestial_longitude - 360.0 : celestial_longitude);
    }

}
