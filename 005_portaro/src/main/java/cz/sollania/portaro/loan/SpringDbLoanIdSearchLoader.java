/*
 * Builds the query behind a search that returns LoanIds from vypuc2. The parent single-column
 * loader selects only the ID column and turns each value into a LoanId through LoanId.ofActive.
 * fillQuery adds one AND condition for each parameter that is present. A parameter that is present
 * but empty makes it return false instead of adding a condition. mandatorySorting sets the final
 * ordering: an optional date column first, then the id descending.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.Brackets;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.db.QueryUtils.TC;

/**
 * Hleda id vypujcek (tabulka vypuc2) podle ctenare, exemplare, pujcovny, stavu a data vypujceni
 * (dat_vyp). Vracene vypujcky maji vyplnene datum vraceni (dat_vr).
 */
public class SpringDbLoanIdSearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, LoanId, RangePaging> {

    public static final String TABLE = "vypuc2";

    @NonNull private final DepartmentAccessor departmentAccessor;
    @NonNull private final DatabaseProperties databaseProperties;

    public SpringDbLoanIdSearchLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory, @NonNull DepartmentAccessor departmentAccessor, @NonNull DatabaseProperties databaseProperties) {
        // The parent receives the table, the ID column as the single selected column, and a row
        // mapper that reads that column as an int.
        super(jdbcTemplate, queryFactory, TABLE, ActiveLoanEntityRowMapper.ID, (rs, rowNum) -> LoanId.ofActive(rs.getInt(ActiveLoanEntityRowMapper.ID)));
        this.departmentAccessor = departmentAccessor;
        this.databaseProperties = databaseProperties;
    }

    @Override
    protected boolean fillQuery(boolean count, @NonNull SelectQuery sq, @NonNull MapBackedParams p, @Nullable SortingItem customSorting) {
        sq.from(TABLE);

        // Each collection filter follows the same pattern. A non-null but empty value returns
        // false, because an IN clause over no values cannot be built. Lender values go through
        // ListUtil.getListOfIds, while exemplar, shipment item and record values are passed as
        // they are.
        if (p.hasNotNull(LoanConstants.SearchParams.LENDER)) {
            if (!p.hasLength(LoanConstants.SearchParams.LENDER)) {
                return false;
            }
            sq.where().and().in(TC(TABLE, ActiveLoanEntityRowMapper.READER_ID), ListUtil.getListOfIds(p.get(LoanConstants.SearchParams.LENDER)));
        }

        if (p.hasNotNull(LoanConstants.SearchParams.EXEMPLAR)) {
            if (!p.hasLength(LoanConstants.SearchParams.EXEMPLAR)) {
                return false;
            }
            sq.where().and().in(TC(TABLE, ActiveLoanEntityRowMapper.EXEMPLAR_ID), p.get(LoanConstants.SearchParams.EXEMPLAR));
        }

        if (p.hasNotNull(LoanConstants.SearchParams.SHIPMENT_ITEM)) {
            if (!p.hasLength(LoanConstants.SearchParams.SHIPMENT_ITEM)) {
                return false;
            }
            sq.where().and().in(TC(TABLE, ActiveLoanEntityRowMapper.SHIPMENT_ITEM_ID), p.get(LoanConstants.SearchParams.SHIPMENT_ITEM));
        }

        if (p.hasNotNull(RecordConstants.SearchParams.RECORD)) {
            if (!p.hasLength(RecordConstants.SearchParams.RECORD)) {
                return false;
            }
            sq.where().and().in(TC(TABLE, ActiveLoanEntityRowMapper.RECORD_ID), p.get(RecordConstants.SearchParams.RECORD));
        }

        if (p.hasNotNull(CoreSearchParams.DEPARTMENT)) {
            if (!p.hasLength(CoreSearchParams.DEPARTMENT)) {
                return false;
            }
            // The department value is cast to a raw Collection so that ListUtil.getListOfIds can
            // extract its ids.
            sq.where().and().in(TC(TABLE, ActiveLoanEntityRowMapper.DEPARTMENT_ID), ListUtil.getListOfIds((Collection) p.get(CoreSearchParams.DEPARTMENT)));
        }

        // The asked states are ORed together inside one bracket group, which is ANDed with the
        // other filters. RETURNED needs only a return date and ignores CIS_REZE. Every other state
        // also requires the return date to be null. Example: [RETURNED, ON_WAITING_LIST] gives
        // (return date not null OR (return date null AND CIS_REZE between 1 and
        // MAX_WAITING_LIST_CIS_REZE)).
        if (p.hasNotNull(LoanConstants.SearchParams.LOAN_STATE)) {
            List<LoanState> states = p.get(LoanConstants.SearchParams.LOAN_STATE);
            if (states.isEmpty()) {
                return false;
            }
            Brackets stateConditions = sq.where().and().brackets();
            for (LoanState state : states) {
                if (state == LoanState.RETURNED) {
                    stateConditions.or().isNotNull(TC(TABLE, ActiveLoanEntityRowMapper.RETURN_DATE));
                } else if (state == LoanState.ON_WAITING_LIST) {
                    stateConditions.or().brackets()
                            .isNull(TC(TABLE, ActiveLoanEntityRowMapper.RETURN_DATE))
                            .and().between(TC(TABLE, ActiveLoanEntityRowMapper.CIS_REZE), 1, LoanState.MAX_WAITING_LIST_CIS_REZE);
                } else {
                    // Every remaining state matches one exact CIS_REZE value given by
                    // state.toCisReze().
                    stateConditions.or().brackets()
                            .isNull(TC(TABLE, ActiveLoanEntityRowMapper.RETURN_DATE))
                            .and().eq(TC(TABLE, ActiveLoanEntityRowMapper.CIS_REZE), state.toCisReze());
                }
            }
        }

        // Inclusive lower bound; the value is passed as it is, without day rounding.
        if (p.hasNotNull(LoanConstants.SearchParams.LEND_FROM_DATE)) {
            sq.where().and().gtEq(TC(TABLE, ActiveLoanEntityRowMapper.LEND_DATE), p.get(LoanConstants.SearchParams.LEND_FROM_DATE));
        }

        if (p.hasNotNull(LoanConstants.SearchParams.LEND_TO_DATE)) {
            // a date-only field (sent as its day's midnight in the library's zone): the loans lent any time that day are in
            sq.where().and().lt(TC(TABLE, ActiveLoanEntityRowMapper.LEND_DATE), DatetimeRange.ofDay(p.get(LoanConstants.SearchParams.LEND_TO_DATE).atZone(CoreConstants.CZECH_TIME_ZONE_ID).toLocalDate(), CoreConstants.CZECH_TIME_ZONE_ID).exclusiveToDate());
        }

        // The filter applies only when INCLUDE_NOT_REMINDED is present and false. It then keeps
        // only loans with at least one upominky row. eqRaw makes the right side a column reference
        // rather than a bound parameter.
        if (p.hasNotNull(LoanConstants.SearchParams.INCLUDE_NOT_REMINDED) && !p.get(LoanConstants.SearchParams.INCLUDE_NOT_REMINDED)) {
            sq.where().and().exists(subquery -> subquery
                    .select("1")
                    .from("upominky")
                    .where().eqRaw(TC("upominky", "fk_vypuc"), TC(TABLE, ActiveLoanEntityRowMapper.ID)));
        }

        return true;
    }

    /**
     * Example: a custom sort on lendDate ascending gives LEND_DATE ascending, then ID descending.
     * A null custom sort, or one on any other field, gives only ID descending. The id therefore
     * always breaks ties between equal dates.
     */
    @Override
    protected Sorting mandatorySorting(@Nullable SortingItem customSorting, @NonNull MapBackedParams p) {
        // the asked loan date first (lendDate, endDate; other fields have no column here), then the newest loans
        String dateColumn = customSorting == null ? null : switch (customSorting.field()) {
            case "lendDate" -> ActiveLoanEntityRowMapper.LEND_DATE;
            case "endDate" -> ActiveLoanEntityRowMapper.END_DATE;
            default -> null;
        };
        Sorting newest = Sorting.ofDesc(new String[]{TC(TABLE, ActiveLoanEntityRowMapper.ID)});
        // When dateColumn is non-null, customSorting was non-null, so calling asc() on it is safe.
        return dateColumn == null ? newest : Sorting.of(SortingItem.ofSimpleFieldAndOrder(TC(TABLE, dateColumn), customSorting.asc())).append(newest);
    }
}
