/*
 * Forwards each save to the delegate only while the provider reports enabled, asking it again on
 * every call. When disabled, it returns the given object unsaved.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EnabledCheckingProxySaver<E> implements Saver<E, E> {

    @NonNull
    private final Provider<Boolean> isEnabledProvider;
    @NonNull
    private final Saver<E, E> delegate;

    @Override
    public @NonNull E save(@NonNull E object) {
        if (isEnabledProvider.get()) {
            return delegate.save(object);
        } else {
            return object;
        }
    }

}
