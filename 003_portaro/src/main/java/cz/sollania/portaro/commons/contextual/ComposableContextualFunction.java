/*
 * Computes a value with the main function, then passes it through the added composers in insertion
 * order, each receiving the previous result together with the original input and context.
 * OptionalComposer applies its delegate only when its provider is true for the context, otherwise
 * handing the value on untouched.
 */
package cz.sollania.portaro.commons.contextual;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ComposableContextualFunction<IN, CTX, OUT> implements ContextualFunction<IN, CTX, OUT> {

    @NonNull private final ContextualFunction<IN, CTX, OUT> main;
    @NonNull private final List<Composer<IN, CTX, OUT>> composers = new ArrayList<>();

    public void add(@NonNull Composer<IN, CTX, OUT> composer) {
        this.composers.add(composer);
    }

    @Override
    public OUT getOn(IN input, CTX ctx) {
        OUT acceptableValues = this.main.getOn(input, ctx);
        // With no composers the main result is returned unchanged; each composer sees only the
        // output of the one before it.
        for (Composer<IN, CTX, OUT> composer : this.composers) {
            acceptableValues = composer.compose(acceptableValues, input, ctx);
        }
        return acceptableValues;
    }

    public interface Composer<IN, CTX, OUT> {

        OUT compose(OUT originalValues, IN input, CTX ctx);

    }

    @RequiredArgsConstructor
    public static class OptionalComposer<IN, CTX, OUT> implements Composer<IN, CTX, OUT> {

        @NonNull private final ContextualProvider<CTX, @NonNull Boolean> enabledProvider;
        @NonNull private final Composer<IN, CTX, OUT> delegate;

        @Override
        public OUT compose(OUT originalValues, IN input, CTX ctx) {
            // The enable check uses only the context, not the input.
            if (!this.enabledProvider.getOn(ctx)) {
                return originalValues;
            }
            return this.delegate.compose(originalValues, input, ctx);
        }

    }

}
