/*
 * Deleter that also accepts a function run before deletion and a callback run after success.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.function.Consumer;
import java.util.function.Function;

import lombok.NonNull;

public interface HookableDeleter<E> extends Deleter<E> {

    void addPreHook(@NonNull Function<E,E> preHook);

    void addPostSuccessHook(@NonNull Consumer<E> postSuccessHook);

}
