/*
 * Stand-in for AltBeacon's org.altbeacon.beacon.utils.UrlBeaconUrlCompressor (Android Beacon
 * Library), which is not available here: expands an Eddystone-URL frame's compressed URL bytes
 * following the published Eddystone-URL encoding.
 */
package org.altbeacon.beacon.utils;

public class UrlBeaconUrlCompressor {

    private static final String[] SCHEMES = { "http://www.", "https://www.", "http://", "https://" };
    private static final String[] EXPANSIONS = {
            ".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/", ".gov/",
            ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov" };

    /**
     * The first byte picks the scheme prefix, bytes 0x00-0x0d stand for the common domain endings
     * and any other byte is itself a character. Returns null for an empty array or unknown scheme.
     */
    public static String uncompress(byte[] compressedURL) {
        if (compressedURL == null || compressedURL.length == 0) {
            return null;
        }
        int scheme = compressedURL[0] & 0xff;
        if (scheme >= SCHEMES.length) {
            return null;
        }
        StringBuilder url = new StringBuilder(SCHEMES[scheme]);
        for (int i = 1; i < compressedURL.length; i++) {
            int b = compressedURL[i] & 0xff;
            if (b < EXPANSIONS.length) {
                url.append(EXPANSIONS[b]);
            } else {
                url.append((char) b);
            }
        }
        return url.toString();
    }
}
