/*
 * Chooses between two fixed non-null values per context: trueOption when the selector reports true
 * for that context, falseOption otherwise.
 */
package cz.sollania.portaro.commons.contextual;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SwitchContextualProvider<CTX, E> implements ContextualProvider<CTX, @NonNull  E> {

    @NonNull private final ContextualProvider<CTX, Boolean> selector;
    @NonNull private final E falseOption;
    @NonNull private final E trueOption;


    @Override @NonNull public E getOn(CTX ctx) {
        return selector.getOn(ctx) ? trueOption : falseOption;
    }

}
