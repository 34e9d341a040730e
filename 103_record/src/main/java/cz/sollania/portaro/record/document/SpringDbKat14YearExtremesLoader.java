/*
 * Gives the span of publication years across catalogue rows, from the smallest start year to the
 * largest end year. Only rows whose end year is not after the current year, and whose records are
 * active and not deleted, are counted. The query is built again on each call, so the current year
 * is read at call time.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Calendar;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.apache.commons.lang3.Range;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.db.QueryUtils.AS;
import static cz.sollania.portaro.commons.db.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.db.QueryUtils.MAX;
import static cz.sollania.portaro.commons.db.QueryUtils.MIN;
import static cz.sollania.portaro.commons.db.QueryUtils.TC;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class SpringDbKat14YearExtremesLoader implements Provider<Range<Integer>> {

    private static final String MIN_YEAR = "MIN_YEAR";

    private static final String MAX_YEAR = "MAX_YEAR";

    @NonNull NamedParameterJdbcOperations jdbcTemplate;

    @NonNull QueryFactory queryFactory;

    /**
     * getInt returns 0 for SQL NULL, so when no rows match, both ends are 0 and the range is 0 to
     * 0. Range.between orders its two arguments, so it does not fail if the minimum is greater
     * than the maximum.
     */
    @NonNull RowMapper<Range<Integer>> rangeRowMapper = (rs, rowNum) -> Range.between(
            rs.getInt(MIN_YEAR),
            rs.getInt(MAX_YEAR)
    );

    @Override
    public Range<Integer> get() {
        SelectQuery sq = queryFactory.newSelectQuery();

        sq.select(
            AS(
                    MIN(TC("kat1_4", "rok_od")), MIN_YEAR
            ),
            AS(
                    MAX(TC("kat1_4", "rok_do")), MAX_YEAR
            )
        );

        sq.from("kat1_4");
        sq.joins().add("record", COLSEQ(TC("kat1_4", "record_id"), TC("record", "id")));

        // A row with a future end year is left out entirely. With current year N, a row ending in
        // N+1 cannot lower the minimum through its start year either.
        sq.where()
                .and().ltEq("rok_do", Calendar.getInstance().get(Calendar.YEAR)).and().isNull(TC("record", "deletion_event_id"))
                .and().isNotNull(TC("record", "activation_event_id"));

        // queryForObject needs exactly one row, and a select made only of aggregates returns one.
        return jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), rangeRowMapper);
    }
}
