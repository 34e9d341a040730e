/*
 * Computes a result for one item from a params modifier and a context.
 */
package cz.sollania.portaro.search;

import java.util.function.Consumer;

@FunctionalInterface
public interface ItemCustomizableContextualSearchFunction<T, CTX, R> {

    R getOn(T item, Consumer<MapBackedParams> customParams, CTX ctx);
}
