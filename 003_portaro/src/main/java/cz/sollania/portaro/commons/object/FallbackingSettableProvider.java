/*
 * Holds an optional override and otherwise asks the fallback provider on each get. Setting null
 * clears the override.
 */
package cz.sollania.portaro.commons.object;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FallbackingSettableProvider<E> implements SameTypeSettableProvider<E> {

    private final @NonNull Provider<E> fallbackValueProvider;
    private E value = null;

    @Override
    public E get() {
        return value != null ? value : fallbackValueProvider.get();
    }

    @Override
    public void set(E value) {
        this.value = value;
    }

}
