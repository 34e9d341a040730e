/*
 * Holds an IPv6 address as eight 16-bit groups. uncompress first expands the text into eight
 * four-digit hex groups joined by colons, and parse then splits it and reads each group as hex.
 * Equality, hashing and comparisons work on the resulting array. Ordering is lexicographic by
 * group and is false against an IPv4 value.
 */
package cz.sollania.portaro.commons.ip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Ipv6Address implements IpAddress {

    private static final int POCET_CASTI = 8;
    private static final String ODDELOVAC_CASTI = ":";

    /**
     * Holds eight entries after a successful parse.
     */
    private final int[] casti;

    public Ipv6Address(String ipAdresa) {
        casti = parse(ipAdresa);
    }

    private static int[] parse(String ipString) {
        ipString = uncompress(new StringBuilder(ipString));
        // Any other group count after expansion, such as from input with too many groups, is
        // rejected.
        String [] tokens = ipString.split("[" + ODDELOVAC_CASTI + "]");

        if (tokens.length != POCET_CASTI) {
            throw new IllegalArgumentException(String.format("chybna nebo nepodporovana IP adresa \"%s\"", ipString));
        }

        try {
            int[] parts = new int[POCET_CASTI];
            for (int i = 0; i < POCET_CASTI; i++) {
                parts[i] = Integer.parseInt(tokens[i], 16);
            }
            return parts;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(String.format("chybna nebo nepodporovana IP adresa \"%s\"", ipString));
        }
    }

    /**
     * Collapses :: to a single colon, left-pads each group to four digits, then inserts enough
     * 0000 groups to reach eight. The insertion point is the position of :: divided by four:
     * fe80::1 has :: at 4, becomes fe80:1, and six zero groups go before index 1. Without :: the
     * position is -1, integer division gives 0, and an eight-group address gets no zero groups.
     */
    private static String uncompress(StringBuilder address) {
        int tempCompressLocation = address.indexOf("::");
        if (tempCompressLocation != -1) {
            address.replace(tempCompressLocation, tempCompressLocation+2, ":");
        }
        String[] addressComponents = address.toString().split(":");

        for (int i = 0; i < addressComponents.length; i++) {
            // An empty component, as from a leading ::, becomes 0000, so ::1 yields 0000 and 0001
            // before the zero groups are inserted.
            String uncompressedComponent = "0".repeat(Math.max(0, 4 - addressComponents[i].length())) + addressComponents[i];
            addressComponents[i] = uncompressedComponent;
        }
        List<String> uncompressedAddressComponents = new ArrayList<>();

        for (int i = 0; i < addressComponents.length; i++) {
            if (i == (tempCompressLocation / 4)) {
                for (int j = 0; j < POCET_CASTI - addressComponents.length; j++) {
                    uncompressedAddressComponents.add("0000");
                }
            }
            uncompressedAddressComponents.add(addressComponents[i]);
        }
        StringBuilder uncompressedAddress = new StringBuilder();

        for (String uncompressedAddressComponent : uncompressedAddressComponents) {
            uncompressedAddress.append(uncompressedAddressComponent);
            uncompressedAddress.append(ODDELOVAC_CASTI);
        }
        uncompressedAddress.replace(uncompressedAddress.length() - 1, uncompressedAddress.length(), ""); // remove last colon

        return uncompressedAddress.toString();
    }

    /**
     * Groups are written in decimal without padding, so the loopback reads 0:0:0:0:0:0:0:1 and a
     * group ff appears as 255.
     */
    @Override
    public String getValue() {
        StringBuilder sb = new StringBuilder();

        for (int cast : casti) {
            if (sb.length() > 0) {
                sb.append(ODDELOVAC_CASTI);
            }
            sb.append(cast);
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        return getValue();
    }

    /**
     * Built from Arrays.hashCode so it agrees with the Arrays.equals check in equals.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 41 * hash + Arrays.hashCode(this.casti);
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
        return Arrays.equals(this.casti, other.casti);
    }

    @Override
    public boolean isIdenticalAs(IpAddress ip) {
        return equals(ip);
    }

    @Override
    public boolean isIn(IpAddress ip) {
        return isIdenticalAs(ip);
    }

    /**
     * Walks the groups from the first and returns at the first difference; equal addresses fall
     * through to true.
     */
    @Override
    public boolean isGreatherOrEqualThan(IpAddress ip) {
        if (ip instanceof Ipv6Address) {
            Ipv6Address ipv6Adresa = (Ipv6Address) ip;

            for (int i = 0; i < casti.length; i++) {
                if (casti[i] > ipv6Adresa.casti[i]) {
                    return true;
                } else if (casti[i] < ipv6Adresa.casti[i]) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean isLessOrEqualThan(IpAddress ip) {
        if (ip instanceof Ipv6Address) {
            Ipv6Address ipv6Adresa = (Ipv6Address) ip;

            for (int i = 0; i < casti.length; i++) {
                if (casti[i] < ipv6Adresa.casti[i]) {
                    return true;
                } else if (casti[i] > ipv6Adresa.casti[i]) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * True only for ::1, where the first seven groups are zero and the last is one.
     */
    @Override
    public boolean isLoopback() {
        for (int i = 0; i < 7; i++) {
            if (casti[i] != 0) {
                return false;
            }
        }

        return casti[7] == 1;
    }

    /**
     * Never true for IPv4, so a from-to range cannot mix families.
     */
    @Override
    public boolean supportsComparisionWith(IpAddress ip) {
        return ip instanceof Ipv6Address;
    }
}
