package cz.sollania.portaro.user.matcher;

import cz.sollania.portaro.commons.ip.IpAddressInRangeResolver;
import cz.sollania.portaro.matcher.AbstractMatcher;

import lombok.NonNull;

/**
 * Matches when the IP address of a web access lies in the given range.
 */
public class IpAddressMatcher extends AbstractMatcher<WebAccess<?>> {

    @NonNull private final IpAddressInRangeResolver ipAddressRange;

    public IpAddressMatcher(@NonNull IpAddressInRangeResolver ipAddressRange) {
        super("IP address in " + ipAddressRange);
        this.ipAddressRange = ipAddressRange;
    }

    @Override
    public boolean matches(WebAccess<?> access) {
        return ipAddressRange.isWithin(access.getIpAddress());
    }
}
