/*
 * Membership test with bounds; the empty range returns null for both.
 */
package cz.sollania.portaro.commons.ip;

public interface IpAddressRange extends IpAddressInRangeResolver {

    IpAddress getTo();

    IpAddress getFrom();

}
