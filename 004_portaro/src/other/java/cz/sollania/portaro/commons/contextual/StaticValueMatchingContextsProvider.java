/*
 * Supplies every context whose mapped value matches one fixed value by delegating to a
 * ValueMatchingContextProvider on each get call; nothing is stored here between calls.
 */
package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.object.Provider;

import java.util.Collection;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@SuppressWarnings("ClassCanBeRecord")
@RequiredArgsConstructor
public class StaticValueMatchingContextsProvider<CTX, V> implements Provider<Collection<CTX>> {

    @NonNull private final ValueMatchingContextProvider<CTX, @NonNull V> valueContextProvider;
    @NonNull private final V matchingValue;

    @Override public Collection<CTX> get() {
        return valueContextProvider.getContextsWith(matchingValue);
    }

}
