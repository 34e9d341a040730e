/*
 * Reads the timeslot occupations of one loan realization from vypuc_timeslot with a generated
 * select ordered by start time, and maps each row to a TimeslotOccupation.
 */
package cz.sollania.portaro.loan.timeslot;

import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@RequiredArgsConstructor
public class SpringDbTimeslotOccupationLoader implements TimeslotOccupationLoader {

    /**
     * These table and column names serve both for building the query and for reading columns from
     * each result row.
     */
    public static final String TABLE = "vypuc_timeslot";
    public static final String ID = "id";
    public static final String FK_VYPUC = "fk_vypuc";
    public static final String DATUM_OD = "datum_od";
    public static final String DATUM_DO = "datum_do";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public List<TimeslotOccupation> getAllForLoanId(@NonNull Integer loanRealizationId) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.from(TABLE);
        // Only rows of the given realization are selected; an id without rows gives an empty list.
        sq.where().eq(FK_VYPUC, loanRealizationId);
        sq.orderBy().addAsc(DATUM_OD);
        // The start and end columns of each row are combined into a range and converted to the
        // non-empty bounded form that TimeslotOccupation requires.
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> new TimeslotOccupation(
                DbUtils.uuidNotNull(rs, ID),
                DbUtils.getIntegerNotNull(rs, FK_VYPUC),
                DatetimeRange.of(DbUtils.instantNotNull(rs, DATUM_OD), DbUtils.instantNotNull(rs, DATUM_DO)).toNotEmptyBounded()
        ));
    }
}
