/*
 * Decides membership by exact match against an explicit address list, and prints as a
 * comma-separated list.
 */
package cz.sollania.portaro.commons.ip;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.List;

import lombok.Getter;
import org.springframework.util.Assert;

public class ListedIpAddressRange implements IpAddressInRangeResolver {

    @Getter
    private final List<IpAddress> addresses;

    public ListedIpAddressRange(List<IpAddress> addresses) {
        Assert.notNull(addresses, "Addresses list cannot be null");
        // The list is stored as passed, so later changes to it change what isIn returns.
        this.addresses = addresses;
    }

    @Override
    public boolean isIn(final IpAddress ip) {
        // Matching uses isIdenticalAs, so an IPv4 entry never matches an IPv6 address.
        return ListUtil.isAnyTrue(addresses, address -> address.isIdenticalAs(ip));
    }

    @Override
    public String toString() {
        return StringUtil.listToString(addresses, ",");
    }
}
