// Stand-in for AltBeacon's org.altbeacon.beacon.BeaconParser (org.altbeacon:android-beacon-library,
// not served): the advertisement layout me.welretor.ibeacon.BeaconService gives the manager and
// the transmitter.
package org.altbeacon.beacon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Describes where the parts of a beacon advertisement sit, as a layout string of comma-separated
 * terms "kind:start-end[=hexvalue]" with byte offsets:
 * m = fixed matching bytes (with their value), s = service UUID, i = identifier,
 * p = calibrated power (one byte), d = data field.
 * Example (iBeacon): "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24".
 */
public class BeaconParser {

    private static final Pattern TERM = Pattern.compile("^([msipd]):(\\d+)-(\\d+)(?:=([0-9A-Fa-f]+))?$");

    private String layout;
    private final List<int[]> identifierRanges = new ArrayList<>();

    public BeaconParser() {
    }

    /**
     * Reads the layout. Throws IllegalArgumentException for an unknown or malformed term, an end
     * before its start, a matching term without a value or with a value of the wrong length, a
     * power term longer than one byte, or a layout without identifiers.
     */
    public BeaconParser setBeaconLayout(String beaconLayout) {
        List<int[]> identifiers = new ArrayList<>();
        boolean hasMatch = false;
        for (String term : beaconLayout.split(",")) {
            Matcher m = TERM.matcher(term.trim());
            // Stricter than AltBeacon: suffixes such as a little-endian l or a power correction,
            // and kinds such as x, are rejected here.
            if (!m.matches()) {
                // Layout errors throw IllegalArgumentException in this stub, where AltBeacon
                // throws its BeaconLayoutException.
                throw new IllegalArgumentException("Cannot parse beacon layout term: " + term);
            }
            char kind = m.group(1).charAt(0);
            int start = Integer.parseInt(m.group(2));
            int end = Integer.parseInt(m.group(3));
            String value = m.group(4);
            if (end < start) {
                throw new IllegalArgumentException("End before start in beacon layout term: " + term);
            }
            int length = end - start + 1;
            switch (kind) {
                case 'm':
                case 's':
                    if (value == null || value.length() != 2 * length) {
                        throw new IllegalArgumentException("Term needs a value of " + length + " bytes: " + term);
                    }
                    hasMatch = hasMatch || kind == 'm';
                    break;
                case 'i':
                    identifiers.add(new int[]{start, end});
                    break;
                case 'p':
                    if (length != 1) {
                        throw new IllegalArgumentException("The power term must be one byte: " + term);
                    }
                    break;
                default:
                    break;
            }
        }
        if (identifiers.isEmpty() || !hasMatch) {
            throw new IllegalArgumentException("A beacon layout needs a matching term and an identifier: " + beaconLayout);
        }
        this.layout = beaconLayout;
        this.identifierRanges.clear();
        this.identifierRanges.addAll(identifiers);
        return this;
    }

    /** Byte offsets [start, end] of each identifier, in layout order. */
    List<int[]> getIdentifierRanges() {
        return Collections.unmodifiableList(identifierRanges);
    }

    @Override
    public String toString() {
        return "BeaconParser{" + layout + "}";
    }
}
