/*
 * Saver that also accepts a function applied before saving and a callback run after success.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.function.Consumer;
import java.util.function.Function;

import lombok.NonNull;

public interface HookableSaver<E> extends Saver<E> {

    void addPreHook(@NonNull Function<E,E> preHook);

    void addPostSuccessHook(@NonNull Consumer<E> postSuccessHook);

}
