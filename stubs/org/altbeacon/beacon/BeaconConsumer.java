/*
 * Stand-in for AltBeacon's org.altbeacon.beacon.BeaconConsumer (Android Beacon Library), which is
 * not available here: the component that binds to the beacon service and is told when it is ready.
 */
package org.altbeacon.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public interface BeaconConsumer {

    /** Called once the manager is bound to this consumer; ranging may start from here. */
    void onBeaconServiceConnect();

    Context getApplicationContext();

    void unbindService(ServiceConnection connection);

    boolean bindService(Intent intent, ServiceConnection connection, int mode);
}
