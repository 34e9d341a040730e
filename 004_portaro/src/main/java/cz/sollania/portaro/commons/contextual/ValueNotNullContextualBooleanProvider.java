/*
 * Turns any contextual provider into a boolean one reporting whether it yields a non-null value
 * for the given context; delegate exceptions propagate uncaught.
 */
package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ValueNotNullContextualBooleanProvider<CTX> implements ContextualProvider<CTX, @NonNull Boolean> {

    @NonNull private final ContextualProvider<CTX, ?> valueProvider;


    @Override public Boolean getOn(CTX department) throws ItemNotFoundException {
        return valueProvider.getOn(department) != null;
    }

}
