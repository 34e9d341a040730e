/*
 * Runs an action while holding the lock chosen by a key; the Runnable variant delegates with a
 * null result.
 */
package cz.sollania.portaro.commons.concurrent;

import java.util.function.Supplier;

public interface Locker<KEY> {

    <R> R lock(KEY id, Supplier<R> action);

    default void lock(KEY id, Runnable action) {
        this.lock(id, () -> {
            action.run();
            return null;
        });
    }

}
