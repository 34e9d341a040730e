package cz.sollania.portaro.commons.ip;

/**
 * IP adresa neni nikde v tomto rozsahu
 */
public record EmptyIpAddressRange()
implements IpAddressRange {

    @Override
    public boolean isWithin(final IpAddress ip) {
        return false;
    }

    @Override
    public String toString() {
        return "-";
    }
}
