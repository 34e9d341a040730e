package cz.sollania.portaro.databaseproperties;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.time.ZoneId;
import java.util.function.Consumer;

import lombok.NonNull;

/**
 * Hikari pools for the database connections.
 */
public class DataSourceFactory {

	/**
	 * Pool for database updates. It connects on first use, not here, so the program comes up
	 * without the database and the first update step reports it. The driver is found by the JDBC
	 * url. The session time zone is set to the given zone, in which the database keeps its
	 * times; the configurer adds its own settings last.
	 */
	public static HikariDataSource createDbUpdateDataSource(@NonNull DatabaseConnectionSettings settings, @NonNull ZoneId timeZoneId, @NonNull Consumer<HikariConfig> configurer) {
		HikariDataSource dataSource = new HikariDataSource();
		dataSource.setPoolName("portaro-db-update-pool");
		dataSource.setJdbcUrl(settings.getUrl());
		dataSource.setUsername(settings.getUsername());
		dataSource.setPassword(settings.getPassword());
		dataSource.setDataSourceProperties(settings.getConnectionProperties());
		switch (settings.getType()) {
			case DatabaseConnectionSettings.TYPE_FIREBIRD -> dataSource.addDataSourceProperty("sessionTimeZone", timeZoneId.getId());
			case DatabaseConnectionSettings.TYPE_POSTGRESQL -> dataSource.addDataSourceProperty("options", "-c TimeZone=" + timeZoneId.getId());
			default -> { }
		}
		configurer.accept(dataSource);
		return dataSource;
	}

	/**
	 * Pool of the given name for the program's own connections, set up like the update pool.
	 */
	public static HikariDataSource createDataSource(@NonNull String poolName, @NonNull DatabaseConnectionSettings settings, @NonNull ZoneId timeZoneId, @NonNull Consumer<HikariConfig> configurer) {
		HikariDataSource dataSource = createDbUpdateDataSource(settings, timeZoneId, configurer);
		dataSource.setPoolName(poolName);
		return dataSource;
	}
}
