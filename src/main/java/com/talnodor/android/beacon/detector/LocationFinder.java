/*
 * Keeps one location per beacon key in a concurrent map. requestLocation fills it either at once
 * from the newest last-known fix, or later from a single update delivered on the main looper.
 * takeLocation, called while the exit event is built, removes the entry. The listener writes on
 * the main thread while callers run on worker threads, which is why the map is concurrent.
 */
package com.talnodor.android.beacon.detector;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Ties a location fix to each entered beacon, keyed by BeaconScanner.getBeaconUniqueKey. A stored
 * fix no older than the "locationMonitoringInterval" setting is used as it is; otherwise one new
 * fix is requested and kept when it arrives. The exit event then reports where the beacon was met.
 */
class LocationFinder {

    private static final ConcurrentHashMap<String, Location> beaconLocations = new ConcurrentHashMap<>();

    static void requestLocation(final String beaconKey) {
        Context context = BISDetector.getContext();
        if (context == null || beaconKey == null) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The setting is read as milliseconds, since it is compared with a difference of
        // currentTimeMillis values. A value that isn't a number throws NumberFormatException here.
        long maxAge = Long.parseLong(SettingsDefaults.getSetting("locationMonitoringInterval"));
        try {
            Location last = lastKnownLocation(locationManager);
            // With a setting of 60000, a fix taken 30 s ago is stored as it is and no update is
            // requested. A fix 90 s old falls through to a fresh request.
            if (last != null && System.currentTimeMillis() - last.getTime() <= maxAge) {
                beaconLocations.put(beaconKey, last);
                return;
            }
            String provider = null;
            // The network provider is tried first, and GPS only when network is off. With neither,
            // no fix is stored and the exit event goes without a location.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
            if (provider == null) {
                Log.i("BIS_LOCATION", "No location provider enabled for " + beaconKey);
                return;
            }
            // Delivered on the main thread; the caller runs on a worker thread without a looper.
            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    beaconLocations.put(beaconKey, location);
                }

                // Required by the interface before API 29; a single update needs none of them.
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException ex) {
            // Both the last-known lookup and the update request need location permission; without
            // it, nothing is stored.
            Log.e("BIS_LOCATION", "No location permission: " + ex.getMessage());
        }
    }

    /** The fix kept for the beacon, removed from the store; null if none arrived. */
    static Location takeLocation(String beaconKey) {
        return beaconKey == null ? null : beaconLocations.remove(beaconKey);
    }

    private static Location lastKnownLocation(LocationManager locationManager) {
        Location newest = null;
        // Only enabled providers are asked, and the fix with the latest time wins whichever
        // provider made it.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
