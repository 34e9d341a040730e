/*
 * Resolves a value for a context by handing a per-level lookup function to a HierarchyFinder. The
 * finder decides which contexts to visit and how the levels combine. getOn unwraps the finder's
 * Optional into a nullable value. The second factory adapts a nullable getter into the
 * Optional-returning form that the first factory expects.
 */
package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.hierarchy.HierarchyFinder;

import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

import static lombok.AccessLevel.PRIVATE;

/**
 * Looks the value up through the given hierarchy finder, using the function
 * which finds the item on a single level (context). Returns null when not found.
 */
@Slf4j
@RequiredArgsConstructor(access = PRIVATE)
public class HierarchicalContextualProvider<CTX, V> implements ContextualProvider<CTX, @Nullable V> {

    private final @NonNull HierarchyFinder<CTX> hierarchyFinder;
    private final @NonNull Function<CTX, Optional<V>> findItemOnCurrentLevelCtxFunction;

    public static <CTX, V> HierarchicalContextualProvider<CTX, V> of(@NonNull HierarchyFinder<CTX> hierarchyFinder, @NonNull Function<CTX, Optional<V>> findItemOnCurrentLevelCtxFunction) {
        return new HierarchicalContextualProvider<>(hierarchyFinder, findItemOnCurrentLevelCtxFunction);
    }

    /**
     * The getter may return null. Optional.ofNullable turns that null into an empty Optional,
     * which is how the level function reports "nothing on this level".
     */
    public static <CTX, V> HierarchicalContextualProvider<CTX, V> ofGetterReturnsNonNullValue(@NonNull HierarchyFinder<CTX> hierarchyFinder, @NonNull Function<CTX, @Nullable V> itemOfCtxGetter) {
        return of(hierarchyFinder, currentLevelCtx -> Optional.ofNullable(itemOfCtxGetter.apply(currentLevelCtx)));
    }

    @Override
    public V getOn(CTX ctx) throws ItemNotFoundException {
        Optional<@NonNull V> found = findOn(ctx);
        // An empty result becomes null rather than an exception, matching the nullable V in the
        // implemented type.
        return found.orElse(null); // Optional can't store nulls
    }

    private Optional<V> findOn(CTX ctx) {
        // The finder receives the unchanged starting context together with the stored level
        // function.
        return hierarchyFinder.findOn(ctx, findItemOnCurrentLevelCtxFunction);
    }

}
