/*
 * Guards a delegate canceller behind a per-object feature switch: the resolver decides for each
 * input, and cancel reaches the delegate only after FeatureNotEnabledException.throwIfNot has been
 * given that decision, the feature name and a message naming the feature.
 */
package cz.sollania.portaro.business.cancel;

import cz.sollania.portaro.commons.licence.FeatureNotEnabledException;
import cz.sollania.portaro.commons.localization.Texts;

import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.transaction.annotation.Transactional;

@AllArgsConstructor
public class ConditionalCanceller<E> implements Canceller<E> {

    @NonNull
    private final Function<E, @NonNull Boolean> enabledResolver;

    @NonNull
    private final Canceller<E> delegate;

    @NonNull
    private final String featureName;

    /**
     * Unboxes the resolver's Boolean, so a null result throws NullPointerException here.
     */
    public boolean isEnabled(E input) {
        return enabledResolver.apply(input);
    }

    @Transactional
    @Override
    public void cancel(@NonNull E input) {
        FeatureNotEnabledException.throwIfNot(isEnabled(input), featureName, Texts.ofNative("Feature %s is not enabled".formatted(featureName)));
        delegate.cancel(input);
    }

}
