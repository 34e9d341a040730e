/*
 * Single membership test shared by addresses, ranges, lists and combined ranges.
 */
package cz.sollania.portaro.commons.ip;

public interface IpAddressInRangeResolver {
    boolean isIn(IpAddress ip);
}
