/*
 * Inclusive range between two addresses of the same family.
 */
package cz.sollania.portaro.commons.ip;

public class FromToIpAddressRange implements IpAddressRange {

    private IpAddress from;
    private IpAddress to;

    /**
     * Bounds of different families throw IllegalArgumentException, and a null from fails with
     * NullPointerException; nothing checks that from is not above to, and such a range matches
     * nothing.
     */
    public FromToIpAddressRange(IpAddress from, IpAddress to) {
        if (!from.supportsComparisionWith(to)) {
            throw new IllegalArgumentException("chybny nebo nepodporovany rozsah IP adres: [" + from + "] [" + to + "]");
        }
        this.from = from;
        this.to = to;
    }

    @Override
    public IpAddress getTo() {
        return to;
    }

    @Override
    public IpAddress getFrom() {
        return from;
    }

    @Override
    public boolean isIn(IpAddress ip) {
        return ip.supportsComparisionWith(from) && ip.supportsComparisionWith(to) && ip.isGreatherOrEqualThan(from) && ip.isLessOrEqualThan(to);
    }

    @Override
    public String toString() {
        return from + "-" + to;
    }
}
