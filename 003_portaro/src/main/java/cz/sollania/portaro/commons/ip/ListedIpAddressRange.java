/*
 * Set of individual addresses, matched by exact equality rather than by ordering.
 */
package cz.sollania.portaro.commons.ip;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.List;

import lombok.NonNull;

/**
 * Seznam IP adres
 */
public record ListedIpAddressRange(
        @NonNull List<IpAddress> addresses
)
implements IpAddressInRangeResolver {

    @Override
    public boolean isWithin(final IpAddress ip) {
        // True when a listed address equals ip exactly, with no range or prefix matching.
        return ListUtil.isAnyTrue(addresses, source -> source.isIdenticalAs(ip));
    }

    @Override
    public String toString() {
        return StringUtil.listToString(addresses, ",");
    }
}
