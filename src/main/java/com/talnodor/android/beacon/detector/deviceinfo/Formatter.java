/*
 * String helpers that turn reflected field names and values into JSON keys and readable text.
 */
package com.talnodor.android.beacon.detector.deviceinfo;

import java.util.Arrays;

public class Formatter {

    public static String toDisplayString(Object value) {

        if (value == null) {
            return "null";
        } else if (isArray(value)) {
            // Wrapped, so primitive arrays are formatted too; the wrapper's brackets are cut off.
            String text = Arrays.deepToString(new Object[] { value });
            // For example, an int array of 1 and 2 gives [[1, 2]] and then [1, 2].
            return text.substring(1, text.length() - 1);
        } else {
            return value.toString();
        }
    }

    public static boolean isArray(Object value) {

        return (value != null && value.getClass().isArray());
    }

    public static String toCamelCase(String text) {

        StringBuilder result = new StringBuilder();
        boolean first = true;
        // Splits on underscore, hyphen or space and skips empty pieces, so SUPPORTED_ABIS and
        // _SUPPORTED__ABIS both give supportedAbis; empty input gives an empty string.
        for (String part : text.split("[_\\- ]")) {
            if (part.equals("")) {
                continue;
            } else if (first) {
                first = false;
                result.append(part.toLowerCase());
            } else {
                result.append(part.substring(0, 1).toUpperCase());
                result.append(part.substring(1).toLowerCase());
            }
        }
        return result.toString();
    }
}
