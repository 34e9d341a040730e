/*
 * Pairs a typed key with its non-null value. Equality and hash use only the key, so two properties
 * with the same key name but different values are equal. createList stores an unmodifiable copy of
 * the given list, which List.copyOf refuses if it holds null elements.
 */
package cz.sollania.portaro.prop;

import java.io.Serializable;
import java.util.List;

import lombok.NonNull;

/**
 * Vlastnost objektu: klic a (nenullova) hodnota. Rovnost podle klice, takze mnozina vlastnosti
 * obsahuje kazdy klic nejvyse jednou.
 */
public record ObjectProperty<V>(@NonNull ObjectPropertyKey<V> key, @NonNull V value) implements Serializable {

    public static <V> ObjectProperty<V> createScalar(@NonNull ObjectPropertyKey<V> key, @NonNull V value) {
        return new ObjectProperty<>(key, value);
    }

    public static <E> ObjectProperty<List<E>> createList(@NonNull ObjectPropertyKey<List<E>> key, @NonNull List<? extends E> value) {
        return new ObjectProperty<>(key, List.copyOf(value));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof ObjectProperty<?> that && key.equals(that.key));
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
