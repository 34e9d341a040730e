/*
 * Single predicate telling whether an address belongs to something.
 */
package cz.sollania.portaro.commons.ip;

public interface IpAddressInRangeResolver {

    boolean isWithin(IpAddress ip);

}
