package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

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
 */
@Slf4j
@RequiredArgsConstructor
public abstract class AbstractSpringDbSearchLoader<P extends SearchParams, ITEM> implements PageSearchLoader<P, ITEM> {

    @NonNull
    protected final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    protected final QueryFactory queryFactory;

    @Override
    public List<ITEM> getPage(P searchParams, Range range) {
        // A fresh query per call, so page and count queries never share state.
        SelectQuery sq = queryFactory.newSelectQuery();

        select(sq, searchParams, range);

        // The range is set right after the SELECT part, before fillQuery adds joins, conditions
        // and ordering.
        restrictRange(sq, searchParams, range);

        // When fillQuery reports the params cannot form a valid query, no SQL runs and an empty
        // page is returned.
        boolean valid = fillQuery(false, sq, searchParams);
        if(!valid)
            return List.of();

        TimeMeter tm = TimeMeter.start();
        List<ITEM> result = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), createResultSetExtractor(sq, searchParams));

        // The guard avoids building the query text with revealed params unless debug logging is
        // on.
        if (log.isDebugEnabled()) {
            log.debug("Time {} for {}", tm.elapsedTimeString(), sq.getRevealedParamsQuery());
        }

        return result;
    }

    /**
     * The count query never receives the range, so it counts every matching row regardless of
     * page.
     */
    @Override
    public int getTotalElements(P searchParams) {
        SelectQuery sq = queryFactory.newSelectQuery();

        selectCount(sq, searchParams);

        boolean valid = fillQuery(true, sq, searchParams);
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
     *
     * @param sq Reference to query to be filled
     * @param params Search parameters
     * @param range Range for page loading
     */
    protected void select(SelectQuery sq, P params, Range range) {
        sq.select();
    }

    /**
     * Adds range restriction for query. This method is called right after #{@link #select(SelectQuery, SearchParams, Range)}.
     * <br><br>
     * By default {@link SelectQuery#setRange(Range) setRange(range)}.
     *
     * @param sq Reference to query to be filled
     * @param params Search parameters
     * @param range Range for page loading
     */
    protected void restrictRange(SelectQuery sq, P params, Range range) {
        sq.setRange(range);
    }

    /**
     * Specifies SELECT COUNT statement for query. Has to contain only single column in result.
     * <br><br>
     * By default {@link SelectQuery#selectCount() selectCount()}.
     *
     * @param sq Reference to query to be filled
     * @param params Search parameters
     */
    protected void selectCount(SelectQuery sq, P params) {
        sq.selectCount();
    }

    /**
     * Returns {@link ResultSetExtractor} object used to extract ITEMs from result set
     *
     * @param sq Reference to query to be filled
     * @param searchParams Search parameters
     * @return {@link ResultSetExtractor} used to extract ITEMs
     */
    protected abstract ResultSetExtractor<List<ITEM>> createResultSetExtractor(SelectQuery sq, P searchParams);

    /**
     * Fills query, which contains pre-filled SELECT part (with optional SKIP-FIRST for loading page),
     * with all required parts, like joins, optional where parts and order by statements.
     * <br><br>
     * Returns boolean, if valid query can be created using passed parameters. If not, method has to return false.
     * Otherwise in true is returned, valid query is created.
     *
     * @param count True if getting total elements, false otherwise
     * @param sq Reference to query to be filled
     * @param params Search parameters
     * @return True if query was filled, false otherwise
     */
    protected abstract boolean fillQuery(boolean count, SelectQuery sq, P params);
}
