package cz.sollania.portaro.search;

@FunctionalInterface
public interface ItemCustomizableContextualSearchFunction<T, CTX, R> {

    R getOn(T items, MapBackedParams parameters, CTX context);
}
