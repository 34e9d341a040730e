/*
 * Represents an IPv4 address as four integers parsed from dotted text; value, hash, equality and
 * ordering are all derived from those four parts. Ordering compares part by part from the first,
 * so it follows numeric address order, and it only answers true against another Ipv4Address. As a
 * resolver, a single address contains only itself.
 */
package cz.sollania.portaro.commons.ip;

import java.util.StringTokenizer;

/**
 * IPv4 adresa
 */
public class Ipv4Address implements IpAddress {

    public static final String LOOPBACK_IP = "127.0.0.1";
    public static final Ipv4Address LOOPBACK = new Ipv4Address(LOOPBACK_IP);

    public static final String LISTEN_ALL = "0.0.0.0";

    //region Fields
    private int cast1;
    private int cast2;
    private int cast3;
    private int cast4 = 0;
    //endregion

    //region Constructors
    public Ipv4Address(String ipAdresa) {
        cast3 = 0;
        cast2 = 0;
        cast1 = 0;

        parsuj(ipAdresa);
    }
    //endregion

    //region Private Methods
    private void parsuj(String ipString) {
        // Exactly four dot-separated tokens are required, and the IPv6 loopback text
        // "0:0:0:0:0:0:0:1" is also accepted and mapped to 127.0.0.1. Other input throws
        // IllegalArgumentException, and a non-numeric token throws NumberFormatException.
        StringTokenizer tokenizer = new StringTokenizer(ipString, ".");
        if (tokenizer.countTokens() == 4) {
            cast1 = Integer.parseInt(tokenizer.nextToken());
            cast2 = Integer.parseInt(tokenizer.nextToken());
            cast3 = Integer.parseInt(tokenizer.nextToken());
            cast4 = Integer.parseInt(tokenizer.nextToken());
        } else if (ipString.equals(Ipv6Address.LOOPBACK_IP)) {
            cast1 = 0x7f;
            cast2 = 0x00;
            cast3 = 0x00;
            cast4 = 0x01;
        } else
            throw new IllegalArgumentException(String.format("chybna nebo nepodporovana IP adresa \"%s\"", ipString));
    }
    //endregion

    @Override
    public String getValue() {
        return cast1 + "." + cast2 + "." + cast3 + "." + cast4;
    }

    @Override
    public String toString() {
        return getValue();
    }

    //region Equals and HashCode

    @Override
    public int hashCode() {
        // The same four parts give the same hash, matching equals.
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
        // Exact class match, so an address of the other family is never equal.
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
        if (ipAdresa instanceof Ipv4Address) {
            Ipv4Address ipv4Adresa = (Ipv4Address) ipAdresa;

            if (this.cast1 > ipv4Adresa.cast1) return true;
            else if (this.cast1 < ipv4Adresa.cast1) return false;

            if (this.cast2 > ipv4Adresa.cast2) return true;
            else if (this.cast2 < ipv4Adresa.cast2) return false;

            if (this.cast3 > ipv4Adresa.cast3) return true;
            else if (this.cast3 < ipv4Adresa.cast3) return false;

            if (this.cast4 > ipv4Adresa.cast4) return true;

            if (this.cast4 >= ipv4Adresa.cast4) return true;
        }
        return false;
    }

    @Override
    public boolean isLessOrEqualThan(IpAddress ipAdresa) {
        // Mirror of isGreatherOrEqualThan; a non-IPv4 argument yields false.
        if (ipAdresa instanceof Ipv4Address) {
            Ipv4Address ipv4Adresa = (Ipv4Address) ipAdresa;

            if (this.cast1 < ipv4Adresa.cast1) return true;
            else if (this.cast1 > ipv4Adresa.cast1) return false;

            if (this.cast2 < ipv4Adresa.cast2) return true;
            else if (this.cast2 > ipv4Adresa.cast2) return false;

            if (this.cast3 < ipv4Adresa.cast3) return true;
            else if (this.cast3 > ipv4Adresa.cast3) return false;

            if (this.cast4 < ipv4Adresa.cast4) return true;

            if (this.cast4 <= ipv4Adresa.cast4) return true;
        }
        return false;
    }

    @Override
    public boolean isLoopback() {
        return cast1 == 127;
    }

    @Override
    public boolean supportsComparisionWith(IpAddress ipAdresa) {
        // Ordering is defined only between IPv4 addresses.
        return ipAdresa instanceof Ipv4Address;
    }
}
