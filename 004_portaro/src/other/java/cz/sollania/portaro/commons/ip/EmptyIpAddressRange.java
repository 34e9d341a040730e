/*
 * Range that contains no address: both bounds are null, every membership test is false, and it
 * prints as a dash.
 */
package cz.sollania.portaro.commons.ip;

public class EmptyIpAddressRange implements IpAddressRange {

    @Override
    public IpAddress getTo() {
        return null;
    }

    @Override
    public IpAddress getFrom() {
        return null;
    }

    @Override
    public boolean isIn(IpAddress ip) {
        return false;
    }

    @Override
    public String toString() {
        return "-";
    }
}
