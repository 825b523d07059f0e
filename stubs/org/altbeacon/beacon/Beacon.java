// Stand-in for AltBeacon's org.altbeacon.beacon.Beacon (org.altbeacon:android-beacon-library, not
// served): a beacon seen by ranging (read by me.welretor.ibeacon.BeaconWrapper) or built for
// advertising (me.welretor.ibeacon.BeaconService).
package org.altbeacon.beacon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A beacon: its identifiers, transmit power, signal strength and extra data fields. */
public class Beacon {

    private final List<Identifier> identifiers;
    private final List<Long> dataFields;
    private final int manufacturer;
    private final int txPower;
    private final int rssi;

    Beacon(List<Identifier> identifiers, List<Long> dataFields, int manufacturer, int txPower, int rssi) {
        this.identifiers = Collections.unmodifiableList(new ArrayList<>(identifiers));
        this.dataFields = Collections.unmodifiableList(new ArrayList<>(dataFields));
        this.manufacturer = manufacturer;
        this.txPower = txPower;
        this.rssi = rssi;
    }

    /** The first identifier (the UUID of an iBeacon). */
    public Identifier getId1() {
        return identifiers.get(0);
    }

    /** The second identifier (the major). */
    public Identifier getId2() {
        return identifiers.get(1);
    }

    /** The third identifier (the minor). */
    public Identifier getId3() {
        return identifiers.get(2);
    }

    /** Received signal strength in dBm; 0 when the beacon was not received over the air. */
    public int getRssi() {
        return rssi;
    }

    /**
     * Estimated distance in metres from the calibrated power at 1 m and the received strength
     * (free-space path loss); -1 when no strength was measured.
     */
    public double getDistance() {
        if (rssi == 0) {
            return -1.0;
        }
        // Unlike AltBeacon, which fits a curve per device model, this stub uses free-space loss:
        // power -59 and strength -79 give 10^(20/20) = 10 m.
        return Math.pow(10.0, (txPower - rssi) / 20.0);
    }

    List<Identifier> getIdentifiers() {
        return identifiers;
    }

    @Override
    public String toString() {
        return "id1: " + (identifiers.size() > 0 ? identifiers.get(0) : null)
                + " id2: " + (identifiers.size() > 1 ? identifiers.get(1) : null)
                + " id3: " + (identifiers.size() > 2 ? identifiers.get(2) : null);
    }

    /** Builds a beacon to advertise. */
    public static class Builder {
        private Identifier id1;
        private Identifier id2;
        private Identifier id3;
        private List<Long> dataFields = new ArrayList<>();
        private int manufacturer;
        private int txPower;

        public Builder setId1(String id1) {
            this.id1 = Identifier.parse(id1);
            return this;
        }

        public Builder setId2(String id2) {
            this.id2 = Identifier.parse(id2);
            return this;
        }

        public Builder setId3(String id3) {
            this.id3 = Identifier.parse(id3);
            return this;
        }

        public Builder setManufacturer(int manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        /** Calibrated transmit power: the strength in dBm expected at 1 m. */
        public Builder setTxPower(int txPower) {
            this.txPower = txPower;
            return this;
        }

        public Builder setDataFields(List<Long> dataFields) {
            this.dataFields = new ArrayList<>(dataFields);
            return this;
        }

        public Beacon build() {
            List<Identifier> identifiers = new ArrayList<>();
            for (Identifier id : new Identifier[]{id1, id2, id3}) {
                if (id == null) {
                    break;
                }
                identifiers.add(id);
            }
            return new Beacon(identifiers, dataFields, manufacturer, txPower, 0);
        }
    }
}
