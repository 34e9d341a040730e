package cz.sollania.portaro.commons.ip;

/**
 * Rozsah IP adres
 */
public interface IpAddressRange
    extends IpAddressInRangeResolver {
}
