/*
 * Runs a pre-hook that may replace the entity, deletes that result through the delegate, and then
 * passes it to the post-success hook. The post hook is skipped if the delete throws. Each add call
 * replaces the previous hook rather than chaining with it.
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
    private Function<E, E> preHook = entity -> entity;
    @NonNull
    private Consumer<E> postSuccessHook = entity -> {};

    @Override
    public void addPreHook(@NonNull Function<E, E> preHook) {
        this.preHook = preHook;
    }

    /**
     * Wraps the runnable so the entity passes through unchanged; it still replaces any earlier
     * pre-hook.
     */
    public void addPreHook(@NonNull Runnable preHook) {
        addPreHook(unused -> {
            preHook.run();
            return unused;
        });
    }

    @Override
    public void addPostSuccessHook(@NonNull Consumer<E> postSuccessHook) {
        this.postSuccessHook = postSuccessHook;
    }

    @Override
    public void delete(E object) {
        final E applied = preHook.apply(object);
        delegate.delete(applied);
        postSuccessHook.accept(applied);
    }

}
