/*
 * Connects platform location callbacks to the update service's restart check and does nothing
 * else: no fix is stored and provider changes are ignored.
 */
package app.DataUpdate;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import app.device.NetworkUtils;

/**
 * Listener of the single platform location requests DataUpdateService.getProviderLocation makes to
 * refresh the providers' cached fixes; the service reads the fix from the last known locations.
 * Like the fused-location listener of the service, a delivered fix only serves as a heartbeat that
 * restarts the update service if it has stopped.
 */
public class PassiveLocationListener implements LocationListener {

	@Override
	public void onLocationChanged(Location location) {
		// The Location argument is never read; the context comes from DataUpdateReceiver's static
		// getter, since this listener holds none of its own.
		NetworkUtils.ServiceMonitor.restartServiceIfStopped(DataUpdateReceiver.getContext());
	}

	// The callbacks below are abstract before API 30. Provider changes need no action: the next
	// getProviderLocation asks the enabled providers again.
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
