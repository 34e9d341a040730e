package cz.sollania.portaro.web.server;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import lombok.NonNull;
import lombok.Value;

/**
 * How the application is reached from outside: the configured server URL, the public context path
 * derived from it, the servlet context path, and whether it runs behind a reverse proxy or must
 * force HTTPS.
 */
@Value
public class ServerUrlConfiguration {

    @NonNull Provider<@NullableNotBlank String> rootServerUrlProvider;
    @NonNull Provider<@NonNull String> publicContextPathProvider;
    @NonNull String contextPath;
    @NonNull Provider<@NonNull Boolean> reverseProxyProvider;
    @NonNull Provider<@NonNull Boolean> forceHttpsProvider;
}
