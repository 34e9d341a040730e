/*
 * Reports disc usage per file type by summing velikost over fulltext_soubory for each typ, with
 * the largest total first. The class is its own row mapper: get builds the query through
 * QueryFactory and runs it with itself as the mapper. It then wraps the mapped rows in a
 * Long-summing MultipleCountsStat, so getSum on the result gives the total across all types.
 */
package cz.sollania.portaro.stats.data;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.stats.model.LabeledCount;
import cz.sollania.portaro.stats.model.MultipleCountsStat;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.AS;
import static cz.sollania.portaro.commons.database.QueryUtils.SUM;
import static cz.sollania.portaro.commons.localization.Texts.ofNativeOrEmpty;

@AllArgsConstructor
public class DiscSpaceConsumptionStatProvider implements Provider<MultipleCountsStat<Long>>, RowMapper<LabeledCount<Long>> {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    private final static String SUM_ALIAS = "suma";

    @Override
    public MultipleCountsStat<Long> get() {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(
            AS(SUM("velikost"), SUM_ALIAS),
            "typ"
        );
        sq.from("fulltext_soubory");
        sq.groupBy("typ");
        sq.orderBy().addDesc(SUM_ALIAS);

        // No paging is applied, so every distinct typ in the table yields one row.
        List<LabeledCount<Long>> counts = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
        return MultipleCountsStat.ofLongs(counts);
    }

    @Override
    public LabeledCount<Long> mapRow(ResultSet rs, int rowNum) throws SQLException {
        // JDBC getLong returns 0 for an SQL NULL, so a type whose sizes are all NULL maps to a
        // count of 0.
        return LabeledCount.ofLong(ofNativeOrEmpty(rs.getString("typ")), rs.getLong(SUM_ALIAS));

    }

}
