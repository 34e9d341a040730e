/*
 * Canceller whose hooks can be set fluently; each setter returns the canceller so calls can be
 * chained.
 */
package cz.sollania.portaro.business.cancel;

import java.util.function.Consumer;
import java.util.function.Function;

import lombok.NonNull;

public interface HookableCanceller<E> extends Canceller<E> {

    HookableCanceller<E> addPreHook(@NonNull Function<E, E> preHook);

    HookableCanceller<E> addPostSuccessHook(@NonNull Consumer<E> postSuccessHook);

    /**
     * Adapts a Runnable by ignoring the cancelled object, for post-success actions that need no
     * argument.
     */
    default HookableCanceller<E> addPostSuccessHook(@NonNull Runnable postSuccessHook) {
        return addPostSuccessHook(c -> postSuccessHook.run());
    }

}
