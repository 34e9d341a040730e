/*
 * Contract for moving a value from a Provider to a Consumer.
 */
package cz.sollania.portaro.commons.object;

import java.util.function.Consumer;

public interface Transferer<E> {
    void transfer(Provider<E> provider, Consumer<E> consumer);
}
