/*
 * Applies one replaceable pre-hook, saves the result through the delegate, and then hands the
 * delegate's return value to every post-success hook in the order they were added.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class GenericHookableSaver<E, RET> implements HookableSaver<E, RET> {

    @NonNull
    private final Saver<E, RET> delegate;
    @NonNull
    private Function<E, E> preHook = entity -> entity;
    @NonNull
    private final List<Consumer<RET>> postSuccessHooks = new ArrayList<>();

    @Override
    public HookableSaver<E, RET> addPreHook(@NonNull Function<E, E> preHook) {
        // Replaces any earlier pre-hook, whereas post-success hooks accumulate.
        this.preHook = preHook;
        return this;
    }

    @Override
    public HookableSaver<E, RET> addPostSuccessHook(@NonNull Consumer<RET> postSuccessHook) {
        this.postSuccessHooks.add(postSuccessHook);
        return this;
    }

    @Override
    public @NonNull RET save(@NonNull E object) {
        E prehookedObject = preHook.apply(object);
        RET saved = delegate.save(prehookedObject);
        // If a hook throws, later hooks do not run and the caller gets the exception, although the
        // delegate's save has already happened.
        for (Consumer<RET> hook : postSuccessHooks) {
            hook.accept(saved);
        }
        return saved;
    }

}
