// Stand-in for AltBeacon's org.altbeacon.beacon.Region (org.altbeacon:android-beacon-library, not
// served): the set of beacons me.welretor.ibeacon.BeaconService monitors and ranges.
package org.altbeacon.beacon;

/**
 * Beacons whose identifiers match id1, id2 and id3, where a null identifier matches any value.
 * Regions are told apart by their unique id.
 */
public class Region {

    private final String uniqueId;
    private final Identifier id1;
    private final Identifier id2;
    private final Identifier id3;

    public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
        if (uniqueId == null) {
            throw new NullPointerException("uniqueId may not be null");
        }
        this.uniqueId = uniqueId;
        this.id1 = id1;
        this.id2 = id2;
        this.id3 = id3;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Region && uniqueId.equals(((Region) other).uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public String toString() {
        return uniqueId + " id1: " + id1 + " id2: " + id2 + " id3: " + id3;
    }
}
