package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.department.Department;

import java.util.UUID;

/**
 * One search: fetches pages of items for params and keeps the last result.
 *
 * @param <PARAMS> type of search parameters
 * @param <ITEM> type of found item
 */
public interface Search<PARAMS extends SearchParams, ITEM> extends AutoCloseable {

    UUID getId();

    void fetch(PARAMS customParams, Range range, Department department);

    /**
     * Result of the last fetch, null before the first one.
     */
    PagedParameteredResult<? extends ITEM, PARAMS> getResult();

    @Override
    void close();
}
