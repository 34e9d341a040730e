/*
 * Checks that DatabaseProperties.ofAutodetectedType derives the JDBC URL, driver and connection
 * properties from the parsed connection's database type. It also checks that credentials can be
 * replaced afterwards and that an unknown type is refused.
 */
package cz.sollania.portaro.databaseproperties;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DatabasePropertiesTest {

    @Test
    void jdbcUrlAndDriverFollowTheDatabaseType() {
        DatabaseProperties postgres = DatabaseProperties.ofAutodetectedType(new ParsedConnectionDefinition("postgresql", "localhost", 5432, "portaro", "app", "secret"));
        assertEquals("jdbc:postgresql://localhost:5432/portaro", postgres.getUrl());
        assertEquals("org.postgresql.Driver", postgres.getDriverClassName());

        // Firebird uses the jdbc:firebirdsql scheme and sets charSet to UTF-8; withUsername
        // replaces the parsed user.
        DatabaseProperties firebird = DatabaseProperties.ofAutodetectedType(new ParsedConnectionDefinition("firebird", "10.1.1.3", 3050, "db_verbis", "sysdba", "x"))
                .withUsername("update").withPassword("y");
        assertEquals("jdbc:firebirdsql://10.1.1.3:3050/db_verbis", firebird.getUrl());
        assertEquals("update", firebird.getUsername());
        assertEquals("UTF-8", firebird.getConnectionProperties().getProperty("charSet"));

        // A type with no mapping, such as oracle, throws UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> DatabaseProperties.ofAutodetectedType(new ParsedConnectionDefinition("oracle", "h", 1, "f", "u", "p")));
    }
}
