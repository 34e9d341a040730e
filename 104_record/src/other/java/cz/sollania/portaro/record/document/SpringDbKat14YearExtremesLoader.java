/*
 * Finds the range of years spanned by active, non-deleted records, taking the smallest kat1_4
 * rok_od and the largest rok_do in one aggregate query. kat1_4 rows whose rok_do is later than the
 * current year are left out, and the single result row is mapped to a Range.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Calendar;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.apache.commons.lang3.Range;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.AS;
import static cz.sollania.portaro.commons.database.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.database.QueryUtils.MAX;
import static cz.sollania.portaro.commons.database.QueryUtils.MIN;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;

@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class SpringDbKat14YearExtremesLoader implements Provider<Range<Integer>> {

	private static final String MIN_YEAR = "MIN_YEAR";
	private static final String MAX_YEAR = "MAX_YEAR";

	@NonNull
	NamedParameterJdbcOperations jdbcTemplate;

	@NonNull
	QueryFactory queryFactory;

	@NonNull
	RowMapper<Range<Integer>> rangeRowMapper = (rs, rowNum) -> Range.between(rs.getInt(MIN_YEAR), rs.getInt(MAX_YEAR));

	@Override
	public Range<Integer> get() {
		SelectQuery sq = queryFactory.newSelectQuery();

		sq.select(
				AS(MIN(TC("kat1_4", "rok_od")), MIN_YEAR),
				AS(MAX(TC("kat1_4", "rok_do")), MAX_YEAR)
		);

		sq.from(
				"kat1_4"
		);

		sq.joins().add("record",
				COLSEQ(TC("kat1_4", "record_id"), TC("record", "id")));

		// The current year is read from the default Calendar on each call, so the cap moves
		// forward over time without a restart.
		sq.where().and().ltEq("rok_do", Calendar.getInstance().get(Calendar.YEAR)).and().isNull(TC("record", "deletion_event_id"))
				.and().isNotNull(TC("record", "activation_event_id"));

		// An aggregate query without GROUP BY always returns exactly one row, which is what
		// queryForObject expects.
		return jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), rangeRowMapper);
	}

}
