/*
 * Callback taking two inputs plus a context, all annotated non-null, returning nothing.
 */
package cz.sollania.portaro.commons.contextual;

import lombok.NonNull;

@FunctionalInterface
public interface ContextualBiConsumer<IN1, IN2, CTX> {

    void acceptOn(@NonNull IN1 input1, @NonNull IN2 input2, @NonNull CTX ctx);

}
