package cz.sollania.portaro.search;

import java.util.function.Consumer;

/**
 * Searches on a context with params given by a modifier.
 */
@FunctionalInterface
public interface ContextualSearchFunction<CTX, R> {

    R getOn(Consumer<MapBackedParams> customParams, CTX ctx);
}
