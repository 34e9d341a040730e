/*
 * Maps rows of def_vypkat to LoanCategory through the shared labeled loader, with a string id and
 * five flags.
 */
package cz.sollania.portaro.exemplar.loancategory;

import cz.sollania.portaro.database.SpringDbLabeledIdentifiableLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Loads all loan categories from def_vypkat, in their order (poradi).
 */
public class SpringDbLoanCategoryLoader extends SpringDbLabeledIdentifiableLoader<LoanCategory, String> {

    public SpringDbLoanCategoryLoader(NamedParameterJdbcOperations jdbcTemplate, QueryFactory queryFactory) {
        // The arguments are table, id column, name column and ordering column; poradi is also read
        // into the order field.
        super(jdbcTemplate, queryFactory, "def_vypkat", "id_vypkat", "nazev", "poradi");
    }

    @Override
    protected String getId(ResultSet rs, String idColumn) throws SQLException {
        // Trimmed, so a code stored with trailing spaces matches lookups by the bare code.
        return rs.getString(idColumn).trim();
    }

    @Override
    protected LoanCategory createObject(String id, String name, ResultSet rs) throws SQLException {
        // getObject keeps a NULL poradi as null instead of 0. The flags are passed positionally
        // and must follow the field order of LoanCategory: je_prol is renewable, je_reze is
        // reservable.
        return new LoanCategory(id, name, (Integer) rs.getObject("poradi"),
                rs.getBoolean("je_pujc"), rs.getBoolean("je_prez"), rs.getBoolean("je_disl"),
                rs.getBoolean("je_prol"), rs.getBoolean("je_reze"));
    }
}
