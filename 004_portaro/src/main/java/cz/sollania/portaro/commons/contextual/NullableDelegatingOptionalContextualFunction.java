/*
 * Adapts a function that may return a null string into one returning Optional: a null result
 * becomes an empty Optional, and any other string is wrapped as present.
 */
package cz.sollania.portaro.commons.contextual;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class NullableDelegatingOptionalContextualFunction<ITEM, CTX> implements ContextualFunction<ITEM, CTX, Optional<String>> {

    @NonNull private final ContextualFunction<ITEM, CTX, String> nullableValueFunction;


    @Override @NonNull public Optional<String> getOn(ITEM item, CTX ctx) {
        String nullableValue = nullableValueFunction.getOn(item, ctx);
        if (nullableValue == null) return Optional.empty();
        return Optional.of(nullableValue);
    }

}
