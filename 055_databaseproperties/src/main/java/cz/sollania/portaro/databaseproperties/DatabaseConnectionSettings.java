package cz.sollania.portaro.databaseproperties;

import java.util.Properties;

import lombok.NonNull;

/**
 * What a JDBC data source needs to connect to one database. The type ("firebird", "postgresql",
 * "clickhouse") decides the driver and the extra connection properties.
 */
public interface DatabaseConnectionSettings {

	String TYPE_FIREBIRD = "firebird";
	String TYPE_POSTGRESQL = "postgresql";
	String TYPE_CLICKHOUSE = "clickhouse";

	@NonNull String getType();

	@NonNull String getDriverClassName();

	@NonNull String getUrl();

	@NonNull String getUsername();

	@NonNull String getPassword();

	@NonNull Properties getConnectionProperties();

	static @NonNull String getDriverClassName(@NonNull String type) {
		return switch (type) {
			case TYPE_FIREBIRD -> "org.firebirdsql.jdbc.FBDriver";
			case TYPE_POSTGRESQL -> "org.postgresql.Driver";
			case TYPE_CLICKHOUSE -> "com.clickhouse.jdbc.ClickHouseDriver";
			default -> throw new UnsupportedOperationException("Unsupported database type " + type);
		};
	}

	/**
	 * A new Properties object on each call, so a caller may add its own entries.
	 */
	static @NonNull Properties getConnectionProperties(@NonNull String type) {
		Properties properties = new Properties();
		switch (type) {
			// Without a connection charset firebird sends texts as NONE and czech characters break.
			case TYPE_FIREBIRD -> properties.setProperty("charSet", "UTF-8");
			case TYPE_POSTGRESQL, TYPE_CLICKHOUSE -> { }
			default -> throw new UnsupportedOperationException("Unsupported database type " + type);
		}
		return properties;
	}

}
