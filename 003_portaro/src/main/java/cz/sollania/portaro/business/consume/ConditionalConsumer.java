/*
 * Consumer counterpart of the conditional canceller. Each accepted input is first judged by the
 * resolver, and the decision goes to FeatureNotEnabledException.throwIfNot with the feature name
 * and a message naming the feature. Only after that does the delegate receive the input.
 */
package cz.sollania.portaro.business.consume;

import cz.sollania.portaro.commons.licence.FeatureNotEnabledException;
import cz.sollania.portaro.commons.localization.Texts;

import java.util.function.Consumer;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.transaction.annotation.Transactional;

@AllArgsConstructor
public class ConditionalConsumer<E> implements Consumer<@NonNull E> {

    @NonNull
    private final Function<E, @NonNull Boolean> enabledResolver;

    @NonNull
    private final Consumer<E> delegate;

    @NonNull
    private final String featureName;

    public boolean isEnabled(E input) {
        // Unboxing means a null returned by the resolver throws NullPointerException.
        return enabledResolver.apply(input);
    }

    @Transactional
    @Override
    public void accept(@NonNull E input) {
        FeatureNotEnabledException.throwIfNot(isEnabled(input), featureName, Texts.ofNative("Feature %s is not enabled".formatted(featureName)));
        delegate.accept(input);
    }

}
