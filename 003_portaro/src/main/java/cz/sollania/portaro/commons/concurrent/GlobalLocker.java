/*
 * Runs actions under one lock that has no key; the Runnable variant wraps its action in a Supplier
 * returning null.
 */
package cz.sollania.portaro.commons.concurrent;

import java.util.function.Supplier;

public interface GlobalLocker {

    <R> R lock(Supplier<R> action);

    default void lock(Runnable action) {
        this.lock(() -> {
            action.run();
            return null;
        });
    }

}
