package cz.sollania.portaro.prop;

import cz.sollania.portaro.commons.object.LabeledValue;

import java.io.Serializable;
import java.util.List;

import lombok.NonNull;

/**
 * Klic vlastnosti objektu: nazev (pod nim se vlastnost serializuje) a typ prvku hodnoty; hodnota
 * je bud skalar, nebo seznam prvku. Rovnost podle nazvu.
 *
 * @param <V> typ hodnoty vlastnosti
 */
public record ObjectPropertyKey<V>(@NonNull String name, @NonNull Class<?> elementType, boolean list) implements Serializable {

    public static <V> ObjectPropertyKey<V> ofScalar(@NonNull String name, @NonNull Class<V> type) {
        return new ObjectPropertyKey<>(name, type, false);
    }

    public static <E> ObjectPropertyKey<List<E>> ofList(@NonNull String name, @NonNull Class<E> elementType) {
        return new ObjectPropertyKey<>(name, elementType, true);
    }

    /**
     * Skalar, jehoz hodnotou je hodnota s popiskem (napr. rok vydani).
     */
    public static <E> ObjectPropertyKey<LabeledValue<E>> ofScalarValue(@NonNull String name, @NonNull Class<E> valueType) {
        return new ObjectPropertyKey<>(name, valueType, false);
    }

    /**
     * Seznam hodnot s popisky (napr. ISBN: hodnotou je normalizovany tvar, popiskem tvar k zobrazeni).
     */
    public static <E> ObjectPropertyKey<List<LabeledValue<E>>> ofListOfValues(@NonNull String name, @NonNull Class<E> valueType) {
        return new ObjectPropertyKey<>(name, valueType, true);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof ObjectPropertyKey<?> that && name.equals(that.name));
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
