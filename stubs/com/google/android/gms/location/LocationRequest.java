// Stand-in for Google Play services location (host service): how often and how precisely updates
// are wanted. FusedLocationProviderApi turns it into a platform LocationManager request, whose
// minimum time between updates is the fastest interval.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_NO_POWER = 105;

    private long fastestInterval = 10 * 60 * 1000;
    private boolean explicitFastestInterval = false;
    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** As in the real API, the fastest interval follows at a sixth of this unless set on its own. */
    public LocationRequest setInterval(long millis) {
        // Unlike the real class, a negative interval is taken without an IllegalArgumentException,
        // and the interval itself is not kept.
        if (!explicitFastestInterval) {
            fastestInterval = millis / 6;
        }
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        explicitFastestInterval = true;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        // Any int is kept here, while the real class rejects an unknown priority with an
        // IllegalArgumentException.
        this.priority = priority;
        return this;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public int getPriority() {
        return priority;
    }
}
