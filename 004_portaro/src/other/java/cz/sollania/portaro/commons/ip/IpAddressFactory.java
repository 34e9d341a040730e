/*
 * Builds typed addresses from text or from an HTTP request. create strips an optional port,
 * validates and normalizes the text with Guava's InetAddresses, then picks Ipv4Address or
 * Ipv6Address by the class of the parsed address. createRequesterIpAddress only chooses which text
 * to use and passes it to create.
 */
package cz.sollania.portaro.commons.ip;

import com.google.common.net.InetAddresses;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.List;

import lombok.NonNull;

public class IpAddressFactory {

    private static final String HEADER_NAME_X_FORWARDED_FOR = "X-Forwarded-For";

    @NonNull
    public static IpAddress create(String socketAddress) throws IllegalArgumentException {
        String ip = removePort(socketAddress);
        if (!InetAddresses.isInetAddress(ip)) {
            throw new IllegalArgumentException(String.format("Given string \"%s\" is not an IP address", ip));
        }

        InetAddress addr = InetAddresses.forString(ip);
        // getHostAddress gives the normalized text form that the typed constructors then parse.
        String ipString = addr.getHostAddress();
        if (addr instanceof Inet4Address) {
            return new Ipv4Address(ipString);
        } else if (addr instanceof Inet6Address) {
            return new Ipv6Address(ipString);
        }
        throw new IllegalArgumentException(String.format("Unsupported IP address \"%s\"", ip));
    }

    @NonNull
    public static IpAddress createRequesterIpAddress(HttpServletRequest request) {
        String xForwarderFor = request.getHeader(HEADER_NAME_X_FORWARDED_FOR);
        // A missing header or the literal unknown falls through to the socket peer address.
        if (StringUtil.hasLength(xForwarderFor) && !xForwarderFor.equalsIgnoreCase("unknown")) {
            List<String> hopAddresses = ListUtil.toList(xForwarderFor, ",");
            if (ListUtil.hasLength(hopAddresses)) {
                // Only the first hop is used; if it is not a valid address, create throws and
                // there is no fallback to the remote address.
                String ip = hopAddresses.get(0);
                return create(ip);
            }
        }

        return create(request.getRemoteAddr());
    }

    private static String removePort(String socketAddress) {
        if (socketAddress.contains("[") && socketAddress.contains("]:")) {
            return socketAddress.substring(1, socketAddress.indexOf("]:"));
        }
        // Four dot-separated parts with a colon after the last dot mark an IPv4 address followed
        // by a port.
        if (socketAddress.split("[.]").length == 4 && socketAddress.indexOf(":", socketAddress.lastIndexOf('.')) > 0) {
            return socketAddress.substring(0, socketAddress.lastIndexOf(":"));
        }
        return socketAddress;
    }
}
