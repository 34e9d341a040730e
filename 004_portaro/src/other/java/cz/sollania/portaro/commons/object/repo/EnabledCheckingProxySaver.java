package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * {@link EnabledCheckingProxySaver} delegates {@link #save(Object)} to delegate only when {@link #isEnabledProvider} returns true.
 */
@RequiredArgsConstructor
public class EnabledCheckingProxySaver<E> implements Saver<E> {

    @NonNull
    private final Provider<Boolean> isEnabledProvider;

    @NonNull
    private final Saver<E> delegate;

    @Override
    public void save(E object) {
        // The provider is asked on every save, so enabling or disabling takes effect without
        // rebuilding this saver.
        if (isEnabledProvider.get()) {
            delegate.save(object);
        }
    }

}
