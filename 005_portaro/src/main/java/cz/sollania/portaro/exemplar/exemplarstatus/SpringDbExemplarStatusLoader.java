/*
 * Maps rows of def_status to ExemplarStatus through the shared labeled loader. It supplies only
 * how the id and the two flags are read.
 */
package cz.sollania.portaro.exemplar.exemplarstatus;

import cz.sollania.portaro.database.SpringDbLabeledIdentifiableLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Loads all exemplar statuses from def_status, ordered by id.
 */
public class SpringDbExemplarStatusLoader extends SpringDbLabeledIdentifiableLoader<ExemplarStatus, Integer> {

    public SpringDbExemplarStatusLoader(NamedParameterJdbcOperations jdbcTemplate, QueryFactory queryFactory) {
        // The arguments are table, id column, name column and ordering column, in that order.
        super(jdbcTemplate, queryFactory, "def_status", "id_status", "nazev", "id_status");
    }

    @Override
    protected Integer getId(ResultSet rs, String idColumn) throws SQLException {
        // rs.getInt returns 0 for SQL NULL.
        return rs.getInt(idColumn);
    }

    @Override
    protected ExemplarStatus createObject(Integer id, String name, ResultSet rs) throws SQLException {
        // je_vypuc maps to lendable and je_reze to reservable. A NULL flag reads as false.
        return new ExemplarStatus(id, name, rs.getBoolean("je_vypuc"), rs.getBoolean("je_reze"));
    }
}
