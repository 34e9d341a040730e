/*
 * Carries one appserver search answer: the total hit count, the page of record ids, the facets
 * with their keys, and the raw response text.
 */
package cz.sollania.portaro.record.search;

import java.util.List;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record AppserverSearchResponse(@NonNull Integer totalElements,
                               @NonNull List<String> content,
                               @NonNull List<FacetDto> facets,
                               @NonNull String rawAppserverResponse) {

    record FacetDto(@NonNull String id,
                             @NonNull String datatype,
                             @NonNull List<FacetKeyDto> keys) {
    }

    /**
     * count is null when the answer gives a key without a count attribute.
     */
    record FacetKeyDto(@NonNull String value,
                                @Nullable Integer count) {
    }
}
