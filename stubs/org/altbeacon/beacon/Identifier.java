/*
 * Stand-in for AltBeacon's org.altbeacon.beacon.Identifier (Android Beacon Library), which is not
 * available here: one beacon identifier held as bytes. Written as a 16-byte one is a UUID, a
 * 2-byte one a decimal number, any other length "0x" and hex.
 */
package org.altbeacon.beacon;

import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

public class Identifier {

    private static final Pattern HEX = Pattern.compile("^0x[0-9A-Fa-f]*$");
    private static final Pattern UUID = Pattern.compile("^[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{12}$");
    private static final Pattern DECIMAL = Pattern.compile("^[0-9]{1,5}$");

    private final byte[] value;

    private Identifier(byte[] value) {
        this.value = value;
    }

    /** Accepts "0x" followed by an even number of hex digits, a UUID, or a decimal 0..65535. */
    public static Identifier parse(String text) {
        if (text == null) {
            throw new NullPointerException("Identifier text is null");
        }
        if (HEX.matcher(text).matches() && text.length() % 2 == 0) {
            return new Identifier(hexToBytes(text.substring(2)));
        }
        if (UUID.matcher(text).matches()) {
            return new Identifier(hexToBytes(text.replace("-", "")));
        }
        if (DECIMAL.matcher(text).matches()) {
            int number = Integer.parseInt(text);
            if (number <= 0xffff) {
                return fromInt(number);
            }
        }
        throw new IllegalArgumentException("Unable to parse identifier: " + text);
    }

    /** A 2-byte identifier, big-endian, as the major and minor of an iBeacon. */
    public static Identifier fromInt(int number) {
        if (number < 0 || number > 0xffff) {
            throw new IllegalArgumentException("Identifier out of range: " + number);
        }
        return new Identifier(new byte[] { (byte) (number >> 8), (byte) number });
    }

    public byte[] toByteArray() {
        return value.clone();
    }

    @Override
    public String toString() {
        if (value.length == 2) {
            return Integer.toString(((value[0] & 0xff) << 8) | (value[1] & 0xff));
        }
        String hex = bytesToHex(value);
        if (value.length == 16) {
            return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                    + hex.substring(16, 20) + "-" + hex.substring(20);
        }
        return "0x" + hex;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier && Arrays.equals(value, ((Identifier) other).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return builder.toString();
    }
}
