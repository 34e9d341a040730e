/*
 * Yields the logical negation of the boolean the wrapped provider returns for the same context, so
 * one condition can be reused inverted.
 */
package cz.sollania.portaro.commons.contextual;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class NegatingContextualBooleanProvider<CTX> implements ContextualProvider<CTX, @NonNull Boolean> {

    @NonNull private final ContextualProvider<CTX, @NonNull Boolean> valueProvider;


    @Override public Boolean getOn(CTX department) {
        return !valueProvider.getOn(department);
    }

}
