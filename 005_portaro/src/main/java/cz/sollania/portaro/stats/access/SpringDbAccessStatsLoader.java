/*
 * Builds grouped count queries over the opac_log_sessions table and runs them through
 * named-parameter JDBC. Each public method picks one column to group by, and the shared helper
 * counts rows per distinct value. It skips bot sessions, orders by count descending and caps the
 * result. Rows are turned into labeled counts by CountsStatResultSetExtractor.
 */
package cz.sollania.portaro.stats.access;

import cz.sollania.portaro.commons.db.QueryUtils;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.stats.data.CountsStatResultSetExtractor;
import cz.sollania.portaro.stats.model.MultipleCountsStat;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.val;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@RequiredArgsConstructor
public class SpringDbAccessStatsLoader implements AccessStatsLoader {
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public MultipleCountsStat<Long> getUserAgentsCounts() {
        // For a plain column, the alias equals the column name, so the extractor reads the label
        // under that name.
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
        // The grouped expression is a cast, so its result column is selected and read under the
        // alias "den" rather than the expression itself.
        return getCountsOf("CAST (cas_vytvoreni as date)", "den");
    }

    /**
     * Convenience overload for a grouped expression that can be read back under its own name.
     */
    private MultipleCountsStat<Long> getCountsOf(String column) {
        return getCountsOf(column, column);
    }

    private MultipleCountsStat<Long>
        getCountsOf(String column, String rsColumn){
        // The column is placed into the SQL text as is, so it must be an expression fixed in code
        // and never user input.
        val sq = queryFactory.newSelectQuery();
        sq.select(QueryUtils.AS(QueryUtils.COUNT(column), "cnt"), QueryUtils.AS(column, rsColumn));
        sq.from("opac_log_sessions");
        // Bot sessions are excluded from every count, so labels seen only in bot sessions do not
        // appear.
        sq.where().eq("je_bot", false);
        sq.groupBy(column);
        sq.orderBy().addDesc("cnt");
        // Combined with the descending order on cnt, this keeps the 1000 most frequent values.
        sq.setRange(Range.forFirstPage(1000)); //max 1000 per request
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), new CountsStatResultSetExtractor("cnt", rsColumn));
    }
}
