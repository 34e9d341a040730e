/*
 * Configures the generic group loader for def_val. Rows are ordered by obsah and grouped by
 * kod_val, each row becoming an item that also carries its group code.
 */
package cz.sollania.portaro.object;

import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Skupiny pripustnych hodnot z tabulky def_val: skupina je dana kodem kod_val (napr. VALZEME),
 * hodnota sloupcem obsah, jeji nazev sloupcem popis.
 */
public class SpringDbAcceptableValuesGroupDefValLoader extends AbstractSpringDbAcceptableValuesGroupLoader<LabeledIdentified<String>> {

    public SpringDbAcceptableValuesGroupDefValLoader(NamedParameterJdbcOperations jdbcTemplate, QueryFactory queryFactory) {
        // Because rows are ordered by obsah, values inside each group follow that order, and
        // groups appear in the order their first value is met.
        super(jdbcTemplate, queryFactory, "def_val", "obsah", (rs, rowNum) -> rs.getString("kod_val"));
    }

    @Override
    public LabeledIdentified<String> mapRow(ResultSet rs, int rowNum) throws SQLException {
        String value = rs.getString("obsah");
        String groupId = rs.getString("kod_val");
        // The label falls back to the value when popis is blank, so a row with obsah X and an
        // empty popis is labelled X.
        return new AcceptableValueGroupItem(value, StringUtil.firstNotBlank(rs.getString("popis"), value), groupId);
    }
}
