package com.talnodor.android.beacon.detector;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.utils.UrlBeaconUrlCompressor;
import org.json.JSONException;
import org.json.JSONObject;

class BeaconScanner  implements BeaconConsumer {
    Context context = null;
    BeaconManager beaconManager = null;
    public ArrayList<String> beaconIds = new ArrayList<>();
    private static final Long EXIT_TIMEOUT_MS = 30*1000L;
    /**
     * These maps are static and shared by all scanner instances. Concurrent maps are used because
     * the ranging callback and the static getters can run on different threads.
     */
    private static final ConcurrentHashMap<Beacon, Long> lastSeenTimes = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Beacon, DetectionHistory> beaconStats = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Beacon, Integer> beaconRssi = new ConcurrentHashMap<>();

    /**
     * Beacons are keyed by object, not by string, so every tracked beacon whose unique key matches
     * gets its current RSSI stored. The key object is the first sighting, so the RSSI comes from
     * the latest reading in its stats. An unknown key stores nothing.
     */
    static void updateRssi(String uniqueKey) {
        // Find beacon by its unique key
        for (Beacon beacon : beaconStats.keySet()) {
            if(uniqueKey.equals(getBeaconUniqueKey(beacon))){
                Integer rssi = beaconStats.get(beacon).lastRssi();
                beaconRssi.put(beacon, rssi); // Remember the current RSSI for this beacon
            }
        }
    }

    static Integer getBeaconRssi(Beacon beacon) {return beaconRssi.get(beacon);}

    static DetectorControl listener;

    public static void setListener(DetectorControl newListener) {
        listener = newListener;
    }


    /**
     * Initialize beacon manager, register beacon parsers and bind the beacon service.
     * @param inputContext InputContext
     * @return boolean True when success.
     */
    public boolean initialize(Context inputContext) {
        boolean result = false;
        if(inputContext == null){
            Log.e("BIS_BEACONS_MANAGER","Context is null");
        }else{
            context = inputContext;
            // Only the first successful initialize configures parsers and binds. Later calls just
            // replace the context and return true, so parsers are never added twice.
            if(beaconManager == null) {
                try {
                    beaconManager = BeaconManager.getInstanceForApplication(this.context);
                    // This runs after beaconManager is assigned, because applyScanPeriods does
                    // nothing while it is null. Nothing is bound yet, so the periods take effect
                    // when the service binds. A missing or non-numeric setting throws here,
                    // skipping the parsers and the bind, and initialize returns false; the manager
                    // is dropped so that the next call tries again.
                    loadScanPeriods();  // Load scan period default/or changed settings
                    // Detect the iBeacon frame:
                    beaconManager.getBeaconParsers().add(new BeaconParser().
                            setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

                    // Detect the AltBeacon frame:
                    beaconManager.getBeaconParsers().add(new BeaconParser().
                            setBeaconLayout("m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));

                    // Detect the Eddystone UID frame:
                    beaconManager.getBeaconParsers().add(new BeaconParser().
                            setBeaconLayout("s:0-1=feaa,m:2-2=00,p:3-3:-41,i:4-13,i:14-19"));

                    // Detect the URL frame:
                    beaconManager.getBeaconParsers().add(new BeaconParser().
                            setBeaconLayout("s:0-1=feaa,m:2-2=10,p:3-3:-41,i:4-20v"));
                    bindBeaconService();
                } catch (Exception ex) {
                    Log.e("BIS_BEACONS_MANAGER", "Failed to bind beacon parsers: "+ ex.getMessage());
                    beaconManager = null;
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    public void loadScanPeriods(){
        long foregroundBluetoothScanPeriod = Long.parseLong(SettingsDefaults.getSetting("foregroundBluetoothScanPeriod"));
        long foregroundBluetoothBetweenScanPeriod = Long.parseLong(SettingsDefaults.getSetting("foregroundBluetoothBetweenScanPeriod"));
        long backgroundBluetoothScanPeriod = Long.parseLong(SettingsDefaults.getSetting("backgroundBluetoothScanPeriod"));
        long backgroundBluetoothBetweenScanPeriod = Long.parseLong(SettingsDefaults.getSetting("backgroundBluetoothBetweenScanPeriod"));
        applyScanPeriods(foregroundBluetoothScanPeriod,foregroundBluetoothBetweenScanPeriod,backgroundBluetoothScanPeriod,backgroundBluetoothBetweenScanPeriod);
    }
    public void applyScanPeriods(Long inputForegroundScanPeriod, Long inputForegroundBetweenScanPeriod, Long inputBackgroundScanPeriod, Long inputBackgroundBetweenScanPeriod){
        try {
            if(beaconManager == null){
                Log.i("BIS_BEACONS_MANAGER","Beacon Manager not initialized, not setting scan periods.");
            }else {
                // A null argument leaves that period at its current value.
                if(inputForegroundScanPeriod != null){
                    beaconManager.setForegroundScanPeriod(inputForegroundScanPeriod);
                }
                if(inputForegroundBetweenScanPeriod != null){
                    beaconManager.setForegroundBetweenScanPeriod(inputForegroundBetweenScanPeriod);
                }
                if(inputBackgroundScanPeriod != null){
                    beaconManager.setBackgroundScanPeriod(inputBackgroundScanPeriod);
                }
                if(inputBackgroundBetweenScanPeriod != null){
                    beaconManager.setBackgroundBetweenScanPeriod(inputBackgroundBetweenScanPeriod);
                }
                // A running scan needs updateScanPeriods to pick up new values. When unbound, the
                // values are simply stored for the next bind.
                if(beaconManager.isBound(this)) {
                    beaconManager.updateScanPeriods();
                }
            }
        }catch(Exception ex){
            Log.e("BIS_BEACONS_MANAGER","Error updating scan periods: " + ex.getMessage());
        }
    }

    /**
     * Set the beacon ids.
     * @param inputIdentifiers ArrayList
     */
    public void setBeaconIds(ArrayList<String> inputIdentifiers) {
        // The list is copied, so later changes to the caller's list do not affect the scanner.
        beaconIds = new ArrayList<>(inputIdentifiers);
    }

    /**
     * Stop scanning and start again...
     */
    public void restartScanning() {
        try {
            // Scanning restarts through the bind, which leads to onBeaconServiceConnect and starts
            // ranging again.
            stopScanning();
            bindBeaconService();
        }catch(Exception ex){
            Log.e("BIS_BEACONS_MANAGER", "Exception: " + ex.toString());
        }
    }

    /**
     * Stop scanning for beacons and unbind the BeaconManager service.
     */
    public void stopScanning() {
        try {
            // Every ranged region is stopped before unbinding. stopRangingBeaconsInRegion can
            // throw RemoteException, caught below, and then the unbind is skipped.
            for (Region beaconRegion : beaconManager.getRangedRegions()) {
                beaconManager.stopRangingBeaconsInRegion(beaconRegion);
            }
            unbindBeaconService();
        } catch (RemoteException ex) {
            Log.e("BIS_BEACONS_MANAGER", "RemoteException: " + ex.toString());
        }catch(Exception ex){
            Log.e("BIS_BEACONS_MANAGER", "Exception: " + ex.toString());
        }
    }

    /**
     * Binds the beacon service with the beacon manager. Will scan after successful binding.
     */
    public void bindBeaconService(){
        try {
            // Binding only when not already bound avoids a second connection. Ranging starts
            // later, in onBeaconServiceConnect.
            if(beaconManager != null && !beaconManager.isBound(this)) {
                beaconManager.bind(this);
            }
        }catch(Exception ex) {
            Log.e("BIS_BEACONS_MANAGER", "Failed to bind: "+ ex.toString());
        }
    }

    /**
     * Unbinds the beacon service from the beacon manager.
     */
    public void unbindBeaconService(){
        try{
            if(beaconManager != null && beaconManager.isBound(this)) {
                beaconManager.unbind(this);
            }
        }catch(Exception ex) {
            Log.e("BIS_BEACONS_MANAGER","Failed to unbind: "+ ex.toString());
        }
    }

    /**
     * Start scanning for beacons.
     */
    @Override
    public void onBeaconServiceConnect() {
        try {
            // The notifier is set before ranging starts so the first results are not missed.
            beaconManager.setRangeNotifier(new RangeNotifier() {
                /**
                 * Called on every ranging update. Newly seen beacons trigger an enter event,
                 * beacons not seen within the timeout trigger an exit event.
                 */
                @Override
                public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                    // One timestamp is shared by the whole callback, so every beacon in this batch
                    // gets the same last-seen time.
                    Long now = System.currentTimeMillis();

                    for(Beacon beacon : beacons) {
                        Long lastSeen = lastSeenTimes.get(beacon);
                        // A beacon counts as new whenever it is absent from lastSeenTimes. After
                        // an exit removes it, the next sighting fires a new enter event and
                        // replaces its stats.
                        if (lastSeen == null) { // detected for first time > onBeaconEntered() call
                            Log.d("BIS_BEACONS_MANAGER","ENTERED BEACON "+ getBeaconUniqueKey(beacon));
                            onBeaconEntered(beacon);
                            // Stats must exist before the get below, otherwise recordReading would
                            // throw on a first sighting.
                            beaconStats.put(beacon, new DetectionHistory()); // Start fresh stats for the entered beacon
                        }
                        // Record the reading for every detected beacon
                        DetectionHistory detectionHistory = beaconStats.get(beacon);
                        detectionHistory.recordReading(beacon.getRssi());
                        beaconStats.put(beacon, detectionHistory);

                        lastSeenTimes.put(beacon, now);
                    }

                    // Exits are only checked when a ranging callback arrives. ConcurrentHashMap
                    // lets entries be removed during this iteration without a
                    // ConcurrentModificationException.
                    for(Beacon beacon : lastSeenTimes.keySet()) {
                        Long lastSeen = lastSeenTimes.get(beacon);
                        Long elapsed = now - lastSeen;
                        // The comparison is strict, so a beacon last seen exactly 30000 ms ago has
                        // not exited yet. Beacons updated above in this pass have an elapsed time
                        // of 0 and never exit in the same callback.
                        if (elapsed > EXIT_TIMEOUT_MS) { // remove it, because it exceeded timeout
                            Log.d("BIS_BEACONS_MANAGER","EXITED BEACON "+ getBeaconUniqueKey(beacon));
                            onBeaconExited(beacon);
                            lastSeenTimes.remove(beacon);
                        }
                    }

                }
            });

            // A region with all-null identifiers matches every beacon any registered parser
            // recognises.
            beaconManager.startRangingBeaconsInRegion(new Region("ALL_BEACONS", null, null, null));
        } catch (RemoteException ex) {
            Log.e("BIS_BEACONS_MANAGER","RemoteException: "+ ex.toString());
        } catch (Exception ex) {
            Log.e("BIS_BEACONS_MANAGER","Exception: "+ ex.toString());
        }
    }

    public static String getBeaconStatus(Beacon beacon) {
        String stats = null;
        try {
            // A beacon with no recorded stats throws here, which is caught, so null is returned.
            stats = beaconStats.get(beacon).toJsonString();
        } catch (Exception ex) {
            Log.e("BIS_BEACONS_MANAGER","Exception: " + ex.toString());
        }
        return stats;
    }

    public static HashMap<String, String> getBeaconData(Beacon beacon){
        HashMap<String,String> data = new HashMap<>();
        // Missing identifiers come back as "", so all three keys are always present in the map.
        String[] beaconIds = getBeaconIds(beacon);
        data.put("beaconId1",beaconIds[0]);
        data.put("beaconId2",beaconIds[1]);
        data.put("beaconId3",beaconIds[2]);
        data.put("beaconServiceUUID",Integer.toString(beacon.getServiceUuid()));
        data.put("beaconTxPower",Integer.toString(beacon.getTxPower()));
        data.put("beaconDistance",Double.toString(beacon.getDistance()));
        data.put("beaconName",beacon.getBluetoothName());
        data.put("beaconManufacturer",Integer.toString(beacon.getManufacturer()));
        data.put("beaconTypeCode",Integer.toString(beacon.getBeaconTypeCode()));
        // Service UUID 0xfeaa with type code 0x10 is the URL frame registered in initialize. Its
        // variable-length first identifier holds the compressed URL bytes.
        if(beacon.getServiceUuid() == 0xfeaa && beacon.getBeaconTypeCode() == 0x10) {
            String url = UrlBeaconUrlCompressor.uncompress(beacon.getId1().toByteArray());
            data.put("beaconURL",url);
        }
        if(beacon.getServiceUuid() == 0xfeaa && beacon.getBeaconTypeCode() == 0x00  && beacon.getExtraDataFields().size() > 0) {
            long telemetryVersion = beacon.getExtraDataFields().get(0);
            long telemetryBatteryMillivolts = beacon.getExtraDataFields().get(1);
            long telemetryPduCount = beacon.getExtraDataFields().get(3);
            long telemetryUptime = beacon.getExtraDataFields().get(4);
            data.put("beaconTelemetryVersion",Long.toString(telemetryVersion));
            data.put("beaconTelemetryBattery",Long.toString(telemetryBatteryMillivolts));
            data.put("beaconTelemetryPduCount",Long.toString(telemetryPduCount));
            data.put("beaconTelemetryUptime",Long.toString(telemetryUptime));
        }

        return data;
    }

    public static String identifierToHex(Identifier identifier) {
        String hex;
        if (identifier == null) {
            hex = null;
        } else {
            try {
                hex = identifier.toString();
                if (hex != null && hex.length() >= 2 && hex.substring(0, 2).equals("0x")) {
                    hex = hex.substring(2);
                }
            } catch (Exception ex) {
                Log.e("BIS_BEACONS_MANAGER","Exception: " + ex.getMessage());
                hex = null;
            }
        }
        return hex;
    }


    /**
     * Triggered from within the onBeaconServiceConnect()'s didRangeBeaconsInRegion() method. If the beacon was detected for the first time, this method will get executed.
     *
     */
    private void onBeaconEntered(final Beacon beacon) {
        // The REST call runs on its own thread to keep network work off the ranging callback.
        // Enter and exit threads for one beacon are not ordered relative to each other.
        Thread thread =
                new Thread() {
                    @Override
                    public void run() {
                        String entryId = null;
                        String reply = BeaconsRestClient.sendEnterEvent(beacon);
                        if(reply != null){
                            try{
                                JSONObject response = new JSONObject(reply);
                                int code = response.getInt("code");
                                // A non-200 code returns early, so the listener is never called
                                // for this event.
                                if(code != 200){
                                    Log.e("BIS_BEACONS_MANAGER","Unsuccessful API Response occurred"+ reply);
                                    Log.e("BIS_BEACONS_MANAGER",beacon.toString());
                                    return;
                                }
                                JSONObject data = response.getJSONObject("data");
                                entryId = data.getString("beaconId");
                            }catch (JSONException e) {
                                Log.e("BIS_BEACONS_MANAGER","Failed to parse JSON"+ e.getMessage());
                            }
                        }
                        try {

                            // A JSON error leaves entryId null, which also skips the listener.
                            if (listener != null && entryId != null) { // Only update the position when the event is successfully sent to the Server
                                LocationFinder.requestLocation(BeaconScanner.getBeaconUniqueKey(beacon));
                                listener.logEvent(entryId);
                            }
                        }catch(Exception ex){
                            Log.e("BIS_BEACONS_MANAGER", "Exception: "+ ex.getMessage());
                        }
                    }
                };
        thread.start();
    }

    /**
     * Triggered from within the onBeaconServiceConnect()'s didRangeBeaconsInRegion() method. If the beacon was not seen within the exit timeout, this method will get executed.
     *
     */
    private void onBeaconExited(final Beacon beacon) {
        Thread thread =
                new Thread() {
                    @Override
                    public void run() {
                        String entryId = null;
                        String reply = BeaconsRestClient.sendExitEvent(beacon);
                        if(reply != null){
                            try{
                                JSONObject response = new JSONObject(reply);
                                int code = response.getInt("code");
                                if(code != 200){
                                    Log.e("BIS_BEACONS_MANAGER","Unsuccessful API Response occurred"+reply);
                                    Log.e("BIS_BEACONS_MANAGER",beacon.toString());
                                    return;
                                }
                                JSONObject data = response.getJSONObject("data");
                                entryId = data.getString("beaconId");
                            }catch (JSONException e) {
                                Log.e("BIS_BEACONS_MANAGER","Failed to parse JSON"+ e.getMessage());
                            }
                        }
                        try {
                            if (listener != null && entryId != null) { // Only notify when the event is successfully sent to the Server
                                listener.logEvent(entryId);
                            }
                        }catch(Exception ex){
                            Log.e("BIS_BEACONS_MANAGER", "Exception: "+ ex.getMessage());
                        }
                    }
                };
        thread.start();
    }

    /**
     * Returns the three identifiers of a Beacon as strings, empty where missing.
     */
    public static String[] getBeaconIds(Beacon beacon) {
        // A null beacon yields three empty strings.
        if(beacon == null){
            return new String[] { "", "", "" };
        }
        Identifier id1 = null;
        Identifier id2 = null;
        Identifier id3 = null;
        try {
            // Each identifier is read separately, so a beacon with fewer than three identifiers
            // keeps "" for the missing ones.
            if(beacon.getIdentifiers().size() > 0) {
                id1 = beacon.getId1();
            }
        } catch (Exception e) { // No action
        }
        try {
            if(beacon.getIdentifiers().size() > 1) {
                id2 = beacon.getId2();
            }
        } catch (Exception e) { // No action
        }
        try {
            if(beacon.getIdentifiers().size() > 2) {
                id3 = beacon.getId3();
            }
        } catch (Exception e) { // No action
        }
        // identifierToHex can return null, so an entry may be null as well as "".
        return new String[] {
                id1 != null ? identifierToHex(id1) : "",
                id2 != null ? identifierToHex(id2) : "",
                id3 != null ? identifierToHex(id3) : ""
        };
    }

    /**
     * Generate unique beacon key
     */
    public static String getBeaconUniqueKey(Beacon beacon) {
        String key = "";
        if(beacon == null){
            return key;
        }
        // A failure while building the key returns null, while a null beacon returns "". Callers
        // can see either value.
        key = null;
        try {
            String[] beaconIds = getBeaconIds(beacon);
            // The key is the hex first identifier, a colon, then the int hashCode of
            // "id1_id2_id3", so it can be negative. Two beacons with the same three identifiers
            // always get the same key.
            key = beaconIds[0]+":"+(beaconIds[0]+"_"+beaconIds[1]+"_"+beaconIds[2]).hashCode();
        } catch (Exception ex) {
            Log.e("BIS_BEACONS_MANAGER","Exception: " + ex.getMessage());
        }
        return key;
    }



    /**
     * BeaconConsumer interface.
     * @return Context
     */
    @Override
    public Context getApplicationContext() {
        // This is null until initialize succeeds with a non-null context.
        return context;
    }

    /**
     * BeaconConsumer interface.
     */
    @Override
    public void unbindService(ServiceConnection conn) {
        try {
            // The stored context must be the same one that bound the connection.
            context.unbindService(conn);
        }catch(Exception ex){
            Log.e("BIS_BEACONS_MANAGER",ex.toString());
        }
    }

    /**
     * BeaconConsumer interface.
     */
    @Override
    public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        boolean result = false;
        try {
            // Any exception is reported to BeaconManager as a failed bind, returning false.
            result = context.bindService(intent, conn, flags);
        }catch(Exception ex){
            Log.e("BIS_BEACONS_MANAGER",ex.toString());
        }
        return result;
    }
}
