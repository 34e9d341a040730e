/*
 * Builds an aggregate query over platby for the search loader base. select lists owner, department
 * and amount type with SUM(castka) under the alias castka, groups by those three columns and
 * orders by them. fillQuery adds optional IN filters, and an empty filter list returns false. Each
 * result row is one balance for an owner, department and type, read by the static row mapper. The
 * total is counted by loading every group.
 */
package cz.sollania.portaro.payment;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.RangePagingResultSetExtractor;
import cz.sollania.portaro.search.AbstractSpringDbSearchLoader;
import cz.sollania.portaro.search.Chunk;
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
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.db.QueryUtils.*;

/**
 * Sums the transactions (platby) per owner, department and amount type.
 */
public class SpringDbTypedUserBilanceEntitySearchLoader extends AbstractSpringDbSearchLoader<MapBackedParams, DepartmentedUserTypedBilanceEntity, RangePaging> {

    private static final String TABLE = "platby";
    private static final String OWNER_ID = "fk_uziv_vlastnik";
    private static final String DEPARTMENT_ID = "fk_pujc";
    private static final String TYPE_ID = "fk_popl";
    private static final String SUM = "castka";

    /**
     * The sum is read by the name castka, because the alias in select gives the aggregate that
     * same name.
     */
    private static final RowMapper<DepartmentedUserTypedBilanceEntity> ROW_MAPPER = (rs, rowNum) -> new DepartmentedUserTypedBilanceEntity(
            rs.getInt(OWNER_ID),
            rs.getInt(DEPARTMENT_ID),
            rs.getInt(TYPE_ID),
            rs.getBigDecimal(SUM));

    public SpringDbTypedUserBilanceEntitySearchLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory) {
        super(jdbcTemplate, queryFactory);
    }

    @Override
    protected void select(@NonNull SelectQuery sq, @NonNull MapBackedParams p, @Nullable SortingItem customSorting) {
        sq.select(TC(TABLE, OWNER_ID), TC(TABLE, DEPARTMENT_ID), TC(TABLE, TYPE_ID), AS(FN("SUM", TC(TABLE, SUM)), SUM));
        // Every selected column that is not aggregated is grouped. For example, three debts of -10
        // and one payment of 30 with the same owner, department and type give a single row with
        // sum 0.
        sq.groupBy(TC(TABLE, OWNER_ID), TC(TABLE, DEPARTMENT_ID), TC(TABLE, TYPE_ID));
        // Ordering by all the group keys gives the groups one fixed order, so range pages do not
        // overlap or skip groups.
        sq.orderBy().addAsc(TC(TABLE, OWNER_ID)).addAsc(TC(TABLE, DEPARTMENT_ID)).addAsc(TC(TABLE, TYPE_ID));
    }

    /**
     * Counts the groups (owner, department, type), as the page query returns one row per group.
     */
    @Override
    public int getTotalElements(MapBackedParams p) {
        // The whole grouped query is run and its rows are counted in memory, so the cost grows
        // with the number of groups and not just the page size.
        return getPage(RangePaging.forAll(), null, p).getItems().size();
    }

    @Override
    protected ResultSetExtractor<Chunk<DepartmentedUserTypedBilanceEntity, RangePaging>> createResultSetExtractor(@NonNull SelectQuery sq, @NonNull MapBackedParams p, @NonNull RangePaging paging, @NonNull Sorting sorting) {
        return new RangePagingResultSetExtractor<>(ROW_MAPPER, paging);
    }

    @Override
    protected boolean fillQuery(boolean count, @NonNull SelectQuery sq, @NonNull MapBackedParams p, @Nullable SortingItem customSorting) {
        sq.from(TABLE);
        // A filter that is present but empty returns false, since no group can match, and an
        // absent one leaves that column unfiltered. TARGET_DEPARTMENT restricts fk_pujc.
        if (p.hasNotNull(PaymentConstants.SearchParams.OWNER)) {
            if (!p.hasLength(PaymentConstants.SearchParams.OWNER))
                return false;
            sq.where().and().in(TC(TABLE, OWNER_ID), ListUtil.getListOfIds((Collection) p.get(PaymentConstants.SearchParams.OWNER)));
        }
        if (p.hasNotNull(PaymentConstants.SearchParams.TARGET_DEPARTMENT)) {
            if (!p.hasLength(PaymentConstants.SearchParams.TARGET_DEPARTMENT))
                return false;
            sq.where().and().in(TC(TABLE, DEPARTMENT_ID), ListUtil.getListOfIds((Collection) p.get(PaymentConstants.SearchParams.TARGET_DEPARTMENT)));
        }
        if (p.hasNotNull(PaymentConstants.SearchParams.AMOUNT_TYPE)) {
            if (!p.hasLength(PaymentConstants.SearchParams.AMOUNT_TYPE))
                return false;
            sq.where().and().in(TC(TABLE, TYPE_ID), ListUtil.getListOfIds((Collection) p.get(PaymentConstants.SearchParams.AMOUNT_TYPE)));
        }
        return true;
    }
}
