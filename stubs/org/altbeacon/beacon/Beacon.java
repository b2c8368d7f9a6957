/*
 * Stand-in for AltBeacon's org.altbeacon.beacon.Beacon (Android Beacon Library), which is not
 * available here: one sighting of a beacon. Two beacons are equal when their identifiers are, so a
 * new sighting of the same beacon finds the entries kept for the last one. Built with Beacon.Builder.
 */
package org.altbeacon.beacon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Beacon {

    private List<Identifier> identifiers = new ArrayList<Identifier>();
    private List<Long> extraDataFields = new ArrayList<Long>();
    private int rssi;
    private int txPower;
    private int serviceUuid = -1;
    private int beaconTypeCode;
    private int manufacturer;
    private String bluetoothName;

    protected Beacon() {
    }

    public Identifier getId1() {
        return identifiers.get(0);
    }

    public Identifier getId2() {
        return identifiers.get(1);
    }

    public Identifier getId3() {
        return identifiers.get(2);
    }

    public List<Identifier> getIdentifiers() {
        return Collections.unmodifiableList(identifiers);
    }

    public List<Long> getExtraDataFields() {
        return Collections.unmodifiableList(extraDataFields);
    }

    public int getRssi() {
        return rssi;
    }

    /** Calibrated signal strength at one metre, in dBm. */
    public int getTxPower() {
        return txPower;
    }

    /** 16-bit service UUID of the advertisement (0xfeaa for Eddystone), -1 when there is none. */
    public int getServiceUuid() {
        return serviceUuid;
    }

    public int getBeaconTypeCode() {
        return beaconTypeCode;
    }

    public int getManufacturer() {
        return manufacturer;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    /**
     * Estimated distance in metres from the signal strength and the calibrated power, with the
     * usual curve fitted to phone measurements; -1 when there is no signal reading.
     */
    public double getDistance() {
        // The fit is fixed here. The real library goes through the calculator set with
        // Beacon.setDistanceCalculator, returns -1 when none is set, and can use a running-average
        // RSSI.
        if (rssi == 0 || txPower == 0) {
            return -1.0;
        }
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }

    @Override
    public boolean equals(Object other) {
        // Only identifiers count here; the real class can be set to compare the Bluetooth address
        // as well, which this stub does not keep.
        return other instanceof Beacon && identifiers.equals(((Beacon) other).identifiers);
    }

    @Override
    public int hashCode() {
        return identifiers.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < identifiers.size(); i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append("id").append(i + 1).append(": ").append(identifiers.get(i));
        }
        return builder.toString();
    }

    public static class Builder {
        private final Beacon beacon = new Beacon();

        public Builder setIdentifiers(List<Identifier> identifiers) {
            beacon.identifiers = new ArrayList<Identifier>(identifiers);
            return this;
        }

        public Builder setId1(String id1) {
            return setId(0, id1);
        }

        public Builder setId2(String id2) {
            return setId(1, id2);
        }

        public Builder setId3(String id3) {
            return setId(2, id3);
        }

        private Builder setId(int index, String text) {
            while (beacon.identifiers.size() <= index) {
                beacon.identifiers.add(null);
            }
            beacon.identifiers.set(index, Identifier.parse(text));
            return this;
        }

        public Builder setExtraDataFields(List<Long> fields) {
            beacon.extraDataFields = new ArrayList<Long>(fields);
            return this;
        }

        public Builder setRssi(int rssi) {
            beacon.rssi = rssi;
            return this;
        }

        public Builder setTxPower(int txPower) {
            beacon.txPower = txPower;
            return this;
        }

        public Builder setServiceUuid(int serviceUuid) {
            beacon.serviceUuid = serviceUuid;
            return this;
        }

        public Builder setBeaconTypeCode(int beaconTypeCode) {
            beacon.beaconTypeCode = beaconTypeCode;
            return this;
        }

        public Builder setManufacturer(int manufacturer) {
            beacon.manufacturer = manufacturer;
            return this;
        }

        public Builder setBluetoothName(String name) {
            beacon.bluetoothName = name;
            return this;
        }

        public Beacon build() {
            if (beacon.identifiers.contains(null)) {
                throw new IllegalStateException("Beacon identifiers must be set in order from id1");
            }
            return beacon;
        }
    }
}
