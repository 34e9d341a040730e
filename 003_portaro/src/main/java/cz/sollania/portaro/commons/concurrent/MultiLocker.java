/*
 * Adds the ability to run one action while holding the locks of several keys together; the
 * Runnable variant delegates with a null result.
 */
package cz.sollania.portaro.commons.concurrent;

import java.util.function.Supplier;

import lombok.NonNull;

public interface MultiLocker<KEY> extends Locker<KEY> {

    <R> R lock(@NonNull Iterable<KEY> ids, Supplier<R> action);

    default void lock(@NonNull Iterable<KEY> ids, Runnable action) {
        this.lock(ids, () -> {
            action.run();
            return null;
        });
    }

}
