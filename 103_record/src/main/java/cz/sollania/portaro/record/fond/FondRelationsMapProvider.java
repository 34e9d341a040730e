package cz.sollania.portaro.record.fond;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Codebook;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Builds fond hierarchy maps fresh on every provider call; no result is cached, so each get()
 * reloads all fonds and inclusions.
 */
@RequiredArgsConstructor
public class FondRelationsMapProvider {

    @NonNull
    private final Codebook<Fond, Integer> fondLoader;

    @NonNull
    private final Codebook<FondInclusion, UUID> fondInclusionLoader;

    /**
     * Provider of map key = id of parent fond, value = ids of all children fonds
     */
    @NonNull
    public Provider<Map<Integer, Set<Integer>>> relationsMapWhereKeyParentFondId() {
        // The lambda defers loading until get(), so callers see the codebook state at call time.
        return () -> {
            final List<Fond> fondsRelations = fondLoader.getAll();
            final Map<Integer, Set<Integer>> relationsMap = new HashMap<>();
            for (final Fond fond : fondsRelations) {
                // Root fonds (no parent) are skipped, so they never appear as keys in this map.
                if (fond.getParentId() != null) {
                    // Example: fonds 5 and 6 with parent 2 give {2=[5,6]}; a parent listed twice
                    // still adds each child once because the value is a set.
                    relationsMap.computeIfAbsent(fond.getParentId(), (it -> new HashSet<>()))
                            .add(fond.getId());
                }
            }
            return relationsMap;
        };
    }

    /**
     * Provider of map key = id of fond, value = ids of all its parent fonds
     */
    @NonNull
    public Provider<Map<Integer, Set<Integer>>> relationsMapWhereKeyFondId() {
        return () -> {
            final List<Fond> fondRelations = fondLoader.getAll();
            final Map<Integer, Set<Integer>> relationsMap = new HashMap<>();
            for (final Fond fond : fondRelations) {
                // Only fonds with a parent become keys, so each value here holds at most one id;
                // the set shape matches the inclusion variant below.
                if (fond.getParentId() != null) {
                    relationsMap.computeIfAbsent(fond.getId(), (it -> new HashSet<>()))
                            .add(fond.getParentId());
                }
            }
            return relationsMap;
        };
    }

    /**
     * Provider of map key = id of fond, value = ids of all reachable children fonds (direct/by fond inclusion)
     */
    @NonNull
    public Provider<Map<Integer, Set<Integer>>> relationsMapWithInclusionsWhereParentOrFondIdKey() {
        return () -> {
            final List<FondInclusion> inclusions = fondInclusionLoader.getAll();
            // Starts from a freshly built map, so adding inclusion entries never alters another
            // caller's result.
            final Map<Integer, Set<Integer>> relationsMap = relationsMapWhereKeyParentFondId().get();
            for (final FondInclusion relation : inclusions) {
                // Inclusion targets merge into the same set as direct children; an inclusion
                // duplicating a parent link adds nothing.
                relationsMap.computeIfAbsent(relation.fondId(), (it -> new HashSet<>()))
                        .add(relation.includedFondId());
            }
            return relationsMap;
        };
    }

    /**
     * Provider of map key = id of fond, value = ids of all its parent or including fonds
     */
    @NonNull
    public Provider<Map<Integer, Set<Integer>>> relationsMapWithInclusionsWhereIncludedFondIdKey() {
        return () -> {
            final List<FondInclusion> inclusions = fondInclusionLoader.getAll();
            // Example: fond 7 with parent 3, also included by fond 9, maps to {7=[3,9]}.
            final Map<Integer, Set<Integer>> relationsMap = relationsMapWhereKeyFondId().get();
            for (final FondInclusion relation : inclusions) {
                relationsMap.computeIfAbsent(relation.includedFondId(), (it -> new HashSet<>()))
                        .add(relation.fondId());
            }
            return relationsMap;
        };
    }

}
