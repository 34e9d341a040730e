/*
 * Functional interface consuming an input together with a context, both marked non-null.
 */
package cz.sollania.portaro.commons.contextual;

import lombok.NonNull;

@FunctionalInterface
public interface ContextualConsumer<IN, CTX> {

    void acceptOn(@NonNull IN input, @NonNull CTX ctx);

}
