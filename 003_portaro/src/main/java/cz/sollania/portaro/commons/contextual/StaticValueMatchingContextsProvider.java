/*
 * Answers each get() with the contexts whose map value matches one fixed value. The lookup is
 * delegated to ValueMatchingContextProvider, which reloads its map on every call, so results
 * follow changes in that map.
 */
package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.object.Provider;

import java.util.Collection;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class StaticValueMatchingContextsProvider<CTX, V> implements Provider<Collection<CTX>> {

    @NonNull
    private final ValueMatchingContextProvider<CTX, @NonNull V, @NonNull V> valueContextProvider;
    @NonNull
    private final V matchingValue;

    @Override
    public Collection<CTX> get() {
        return valueContextProvider.getContextsWith(matchingValue);
    }

}
