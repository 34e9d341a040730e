/*
 * On each get, reports whether the wrapped provider currently returns a non-null value, and
 * discards the value itself.
 */
package cz.sollania.portaro.commons.object;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ValueNotNullBooleanProvider implements Provider<@NonNull Boolean> {

    @NonNull
    private final Provider<?> valueProvider;

    @Override
    public Boolean get() {
        return valueProvider.get() != null;
    }

}
