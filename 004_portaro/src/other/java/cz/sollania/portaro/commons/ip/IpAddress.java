/*
 * Common contract for IPv4 and IPv6 values; the ordering methods are meaningful only where
 * supportsComparisionWith holds.
 */
package cz.sollania.portaro.commons.ip;

public interface IpAddress extends IpAddressInRangeResolver {

    String getValue();

    boolean isIdenticalAs(IpAddress ip);

    boolean isGreatherOrEqualThan(IpAddress ip);

    boolean isLessOrEqualThan(IpAddress ip);

    boolean isLoopback();

    boolean supportsComparisionWith(IpAddress ip);
}
