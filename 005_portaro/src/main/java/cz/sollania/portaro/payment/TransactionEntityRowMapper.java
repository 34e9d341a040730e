/*
 * Builds a transaction entity from one row of table platby, reading the columns in the order the
 * entity constructor takes them.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.database.DbUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * Maps a row of platby to its entity.
 */
public class TransactionEntityRowMapper implements RowMapper<TransactionEntity> {

    @Override
    public TransactionEntity mapRow(ResultSet rs, int rowNum) throws SQLException {
        // rs.getInt turns a SQL null into 0, so it reads only the required owner, amount type and
        // department ids. The optional cashier, cashier department and payment ids go through
        // DbUtils.getInteger instead.
        return new TransactionEntity(
                rs.getInt("id_platby"),
                rs.getInt("fk_uziv_vlastnik"),
                rs.getBigDecimal("castka"),
                rs.getInt("fk_popl"),
                rs.getInt("fk_pujc"),
                DbUtils.getInteger(rs, "fk_uziv"),
                DbUtils.getInteger(rs, "fk_pujc_pokladna"),
                DbUtils.instantNotNull(rs, "datcas"),
                DbUtils.getInteger(rs, "fk_platby_placeni"),
                rs.getString("poznamka"));
    }
}
