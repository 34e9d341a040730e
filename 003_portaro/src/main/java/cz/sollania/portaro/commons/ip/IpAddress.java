/*
 * Common contract for IPv4 and IPv6 addresses: text value, equality, ordering within one family
 * and loopback detection.
 */
package cz.sollania.portaro.commons.ip;

/**
 * IP Adresa
 *
 */
public interface IpAddress
extends IpAddressInRangeResolver {

	String LOOPBACK_DNS = "localhost";

	String getValue();

	boolean isIdenticalAs(IpAddress ipAdresa);

	boolean isGreatherOrEqualThan(IpAddress ipAdresa);

	boolean isLessOrEqualThan(IpAddress ipAdresa);

	boolean isLoopback();

	boolean supportsComparisionWith(IpAddress ipAdresa);
}
