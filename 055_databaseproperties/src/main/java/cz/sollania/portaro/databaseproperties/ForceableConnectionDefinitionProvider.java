/*
 * Turns the appserver's JDBC url into a ParsedConnectionDefinition, using the driver class as well
 * for a bare firebird connection string. createDefinition reads both suppliers on every call and
 * matches the url against two patterns. It then lays each non-null forced part over the parsed one
 * and fills a missing port from the final type. createDatabaseProperties builds DatabaseProperties
 * from that definition. The with methods give a copy with one forced part set, and the
 * two-argument constructor forces nothing.
 */
package cz.sollania.portaro.databaseproperties;

import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.With;

import org.jspecify.annotations.Nullable;

/**
 * Database connection from the driver class and url that the appserver gives, parsed into its
 * parts (type, host, port, file); each forced part (not null) replaces the parsed one.
 * <p>
 * Understood urls: {@code jdbc:postgresql://host[:port]/db}, {@code jdbc:clickhouse://host[:port]/db},
 * {@code jdbc:firebirdsql://host[:port]/file}, {@code jdbc:firebirdsql:host[/port]:file} and the
 * firebird connection string {@code host[/port]:file}. A url without type takes the type of the
 * driver class.
 */
@RequiredArgsConstructor
public class ForceableConnectionDefinitionProvider {

    /**
     * Groups are the type word, the host, an optional port and the database path up to a '?' or
     * ';'; the rest of the url is ignored.
     */
    private static final Pattern SLASHED_URL = Pattern.compile("^jdbc:(postgresql|clickhouse|firebirdsql|firebird):(?://)([^:/?]+)(?::(\\d+))?/([^?;]+).*$");
    /**
     * Groups are the host, an optional port after '/' and the file after the first colon;
     * db1/3051:C:\data\lib.fdb gives host db1, port 3051 and file C:\data\lib.fdb.
     */
    private static final Pattern FIREBIRD_URL = Pattern.compile("^(?:jdbc:(?:firebirdsql|firebird):)?([^:/]+)(?:/(\\d+))?:(.+)$");
    private static final List<String> TYPES = List.of(DatabaseConnectionSettings.TYPE_FIREBIRD, DatabaseConnectionSettings.TYPE_POSTGRESQL, DatabaseConnectionSettings.TYPE_CLICKHOUSE);

    @NonNull private final Supplier<String> driverClassNameProvider;
    @NonNull private final Supplier<String> urlProvider;
    @With @Nullable private final String forcedType;
    @With @Nullable private final String forcedHost;
    @With @Nullable private final Integer forcedPort;
    @With @Nullable private final String forcedFile;

    public ForceableConnectionDefinitionProvider(@NonNull Supplier<String> driverClassNameProvider, @NonNull Supplier<String> urlProvider) {
        this(driverClassNameProvider, urlProvider, null, null, null, null);
    }

    public @NonNull ParsedConnectionDefinition createDefinition(@NonNull String username, @NonNull String password) {
        String url = urlProvider.get().strip();
        String type;
        String host;
        Integer port;
        String file;
        Matcher slashed = SLASHED_URL.matcher(url);
        Matcher firebird = FIREBIRD_URL.matcher(url);
        // The slashed form is tried first because the firebird pattern also matches such urls,
        // taking jdbc as the host.
        if (slashed.matches()) {
            // Both firebird and firebirdsql become the type firebird, while postgresql and
            // clickhouse stay as written.
            type = slashed.group(1).startsWith("firebird") ? DatabaseConnectionSettings.TYPE_FIREBIRD : slashed.group(1);
            host = slashed.group(2);
            port = slashed.group(3) == null ? null : Integer.valueOf(slashed.group(3));
            file = slashed.group(4);
        } else if (firebird.matches()) {
            // Only a url without the jdbc prefix takes its type from the driver class.
            type = url.startsWith("jdbc:") ? DatabaseConnectionSettings.TYPE_FIREBIRD : typeOfDriver(driverClassNameProvider.get());
            host = firebird.group(1);
            port = firebird.group(2) == null ? null : Integer.valueOf(firebird.group(2));
            file = firebird.group(3);
        } else {
            throw new IllegalArgumentException("Unsupported database url '%s'".formatted(url));
        }
        if (forcedType != null) {
            type = forcedType;
        }
        if (forcedHost != null) {
            host = forcedHost;
        }
        if (forcedPort != null) {
            port = forcedPort;
        }
        if (forcedFile != null) {
            file = forcedFile;
        }
        // The default port follows the final, possibly forced, type: a firebird url without a port
        // and forcedType postgresql give 5432. A forced port wins over both the parsed and the
        // default port.
        return new ParsedConnectionDefinition(type, host, port == null ? defaultPort(type) : port, file, username, password);
    }

    public @NonNull DatabaseProperties createDatabaseProperties(@NonNull String username, @NonNull String password) {
        return DatabaseProperties.ofAutodetectedType(createDefinition(username, password));
    }

    /**
     * A null or unknown driver class matches no type and ends in IllegalArgumentException.
     */
    private static String typeOfDriver(@Nullable String driverClassName) {
        return TYPES.stream()
                .filter(type -> DatabaseConnectionSettings.getDriverClassName(type).equals(driverClassName))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unsupported database driver '%s'".formatted(driverClassName)));
    }

    private static int defaultPort(String type) {
        return switch (type) {
            case DatabaseConnectionSettings.TYPE_FIREBIRD -> 3050;
            case DatabaseConnectionSettings.TYPE_POSTGRESQL -> 5432;
            case DatabaseConnectionSettings.TYPE_CLICKHOUSE -> 8123;
            default -> throw new UnsupportedOperationException("Unsupported database type " + type);
        };
    }
}
