/*
 * Loads one row of the externi_zdroje table by its id through Spring's named-parameter JDBC
 * operations and turns it into an ExternalLoanRecord. The class is its own RowMapper, so getById
 * passes itself to queryForObject and mapRow builds the result.
 */
package cz.sollania.portaro.loan.extern;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@AllArgsConstructor
public class SpringDbExternalLoanRecordLoader implements
        ByIdLoadable<ExternalLoanRecord, Integer>,
        RowMapper<ExternalLoanRecord> {

    private final @NonNull NamedParameterJdbcOperations jdbcTemplate;
    private final @NonNull QueryFactory queryFactory;

    @Override
    public ExternalLoanRecord getById(@NonNull Integer id) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.from("externi_zdroje");
        sq.where()
                .eq("id_externi_zdroje", id);
        // queryForObject expects exactly one row. No match raises EmptyResultDataAccessException
        // and several matches raise IncorrectResultSizeDataAccessException, so null is never
        // returned.
        return jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), this);
    }

    @Override
    public ExternalLoanRecord mapRow(ResultSet rs, int rowNum) throws SQLException {
        Integer id = DbUtils.getIntegerNotNull(rs, "id_externi_zdroje");
        Integer fkZaz = DbUtils.getIntegerNotNull(rs, "fk_zaz");
        String zdroj = rs.getString("zdroj");
        String zaznamId = rs.getString("zaznam_id");
        String url = rs.getString("url");
        String nazev = rs.getString("nazev");
        // getDouble yields 0.0 for a SQL NULL, whereas the getString columns above stay null.
        double cenaPujc = rs.getDouble("cena_pujc");

        return new ExternalLoanRecord(
                id, fkZaz, zdroj, zaznamId, url, nazev, cenaPujc
        );
    }

}
