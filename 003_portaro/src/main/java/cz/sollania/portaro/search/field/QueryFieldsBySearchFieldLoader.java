package cz.sollania.portaro.search.field;

import java.util.List;

/**
 * Loads the query fields (e.g. index fields) a search field is searched in.
 */
public interface QueryFieldsBySearchFieldLoader<QUERY_FIELD> {

    List<QUERY_FIELD> getAllBySearchField(SearchField searchField);
}
