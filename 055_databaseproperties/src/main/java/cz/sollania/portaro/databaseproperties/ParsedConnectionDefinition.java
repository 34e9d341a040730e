package cz.sollania.portaro.databaseproperties;

import lombok.NonNull;

/**
 * Database connection given by its parts: type ("firebird", "postgresql", "clickhouse"), host,
 * port, database file or name, and credentials.
 */
public record ParsedConnectionDefinition(
		@NonNull String type,
		@NonNull String host,
		int port,
		@NonNull String file,
		@NonNull String username,
		@NonNull String password
) {}
