/*
 * Builds the detector's server requests. Each public method gathers query parameters, either from
 * BeaconScanner's view of a beacon or from the build and PreferenceStore, and hands them to get,
 * which turns them into one encoded URL under BASE_URL and fetches it. Enter and exit events share
 * eventParams, and the exit event also adds the fix LocationFinder kept under the same beacon key.
 * Only the initialization call reads the answer here; the event calls return the raw body to their
 * callers.
 */
package com.talnodor.android.beacon.detector;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the detector's server, all authenticated GETs through HttpFetchTask. Every answer is
 * JSON {"code": int, "data": {...}}. The calls block, so they run on worker threads.
 */
class BeaconsRestClient {

    static final String BASE_URL = "https://beacons.talnodor.example/api/v1/";

    /**
     * Basic credentials naming this app (package name) and this installation (a random id kept in
     * PreferenceStore).
     */
    static String buildAuthHeader() {
        Context context = BISDetector.getContext();
        String appId = context != null ? context.getPackageName() : "";
        String credentials = appId + ":" + PreferenceStore.getInstallationId();
        try {
            // NO_WRAP keeps the encoded value on one line, since the default flags add line breaks
            // that would split the header.
            return "Basic " + Base64.encodeToString(credentials.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always present on the platform, so this only turns the checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /** Reports a newly seen beacon; the answer's data.beaconId names the visit. Null on failure. */
    static String sendEnterEvent(Beacon beacon) {
        return get("events/enter", eventParams(beacon));
    }

    /** Reports a beacon gone out of range, with the fix LocationFinder kept for it if any. */
    static String sendExitEvent(Beacon beacon) {
        Map<String, String> params = eventParams(beacon);
        // takeLocation removes the fix, so only the first exit report for a beacon key can carry
        // it. Without a fix, the four location parameters are left out.
        Location location = LocationFinder.takeLocation(BeaconScanner.getBeaconUniqueKey(beacon));
        if (location != null) {
            params.put("latitude", Double.toString(location.getLatitude()));
            params.put("longitude", Double.toString(location.getLongitude()));
            params.put("accuracy", Float.toString(location.getAccuracy()));
            params.put("locationTime", Long.toString(location.getTime()));
        }
        return get("events/exit", params);
    }

    /**
     * The server's settings for this device (scan periods, location interval, unsupported models),
     * each value as a string. The device metadata goes along once BISDeviceAtlas has collected it.
     * Null when the request or the answer fails.
     */
    static HashMap<String, String> fetchInitializationData() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("platform", "android");
        params.put("osVersion", Integer.toString(Build.VERSION.SDK_INT));
        params.put("model", Build.MODEL);
        // Null until the metadata is stored. get skips null values, so in that case the parameter
        // is absent from the URL.
        params.put("device", PreferenceStore.getDeviceAtlasData());
        String body = get("initialization", params);
        if (body == null) {
            return null;
        }
        try {
            JSONObject response = new JSONObject(body);
            // A missing code or data key throws JSONException and ends in the catch below, so any
            // malformed answer also yields null.
            if (response.getInt("code") != 200) {
                Log.e("BIS_REST", "Initialization refused: " + body);
                return null;
            }
            JSONObject data = response.getJSONObject("data");
            HashMap<String, String> pairs = new HashMap<>();
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // toString flattens each value: a number 5000 becomes "5000", and a nested array
                // or object becomes its JSON text.
                pairs.put(key, data.get(key).toString());
            }
            return pairs;
        } catch (JSONException e) {
            Log.e("BIS_REST", "Bad initialization answer: " + e.getMessage());
            return null;
        }
    }

    private static Map<String, String> eventParams(Beacon beacon) {
        // A copy, so the keys added below don't reach the map BeaconScanner returned. If the
        // beacon data already holds one of those keys, the value put here replaces it.
        // LinkedHashMap keeps the query in insertion order.
        Map<String, String> params = new LinkedHashMap<>(BeaconScanner.getBeaconData(beacon));
        params.put("beaconKey", BeaconScanner.getBeaconUniqueKey(beacon));
        params.put("rssi", Integer.toString(beacon.getRssi()));
        params.put("stats", BeaconScanner.getBeaconStatus(beacon));
        params.put("timestamp", Long.toString(System.currentTimeMillis()));
        return params;
    }

    /** The answer's body, or null when HttpFetchTask got none (it gives "" on any failure). */
    private static String get(String path, Map<String, String> params) {
        StringBuilder url = new StringBuilder(BASE_URL).append(path);
        // '?' goes before the first kept parameter and '&' before the rest. With platform=android,
        // device=null, model=X, the URL ends initialization?platform=android&model=X.
        char separator = '?';
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getValue() == null) {
                    continue;
                }
                // URLEncoder encodes form style: a space becomes '+', and '&' or '=' inside a
                // value becomes %26 or %3D.
                url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        String body = new HttpFetchTask().fetch(url.toString());
        // An empty body from a successful request also becomes null, so callers can't tell it from
        // a failure.
        return body.isEmpty() ? null : body;
    }
}
