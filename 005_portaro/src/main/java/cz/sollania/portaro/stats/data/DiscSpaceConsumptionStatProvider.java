/*
 * Computes total file size per type from the fulltext_soubory table, largest first. The class is
 * both the provider that runs the query and the row mapper that turns each row into a labeled
 * count, so get hands itself to the JDBC template. Unlike the access statistics, this query has no
 * row limit.
 */
package cz.sollania.portaro.stats.data;

import cz.sollania.portaro.commons.db.QueryUtils;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.stats.model.LabeledCount;
import cz.sollania.portaro.stats.model.MultipleCountsStat;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.val;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@RequiredArgsConstructor
public class DiscSpaceConsumptionStatProvider implements Provider<MultipleCountsStat<Long>>, RowMapper<LabeledCount<Long>> {

    /**
     * The alias is shared by the select, the ORDER BY and mapRow, so changing it in one place
     * alone would break the column lookup.
     */
    private static final String SUM_ALIAS = "suma";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public MultipleCountsStat<Long> get() {
        val sq = queryFactory.newSelectQuery();
        // The type column has no alias, so mapRow reads it by its bare name.
        sq.select(QueryUtils.AS(QueryUtils.sum("velikost"), SUM_ALIAS), "typ");
        sq.from("fulltext_soubory");
        sq.groupBy("typ");
        sq.orderBy().addDesc(SUM_ALIAS);

        List<LabeledCount<Long>> counts = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
        return MultipleCountsStat.ofLongs(counts);
    }

    @Override
    public LabeledCount<Long> mapRow(ResultSet rs, int rowNum) throws SQLException {
        // Labels are built with ofNativeOrEmpty rather than the ofNative used by the other
        // extractor. By JDBC rules, getLong gives 0 when the sum is NULL.
        return LabeledCount.ofLong(Texts.ofNativeOrEmpty(rs.getString("typ")), rs.getLong(SUM_ALIAS));
    }
}
