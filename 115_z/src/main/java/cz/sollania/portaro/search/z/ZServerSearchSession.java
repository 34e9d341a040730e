/*
 * Holds a search session's id, its per-server results and the searched fonds; equality compares
 * the id only.
 */
package cz.sollania.portaro.search.z;

import cz.sollania.portaro.record.fond.Fond;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

import org.springframework.lang.Nullable;

@Value
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ZServerSearchSession {

    @EqualsAndHashCode.Include
    @NonNull String id;
    @NonNull Set<SingleServerZServerSearchResult> singleServerResults;
    /**
     * May be null; it is passed as it is to fetchRecordsOnSingleServer.
     */
    @Nullable List<Fond> searchedFonds;

    /**
     * Picks the result with the highest record count; an empty set throws IllegalStateException.
     */
    public SingleServerZServerSearchResult getInitialServerResultWithMaxRecords() {
        return this.singleServerResults.stream()
            .max(Comparator.comparingInt(SingleServerZServerSearchResult::getRecodsCount))
            .orElseThrow(() -> new IllegalStateException("Result list cannot be null or empty"));
    }
}
