/*
 * Obtains the wrapped provider's value through GlobalLocker.lock, so every get runs under the
 * locker. Nothing is cached, so each call locks again.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.concurrent.GlobalLocker;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Provider, ktery ziskava hodnotu pod globalnim zamkem
 */
@RequiredArgsConstructor
public class LockingProvider<E> implements Provider<E> {

    private final @NonNull Provider<E> provider;
    private final @NonNull GlobalLocker locker;

    @Override
    public E get() {
        return locker.lock(provider);
    }
}
