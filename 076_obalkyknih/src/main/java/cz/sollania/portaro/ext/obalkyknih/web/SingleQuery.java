/*
 * Query holding exactly one value per parameter name, as MultiQuery.expand produces.
 */
package cz.sollania.portaro.ext.obalkyknih.web;

import java.util.Map;

import lombok.NonNull;

public record SingleQuery(
        @NonNull
        Map<String, String> params
) implements Query {
    @Override
    public Map<?, ?> queryData() {
        return params;
    }
}
