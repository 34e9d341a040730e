/*
 * Helpers that read a Map with a fallback value or exception, and that pair the items of two
 * collections by a shared key.
 */
package cz.sollania.portaro.commons.util;

import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public final class MapUtil {

    public static <L, R, K>
    Map<L, R> joinByKey(
            Collection<L> left,
            Collection<R> right,
            Function<L, K> leftKey,
            Function<R, K> rightKey
    ) {
        // Collectors.toMap throws IllegalStateException if two right items yield the same key.
        Map<K, R> rightMap =
                right.stream()
                        .collect(Collectors.toMap(
                                rightKey,
                                Function.identity()
                        ));
        // Left items with no matching right key are dropped, and two equal left items make toMap
        // throw.
        return left.stream()
                .filter(l ->
                        rightMap.containsKey(leftKey.apply(l))
                )
                .collect(Collectors.toMap(
                        Function.identity(),
                        l -> rightMap.get(leftKey.apply(l))
                ));
    }

    public static <K,V> V getOrElse(Map<K,V> map, K key, Supplier<V> supplier) {
        // A key mapped to null returns null here; the supplier runs only when the key is absent.
        return map.containsKey(key) ? map.get(key) : supplier.get();
    }

    public static <K,V,X extends Throwable> V getOrThrow(Map<K,V> map, K key, Supplier<? extends X> exceptionSupplier) throws X {
        if (map.containsKey(key)) {
            return map.get(key);
        }
        // Reached only for an absent key.
        throw exceptionSupplier.get();
    }

}
