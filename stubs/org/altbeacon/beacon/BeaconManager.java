/*
 * Stand-in for AltBeacon's org.altbeacon.beacon.BeaconManager (Android Beacon Library), which is not
 * available here, nor is a Bluetooth radio. It keeps the library's bookkeeping: one manager per
 * application, bound consumers (told through onBeaconServiceConnect on the main thread after
 * bind), ranged regions, the notifier and the scan periods, with RemoteException when ranging is
 * asked of an unbound manager. It detects nothing by itself: rangeBeacons(...) hands it the
 * beacons of one scan cycle (for tests), which it passes to the range notifier per ranged region.
 */
package org.altbeacon.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconManager {

    private static BeaconManager instance;

    private final List<BeaconParser> beaconParsers = new CopyOnWriteArrayList<BeaconParser>();
    private final List<BeaconConsumer> consumers = new CopyOnWriteArrayList<BeaconConsumer>();
    private final List<Region> rangedRegions = new CopyOnWriteArrayList<Region>();
    private volatile RangeNotifier rangeNotifier;

    // The library's defaults, in milliseconds.
    private long foregroundScanPeriod = 1100;
    private long foregroundBetweenScanPeriod = 0;
    private long backgroundScanPeriod = 10000;
    private long backgroundBetweenScanPeriod = 5 * 60 * 1000;

    private BeaconManager() {
    }

    /**
     * The context goes unused here, whereas the library keeps its application context to reach the
     * scan service.
     */
    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new BeaconManager();
        }
        return instance;
    }

    /** The parsers in use; callers add their layouts to this list. */
    public List<BeaconParser> getBeaconParsers() {
        return beaconParsers;
    }

    /**
     * This period and the three set below are only stored and never read here, whereas the library
     * times its scan cycles by them.
     */
    public void setForegroundScanPeriod(long p) {
        foregroundScanPeriod = p;
    }

    public void setForegroundBetweenScanPeriod(long p) {
        foregroundBetweenScanPeriod = p;
    }

    public void setBackgroundScanPeriod(long p) {
        backgroundScanPeriod = p;
    }

    public void setBackgroundBetweenScanPeriod(long p) {
        backgroundBetweenScanPeriod = p;
    }

    /**
     * Applies the periods set since binding. There is no scan cycle to reschedule here, so it only
     * checks the binding, as the library does.
     */
    public void updateScanPeriods() throws RemoteException {
        requireBound();
    }

    public boolean isBound(BeaconConsumer consumer) {
        return consumers.contains(consumer);
    }

    /** Binds the consumer and then, on the main thread, calls its onBeaconServiceConnect. */
    public void bind(final BeaconConsumer consumer) {
        if (consumers.contains(consumer)) {
            return;
        }
        // Unlike the library, which starts its scan service through the consumer's bindService,
        // this only records the consumer, and bindService is never called on it.
        consumers.add(consumer);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (consumers.contains(consumer)) {
                    consumer.onBeaconServiceConnect();
                }
            }
        });
    }

    /** When the last consumer leaves, ranging of every region stops with it. */
    public void unbind(BeaconConsumer consumer) {
        consumers.remove(consumer);
        if (consumers.isEmpty()) {
            rangedRegions.clear();
        }
    }

    /** A copy, so a caller may stop ranging while walking it. */
    public Collection<Region> getRangedRegions() {
        return new ArrayList<Region>(rangedRegions);
    }

    public void setRangeNotifier(RangeNotifier notifier) {
        rangeNotifier = notifier;
    }

    public void startRangingBeaconsInRegion(Region region) throws RemoteException {
        requireBound();
        // A region with the same unique id replaces the earlier one.
        rangedRegions.remove(region);
        rangedRegions.add(region);
    }

    public void stopRangingBeaconsInRegion(Region region) throws RemoteException {
        requireBound();
        rangedRegions.remove(region);
    }

    /**
     * One scan cycle that saw the given beacons: for every ranged region the notifier gets the
     * beacons that region matches (possibly none, as the library reports empty cycles too). Does
     * nothing while unbound or without a notifier. Runs on the calling thread.
     */
    public void rangeBeacons(Collection<Beacon> beacons) {
        RangeNotifier notifier = rangeNotifier;
        if (consumers.isEmpty() || notifier == null) {
            return;
        }
        for (Region region : rangedRegions) {
            List<Beacon> matching = new ArrayList<Beacon>();
            for (Beacon beacon : beacons) {
                if (region.matchesBeacon(beacon)) {
                    matching.add(beacon);
                }
            }
            notifier.didRangeBeaconsInRegion(matching, region);
        }
    }

    private void requireBound() throws RemoteException {
        if (consumers.isEmpty()) {
            throw new RemoteException("The BeaconManager is not bound to the service. Call bind(BeaconConsumer) and wait for onBeaconServiceConnect()");
        }
    }
}
