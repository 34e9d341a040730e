/*
 * Two-argument function of an input and a context, with the same decorators as the bi-function
 * variant. It can also be bound to a fixed input to become a ContextualProvider. Every decorator
 * returns a lambda that calls this instance's getOn lazily, each time it is evaluated.
 */
package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.object.MissingValueException;

import java.util.Objects;
import java.util.function.Function;

import lombok.NonNull;

@FunctionalInterface
public interface ContextualFunction<IN, CTX, OUT> {

    OUT getOn(IN input, CTX ctx);

    default ContextualFunction<IN, CTX, @NonNull OUT> throwingWhenNull() {
        return throwingWhenNull(ctx -> new MissingValueException("Value by context %s is null".formatted(ctx)));
    }

    default ContextualFunction<IN, CTX, @NonNull OUT> throwingWhenNull(ContextualProvider<CTX, ? extends RuntimeException> exceptionProvider) {
        return (input, ctx) -> {
            OUT value = getOn(input, ctx);
            if (Objects.isNull(value))
                throw exceptionProvider.getOn(ctx);
            return value;
        };
    }

    /**
     * The input is captured now, but getOn runs only when the provider is called, once per call.
     * This adapter does not check the result for null.
     */
    default ContextualProvider<CTX, @NonNull OUT> toProvider(IN input) {
        return ctx -> getOn(input, ctx);
    }

    default <NEXT> ContextualFunction<IN, CTX, NEXT> andThen(@NonNull Function<? super @NonNull OUT, ? extends NEXT> after) {
        return (in, ctx) -> {
            // A null from getOn ends here with MissingValueException, so after only ever sees a
            // value.
            @NonNull OUT intermediate = throwingWhenNull().getOn(in, ctx); // either non-null value or exception
            return after.apply(intermediate);
        };
    }

}
