/*
 * Holds an IPv4 address as four integer octets parsed from dotted text, and compares addresses
 * octet by octet from the first. Equality, hashing, ordering and membership all use only those
 * four fields. Comparison with an IPv6 value always yields false. The only other accepted input is
 * the full IPv6 loopback text, which is stored as 127.0.0.1.
 */
package cz.sollania.portaro.commons.ip;

import java.util.StringTokenizer;

public class Ipv4Address implements IpAddress {

    /**
     * The fields are written only by parsuj during construction, so this shared constant does not
     * change.
     */
    public static final Ipv4Address LOCALHOST = new Ipv4Address("127.0.0.1");

    private int cast1 = 0;
    private int cast2 = 0;
    private int cast3 = 0;
    private int cast4 = 0;

    public Ipv4Address(String ipAdresa) {
        parsuj(ipAdresa);
    }

    /**
     * StringTokenizer skips empty tokens, so 1..2.3 counts three tokens and is rejected; octets
     * are not range-checked, and a non-numeric part throws NumberFormatException, which is itself
     * an IllegalArgumentException.
     */
    private void parsuj(String ipString) {
        StringTokenizer tokenizer = new StringTokenizer(ipString, ".");

        if (tokenizer.countTokens() == 4) {
            cast1 = Integer.parseInt(tokenizer.nextToken());
            cast2 = Integer.parseInt(tokenizer.nextToken());
            cast3 = Integer.parseInt(tokenizer.nextToken());
            cast4 = Integer.parseInt(tokenizer.nextToken());
        } else if (ipString.equals("0:0:0:0:0:0:0:1")) { //dohnaneme ipv6 na localhost
            cast1 = 127;
            cast2 = 0;
            cast3 = 0;
            cast4 = 1;
        } else {
            throw new IllegalArgumentException(String.format("chybna nebo nepodporovana IP adresa \"%s\"", ipString));
        }
    }

    @Override
    public String getValue() {
        // The text is rebuilt from the octets, so leading zeros in the input are not kept.
        return cast1 + "." + cast2 + "." + cast3 + "." + cast4;
    }

    @Override
    public String toString() {
        return getValue();
    }

    /**
     * Folds the octets in order with multiplier 29, starting from 5, using the same fields that
     * equals compares.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 29 * hash + this.cast1;
        hash = 29 * hash + this.cast2;
        hash = 29 * hash + this.cast3;
        hash = 29 * hash + this.cast4;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Classes must match exactly, so a subclass instance never equals an Ipv4Address.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Ipv4Address other = (Ipv4Address) obj;
        if (this.cast1 != other.cast1) {
            return false;
        }
        if (this.cast2 != other.cast2) {
            return false;
        }
        if (this.cast3 != other.cast3) {
            return false;
        }
        if (this.cast4 != other.cast4) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isIdenticalAs(IpAddress ip) {
        return this.equals(ip);
    }

    @Override
    public boolean isIn(IpAddress ip) {
        return isIdenticalAs(ip);
    }

    @Override
    public boolean isGreatherOrEqualThan(IpAddress ip) {
        if (ip instanceof Ipv4Address) {
            Ipv4Address ipv4Adresa = (Ipv4Address) ip;

            if (this.cast1 > ipv4Adresa.cast1) {
                return true;
            } else if (this.cast1 < ipv4Adresa.cast1) {
                return false;
            }

            if (this.cast2 > ipv4Adresa.cast2) {
                return true;
            } else if (this.cast2 < ipv4Adresa.cast2) {
                return false;
            }

            if (this.cast3 > ipv4Adresa.cast3) {
                return true;
            } else if (this.cast3 < ipv4Adresa.cast3) {
                return false;
            }

            if (this.cast4 > ipv4Adresa.cast4) {
                return true;
            } else return this.cast4 >= ipv4Adresa.cast4;
        }

        return false;
    }

    /**
     * Mirror of isGreatherOrEqualThan: also true for equal addresses and false for any argument
     * that is not IPv4.
     */
    @Override
    public boolean isLessOrEqualThan(IpAddress ip) {
        if (ip instanceof Ipv4Address) {
            Ipv4Address ipv4Adresa = (Ipv4Address) ip;

            if (this.cast1 < ipv4Adresa.cast1) {
                return true;
            } else if (this.cast1 > ipv4Adresa.cast1) {
                return false;
            }

            if (this.cast2 < ipv4Adresa.cast2) {
                return true;
            } else if (this.cast2 > ipv4Adresa.cast2) {
                return false;
            }

            if (this.cast3 < ipv4Adresa.cast3) {
                return true;
            } else if (this.cast3 > ipv4Adresa.cast3) {
                return false;
            }

            if (this.cast4 < ipv4Adresa.cast4) {
                return true;
            } else return this.cast4 <= ipv4Adresa.cast4;
        }

        return false;
    }

    @Override
    public boolean isLoopback() {
        // Only the first octet is checked, so any 127.x.y.z counts as loopback.
        return cast1 == 127;
    }

    @Override
    public boolean supportsComparisionWith(IpAddress ip) {
        return ip instanceof Ipv4Address;
    }
}
