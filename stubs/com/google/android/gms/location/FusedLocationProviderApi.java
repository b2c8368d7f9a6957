// Stand-in for Google Play services location (host service): the legacy fused provider. Without
// Play services the platform LocationManager does the work: a request goes to the provider that
// matches its priority, each fix is handed to the app's listener, and the last location is the
// newest last known fix of the enabled providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FusedLocationProviderApi {

    /** Platform listeners registered for each app listener, so removeLocationUpdates can find them. */
    private final Map<LocationListener, Forwarder> forwarders = new ConcurrentHashMap<LocationListener, Forwarder>();

    private static class Forwarder implements android.location.LocationListener {
        final LocationManager manager;
        final LocationListener target;

        Forwarder(LocationManager manager, LocationListener target) {
            this.manager = manager;
            this.target = target;
        }

        @Override
        public void onLocationChanged(Location location) {
            target.onLocationChanged(location);
        }

        // The three callbacks below are abstract before API 30; the fused API has no counterpart.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }

    /**
     * Returns nothing here, unlike the real API, which returns a PendingResult.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = manager(client);
        removeLocationUpdates(client, listener);
        Forwarder forwarder = new Forwarder(manager, listener);
        // Fixes are timed by the fastest interval alone, with no minimum distance. The real fused
        // provider aims at the request's interval and uses the fastest interval only as the upper
        // limit on how often updates arrive.
        manager.requestLocationUpdates(providerFor(manager, request.getPriority()), request.getFastestInterval(), 0f,
                forwarder, Looper.getMainLooper());
        forwarders.put(listener, forwarder);
    }

    /**
     * Also returns no PendingResult, unlike the real call.
     */
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        if (listener == null) return;
        Forwarder forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            forwarder.manager.removeUpdates(forwarder);
        }
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = manager(client);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    private static LocationManager manager(GoogleApiClient client) {
        // Like the real API, a client that is missing or not connected yet is refused.
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** High accuracy asks GPS, balanced and low power the network, no power only the passive provider. */
    private static String providerFor(LocationManager manager, int priority) {
        String provider;
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                provider = LocationManager.GPS_PROVIDER;
                break;
            case LocationRequest.PRIORITY_NO_POWER:
                provider = LocationManager.PASSIVE_PROVIDER;
                break;
            default:
                provider = LocationManager.NETWORK_PROVIDER;
                break;
        }
        if (!manager.getAllProviders().contains(provider)) {
            provider = LocationManager.PASSIVE_PROVIDER;
        }
        return provider;
    }
}
