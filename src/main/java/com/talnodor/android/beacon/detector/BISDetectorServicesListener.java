package com.talnodor.android.beacon.detector;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

/**
 * Handles Bluetooth and location provider state changes
 * and lets the detector react to them.
 */
public class BISDetectorServicesListener extends BroadcastReceiver {
    /**
     * Handler notified on every received state change.
     */
    static DetectorControl detectorControl;

    /**
     * Register a DetectorControl to call it when a state event is triggered
     * @param detectorControl Handler with the actions to do on a state change
     */
    public static void setDetectorControl(final DetectorControl detectorControl) {
        // The field is static, so every instance of this receiver shares one handler; passing null
        // makes onReceive ignore all broadcasts.
        BISDetectorServicesListener.detectorControl = detectorControl;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Return if the DetectorControl Handler is not registered
        if (detectorControl == null) {
            return;
        }

        // Call the DetectorControl handler onStateEvent method
        final String action = intent.getAction();
        Log.e("BIS_LISTENER","Intent action: " + action);
        // The handler runs for every action, before the Bluetooth and location branches and even
        // for actions neither branch handles.
        detectorControl.onStateEvent();


        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // ERROR is the fallback when the extra is absent; like the TURNING_ON and TURNING_OFF
            // states, it matches no case and is ignored.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

            if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON) {
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        BISDetector.onServicesEnabled();
                        break;

                    case BluetoothAdapter.STATE_OFF:
                        BISDetector.onServicesDisabled();
                        break;
                }
            }
        } else if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
            // The location broadcast does not say which state was reached, so the combined state
            // is read again from BISDetector.
            if(BISDetector.areServicesEnabled()) {
                BISDetector.onServicesEnabled();
            } else {
                BISDetector.onServicesDisabled();
            }
        }
    }
}
