/*
 * Guards a delegate function with an enable check evaluated on the same input and context, handing
 * the result and feature name to FeatureNotEnabledException.throwIfNot before delegating.
 */
package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.licence.FeatureNotEnabledException;
import cz.sollania.portaro.commons.localization.Texts;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ConditionalContextualFunction<IN, CTX, OUT> implements ContextualFunction<IN, CTX, OUT> {

    @NonNull private final ContextualFunction<IN, CTX, @NonNull Boolean> enabledResolver;
    @NonNull private final ContextualFunction<IN, CTX, OUT> delegate;
    @NonNull private final String featureName;

    public boolean isEnabled(IN input, CTX ctx) {
        return this.enabledResolver.getOn(input, ctx);
    }

    @Override
    public OUT getOn(IN input, CTX ctx) {
        // The check runs on every call ahead of the delegate; isEnabled lets callers test first
        // without going through the exception path.
        FeatureNotEnabledException.throwIfNot(isEnabled(input, ctx), featureName, Texts.ofNative("Feature %s is not enabled".formatted(featureName)));
        return this.delegate.getOn(input, ctx);
    }
}
