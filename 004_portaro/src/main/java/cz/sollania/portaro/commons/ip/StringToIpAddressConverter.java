/*
 * Spring converter from a text address, optionally carrying a port, to an IPv4 or IPv6 value;
 * parsing and rejecting bad input are left to IpAddressFactory.create.
 */
package cz.sollania.portaro.commons.ip;

import org.springframework.core.convert.converter.Converter;

public class StringToIpAddressConverter implements Converter<String, IpAddress> {

    public StringToIpAddressConverter() {
    }

    @Override
    public IpAddress convert(String source) {
        return IpAddressFactory.create(source);
    }

    @Override
    public String toString() {
        return "String to IP address converter";
    }
}
