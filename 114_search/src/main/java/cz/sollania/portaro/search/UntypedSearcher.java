/*
 * Builds a search from a raw map of named search parameters.
 */
package cz.sollania.portaro.search;

import java.util.Map;

public interface UntypedSearcher {
    Search<MapBackedParams, ?, ?> search(Map<String, Object> searchParams);
}
