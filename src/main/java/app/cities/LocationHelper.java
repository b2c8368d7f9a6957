/*
 * Answers the city search's location questions through the platform LocationManager.
 * hasLocationPermission and isLocationEnabled gate the rest; getLastLocation picks the most
 * accurate cached fix of the enabled providers. getLocation returns that fix when it is under ten
 * minutes old; otherwise, off the main thread only, it registers a listener on the main looper and
 * blocks on a latch until a fix, a provider shutdown or the 20-second timeout. Every path without
 * a new fix returns the last known one, which may be null.
 */
package app.cities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import app.RootActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The device's location for the city search, from the platform LocationManager: permission and
 * settings checks, the last known fix and a fresh fix.
 */
public class LocationHelper {

	// A last known fix younger than this is used as it is
	private static final long FRESH_FIX_MS = 10 * 60 * 1000;
	// How long a background caller waits for a new fix
	private static final long FIX_WAIT_MS = 20 * 1000;

	static LocationManager manager(Context context) {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * True when fine or coarse location is granted
	 */
	public static boolean hasLocationPermission(RootActivity activity) {
		if (activity == null) return false;
		// checkPermission with this process's own pid and uid tests the app's own grant.
		int pid = Process.myPid();
		int uid = Process.myUid();
		return activity.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED
				|| activity.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * True when location is switched on in the device settings (GPS or network provider)
	 */
	public static boolean isLocationEnabled(RootActivity activity) {
		if (activity == null) return false;
		try {
			LocationManager manager = manager(activity);
			// LocationManager.isLocationEnabled exists from Android P; older releases count as
			// enabled when GPS or network is on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				return manager.isLocationEnabled();
			}
			return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * True when a location can be asked for: permission granted and location switched on
	 */
	public static boolean isAvailable(RootActivity activity) {
		return hasLocationPermission(activity) && isLocationEnabled(activity);
	}

	/**
	 * The most precise last known fix of the enabled providers, or null
	 */
	public static Location getLastLocation(RootActivity activity) {
		if (!hasLocationPermission(activity)) return null;
		Location best = null;
		try {
			LocationManager manager = manager(activity);
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				// getAccuracy is a radius in metres, so the smaller one wins: a 15 m network fix
				// beats a 40 m GPS fix.
				if (location != null && (best == null || location.getAccuracy() < best.getAccuracy())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
		}
		// Permission can be revoked between the check and the calls; the SecurityException then
		// leaves the best fix found so far.
		return best;
	}

	/**
	 * A current fix: the last known one while it is recent, otherwise a new one. Off the main
	 * thread this waits up to FIX_WAIT_MS for the network (else GPS) provider; on the main thread it
	 * does not wait. Falls back to the last known fix, and gives null when there is none.
	 */
	public static Location getLocation(RootActivity activity) {
		Location last = getLastLocation(activity);
		// Age is measured on the fix's wall-clock time: a fix 9 minutes old is returned at once,
		// one 11 minutes old leads to a new request.
		if (last != null && System.currentTimeMillis() - last.getTime() < FRESH_FIX_MS) return last;
		if (last == null && !hasLocationPermission(activity)) return null;
		// The listener's callbacks arrive on the main looper, so waiting on the main thread would
		// never see them and would freeze the UI for the whole timeout.
		if (Looper.myLooper() == Looper.getMainLooper()) return last;

		final LocationManager manager = manager(activity);
		String provider = null;
		// The network provider is preferred over GPS.
		if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		}
		if (provider == null) return last;

		// A one-element array lets the anonymous listener hand the fix back to this method.
		final Location[] fix = new Location[1];
		final CountDownLatch received = new CountDownLatch(1);
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				fix[0] = location;
				received.countDown();
			}

			// Abstract before API 30; a status change doesn't end the wait.
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
				// A provider being switched off ends the wait early with no fix, so last is
				// returned.
				received.countDown();
			}
		};
		try {
			// minTime 0 and minDistance 0 ask for the first update as soon as one is available.
			manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
			received.await(FIX_WAIT_MS, TimeUnit.MILLISECONDS);
		} catch (SecurityException e) {
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller after the wait is cut short.
			Thread.currentThread().interrupt();
		} finally {
			// Removed in finally so updates stop whether a fix came, the wait timed out or was
			// interrupted.
			manager.removeUpdates(listener);
		}
		return (fix[0] != null) ? fix[0] : last;
	}
}
