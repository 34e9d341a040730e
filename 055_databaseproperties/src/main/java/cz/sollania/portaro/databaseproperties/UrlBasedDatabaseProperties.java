/*
 * Holds immutable settings for a database reached by URL. The factory infers the database type
 * from the URL, then takes the driver class and connection properties for that type from
 * DatabaseConnectionSettings. The constructor is private, so instances come from the factory, from
 * the Lombok with-methods (which return a changed copy), or from frameworks that bind through the
 * @ConstructorProperties names.
 */
package cz.sollania.portaro.databaseproperties;

import java.beans.ConstructorProperties;
import java.util.Properties;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.With;

@With
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE, onConstructor_ = @ConstructorProperties({"type", "driverClassName", "url", "username", "password", "connectionProperties"}))
public class UrlBasedDatabaseProperties implements DatabaseConnectionSettings {
	// Lombok makes the constructor throw NullPointerException for any null field.
	@NonNull
	private final String type;
	@NonNull
	private final String driverClassName;
	@NonNull
	private final String url;
	@NonNull
	private final String username;
	@NonNull
	private final String password;
	@NonNull
	private final Properties connectionProperties;
	
	public static UrlBasedDatabaseProperties ofAutodetectedType(@NonNull final String url, @NonNull final String username, @NonNull final String password) {
		final String type = detectTypeFromUrl(url);
		return new UrlBasedDatabaseProperties(
			type,
			DatabaseConnectionSettings.getDriverClassName(type),
			url,
			username,
			password,
			DatabaseConnectionSettings.getConnectionProperties(type)
		);
	}

	private static String detectTypeFromUrl(@NonNull final String url) {
		if (url.contains("firebird")) {
			return "firebird";
		} else if (url.contains("postgresql")) {
			return "postgresql";
		} else {
			// A URL with neither word fails here, before any settings are built.
			throw new UnsupportedOperationException();
		}
	}
	
}
