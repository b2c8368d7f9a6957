/*
 * Stand-in for AltBeacon's org.altbeacon.beacon.Region (Android Beacon Library), which is not
 * available here: a named filter on the first three identifiers, where null matches any value.
 */
package org.altbeacon.beacon;

public class Region {

    private final String uniqueId;
    private final Identifier id1;
    private final Identifier id2;
    private final Identifier id3;

    public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
        this.uniqueId = uniqueId;
        this.id1 = id1;
        this.id2 = id2;
        this.id3 = id3;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /** True when every non-null identifier of the region equals the beacon's one. */
    public boolean matchesBeacon(Beacon beacon) {
        return matches(id1, beacon, 0) && matches(id2, beacon, 1) && matches(id3, beacon, 2);
    }

    private static boolean matches(Identifier wanted, Beacon beacon, int index) {
        if (wanted == null) {
            return true;
        }
        return beacon.getIdentifiers().size() > index && wanted.equals(beacon.getIdentifiers().get(index));
    }

    /** Regions are the same when their unique ids are. */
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
        return "id1: " + id1 + " id2: " + id2 + " id3: " + id3;
    }
}
