/*
 * Represents an IPv6 address as eight 16-bit integers. The text is first expanded so that "::"
 * becomes zero groups and each group is padded to four digits. Any scope suffix after "%" is then
 * cut, and the eight groups are read as hex. Equality, hashing and ordering all work on the eight
 * numbers, so "::1" and "0:0:0:0:0:0:0:1" compare equal. Ordering and comparison support apply
 * only between Ipv6Address instances.
 */
package cz.sollania.portaro.commons.ip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * IPv6 adresa
 */
public class Ipv6Address
        implements IpAddress {

    public static final String LOOPBACK_IP = "0:0:0:0:0:0:0:1";
    public static final Ipv6Address LOOPBACK = new Ipv6Address(LOOPBACK_IP);

    private static final int FRAGMENTS_COUNT = 8;
    private static final String FRAGMENT_DELIM = ":";
    private static final String SCOPE_ID_DELIM = "%";

    //region Fields
    private final int[] fragments;
    //endregion

    //region Constructors
    public Ipv6Address(final String ipAdresa) {
        fragments = parse(ipAdresa);
    }
    //endregion

    //region Private Methods

    private static int[] parse(String ipString) {
        // Expansion runs before the scope is cut and before splitting; a result without exactly
        // eight groups, or with a non-hex group, throws IllegalArgumentException.
        ipString = uncompress(new StringBuilder(ipString));

        // Remove the scope ID
        if (ipString.contains(SCOPE_ID_DELIM)) {
            ipString = ipString.substring(0, ipString.indexOf(SCOPE_ID_DELIM));
        }
        String[] tokens = ipString.split(FRAGMENT_DELIM);

        if (tokens.length != FRAGMENTS_COUNT) {
            throw new IllegalArgumentException(String.format(
                    "chybna nebo nepodporovana IP adresa \"%s\"", ipString));
        }
        try {
            final int[] parts = new int[FRAGMENTS_COUNT];
            for (int i = 0; i < FRAGMENTS_COUNT; i++) {
                // Radix 16: "0db8" becomes 3512.
                parts[i] = Integer.parseInt(tokens[i], 16);
            }
            return parts;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(String.format(
                    "chybna nebo nepodporovana IP adresa \"%s\"", ipString));
        }
    }

    private static String uncompress(StringBuilder address) {
        // Worked example for "::1": the "::" at index 0 becomes ":", splitting gives "" and "1",
        // padding gives "0000" and "0001", and six "0000" groups are inserted before index 0,
        // giving eight groups.
        int tempCompressLocation = address.indexOf("::");
        if (tempCompressLocation != -1) {
            address.replace(tempCompressLocation, tempCompressLocation + 2, FRAGMENT_DELIM);
        }
        String[] addressComponents = address.toString().split(FRAGMENT_DELIM);
        for (int i = 0; i < addressComponents.length; i++) {
            String uncompressedComponent = "0".repeat(Math.
                            max(0, 4 - addressComponents[i].length())) +
                    addressComponents[i];
            addressComponents[i] = uncompressedComponent;
        }
        List<String> uncompressedAddressComponents = new ArrayList<>();
        for (int i = 0; i < addressComponents.length; i++) {
            if (i == tempCompressLocation / 4) {
                // Without "::" the location is -1, and -1/4 is 0 in Java integer division, so this
                // branch runs at the first group but adds nothing when eight groups are already
                // present.
                for (int j = 0; j < (8 - addressComponents.length); j++) {
                    uncompressedAddressComponents.add("0000");
                }
            }
            uncompressedAddressComponents.add(addressComponents[i]);
        }
        StringBuilder uncompressedAddress = new StringBuilder();
        for (String uncompressedAddressComponent : uncompressedAddressComponents) {
            uncompressedAddress.append(uncompressedAddressComponent);
            uncompressedAddress.append(":");
        }
        // Drops the trailing ":" appended after the last group.
        uncompressedAddress.replace(uncompressedAddress.length() - 1, uncompressedAddress.length(), "");
        return uncompressedAddress.toString();
    }
    //endregion

    @Override
    public String getValue() {
        // Groups are printed in lower-case hex without leading zeros and without "::" compression,
        // so "::1" reads back as "0:0:0:0:0:0:0:1", the LOOPBACK_IP text.
        final StringBuilder sb = new StringBuilder();
        for (int cast : fragments) {
            if (!sb.isEmpty()) {
                sb.append(FRAGMENT_DELIM);
            }
            sb.append(Integer.toHexString(cast));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getValue();
    }

    //region Equals and HashCode

    @Override
    public int hashCode() {
        // Content hash of the eight groups, consistent with equals.
        int hash = 5;
        hash = 41 * hash + Arrays.hashCode(this.fragments);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Ipv6Address other = (Ipv6Address) obj;
        return Arrays.equals(this.fragments, other.fragments);
    }
    //endregion

    @Override
    public boolean isIdenticalAs(IpAddress ipAdresa) {
        return this.equals(ipAdresa);
    }

    @Override
    public boolean isWithin(final IpAddress ip) {
        return isIdenticalAs(ip);
    }

    @Override
    public boolean isGreatherOrEqualThan(IpAddress ipAdresa) {
        if (ipAdresa instanceof Ipv6Address) {
            Ipv6Address ipv6Adresa = (Ipv6Address) ipAdresa;

            // Lexicographic over the eight groups: the first differing group decides, and if all
            // groups are equal the addresses are equal, so the result is true.
            for (int i = 0; i < fragments.length; ++i) {
                if (fragments[i] > ipv6Adresa.fragments[i]) {
                    return true;
                } else if (fragments[i] < ipv6Adresa.fragments[i]) {
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    @Override
    public boolean isLessOrEqualThan(IpAddress ipAdresa) {
        if (ipAdresa instanceof Ipv6Address) {
            Ipv6Address ipv6Adresa = (Ipv6Address) ipAdresa;

            // Same scan with the comparisons reversed.
            for (int i = 0; i < fragments.length; ++i) {
                if (fragments[i] < ipv6Adresa.fragments[i]) {
                    return true;
                } else if (fragments[i] > ipv6Adresa.fragments[i]) {
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    @Override
    public boolean isLoopback() {
        // True only when groups 0 to 6 are all zero and the last group is 1, the single address
        // ::1.
        for (int i = 0; i < fragments.length - 1; ++i) {
            if (fragments[i] != 0) {
                return false;
            }
        }
        return fragments[fragments.length - 1] == 1;
    }

    @Override
    public boolean supportsComparisionWith(IpAddress ipAdresa) {
        return ipAdresa instanceof Ipv6Address;
    }
}
