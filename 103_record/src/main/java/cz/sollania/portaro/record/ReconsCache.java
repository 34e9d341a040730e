/*
 * Caches record id-fond pairs keyed by record UUID, fills itself in bulk from a loader and fails
 * fast on lookups that miss. Callers run loadAbsents for the ids they need before calling get.
 * Each loaded pair is stored under its own id and, when it has one, under its master id, so both
 * keys resolve to the same pair. Ids the loader does not return are only logged, and a later get
 * for them throws.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor
public class ReconsCache {

    @NonNull
    private final Map<UUID, RecordIdFondPair> map = new HashMap<>();

    public static ReconsCache empty() {
        return new ReconsCache();
    }

    @NonNull
    public RecordIdFondPair get(@NonNull RecordIdentifier recordIdentifier) {
        // Only the identifier's primary id is looked up; a miss throws NullPointerException whose
        // message lists the cache size and keys.
        return Objects.requireNonNull(
                map.get(recordIdentifier.id()),
                () -> "No record-fond-pair for id %s in cache (%s items in cache: %s)".formatted(recordIdentifier, map.size(), map.keySet())
        );
    }

    @NonNull
    public RecordIdFondPair get(@NonNull UUID rid) {
        return Objects.requireNonNull(
                map.get(rid),
                () -> "No record-fond-pair for id %s in cache (%s items in cache: %s)".formatted(rid, map.size(), map.keySet())
        );
    }

    private void putAllFondIdPairs(@NonNull Collection<RecordIdFondPair> recordIdFondPairs) {
        recordIdFondPairs.forEach(rifp -> {
            this.map.put(rifp.id().id(), rifp);
            if (rifp.id().masterId() != null) {
                this.map.put(rifp.id().masterId(), rifp);
            }
        });
    }

    public void loadAbsents(@NonNull Collection<UUID> recordIds, AllByIdsLoadable<RecordIdFondPair, UUID> recordFondPairsLoader) {
            final List<UUID> absentIds = recordIds.stream()
                .filter(recordId -> map.containsKey(recordId) == false)
                .distinct()
                .toList();
        final List<RecordIdFondPair> loadedAbsents = recordFondPairsLoader.getAllByIds(absentIds);
        logNotAllFondsLoaded(loadedAbsents, absentIds);
        putAllFondIdPairs(loadedAbsents);
    }
    
    private static void logNotAllFondsLoaded(List<RecordIdFondPair> loadedAbsents, final List<UUID> absentIds) {
        // The size check skips the scan in the common case; an id counts as loaded if any id
        // streamed by a loaded pair equals it, which includes master ids.
        if (loadedAbsents.size() != absentIds.size()) {
            final List<UUID> missingAbsentIds = absentIds.stream()
                    .filter(missingId -> loadedAbsents.stream().noneMatch(rifp -> rifp.id().streamIds().anyMatch(missingId::equals)))
                    .toList();
            log.error("Not loaded all absent record id-fond pairs: {} is not in DB but is needed", missingAbsentIds);
        }
    }

}
