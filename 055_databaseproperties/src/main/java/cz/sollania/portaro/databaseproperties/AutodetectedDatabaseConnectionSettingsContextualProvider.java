package cz.sollania.portaro.databaseproperties;

import cz.sollania.portaro.commons.contextual.ContextualProvider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Connection settings of an outside database given on the context by its JDBC URL and credentials;
 * the database type (and so the driver) is detected from the URL.
 */
@RequiredArgsConstructor
public class AutodetectedDatabaseConnectionSettingsContextualProvider<CTX> implements ContextualProvider<CTX, DatabaseConnectionSettings> {

	@NonNull private final ContextualProvider<CTX, @NonNull String> urlProvider;
	@NonNull private final ContextualProvider<CTX, @NonNull String> usernameProvider;
	@NonNull private final ContextualProvider<CTX, @NonNull String> passwordProvider;

	@Override
	public DatabaseConnectionSettings getOn(CTX ctx) {
		return UrlBasedDatabaseProperties.ofAutodetectedType(urlProvider.getOn(ctx), usernameProvider.getOn(ctx), passwordProvider.getOn(ctx));
	}
}
