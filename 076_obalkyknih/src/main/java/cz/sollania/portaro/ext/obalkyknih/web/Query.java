/*
 * Common view of query parameters as a map, where empty means the map has no entries.
 */
package cz.sollania.portaro.ext.obalkyknih.web;

import java.util.Map;

public interface Query {
    Map<?, ?> queryData();

    default boolean isEmpty() {
        return queryData().isEmpty();
    }
}
