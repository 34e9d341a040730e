/*
 * Host name and port pair with a "host:port" text form, parsed from and printed in that form and
 * convertible to a JDK socket address.
 */
package cz.sollania.portaro.commons.ip;

import cz.sollania.portaro.commons.convert.StringToIntegerConverter;

import java.net.InetSocketAddress;
import java.util.Objects;

import lombok.NonNull;

import org.springframework.util.Assert;

public record SocketAddress(
        @NonNull String hostname,
        @NonNull Integer port
) {

    public static SocketAddress ofLoopbackDns(@NonNull final Integer port) {
        return new SocketAddress(IpAddress.LOOPBACK_DNS, port);
    }

    public static SocketAddress parse(final String hostAndPort) {
        // Splitting on every ":" means exactly one colon is allowed, so an IPv6 literal host is
        // rejected; "db:5432" gives host "db" and port 5432.
        final String[] split = hostAndPort.split(":");
        Assert.state(split.length == 2, "Invalid socket address %s (must be in format <host>:<port>".formatted(hostAndPort));
        final String host = split[0];
        final Integer port = StringToIntegerConverter.strict().convert(split[1]);
        return new SocketAddress(host, Objects.requireNonNull(port));
    }

    public InetSocketAddress toJavaNetSocketAddress() {
        // The JDK constructor tries to resolve the host name.
        return new InetSocketAddress(hostname, port);
    }

    @Override
    public String toString() {
        return hostname + ":" + port;
    }

}
