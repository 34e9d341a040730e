/*
 * Inclusive range between two addresses of the same family: mixing IPv4 and IPv6 fails at
 * construction, and an address of the other family is never within the range.
 */
package cz.sollania.portaro.commons.ip;

/**
 * Rozsah IP adres je daný do a od
 */
public record FromToIpAddressRange(
		IpAddress from,
		IpAddress to
)
		implements IpAddressRange {

	public FromToIpAddressRange {
		if (!from.supportsComparisionWith(to)) {
			throw new IllegalArgumentException("Chybny nebo nepodporovany rozsah IP adres: [%s] [%s]".formatted(from, to));
		}
	}

	@Override
	public boolean isWithin(final IpAddress ip) {
		return ip.supportsComparisionWith(from) && ip.supportsComparisionWith(to)
				&& ip.isGreatherOrEqualThan(from) && ip.isLessOrEqualThan(to);
	}

	@Override
	public String toString() {
		return from + "-" + to;
	}

}
