/*
 * Lists each sensor the SensorManager reports as its own JSON object, in the manager's order. The
 * base fields are written unconditionally, while newer fields are added only when SDK_INT reaches
 * the level that introduced them. The private helpers turn the type and reporting mode into
 * readable names.
 */
package com.talnodor.android.beacon.detector.deviceinfo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorInfo {

    /**
     * Returns an empty array when no sensors are reported.
     */
    public static JSONArray collect(Context context) throws JSONException {

        final JSONArray sensorsJson = new JSONArray();
        final SensorManager sensorManager = (SensorManager) (context
                .getSystemService(Context.SENSOR_SERVICE));
        // TYPE_ALL returns sensors of every type, and several sensors of the same type each get
        // their own entry.
        final List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

        for (Sensor s : sensors) {

            JSONObject sensorJson = new JSONObject();
            sensorJson.put("name", s.getName());
            sensorJson.put("vendor", s.getVendor());
            // Range and power are floats as the sensor reports them, and powerMa holds the power
            // in milliamps.
            sensorJson.put("maxRange", s.getMaximumRange());
            sensorJson.put("powerMa", s.getPower());
            sensorJson.put("resolution", s.getResolution());
            sensorJson.put("version", s.getVersion());

            // Older levels simply omit minDelayUs rather than writing a placeholder.
            if (Build.VERSION.SDK_INT >= 9) {
                sensorJson.put("minDelayUs", s.getMinDelay());
            }

            final String type;
            // From API 20 the platform string type is used with its prefix cut; earlier levels map
            // the numeric type through sensorTypeName, so both routes give lowercase names like
            // accelerometer for the standard types.
            if (Build.VERSION.SDK_INT >= 20) {
                type = stripSensorPrefix(s.getStringType());
            } else {
                type = sensorTypeName(s.getType());
            }
            sensorJson.put("type", type);

            // The wake-up flag, max delay and reporting mode appear together, and only from API
            // 21.
            if (Build.VERSION.SDK_INT >= 21) {
                sensorJson.put("isWakeUpSensor", s.isWakeUpSensor());
                sensorJson.put("maxDelayUs", s.getMaxDelay());
                sensorJson.put("reportingMode", reportingModeName(s.getReportingMode()));
            }

            sensorsJson.put(sensorJson);
        }

        return sensorsJson;
    }

    /**
     * Maps the reporting mode constant to a name; an unknown id comes out as id= plus the number,
     * e.g. 42 gives id=42.
     */
    private static String reportingModeName(int id) {
        String name;
        switch(id) {
            case (Sensor.REPORTING_MODE_CONTINUOUS):
                name = "continuous";
                break;
            case (Sensor.REPORTING_MODE_ON_CHANGE):
                name = "on_change";
                break;
            case (Sensor.REPORTING_MODE_ONE_SHOT):
                name = "one_shot";
                break;
            case (Sensor.REPORTING_MODE_SPECIAL_TRIGGER):
                name = "SPECIAL_TRIGGER";
                break;
            default:
                name = "id=" + id;
        }
        return name;
    }

    /**
     * For example, android.sensor.accelerometer becomes accelerometer, and strings without that
     * prefix pass unchanged.
     */
    private static String stripSensorPrefix(String type) {

        return type.startsWith("android.sensor.") ?
                type.substring("android.sensor.".length()) : type;
    }

    /**
     * Fallback naming for levels before API 20, in the same lowercase underscore style as the
     * stripped string types; any type not listed becomes id= plus the number.
     */
    private static String sensorTypeName(int type) {
        String name;
        switch(type) {
            case (Sensor.TYPE_ACCELEROMETER):
                name = "accelerometer";
                break;
            case (Sensor.TYPE_HEART_RATE):
                name = "heart_rate";
                break;
            case (Sensor.TYPE_AMBIENT_TEMPERATURE):
                name = "ambient_temperature";
                break;
            case (Sensor.TYPE_GAME_ROTATION_VECTOR):
                name = "game_rotation_vector";
                break;
            case (Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR):
                name = "geomagnetic_rotation_vector";
                break;
            case (Sensor.TYPE_GRAVITY):
                name = "gravity";
                break;
            case (Sensor.TYPE_GYROSCOPE):
                name = "gyroscope";
                break;
            case (Sensor.TYPE_GYROSCOPE_UNCALIBRATED):
                name = "gyroscope_uncalibrated";
                break;
            case (Sensor.TYPE_LIGHT):
                name = "light";
                break;
            case (Sensor.TYPE_LINEAR_ACCELERATION):
                name = "linear_acceleration";
                break;
            case (Sensor.TYPE_MAGNETIC_FIELD):
                name = "magnetic_field";
                break;
            case (Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED):
                name = "magnetic_field_uncalibrated";
                break;
            case (Sensor.TYPE_ORIENTATION):
                name = "orientation";
                break;
            case (Sensor.TYPE_PRESSURE):
                name = "pressure";
                break;
            case (Sensor.TYPE_PROXIMITY):
                name = "proximity";
                break;
            case (Sensor.TYPE_RELATIVE_HUMIDITY):
                name = "relative_humidity";
                break;
            case (Sensor.TYPE_ROTATION_VECTOR):
                name = "rotation_vector";
                break;
            case (Sensor.TYPE_SIGNIFICANT_MOTION):
                name = "significant_motion";
                break;
            case (Sensor.TYPE_STEP_COUNTER):
                name = "step_counter";
                break;
            case (Sensor.TYPE_STEP_DETECTOR):
                name = "step_detector";
                break;
            case (Sensor.TYPE_TEMPERATURE):
                name = "temperature";
                break;
            default:
                name = "id=" + type;
        }
        return name;
    }
}
