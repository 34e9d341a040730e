/*
 * Finds contexts by a value. It loads a map from each context to its value and keeps the contexts
 * whose value satisfies the matcher predicate for the searched value. getContextsWith returns all
 * matches. findContextWith narrows them with DataUtils.requireMaxOne and logs a warning when
 * nothing matches. getContextWith turns an empty result into the ItemNotFoundException produced by
 * the exception provider. The map is fetched afresh on every lookup.
 */
package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class ValueMatchingContextProvider<CTX, CONTEXTUAL_VAL, MATCHED_VAL> {

    @NonNull
    private final Provider<@NonNull Map<CTX, @NonNull CONTEXTUAL_VAL>> contextToValueMapProvider;
    /**
     * The first argument is the searched value and the second is a map value, as getContextsWith
     * calls it.
     */
    @NonNull
    private final BiPredicate<@NonNull MATCHED_VAL, @NonNull CONTEXTUAL_VAL> matcherPredicate;
    @NonNull
    private final Function<@NonNull MATCHED_VAL, @NonNull ? extends ItemNotFoundException> exceptionProvider;

    public static <CTX, V, MATCHED_VAL> ValueMatchingContextProvider<CTX, V, MATCHED_VAL> ofSingleValueMatching(@NonNull final Provider<@NonNull Map<CTX, @NonNull V>> contextToValueMapProvider,
                                                                                                                @NonNull final Function<@NonNull MATCHED_VAL, @NonNull ? extends ItemNotFoundException> exceptionProvider) {
        return new ValueMatchingContextProvider<>(
                contextToValueMapProvider,
                Object::equals,
                exceptionProvider
        );
    }

    public CTX getContextWith(@NonNull final MATCHED_VAL value) throws ItemNotFoundException {
        return findContextWith(value).orElseThrow(() -> exceptionProvider.apply(value));
    }

    public Optional<CTX> findContextWith(@NonNull final MATCHED_VAL value) {
        final List<CTX> matchingContexts = getContextsWith(value);
        // Handling of two or more matching contexts is left to requireMaxOne.
        final Optional<CTX> matchingContext = DataUtils.requireMaxOne(matchingContexts, "CTX", "matching with value %s".formatted(value));
        if (matchingContext.isEmpty()) {
            // The map provider is logged through its toString, so the message shows whatever that
            // provider prints.
            log.warn("Given value '{}' does not match with any values in {}", value, contextToValueMapProvider);
        }
        return matchingContext;
    }

    public List<CTX> getContextsWith(@NonNull final MATCHED_VAL value) {
        final Map<CTX, @NonNull CONTEXTUAL_VAL> ctxToValueMap = contextToValueMapProvider.get();
        return ctxToValueMap.entrySet()
                .stream()
                .filter(ctxToValueEntry -> matcherPredicate.test(value, ctxToValueEntry.getValue()))
                .map(Map.Entry::getKey)
                .toList();
    }

}
