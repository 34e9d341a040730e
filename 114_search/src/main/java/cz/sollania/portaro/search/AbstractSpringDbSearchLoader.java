package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Abstract implementation of PageSearchLoader loading data from relational database accessible by Spring
 * {@link NamedParameterJdbcOperations}.
 * <br><br>
 * Required fields in query result (SELECT part) has to be defined in child class.
 *
 * @param <P> Type of search parameters
 * @param <ITEM> Type of returned item of page
 * @param <PAGING> Kind of paging
 */
@Slf4j
@RequiredArgsConstructor
public abstract class AbstractSpringDbSearchLoader<P extends SearchParams, ITEM, PAGING extends Paging> implements PageSearchLoader<P, ITEM, PAGING> {

    @NonNull
    protected final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    protected final QueryFactory queryFactory;

    @Override
    public Chunk<ITEM, PAGING> getPage(PAGING paging, @Nullable SortingItem customSorting, P searchParams) {
        // A fresh query per call, so page and count queries never share state.
        SelectQuery sq = queryFactory.newSelectQuery();

        select(sq, searchParams, customSorting);

        // When fillQuery reports the params cannot form a valid query, no SQL runs and an empty
        // page is returned.
        boolean valid = fillQuery(false, sq, searchParams, customSorting);
        if(!valid)
            return Chunk.ofNothing();

        // The mandatory sorting comes first; the default or custom sorting only orders rows equal
        // in it.
        Sorting sorting = mandatorySorting(customSorting, searchParams).appendNotEmptyOptionals(List.of(defaultOrCustomSorting(customSorting)));
        for (SortingItem sortingItem : sorting) {
            sq.orderBy().add(sortingItem.field(), sortingItem.asc());
        }

        restrictRange(sq, searchParams, paging);

        TimeMeter tm = TimeMeter.start();
        Chunk<ITEM, PAGING> result = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), createResultSetExtractor(sq, searchParams, paging, sorting));

        // The guard avoids building the query text with revealed params unless debug logging is
        // on.
        if (log.isDebugEnabled()) {
            log.debug("Time {} for {}", tm.elapsedTimeString(), sq.getRevealedParamsQuery());
        }

        return result;
    }

    /**
     * The count query never receives the range nor the sorting, so it counts every matching row
     * regardless of page.
     */
    @Override
    public int getTotalElements(P searchParams) {
        SelectQuery sq = queryFactory.newSelectQuery();

        selectCount(sq, searchParams);

        boolean valid = fillQuery(true, sq, searchParams, null);
        // An invalid query gives a total of zero, consistent with the empty page from getPage.
        if(!valid)
            return 0;

        TimeMeter tm = TimeMeter.start();
        Integer result = jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), Integer.class);

        if (log.isDebugEnabled()) {
            log.debug("Time {} for {}", tm.elapsedTimeString(), sq.getRevealedParamsQuery());
        }

        // DbUtils converts the boxed result, which may be null, to a primitive int.
        return DbUtils.toInt(result);
    }

    /**
     * Specifies SELECT statement for query.
     * <br><br>
     * By default {@link SelectQuery#select() select()}.
     */
    protected void select(SelectQuery sq, P params, @Nullable SortingItem customSorting) {
        sq.select();
    }

    /**
     * Adds range restriction for query. Called after the ordering is set.
     * <br><br>
     * By default {@link SelectQuery#setRange setRange} of range paging; keyset paging is not
     * supported here.
     */
    protected void restrictRange(SelectQuery sq, P params, PAGING paging) {
        if (!(paging instanceof RangePaging rangePaging)) {
            throw new UnsupportedOperationException("Paging %s is not supported by %s".formatted(paging, getClass().getSimpleName()));
        }
        sq.setRange(rangePaging.range());
    }

    /**
     * Specifies SELECT COUNT statement for query. Has to contain only single column in result.
     * <br><br>
     * By default {@link SelectQuery#selectCount() selectCount()}.
     */
    protected void selectCount(SelectQuery sq, P params) {
        sq.selectCount();
    }

    /**
     * Sorting always applied (before the default or custom one), by default none.
     */
    protected Sorting mandatorySorting(@Nullable SortingItem customSorting, P params) {
        return Sorting.empty();
    }

    /**
     * Default or custom sorting mapped to columns. By default none: a custom sorting names a
     * search field, not a column, so it has to be mapped by the child class.
     */
    protected Optional<SortingItem> defaultOrCustomSorting(@Nullable SortingItem customSorting) {
        return Optional.empty();
    }

    /**
     * Returns {@link ResultSetExtractor} object used to extract the chunk of ITEMs from result set
     *
     * @param sq Reference to filled query
     * @param searchParams Search parameters
     * @param paging Paging of the loaded page
     * @param sorting Final sorting of the query
     */
    protected abstract ResultSetExtractor<Chunk<ITEM, PAGING>> createResultSetExtractor(SelectQuery sq, P searchParams, PAGING paging, Sorting sorting);

    /**
     * Fills query, which contains pre-filled SELECT part, with all required parts, like joins and
     * optional where parts.
     * <br><br>
     * Returns boolean, if valid query can be created using passed parameters. If not, method has to return false.
     * Otherwise in true is returned, valid query is created.
     *
     * @param count True if getting total elements, false otherwise
     * @param sq Reference to query to be filled
     * @param params Search parameters
     * @param customSorting custom sorting (null when counting)
     * @return True if query was filled, false otherwise
     */
    protected abstract boolean fillQuery(boolean count, SelectQuery sq, P params, @Nullable SortingItem customSorting);
}
