package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Resolves to true when the count computed for the input with empty params is positive.
 */
@RequiredArgsConstructor
public class ContextualCountPredicateGtZeroResolver<IN, CTX> implements ContextualFunction<IN, CTX, Boolean> {

    @NonNull
    private final ItemCustomizableContextualSearchFunction<IN, CTX, Integer> countPredicate;

    @Override
    public Boolean getOn(IN input, CTX ctx) throws ItemNotFoundException {
        // No custom params are added, so only the input and context affect the count; a null count
        // would fail on unboxing.
        return countPredicate.getOn(input, params -> {}, ctx) > 0;
    }
}
