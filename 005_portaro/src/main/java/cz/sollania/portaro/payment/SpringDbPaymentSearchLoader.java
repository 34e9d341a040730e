/*
 * Searches payment ids with one SQL query over platby_placeni, built from the parts that this
 * loader's overrides supply to the search loader base. The select and the mandatory sorting fix
 * the columns and the order. fillQuery adds one AND condition for each filter found in the params.
 * When a filter can match nothing, because it was given as an empty list or an empty date range,
 * fillQuery returns false instead of building the condition. The extractor turns the rows into a
 * chunk of ids for the requested range paging.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.RangePagingResultSetExtractor;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.search.AbstractSpringDbSearchLoader;
import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Collection;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.db.QueryUtils.*;

/**
 * Searches ids of payments (platby_placeni), newest first.
 */
public class SpringDbPaymentSearchLoader extends AbstractSpringDbSearchLoader<MapBackedParams, Integer, RangePaging> {

    private static final String TABLE = "platby_placeni";
    private static final String ID = "id_platby_placeni";

    public SpringDbPaymentSearchLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory) {
        super(jdbcTemplate, queryFactory);
    }

    @Override
    protected void select(@NonNull SelectQuery sq, @NonNull MapBackedParams p, @Nullable SortingItem customSorting) {
        // The creation time is selected next to the id because it is the first sort key, and the
        // row mapper reads only the id column.
        sq.select(TC(TABLE, ID), TC(TABLE, "cas_vytvoreni"));
    }

    /**
     * Newest first, and payments created at one moment by their id, so that they come in one order on every page.
     */
    @Override
    protected Sorting mandatorySorting(@Nullable SortingItem customSorting, @NonNull MapBackedParams p) {
        return Sorting.ofDesc(TC(TABLE, "cas_vytvoreni"), TC(TABLE, ID));
    }

    @Override
    protected ResultSetExtractor<Chunk<Integer, RangePaging>> createResultSetExtractor(@NonNull SelectQuery sq, @NonNull MapBackedParams p, @NonNull RangePaging paging, @NonNull Sorting sorting) {
        // Each row is mapped to its id column as an Integer, and RangePagingResultSetExtractor
        // builds the chunk for the given paging.
        return new RangePagingResultSetExtractor<>(new SelectedColumnRowMapper<>(Integer.class, ID), paging);
    }

    @Override
    protected boolean fillQuery(boolean count, @NonNull SelectQuery sq, @NonNull MapBackedParams p, @Nullable SortingItem customSorting) {
        sq.from(TABLE);
        // A param that is present but empty means that no value is allowed, so the method returns
        // false and no IN with an empty list is built. An absent param leaves that column
        // unrestricted. Owner and provider follow the same rule.
        if (p.hasNotNull(CoreSearchParams.DEPARTMENT)) {
            if (!p.hasLength(CoreSearchParams.DEPARTMENT))
                return false;
            sq.where().and().in(TC(TABLE, "fk_pujc"), ListUtil.getListOfIds((Collection) p.get(CoreSearchParams.DEPARTMENT)));
        }
        if (p.hasNotNull(PaymentConstants.SearchParams.OWNER)) {
            if (!p.hasLength(PaymentConstants.SearchParams.OWNER))
                return false;
            sq.where().and().in(TC(TABLE, "fk_uziv_platce"), ListUtil.getListOfIds((Collection) p.get(PaymentConstants.SearchParams.OWNER)));
        }
        if (p.hasNotNull(PaymentConstants.SearchParams.PROVIDER)) {
            if (!p.hasLength(PaymentConstants.SearchParams.PROVIDER))
                return false;
            sq.where().and().in(TC(TABLE, "provider"), ListUtil.getListOfIds((Collection) p.get(PaymentConstants.SearchParams.PROVIDER)));
        }
        // The separate from and to params give a half-open interval: the start uses >= and the end
        // uses <. For example, from one midnight to the next midnight selects exactly the payments
        // created on that one day.
        if (p.hasNotNull(PaymentConstants.SearchParams.INCLUSIVE_FROM_CREATION_DATE))
            sq.where().and().gtEq(TC(TABLE, "cas_vytvoreni"), p.get(PaymentConstants.SearchParams.INCLUSIVE_FROM_CREATION_DATE));
        if (p.hasNotNull(PaymentConstants.SearchParams.EXCLUSIVE_TO_CREATION_DATE))
            sq.where().and().lt(TC(TABLE, "cas_vytvoreni"), p.get(PaymentConstants.SearchParams.EXCLUSIVE_TO_CREATION_DATE));
        if (p.hasNotNull(PaymentConstants.SearchParams.INCLUSIVE_FROM_PAY_DATE))
            sq.where().and().gtEq(TC(TABLE, "cas_zaplaceni"), p.get(PaymentConstants.SearchParams.INCLUSIVE_FROM_PAY_DATE));
        if (p.hasNotNull(PaymentConstants.SearchParams.EXCLUSIVE_TO_PAY_DATE))
            sq.where().and().lt(TC(TABLE, "cas_zaplaceni"), p.get(PaymentConstants.SearchParams.EXCLUSIVE_TO_PAY_DATE));
        // A range param goes through inRange, and an empty range ends the search with false. It
        // may be combined with the separate from and to params, because every condition is joined
        // with AND.
        if (p.hasNotNull(PaymentConstants.SearchParams.CREATION_DATE) && !inRange(sq, "cas_vytvoreni", p.get(PaymentConstants.SearchParams.CREATION_DATE)))
            return false;
        if (p.hasNotNull(PaymentConstants.SearchParams.PAY_DATE) && !inRange(sq, "cas_zaplaceni", p.get(PaymentConstants.SearchParams.PAY_DATE)))
            return false;
        // Each state is worked out from which timestamp columns are set. CREATED needs
        // cas_zaplaceni, cas_zruseni, cas_vyprseni and cas_refundace all null. PAID needs
        // cas_zaplaceni set and no cas_refundace. CANCELED needs cas_zruseni set, with no
        // cas_zaplaceni and no cas_refundace. TIMEOUTED needs cas_vyprseni set, with no
        // cas_zaplaceni and no cas_zruseni.
        if (p.hasNotNull(PaymentConstants.SearchParams.PAYMENT_STATE)) {
            switch (p.get(PaymentConstants.SearchParams.PAYMENT_STATE)) {
                case CREATED -> sq.where().and().isNull(TC(TABLE, "cas_zaplaceni")).and().isNull(TC(TABLE, "cas_zruseni")).and().isNull(TC(TABLE, "cas_vyprseni")).and().isNull(TC(TABLE, "cas_refundace"));
                case PAID -> sq.where().and().isNotNull(TC(TABLE, "cas_zaplaceni")).and().isNull(TC(TABLE, "cas_refundace"));
                case CANCELED -> sq.where().and().isNotNull(TC(TABLE, "cas_zruseni")).and().isNull(TC(TABLE, "cas_zaplaceni")).and().isNull(TC(TABLE, "cas_refundace"));
                case TIMEOUTED -> sq.where().and().isNotNull(TC(TABLE, "cas_vyprseni")).and().isNull(TC(TABLE, "cas_zaplaceni")).and().isNull(TC(TABLE, "cas_zruseni"));
                // Both refund states match any row that has cas_refundace set, so this filter does
                // not tell them apart.
                case REFUNDED, PARTIALLY_REFUNDED -> sq.where().and().isNotNull(TC(TABLE, "cas_refundace"));
            }
        }
        // The subquery takes fk_platby_placeni of the one transaction with that id_platby. At most
        // one payment id can therefore match, and a transaction that belongs to no payment matches
        // none.
        if (p.hasNotNull(PaymentConstants.SearchParams.TRANSACTION_ID)) {
            Integer transactionId = p.get(PaymentConstants.SearchParams.TRANSACTION_ID);
            sq.where().and().in(TC(TABLE, ID), txQuery -> {
                txQuery.select(TC("platby", "fk_platby_placeni"));
                txQuery.from("platby");
                txQuery.where().eq(TC("platby", "id_platby"), transactionId);
            });
        }
        return true;
    }

    /**
     * Restricts the column to the range (request params creationDate, payDate): from inclusive, to exclusive, an open end
     * unbounded; false for an empty range.
     */
    private static boolean inRange(@NonNull SelectQuery sq, @NonNull String column, @NonNull DatetimeRange range) {
        if (range.empty())
            return false;
        // Either end of the range may be null. A range with both ends null but not reported empty
        // adds no condition and still returns true.
        if (range.inclusiveFromDate() != null)
            sq.where().and().gtEq(TC(TABLE, column), range.inclusiveFromDate());
        if (range.exclusiveToDate() != null)
            sq.where().and().lt(TC(TABLE, column), range.exclusiveToDate());
        return true;
    }
}
