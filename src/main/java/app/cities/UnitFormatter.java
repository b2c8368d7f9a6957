/*
 * Turns raw weather strings into display text in the units chosen in Settings: wind speed (with
 * Beaufort level and colour), pressure, temperature, distance and clock time. The nested converter
 * classes do the arithmetic with Float.valueOf, so they throw on null or non-numeric input, while
 * most outer format methods guard null, empty and "-" inputs and return "--". Pressure flows from
 * WeatherData through formatPressure or formatPressureHistory into formatPressureValue. That
 * method picks a sensor, elevation or altitude-adjusted reading, converts it by the selected unit
 * code and inserts a decimal point for units kept in hundredths. Unit labels come from string
 * resources looked up by key through ResourceIds.
 */
package app.cities;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import app.AppConstants;
import app.ResourceIds;
import app.device.NetworkUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Форматтер для параметров погоды
 */
public class UnitFormatter {

    /**
     * Groups the wind helpers: speed conversion by the Settings wind-speed code, the matching unit
     * label, a Russian compass-name lookup and a colour per Beaufort level.
     */
    public static class WindFormatter {

        /**
         * Returns null unless the default locale language is Russian and direction equals one of
         * the sixteen Cyrillic compass abbreviations, compared case-insensitively; for example
         * "СВ" gives "Северо-Восточный". Under a Russian locale, direction must not be null,
         * because equalsIgnoreCase is called on it.
         */
        public static String getCardinalWindDirectionName(Context context, String direction) {
            String dir = null;
            String curLang = Locale.getDefault().getLanguage();

            if (curLang.equalsIgnoreCase("ru")) {
                if (direction.equalsIgnoreCase("С")) dir = "Северный";
                else if (direction.equalsIgnoreCase("ССВ")) dir = "Северо-Северо-Восточный";
                else if (direction.equalsIgnoreCase("СВ")) dir = "Северо-Восточный";
                else if (direction.equalsIgnoreCase("ВСВ")) dir = "Восточно-Северо-Восточный";
                else if (direction.equalsIgnoreCase("В")) dir = "Восточный";
                else if (direction.equalsIgnoreCase("ВЮВ")) dir = "Восточно-Юго-Восточный";
                else if (direction.equalsIgnoreCase("ЮВ")) dir = "Юго-Восточный";
                else if (direction.equalsIgnoreCase("ЮЮВ")) dir = "Юго-Юго-Восточный";
                else if (direction.equalsIgnoreCase("Ю")) dir = "Южный";
                else if (direction.equalsIgnoreCase("ЮЮЗ")) dir = "Юго-Юго-Западный";
                else if (direction.equalsIgnoreCase("ЮЗ")) dir = "Юго-Западный";
                else if (direction.equalsIgnoreCase("ЗЮЗ")) dir = "Западно-Юго-Западный";
                else if (direction.equalsIgnoreCase("З")) dir = "Западный";
                else if (direction.equalsIgnoreCase("ЗСЗ")) dir = "Западно-Северо-Западный";
                else if (direction.equalsIgnoreCase("СЗ")) dir = "Северо-Западный";
                else if (direction.equalsIgnoreCase("ССЗ")) dir = "Северо-Северо-Западный";
            }

            return dir;
        }

        /**
         * Always asks for the bracketed form of the unit label.
         */
        public static String getWindSpeedUnitLabel(Context context) {
            return getWindSpeedUnit(context, true);
        }

        /**
         * Codes 0 to 4 select the keys key_mph, key_kmh, key_ms, key_knots and key_beaufort. A
         * null context or null resources give the empty string without brackets. An unknown code
         * leaves the label empty, which becomes "()" when wrapping is requested.
         */
        public static String getWindSpeedUnit(Context context, boolean isWrapInBrackets) {
            String windUnit = "";
            if (context != null) {
                Resources resources = context.getResources();
                if (resources != null) {

                    switch (Settings.getWindSpeed(context)) {
                        case 1:
                            windUnit = resources.getString(ResourceIds.getStringId(context, "key_kmh"));
                            break;
                        case 4:
                            windUnit = resources.getString(ResourceIds.getStringId(context, "key_beaufort"));
                            break;
                        case 0:
                            windUnit = resources.getString(ResourceIds.getStringId(context, "key_mph"));
                            break;
                        case 2:
                            windUnit = resources.getString(ResourceIds.getStringId(context, "key_ms"));
                            break;
                        case 3:
                            windUnit = resources.getString(ResourceIds.getStringId(context, "key_knots"));
                            break;
                    }

                    if (isWrapInBrackets) windUnit = "(" + windUnit + ")";
                }
            }

            return windUnit;
        }

        /**
         * @return wind speed in the selected units
         */
        public static String formatWindSpeed(String speed, Context context) {
            // The input is taken in miles per hour: code 0 only rounds it, and the other codes
            // convert from mph. A null, blank or "-" speed, or a null context, gives "--", while
            // non-numeric text throws from the converter. Example: "10" with code 1 gives "16";
            // with code 4 it falls in the 8..12 band and gives "3". An unknown code leaves value
            // at 0, so "0" is returned.
            String converted = "";
            int value = 0;
            if (speed == null || speed.equalsIgnoreCase("") || speed.equalsIgnoreCase("-")) converted = "--";
            else {
                if (context == null) converted = "--";
                else {
                    switch (Settings.getWindSpeed(context)) {
                        case 0:
                            value = SpeedConverter.roundSpeed(speed);
                            break;
                        case 1:
                            value = SpeedConverter.milesToKmh(speed);
                            break;
                        case 2:
                            value = SpeedConverter.mphToMetersPerSecond(speed);
                            break;
                        case 3:
                            value = SpeedConverter.mphToKnots(speed);
                            break;
                        case 4:
                            value = SpeedConverter.toBeaufort(speed);
                            break;
                    }

                    converted = value + "";
                }
            }

            return converted;
        }

        /**
         * Colour for a Beaufort wind level
         */
        public static int windColor(int bft) {
            // Starts as white, which is also the result for any level outside 1..12, including 0.
            // Levels 1..12 move from pale cyan through greens and yellow to red.
            int colour = Color.parseColor("#ffffff");
            switch (bft) {
                case 1:
                    colour = Color.parseColor("#cdffff");
                    break;
                case 2:
                    colour = Color.parseColor("#99ffcd");
                    break;
                case 3:
                    colour = Color.parseColor("#99ff99");
                    break;
                case 4:
                    colour = Color.parseColor("#9afe66");
                    break;
                case 5:
                    colour = Color.parseColor("#99fe00");
                    break;
                case 6:
                    colour = Color.parseColor("#99cc01");
                    break;
                case 7:
                    colour = Color.parseColor("#cdcc00");
                    break;
                case 8:
                    colour = Color.parseColor("#ffcc00");
                    break;
                case 9:
                    colour = Color.parseColor("#ff9900");
                    break;
                case 10:
                    colour = Color.parseColor("#ff6600");
                    break;
                case 11:
                    colour = Color.parseColor("#ff3300");
                    break;
                case 12:
                    colour = Color.parseColor("#fe0000");
                    break;
            }

            return colour;
        }
    }

    /**
     * Each converter parses with Float.valueOf, so null throws NullPointerException and
     * non-numeric text throws NumberFormatException. Each result is rounded half up to an int.
     */
    public static class SpeedConverter {

        /**
         * Round speed
         *
         * @param speed as string
         * @return Round and truncated whole number
         */
        public static int roundSpeed(String speed) {
            // Math.round on a float returns an int directly; for example "12.5" gives 13.
            float f = Float.valueOf(speed);
            return Math.round(f);
        }

        public static int milesToKmh(String speed) {
            float f = Float.valueOf(speed);
            // The double factor widens the float, so Math.round returns a long, which is cast back
            // to int; 10 mph gives 16.
            return (int)Math.round(f * 1.6);
        }

        public static int mphToMetersPerSecond(String speed) {
            float f = Float.valueOf(speed);
            // Example: 20 gives 8.888, which rounds to 9.
            return (int)Math.round(f * 0.4444);
        }

        public static int mphToKnots(String speed) {
            float f = Float.valueOf(speed);
            // Example: 10 gives 8.69, which rounds to 9.
            return (int)Math.round(f * 0.868976242);
        }

        /**
         * Converts wind speed to Beaufort scale
         *
         * @param speed wind speed as string value
         * @return wind speed in Bft (Beaufort Wind Scale)
         */
        public static int toBeaufort(String speed) {
            int beaufort = 0;
            float result = 0;
            int speedRound = 0;
            result = Float.valueOf(speed);
            speedRound = Math.round(result);

            // Bands are tested in ascending order on the rounded value, so each bound is
            // exclusive. For example, 3.4 rounds to 3 and gives level 1, while 3.5 rounds to 4 and
            // gives level 2. Values of 76 and above give 12, and anything rounding below 1,
            // negatives included, gives 0.
            if (speedRound < 1) beaufort = 0;
            else if (speedRound < 4) beaufort = 1;
            else if (speedRound < 8) beaufort = 2;
            else if (speedRound < 13) beaufort = 3;
            else if (speedRound < 19) beaufort = 4;
            else if (speedRound < 25) beaufort = 5;
            else if (speedRound < 32) beaufort = 6;
            else if (speedRound < 39) beaufort = 7;
            else if (speedRound < 47) beaufort = 8;
            else if (speedRound < 55) beaufort = 9;
            else if (speedRound < 64) beaufort = 10;
            else if (speedRound < 76) beaufort = 11;
            else beaufort = 12;

            return beaufort;
        }
    }

    /**
     * Distance helpers; like the speed converters, they throw on null or non-numeric strings.
     */
    public static class DistanceConverter {

        /**
         * Round and truncate distance to whole number
         *
         * @param distance as string
         * @return Round and truncated whole number
         */
        public static int roundDistance(String distance) {
            // Example: "4.5" gives 5.
            float f = Float.valueOf(distance);
            return Math.round(f);
        }

        /**
         * Parse distance (in kilometers) as float
         */
        public static float parseDistance(String distance) {
            // Returns the parsed value unrounded; formatOneDecimal rounds it to one digit.
            return Float.valueOf(distance);
        }

        public static float kmToMiles(String distance) {
            float f = Float.valueOf(distance);
            // The result stays an unrounded float; for example "10" gives about 6.2137.
            return f * 0.6213712f;
        }

        public static int milesToKm(String distance) {
            float f = Float.valueOf(distance);
            // Example: "10" gives 16.09, which rounds to 16.
            return (int)Math.round(f * 1.609);
        }
    }

    /**
     * Each conversion takes a flag saying whether the input is in millibars (true) or inches of
     * mercury (false). Units shown with two decimals return the value times 100 as an int, and
     * formatPressureValue splits that back into whole and fractional parts.
     */
    public static class PressureConverter {

        /**
         * Convert pressure from mbar to atmospheres with one decimal digit
         *
         * @param pressure pressure in mbar
         * @param inMillibars true for a value in mbar (the sensor's), false for inches of mercury
         * @return pressure in atmospheres
         */
        public static int toAtmosphere(String pressure, boolean inMillibars) {
            float f = Float.valueOf(pressure);

            if (inMillibars) {
                // Returns hundredths of an atmosphere: 1013 mbar gives 0.99975, times 100 is
                // 99.975, which rounds to 100 and formatPressureValue shows as "1.00".
                return (int)Math.round((f * 0.00098692316931) * 100);
            } else {
                // Inches path: 29.92 gives 0.99996, which is also 100 hundredths.
                return (int)Math.round(f * 0.033421054355 * 100);
            }

        }

        /**
         * Convert pressure from mbar to pounds-force per square inch (psi) with
         * one decimal digit
         *
         * @param pressure pressure in mbar
         * @return pressure in pounds-force per square inch (psi)
         */
        public static int toPsi(String pressure, boolean inMillibars) {
            float f = Float.valueOf(pressure);
            if (inMillibars) {
                // Hundredths of psi: 1013 mbar gives 14.692, which is stored as 1469 and shown as
                // "14.69".
                return (int)Math.round((f * 0.014503773801) * 100);
            } else {
                // 29.92 inHg gives 14.695, which is stored as 1470 and shown as "14.70".
                return (int)Math.round(f * 0.49115415223 * 100);
            }
        }

        /**
         * Convert pressure from mbar to mm of mercury column presure
         *
         * @param pressure in mbar
         * @return pressure in mmHg
         */
        public static int toMmHg(String pressure, boolean inMillibars) {
            float f = Float.valueOf(pressure);
            if (inMillibars) {
                // Whole millimetres: 1013 mbar gives 759.75, which rounds to 760.
                return (int)Math.round((f * 0.75));
            } else {
                // 29.92 inHg gives 759.97, which rounds to 760.
                return (int)Math.round((f * 25.4));
            }
        }

        /**
         * Convert pressure from mbar to inch of mercury column pressure
         *
         * @param pressure in mbar
         * @return pressure in inHg
         */
        public static int toInHg(String pressure, boolean inMillibars) {
            float f = Float.valueOf(pressure);
            if (inMillibars) {
                // Hundredths of an inch: 1013 mbar gives 29.914, which is stored as 2991 and shown
                // as "29.91".
                return (int)Math.round((f * 0.02953007) * 100);
            } else {
                // The input is already in inches, so it is only scaled to hundredths: 29.92 gives
                // 2992.
                return Math.round(f * 100);
            }

        }

        public static int toKgCm2(String pressure, boolean inMillibars) {
            float f = Float.valueOf(pressure);
            if (inMillibars) {
                // Hundredths of kg/cm²: 1013 mbar gives 1.033, which is stored as 103 and shown as
                // "1.03".
                return (int)Math.round((f * 0.001019716213) * 100);
            } else {
                // 29.92 inHg gives 1.0332, which is also stored as 103.
                return (int)Math.round((f * 0.034531554269) * 100);
            }

        }

        public static int toKiloPascal(String pressure, boolean inMillibars) {
            float f = Float.valueOf(pressure);
            if (inMillibars) {
                // Whole kilopascals; the float division keeps the fraction until rounding, so 1013
                // gives 101.3, which rounds to 101.
                return Math.round(f / 10);
            } else {
                // The rounded tenths are divided by 10 in integer arithmetic, which truncates. For
                // example, 29.92 gives 101.32, which is 1013 tenths and becomes 101.
                return (int)Math.round((f * 3.38638) * 10) / 10;
            }
        }

        public static int toHectoPascal(String pressure, boolean inMillibars) {
            float f = Float.valueOf(pressure);
            if (inMillibars) {
                // Millibars equal hectopascals, so the value is only rounded.
                return Math.round(f);
            } else {
                // 29.92 inHg gives 1013.2, which rounds to 1013.
                return (int)Math.round((f * 33.86378));
            }
        }

        /**
         * Codes match the switch in formatPressureValue: 0 is the millibar key and 1 is a
         * double-quote sign for inches. Code 2 is the torr key, 3 the kPa key, and 4 to 6 the at,
         * atm and psi setting keys. A null context, null resources or an unknown code gives the
         * empty string.
         */
        public static String getPressureUnit(Context context) {
            String pressureUnit = "";
            if (context != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    switch (Settings.getPressure(context)) {
                        case 0:
                            pressureUnit = resources.getString(ResourceIds.getStringId(context, "key_mb"));
                            break;
                        case 3:
                            pressureUnit = resources.getString(ResourceIds.getStringId(context, "key_kpa"));
                            break;
                        case 2:
                            pressureUnit = resources.getString(ResourceIds.getStringId(context, "key_torr"));
                            break;
                        case 1:
                            pressureUnit = "\"";
                            break;
                        case 4:
                            pressureUnit = resources.getString(ResourceIds.getStringId(context, "settings_pressure_at"));
                            break;
                        case 5:
                            pressureUnit = resources.getString(ResourceIds.getStringId(context, "settings_pressure_atm"));
                            break;
                        case 6:
                            pressureUnit = resources.getString(ResourceIds.getStringId(context, "settings_pressure_psi"));
                            break;
                    }
                }
            }
            return pressureUnit;
        }
    }

    /**
     * Wrapper for all temperature formatting methods
     */
    public static class TemperatureFormatter {

        /**
         * When the flag is true, the raw value is read as Fahrenheit and converted to Celsius;
         * otherwise it is only rounded. For example, "50" with true gives (50 − 32) × 5 / 9 = 10,
         * so "10". Null or non-numeric input is caught and gives "--".
         */
        public static String formatTemperatureValue(String tempRaw, boolean isFahrenheit) {
            String temperatureString = "";

            try {
                float temperatureRaw = Float.parseFloat(tempRaw);

                if (isFahrenheit) {
                    float temperatureC = (temperatureRaw - 32) * 5F / 9F;

                    temperatureString = "" + Math.round(temperatureC);
                } else {
                    temperatureString = "" + Math.round(temperatureRaw);
                }
            } catch (Exception ex) {
                temperatureString = "--";
            }

            return temperatureString;
        }

        /**
         * Same arithmetic on a float without the string guard: 33.8 with true gives 1.0, so 1.
         * Math.round rounds halves upward, so −0.5 gives 0.
         */
        public static int roundTemperatureValue(float temperature, boolean isFahrenheit) {
            int result = 0;

            if (isFahrenheit) {
                float temperatureC = (temperature - 32) * 5F / 9F;
                result = Math.round(temperatureC);
            } else {
                result = Math.round(temperature);
            }

            return result;
        }

        /**
         * Temperature formatter
         */
        public static String formatTemperature(String tempRaw, Context context) {
            // Settings temperature code 0 selects the Fahrenheit-to-Celsius path; any other code
            // keeps the raw value.
            boolean isFahrenheit = Settings.getTemp(context) == 0;

            return formatTemperatureValue(tempRaw, isFahrenheit);
        }

        /**
         * Round the temperature to whole number
         *
         * @param temperature temperature in Fahrenheit
         *
         * @return correct rounded temperature
         */
        public static int roundTemperature(float temperature, Context context) {
            // As in formatTemperature, code 0 converts from Fahrenheit and any other code only
            // rounds.
            boolean isFahrenheit = Settings.getTemp(context) == 0;

            return roundTemperatureValue(temperature, isFahrenheit);
        }

        /**
         * The threshold depends on the Settings code: 32 when the code is 1, otherwise 0. A value
         * above the threshold gives orange, below it gives sky blue, and exactly at it stays
         * white. For example, 20 is sky blue with code 1 but orange with any other code.
         */
        public static int temperatureColorLevelOf(float temperatureF, Context context) {
            int colorLevel = AppConstants.colorWhite;

            if (Settings.getTemp(context) == 1) {
                if (temperatureF > 32) {
                    colorLevel = AppConstants.colorOrange;
                }

                if (temperatureF < 32) {
                    colorLevel = AppConstants.colorSkyBlue;
                }
            } else {
                if (temperatureF > 0) {
                    colorLevel = AppConstants.colorOrange;
                }

                if (temperatureF < 0) {
                    colorLevel = AppConstants.colorSkyBlue;
                }
            }

            return colorLevel;
        }

        /**
         * A null or non-numeric string is caught and gives white instead of throwing.
         */
        public static int temperatureColorLevel(String tempRaw, Context context) {
            int temperatureColor;
            try {
                float temperatureRaw = Float.parseFloat(tempRaw);
                temperatureColor = temperatureColorLevelOf(temperatureRaw, context);
            } catch (Exception e) {
                temperatureColor = AppConstants.colorWhite;
            }

            return temperatureColor;
        }
    }

    /**
     * Adjusts the pressure for the altitude at the given temperature (in Fahrenheit)
     */
    public static String adjustForAltitude(String rawPressure, String altitude, String temperatureF) {
        // Returns the input unchanged when altitude is null or any of the three strings fails to
        // parse, because the exception is swallowed.
        String p = rawPressure;
        if (altitude != null) {
            try {
                // Applies the barometric formula p × exp(−0.28449 × altitude / (T × 8.31)), where
                // T is the Fahrenheit temperature converted to Celsius plus 273. The × 25.4 and ÷
                // 25.4 cancel, so the input unit is kept. The result is a Double string, and
                // altitude 0 leaves the value essentially unchanged.
                p = "" + Double.parseDouble(rawPressure) * 25.4 * Math.exp(Double.parseDouble(altitude) * -0.28449
                        / (((Double.parseDouble(temperatureF) - 32.0) * 5.0 / 9.0 + 273.0) * 8.31)) / 25.4;
            } catch (Exception ignored) {
            }
        }

        return p;
    }

    /**
     * Builds the pressure for one hourly entry: hour indexes data.getHourly() and must be in
     * range, and the map supplies "baro_pressure" and "elevation_pressure". isLocation is passed
     * as false, so the sensor reading is never used here and the value is treated as inches of
     * mercury.
     */
    public static String formatPressureHistory(WeatherData data, Context context, int hour) {
        String hist = null;
        HashMap<String, String> hourlyMap = data.getHourly().get(hour);
        hist = hourlyMap.get("baro_pressure");

        // The value passed on as altitude is the one returned by getTimeZoneOffset.
        String alt = data.getTimeZoneOffset();
        String elev = null;
        try {
            elev = hourlyMap.get("elevation_pressure");
        } catch (Exception e) {
            elev = null;
        }

        // The temperature for the altitude adjustment comes from CityFormatter, called with true
        // here and with false in formatPressure.
        String temperatureF = CityFormatter.ConditionFormatter.getPressureTemperature(context, data, true);
        return formatPressureValue(hist, context, false, temperatureF, alt, elev);
    }

    /**
     * Current-conditions counterpart of formatPressureHistory; CityStore.isLocation decides
     * whether the stored sensor value may be used.
     */
    public static String formatPressure(WeatherData data, Context context) {
        String press = data.getBaroPressure();

        String elev = null;
        try {
            elev = data.getElevationPressure();
        } catch (Exception e) {
            elev = null;
        }

        String alt = data.getTimeZoneOffset();
        String temperatureF = CityFormatter.ConditionFormatter.getPressureTemperature(context, data, false);
        boolean isLocation = CityStore.isLocation(data);
        return formatPressureValue(press, context, isLocation, temperatureF, alt, elev);
    }

    /**
     * Chooses the source first. When NetworkUtils.isPressureSensorEnabled is true and isLocation
     * is set, the stored sensor value replaces rawPressure unless it is −1, and isLocation stays
     * true so the converters read millibars. Otherwise, altitude setting 0 runs adjustForAltitude.
     * A null context with a usable value returns the empty string.
     */
    public static String formatPressureValue(String rawPressure, Context context, boolean isLocation, String temperatureF, String altitude, String elevation) {
        int press = 0;
        String pressure = "";
        if (NetworkUtils.isPressureSensorEnabled(context) && isLocation) {
            float sensor = Settings.getSensorValue(context);
            if (sensor != -1) rawPressure = sensor + "";
        } else {
            // An elevation reading is used as is; setting altitude to "0" makes the later
            // adjustment a multiply by exp(0).
            if (elevation != null && !elevation.equalsIgnoreCase("-")) {
                altitude = "0";
                rawPressure = elevation;
            }

            if (Settings.getAltitude(context) == 0) {
                if (altitude != null && temperatureF != null) {
                    try {
                        rawPressure = adjustForAltitude(rawPressure, altitude, temperatureF);
                    } catch (Exception ignored) {
                    }
                }
            }

            // only sensor values are in millibars
            isLocation = false;
        }

        // Precision 1 means the converter's int is shown whole; precision 2 means it holds
        // hundredths.
        int precision = 1;
        if (rawPressure == null || rawPressure.equalsIgnoreCase("") || rawPressure.equalsIgnoreCase("-")) {
            pressure = "--";
        } else {
            if (context != null) {
                switch (Settings.getPressure(context)) {
                    case 0:
                        press = PressureConverter.toHectoPascal(rawPressure, isLocation);
                        break;
                    case 1:
                        press = PressureConverter.toInHg(rawPressure, isLocation);
                        precision = 2;
                        break;
                    case 2:
                        press = PressureConverter.toMmHg(rawPressure, isLocation);
                        break;
                    case 3:
                        press = PressureConverter.toKiloPascal(rawPressure, isLocation);
                        break;
                    case 4:
                        press = PressureConverter.toKgCm2(rawPressure, isLocation);
                        precision = 2;
                        break;
                    case 5:
                        press = PressureConverter.toAtmosphere(rawPressure, isLocation);
                        precision = 2;
                        break;
                    case 6:
                        press = PressureConverter.toPsi(rawPressure, isLocation);
                        precision = 2;
                        break;
                    default:
                        press = 0;
                        break;
                }

                if (precision > 1) {
                    // Pads single-digit hundredths: 2905 gives "29.05" rather than "29.5", and
                    // 2992 gives "29.92".
                    if (press % 100 < 10) {
                        pressure = (press / 100) + ".0" + (press % 100);
                    } else {
                        pressure = (press / 100) + "." + (press % 100);
                    }
                } else {
                    pressure = press + "";
                }
            }
        }

        return pressure;
    }

    /**
     * Форматирует расстояние с одним знаком после запятой
     */
    public static String formatOneDecimal(String distance, Context context) {
        // Code 0 converts from kilometres to miles and code 1 shows the value as given; any other
        // code leaves 0 and gives "0.0". Locale.US keeps a dot as the decimal separator. For
        // example, "10" with code 0 gives 6.2137, formatted as "6.2".
        String converted = "";
        float value = 0;
        if (distance == null || distance.equalsIgnoreCase("") || distance.equalsIgnoreCase("-")) converted = "--";
        else {
            switch (Settings.getDistUnit(context)) {
                case 0:
                    value = DistanceConverter.kmToMiles(distance);
                    break;
                case 1:
                    value = DistanceConverter.parseDistance(distance);
                    break;
            }

            converted = String.format(Locale.US, "%.1f", value);
        }

        return converted;
    }

    /**
     * Code 0 only rounds, while code 1 multiplies by 1.609 before rounding, so "10" gives "16";
     * other codes give "0". Null, blank or "-" input and a null context give "--", while
     * non-numeric text throws from the converter.
     */
    public static String formatWholeNumber(String distance, Context context) {
        if (distance == null || distance.equalsIgnoreCase("") || distance.equalsIgnoreCase("-")) {
            return "--";
        }

        if (context == null) {
            return "--";
        }

        int value = 0;
        switch (Settings.getDistUnit(context)) {
            case 0:
                value = DistanceConverter.roundDistance(distance);
                break;
            case 1:
                value = DistanceConverter.milesToKm(distance);
                break;
        }

        return value + "";
    }

    /**
     * Code 0 reads the key_ml string and code 1 key_km; a null context, null resources or another
     * code gives the empty string.
     */
    public static String getDistanceUnit(Context context) {
            String distUnit = "";
            if (context != null) {
                Resources resources = context.getResources();
                if (resources != null) {

                    switch (Settings.getDistUnit(context)) {
                        case 0:
                            distUnit = resources.getString(ResourceIds.getStringId(context, "key_ml"));
                            break;
                        case 1:
                            distUnit = resources.getString(ResourceIds.getStringId(context, "key_km"));
                            break;
                    }
                }
            }

            return distUnit;
    }

    /**
     * Input is a 24-hour "HH:mm" string. With time-format code 0 it is returned unchanged, or as
     * the empty string when withDayPart asks only for the day part. With code 1 it is re-rendered
     * as the AM/PM marker ("a") or as 12-hour "hh:mm"; for example "15:30" becomes "03:30" or the
     * locale's PM marker.
     */
    public static String formatTime(String time, boolean withDayPart, String timezone, Context context) {
        // The formatter locale comes from NetworkUtils.currentLanguage(), which also sets the
        // AM/PM text.
        Locale locale = new Locale(NetworkUtils.currentLanguage());
        DateFormat sdfIn = new SimpleDateFormat("HH:mm", locale);
        SimpleDateFormat sdfOut = null;
        int outputTimeFormat = Settings.getTimeFormat(context);
        if (outputTimeFormat == 0) {
            if (withDayPart) time = "";
        } else {
            if (outputTimeFormat == 1) {
                if (withDayPart) {
                    sdfOut = new SimpleDateFormat("a", locale);
                } else {
                    sdfOut = new SimpleDateFormat("hh:mm", locale);
                }
            }

            // Both formatters get the same zone, so parsing and formatting cancel out and the
            // wall-clock time is kept. timezone is an offset appended to "GMT", such as "+03:00",
            // and TimeZone.getTimeZone falls back to GMT for an unrecognised ID.
            if (timezone == null) {
                // set to default location time zone
                sdfIn.setTimeZone(TimeZone.getDefault());
                assert sdfOut != null;
                sdfOut.setTimeZone(TimeZone.getDefault());
            } else {
                // time zone from the GMT offset
                sdfIn.setTimeZone(TimeZone.getTimeZone("GMT" + timezone));
                assert sdfOut != null;
                sdfOut.setTimeZone(TimeZone.getTimeZone("GMT" + timezone));
            }

            Date date = new Date();

            // If parsing fails, the stack trace is printed and date stays at the current moment,
            // so the current time is formatted instead.
            try {
                date = sdfIn.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            time = sdfOut.format(date);
        }

        return time;
    }
}
