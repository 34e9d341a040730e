package cz.sollania.portaro.commons.ip;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;

/**
 * Dva seznamy IP adres
 *
 * do prvniho - externalIpAddresses - se vkladaji verejne IP adresy
 * do druheho - internalIpAddresses - se vkladaji typicky interni IP adresy
 *
 * pokud IP adresa neni v zadnem seznamu, pak se pro kontrolu IP adresy pouzije rozsah z internalIpRangeProvider
 *
 * pokud je v seznamu, pak se adresa rychle vraci
 *
 * to co je v obou seznamech, se pouzije ze seznamu internalIpAddresses
 */
public record CombinedIpAddressRange(
	@NonNull ListedIpAddressRange externalIpAddresses,
	@NonNull ListedIpAddressRange internalIpAddresses,
	@NonNull Provider<IpAddressRange> internalIpRangeProvider
) implements IpAddressInRangeResolver {

	@Override
	public boolean isWithin(final IpAddress ip) {
		if (internalIpAddresses.isWithin(ip)) {
			return true;
		}
		if (externalIpAddresses.isWithin(ip)) {
			return false;
		}

		return internalIpRangeProvider.get().isWithin(ip);
	}

	@Override
	public String toString() {
		return internalIpAddresses + " or " + externalIpAddresses + " or " + internalIpRangeProvider.get();
	}

}
