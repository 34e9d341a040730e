/*
 * Adapts a plain Function to the contextual interface by ignoring the context argument. The two
 * factories build identical instances and differ only in the nullness annotation of the function
 * result, which tells callers whether getOn may return null.
 */
package cz.sollania.portaro.commons.contextual;

import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static lombok.AccessLevel.PRIVATE;

@RequiredArgsConstructor(access = PRIVATE)
public class ContextIgnoringContextualFunction<T, CTX, R> implements ContextualFunction<T, CTX, R> {

    @NonNull private final Function<@NonNull T, R> function;

    public static <T, CTX, R> ContextIgnoringContextualFunction<T, CTX, R> ofNullableReturningFunction(@NonNull Function<@NonNull T, R> function) {
        return new ContextIgnoringContextualFunction<>(function);
    }

    public static <T, CTX, R> ContextIgnoringContextualFunction<T, CTX, R> ofNonNullReturningFunction(@NonNull Function<@NonNull T, @NonNull R> function) {
        return new ContextIgnoringContextualFunction<>(function);
    }

    @Override
    public R getOn(@NonNull T input, CTX ignoredCtx) {
        return this.function.apply(input);
    }

}
