package cz.sollania.portaro.databaseproperties;

import java.beans.ConstructorProperties;
import java.util.Properties;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.With;

import org.hibernate.type.SqlTypes;

/**
 * Connection to the main database, held by its parts (type, host, port, file); the JDBC url is
 * built from them.
 */
@With
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE, onConstructor_ = @ConstructorProperties({"type", "driverClassName", "host", "port", "file", "username", "password", "connectionProperties"}))
public class DatabaseProperties implements DatabaseConnectionSettings {
	@NonNull
	private final String type;
	@NonNull
	private final String driverClassName;
	@NonNull
	private final String host;
	private final int port;
	/**
	 * Database file path or alias (firebird), database name (postgresql, clickhouse).
	 */
	@NonNull
	private final String file;
	@NonNull
	private final String username;
	@NonNull
	private final String password;
	@NonNull
	private final Properties connectionProperties;

	/**
	 * Driver class and connection properties are looked up from the definition's type.
	 */
	public static DatabaseProperties ofAutodetectedType(@NonNull ParsedConnectionDefinition definition) {
		return new DatabaseProperties(
			definition.type(),
			DatabaseConnectionSettings.getDriverClassName(definition.type()),
			definition.host(),
			definition.port(),
			definition.file(),
			definition.username(),
			definition.password(),
			DatabaseConnectionSettings.getConnectionProperties(definition.type())
		);
	}

	@Override
	public @NonNull String getUrl() {
		return switch (type) {
			case TYPE_FIREBIRD -> "jdbc:firebirdsql://%s:%d/%s".formatted(host, port, file);
			case TYPE_POSTGRESQL -> "jdbc:postgresql://%s:%d/%s".formatted(host, port, file);
			case TYPE_CLICKHOUSE -> "jdbc:clickhouse://%s:%d/%s".formatted(host, port, file);
			default -> throw new UnsupportedOperationException("Unsupported database type " + type);
		};
	}

	public @NonNull String getHibernateDialect() {
		return switch (type) {
			case TYPE_FIREBIRD -> "org.hibernate.community.dialect.FirebirdDialect";
			case TYPE_POSTGRESQL -> "org.hibernate.dialect.PostgreSQLDialect";
			default -> throw new UnsupportedOperationException("No hibernate dialect for database type " + type);
		};
	}

	/**
	 * JDBC type code (hibernate SqlTypes) of uuid columns: native uuid on postgresql, 16 octets
	 * (char(16) character set octets) on firebird.
	 */
	public int getHibernatePreferredUuidType() {
		return switch (type) {
			case TYPE_FIREBIRD -> SqlTypes.BINARY;
			case TYPE_POSTGRESQL -> SqlTypes.UUID;
			default -> throw new UnsupportedOperationException("No uuid jdbc type for database type " + type);
		};
	}

	@Override
	public String toString() {
		// The password stays out of logs.
		return "DatabaseProperties[" + getUrl() + ", user " + username + "]";
	}

}
