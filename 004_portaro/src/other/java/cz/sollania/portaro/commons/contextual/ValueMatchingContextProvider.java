/*
 * Reverse lookup from a value to the contexts mapped to it. Each call fetches the context-to-value
 * map from its provider and keeps the keys whose value matches. getContextsWith returns all
 * matches. findContextWith narrows them to an Optional through DataUtils.requireMaxOne and logs a
 * warning when nothing matches. getContextWith turns that absence into the exception produced from
 * the value.
 */
package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class ValueMatchingContextProvider<CTX, V> {

    @NonNull private final Provider<@NonNull Map<CTX, @NonNull V>> contextToValueMapProvider;
    /**
     * Because it is initialized here, Lombok leaves it out of the constructor, so matching is
     * always equals, called on the searched value.
     */
    @NonNull private final BiPredicate<@NonNull V, @NonNull V> matcherPredicate = Object::equals;
    @NonNull private final Function<@NonNull V, @NonNull ? extends ItemNotFoundException> exceptionProvider;


    /**
     * @throws ItemNotFoundException if no mapping is found exactly matching the given value
     */
    public CTX getContextWith(@NonNull V value) throws ItemNotFoundException {
        return findContextWith(value)
                .orElseThrow(() -> exceptionProvider.apply(value));
    }

    public Optional<CTX> findContextWith(@NonNull V value) {
        List<CTX> matchingContexts = getContextsWith(value);
        Optional<CTX> matchingContext = DataUtils.requireMaxOne(matchingContexts, "CTX",
                "matching with value %s".formatted(value));
        if (matchingContext.isEmpty()) {
            log.warn("Given value '{}' does not match with any values in {}", value, contextToValueMapProvider);
        }

        return matchingContext;
    }

    public List<CTX> getContextsWith(@NonNull V value) {
        Map<CTX, @NonNull V> ctxToValueMap = contextToValueMapProvider.get();
        // The result order follows the map's iteration order, so an unordered map gives an
        // unspecified order.
        return ctxToValueMap.entrySet().stream()
                .filter(ctxToValueEntry -> matcherPredicate.test(value, ctxToValueEntry.getValue()))
                .map(Entry::getKey)
                .toList();
    }

}
