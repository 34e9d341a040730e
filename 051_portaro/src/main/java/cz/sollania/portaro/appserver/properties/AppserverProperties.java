package cz.sollania.portaro.appserver.properties;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * What the appserver tells about itself: its url, its version and the database it works on (JDBC
 * driver class and url).
 */
public record AppserverProperties(
        @NonNull String url,
        @Nullable String version,
        @NonNull String databaseDriver,
        @NonNull String databaseUrl
) {}
