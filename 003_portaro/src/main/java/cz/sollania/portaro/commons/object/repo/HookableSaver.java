/*
 * Adds hook registration to Saver: pre-hooks map the entity before saving, post-success hooks
 * receive the save result, and each add method returns a HookableSaver so calls can chain.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.function.Consumer;
import java.util.function.Function;

import lombok.NonNull;

public interface HookableSaver<E, RET> extends Saver<E, RET>
{
    HookableSaver<E, RET> addPreHook(@NonNull Function<E, E> preHook);
    default HookableSaver<E, RET> addPreHook(@NonNull Runnable postSuccessHook)
    {
        // Runs the Runnable and passes the entity on unchanged.
        return addPreHook(unused -> {
            postSuccessHook.run();
            return unused;
        });
    }

    HookableSaver<E, RET> addPostSuccessHook(@NonNull Consumer<RET> postSuccessHook);
    default HookableSaver<E, RET> addPostSuccessHook(@NonNull Runnable postSuccessHook)
    {
        return addPostSuccessHook((Consumer<RET>) unused -> postSuccessHook.run());
    }
}
