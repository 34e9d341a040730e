package cz.sollania.portaro.search.lucene;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.SearchParams;

/**
 * Builds the final query text (sent to the search engine) from search params.
 *
 * @param <PARAMS> type of search params
 */
public interface StringQueryBuilder<PARAMS extends SearchParams> {

    String buildFinalQuery(PARAMS p, Department ctx);
}
