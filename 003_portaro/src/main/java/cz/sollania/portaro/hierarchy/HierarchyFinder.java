/*
 * Finds a value for a context by checking the context itself and then each ancestor given by the
 * constructor's parent function, returning the first hit. The map and predicate overloads wrap
 * their inputs into one lookup function for the recursive overload.
 */
package cz.sollania.portaro.hierarchy;

import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Looks for an item on the given context and, if it is not there, on its parent contexts up the hierarchy.
 */
@RequiredArgsConstructor
public class HierarchyFinder<CTX> {

    private final @NonNull Function<CTX, Optional<CTX>> getParenCtxFunction;

    public <SEARCHED_ITEM> Optional<SEARCHED_ITEM> findOn(@NonNull CTX ctx, @NonNull Map<CTX, SEARCHED_ITEM> valuesByDeps) {
        return findOn(
                ctx,
                valuesByDeps::containsKey,
                valuesByDeps::get
        );
    }

    public <SEARCHED_ITEM> Optional<SEARCHED_ITEM> findOn(@NonNull CTX ctx, @NonNull Predicate<@NonNull CTX> itemExistsOnCtxPredicate, @NonNull Function<CTX, @NonNull SEARCHED_ITEM> itemOfCtxGetter) {
        return findOn(
                ctx,
                (currentLevelDepId) -> {
                    if (!itemExistsOnCtxPredicate.test(currentLevelDepId)) {
                        return Optional.empty();
                    }
                    // A key that is present but mapped to null makes Optional.of throw here
                    // instead of moving on to the parent.
                    return Optional.of(itemOfCtxGetter.apply(currentLevelDepId));
                }
        );
    }

    /**
     * For a chain C→B→A with a value only on A, this checks C, then B, then A and returns A's
     * value; it returns empty when the root also misses.
     */
    public <SEARCHED_ITEM> Optional<SEARCHED_ITEM> findOn(@NonNull CTX accountId, @NonNull Function<CTX, Optional<SEARCHED_ITEM>> findItemFunction) {
        final Optional<SEARCHED_ITEM> found = findItemFunction.apply(accountId);
        if (found.isPresent()) {
            return found;
        }
        final Optional<CTX> parentAccountId = getParenCtxFunction.apply(accountId);
        if (parentAccountId.isEmpty()) {
            return Optional.empty();
        }
        return findOn(parentAccountId.get(), findItemFunction);
    }

}
