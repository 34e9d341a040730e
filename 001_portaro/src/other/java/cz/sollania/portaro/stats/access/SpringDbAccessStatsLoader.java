/*
 * Counts non-bot sessions in opac_log_sessions, grouped by one column or expression, for the four
 * groupings that AccessStatsLoader exposes. Each public getter passes its column or expression to
 * getCountsOf. That method builds a grouped count query through QueryFactory and runs it with the
 * JDBC template. CountsStatResultSetExtractor then reads each count under the cnt alias and each
 * label under the given result column.
 */
package cz.sollania.portaro.stats.access;

import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.stats.data.CountsStatResultSetExtractor;
import cz.sollania.portaro.stats.model.MultipleCountsStat;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.AS;
import static cz.sollania.portaro.commons.database.QueryUtils.COUNT;

@AllArgsConstructor
public class SpringDbAccessStatsLoader implements AccessStatsLoader {

    /**
     * Alias of the count column, used by the select, the descending order and the extractor, so
     * all three must use the same name.
     */
    private static final String CNT_ALIAS = "cnt";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public MultipleCountsStat<Long> getUserAgentsCounts() {
        return getCountsOf("user_agent");
    }

    @Override
    public MultipleCountsStat<Long> getIpAddressesCounts() {
        return getCountsOf("ip_adresa");
    }

    @Override
    public MultipleCountsStat<Long> getLoggedUsersCounts() {
        return getCountsOf("fk_uziv");
    }

    @Override
    public MultipleCountsStat<Long> getDaysCounts() {
        // The cast expression is selected without an alias, so the extractor is told to read its
        // value under the column label CAST rather than under the expression text.
        return getCountsOf("CAST (cas_vytvoreni as date)", "CAST");
    }

    private MultipleCountsStat<Long> getCountsOf(String column) {
        return getCountsOf(column, column);
    }

    private MultipleCountsStat<Long> getCountsOf(String column, String rsColumn) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(
            AS(COUNT(column), CNT_ALIAS),
            column
        );
        sq.from("opac_log_sessions");
        sq.where().eq("je_bot", false);
        sq.groupBy(column);
        sq.orderBy().addDesc(CNT_ALIAS);
        // Keeps only the first page of 1000 groups; since rows are ordered by count descending,
        // these are the most frequent values.
        sq.setPageAndSize(1, 1000);
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), new CountsStatResultSetExtractor(CNT_ALIAS, rsColumn));
    }

}
