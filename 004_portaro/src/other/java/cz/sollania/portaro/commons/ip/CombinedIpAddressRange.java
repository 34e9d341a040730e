/*
 * Decides membership from three sources checked in order: an explicit list of internal addresses,
 * an explicit list of excluded external addresses, and a range fetched from a provider.
 */
package cz.sollania.portaro.commons.ip;

import cz.sollania.portaro.commons.object.Provider;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class CombinedIpAddressRange implements IpAddressInRangeResolver {

    @Getter
    private final ListedIpAddressRange externalIpAddresses;

    @Getter
    private final ListedIpAddressRange internalIpAddresses;

    @Getter
    private final Provider<IpAddressRange> internalIpRangeProvider;

    @Override
    public boolean isIn(IpAddress ip) {
        // An internal listing wins even when the same address is also listed as external.
        if (internalIpAddresses.isIn(ip)) {
            return true;
        }
        if (externalIpAddresses.isIn(ip)) {
            return false;
        }
        // The provider is asked on every call, so a changed range takes effect without rebuilding
        // this object.
        return internalIpRangeProvider.get().isIn(ip);
    }

    @Override
    public String toString() {
        return String.format("%s or %s or %s", internalIpAddresses, externalIpAddresses, internalIpRangeProvider.get());
    }
}
