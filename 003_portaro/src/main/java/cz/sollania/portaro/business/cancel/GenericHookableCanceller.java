/*
 * Wraps a canceller with two optional hooks, both no-ops by default. Cancel runs the pre-hook,
 * passes its result (which may be a different object) to the delegate, and hands that same result
 * to the post-success hook only if the delegate returned without throwing.
 */
package cz.sollania.portaro.business.cancel;

import java.util.function.Consumer;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
public class GenericHookableCanceller<E> implements HookableCanceller<E> {

    @NonNull
    private final Canceller<E> delegate;
    @NonNull
    private Function<E, E> preHook = e -> e;
    @NonNull
    private Consumer<E> postSuccessHook = e -> {};

    @Override
    public HookableCanceller<E> addPreHook(@NonNull Function<E, E> preHook) {
        // Replaces the previous hook rather than chaining onto it, so only the last one set runs;
        // the same holds for the post-success hook.
        this.preHook = preHook;
        return this;
    }

    @Override
    public HookableCanceller<E> addPostSuccessHook(@NonNull Consumer<E> postSuccessHook) {
        this.postSuccessHook = postSuccessHook;
        return this;
    }

    @Transactional
    @Override
    public void cancel(@NonNull E object) {
        E prehookedObject = preHook.apply(object);
        delegate.cancel(prehookedObject);
        postSuccessHook.accept(prehookedObject);
    }

}
