/*
 * Holds identifier lists keyed by parameter name and can split them into single-value queries.
 */
package cz.sollania.portaro.ext.obalkyknih.web;

import java.util.List;
import java.util.Map;

import lombok.NonNull;

public record MultiQuery(
        @NonNull
        Map<String, List<String>> params
) implements Query {
    @Override
    public Map<?, ?> queryData() {
        return params;
    }

    /**
     * Each key-value pair becomes its own one-entry SingleQuery, so {isbn:[a,b], ean:[c]} yields
     * three queries in the map's iteration order.
     */
    public List<SingleQuery> expand() {
        return params.entrySet().stream()
                .flatMap(entry -> entry.getValue().stream().map(value -> Map.of(entry.getKey(), value)))
                .map(SingleQuery::new)
                .toList();
    }
}
