/*
 * Deletes through a delegate, wrapping the call with an optional pre-hook and post-success hook.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.function.Consumer;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class GenericHookableDeleter<E> implements HookableDeleter<E> {

    @NonNull
    private final Deleter<E> delegate;

    @NonNull
    private Function<E, E> preHook = e -> e;

    @NonNull
    private Consumer<E> postSuccessHook = t -> {};

    @Override
    public void addPreHook(@NonNull Function<E,E> preHook) {
        // Replaces any earlier hook rather than chaining, so only the last one set runs; the
        // default passes the object through unchanged.
        this.preHook = preHook;
    }

    @Override
    public void addPostSuccessHook(@NonNull Consumer<E> postSuccessHook) {
        this.postSuccessHook = postSuccessHook;
    }

    @Override
    public void delete(E object) {
        delegate.delete(preHook.apply(object));
        // Runs only if delegate.delete returned normally, and it receives the original object, not
        // the pre-hook result.
        postSuccessHook.accept(object);
    }

}
