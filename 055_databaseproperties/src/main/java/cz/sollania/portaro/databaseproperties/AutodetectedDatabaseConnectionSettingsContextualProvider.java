package cz.sollania.portaro.databaseproperties;

import cz.sollania.portaro.commons.contextual.ContextualProvider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Connection settings of an outside database from the connection string, user and password set on
 * the context; the database type (and so the driver) is detected from the connection string.
 */
@RequiredArgsConstructor
public class AutodetectedDatabaseConnectionSettingsContextualProvider<CTX> implements ContextualProvider<CTX, @NonNull DatabaseConnectionSettings> {

	@NonNull private final ContextualProvider<CTX, @NonNull String> connectionStringProvider;
	@NonNull private final ContextualProvider<CTX, @NonNull String> usernameProvider;
	@NonNull private final ContextualProvider<CTX, @NonNull String> passwordProvider;

	@Override
	public @NonNull DatabaseConnectionSettings getOn(CTX ctx) {
		return UrlBasedDatabaseProperties.ofAutodetectedType(connectionStringProvider.getOn(ctx), usernameProvider.getOn(ctx), passwordProvider.getOn(ctx));
	}
}
