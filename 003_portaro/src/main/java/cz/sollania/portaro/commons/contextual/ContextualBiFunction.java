/*
 * Three-argument function taking two inputs and a context, with default decorators that wrap this
 * instance in new lambdas. throwingWhenNull calls getOn on every evaluation and throws the
 * exception built from the context when the result is null. andThen runs that default null check
 * first and then passes the non-null result to a plain Function.
 */
package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.object.MissingValueException;

import java.util.Objects;
import java.util.function.Function;

import lombok.NonNull;

@FunctionalInterface
public interface ContextualBiFunction<IN1, IN2, CTX, OUT> {

    OUT getOn(IN1 input1, IN2 input2, CTX ctx);

    default ContextualBiFunction<IN1, IN2, CTX, @NonNull OUT> throwingWhenNull() {
        return throwingWhenNull(ctx -> new MissingValueException("Value by context %s is null".formatted(ctx)));
    }

    default ContextualBiFunction<IN1, IN2, CTX, @NonNull OUT> throwingWhenNull(ContextualProvider<CTX, ? extends RuntimeException> exceptionProvider) {
        return (input1, input2, ctx) -> {
            OUT value = getOn(input1, input2, ctx);
            if (Objects.isNull(value))
                throw exceptionProvider.getOn(ctx);
            return value;
        };
    }

    default <NEXT> ContextualBiFunction<IN1, IN2, CTX, NEXT> andThen(@NonNull Function<? super @NonNull OUT, ? extends NEXT> after) {
        return (input1, input2, ctx) -> {
            // The default null check means after is never applied to null. A null returned by
            // after itself is passed back unchecked.
            @NonNull OUT intermediate = throwingWhenNull().getOn(input1, input2, ctx); // either non-null value or exception
            return after.apply(intermediate);
        };
    }

}
