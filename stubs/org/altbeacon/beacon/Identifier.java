// Stand-in for AltBeacon's org.altbeacon.beacon.Identifier (org.altbeacon:android-beacon-library,
// not served): one beacon identifier (UUID, major or minor), as parsed and read by
// me.welretor.ibeacon.BeaconService and BeaconWrapper.
package org.altbeacon.beacon;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * A beacon identifier held as big-endian bytes: 16 bytes for a UUID, 2 bytes for a major or minor.
 * Equal bytes make equal identifiers.
 */
public class Identifier {

    private static final Pattern UUID_PATTERN =
            Pattern.compile("^[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{12}$");
    private static final Pattern HEX_PATTERN = Pattern.compile("^0x[0-9A-Fa-f]+$");
    private static final Pattern DECIMAL_PATTERN = Pattern.compile("^[0-9]+$");

    private final byte[] value;

    private Identifier(byte[] value) {
        this.value = value;
    }

    /**
     * Parses a UUID ("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6", any case), a hex value ("0x0102")
     * or a decimal 16-bit value from 0 to 65535 ("1234"). Anything else, a negative number
     * included, throws IllegalArgumentException.
     */
    public static Identifier parse(String text) {
        if (text == null) {
            throw new IllegalArgumentException("Identifiers cannot be constructed from null");
        }
        String s = text.trim();
        if (UUID_PATTERN.matcher(s).matches()) {
            return new Identifier(hexToBytes(s.replace("-", "")));
        }
        if (HEX_PATTERN.matcher(s).matches()) {
            String hex = s.substring(2);
            if (hex.length() % 2 != 0) {
                hex = "0" + hex;
            }
            return new Identifier(hexToBytes(hex));
        }
        if (DECIMAL_PATTERN.matcher(s).matches() && s.length() <= 5) {
            int number = Integer.parseInt(s);
            if (number <= 0xFFFF) {
                return new Identifier(new byte[]{(byte) (number >> 8), (byte) number});
            }
        }
        throw new IllegalArgumentException("Unable to parse identifier: " + text);
    }

    /** The value as an int; only for identifiers of at most 4 bytes. */
    public int toInt() {
        if (value.length > 4) {
            throw new UnsupportedOperationException("Only identifiers of at most 4 bytes can be read as int");
        }
        int result = 0;
        for (byte b : value) {
            result = (result << 8) | (b & 0xFF);
        }
        return result;
    }

    /** The value as a UUID; only for 16-byte identifiers. */
    public UUID toUuid() {
        if (value.length != 16) {
            throw new UnsupportedOperationException("Only 16-byte identifiers can be read as UUID");
        }
        long most = 0;
        long least = 0;
        for (int i = 0; i < 8; i++) {
            most = (most << 8) | (value[i] & 0xFF);
            least = (least << 8) | (value[i + 8] & 0xFF);
        }
        return new UUID(most, least);
    }

    /** Number of bytes in the identifier. */
    int getByteCount() {
        return value.length;
    }

    /** A UUID in lower case for 16 bytes, a decimal number for 2 bytes, else 0x and hex. */
    @Override
    public String toString() {
        if (value.length == 16) {
            return toUuid().toString();
        }
        if (value.length == 2) {
            return Integer.toString(toInt());
        }
        StringBuilder hex = new StringBuilder("0x");
        for (byte b : value) {
            hex.append(String.format(Locale.ROOT, "%02x", b & 0xFF));
        }
        return hex.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier && Arrays.equals(value, ((Identifier) other).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
