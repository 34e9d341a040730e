/*
 * Holds a fixed map from property to value and, when applied, sets each entry on the given
 * MapBackedParams. The typed of overloads, for one to seven pairs, tie each value's type to its
 * property at compile time. They then flatten the pairs into ofPairs, which builds an
 * insertion-ordered map, and accept replays the entries in that order. ofNotEmpty checks its
 * single value before building a one-pair modifier.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.property.Property;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Params modifier setting fixed values, in the given order.
 */
@RequiredArgsConstructor
public class StaticParamsModifier implements Consumer<MapBackedParams> {

    /**
     * Null values are allowed, so a modifier can explicitly set a property to null. A property
     * given twice keeps its first position in the map but its last value, since LinkedHashMap
     * replaces the value without moving the key.
     */
    @NonNull
    private final Map<Property<?>, @Nullable Object> values;

    public static <A> StaticParamsModifier of(Property<A> p1, A v1) {
        return ofPairs(p1, v1);
    }

    public static <A, B> StaticParamsModifier of(Property<A> p1, A v1, Property<B> p2, B v2) {
        return ofPairs(p1, v1, p2, v2);
    }

    public static <A, B, C> StaticParamsModifier of(Property<A> p1, A v1, Property<B> p2, B v2, Property<C> p3, C v3) {
        return ofPairs(p1, v1, p2, v2, p3, v3);
    }

    public static <A, B, C, D> StaticParamsModifier of(Property<A> p1, A v1, Property<B> p2, B v2, Property<C> p3, C v3, Property<D> p4, D v4) {
        return ofPairs(p1, v1, p2, v2, p3, v3, p4, v4);
    }

    public static <A, B, C, D, E> StaticParamsModifier of(Property<A> p1, A v1, Property<B> p2, B v2, Property<C> p3, C v3, Property<D> p4, D v4, Property<E> p5, E v5) {
        return ofPairs(p1, v1, p2, v2, p3, v3, p4, v4, p5, v5);
    }

    public static <A, B, C, D, E, F> StaticParamsModifier of(Property<A> p1, A v1, Property<B> p2, B v2, Property<C> p3, C v3, Property<D> p4, D v4, Property<E> p5, E v5, Property<F> p6, F v6) {
        return ofPairs(p1, v1, p2, v2, p3, v3, p4, v4, p5, v5, p6, v6);
    }

    public static <A, B, C, D, E, F, G> StaticParamsModifier of(Property<A> p1, A v1, Property<B> p2, B v2, Property<C> p3, C v3, Property<D> p4, D v4, Property<E> p5, E v5, Property<F> p6, F v6, Property<G> p7, G v7) {
        return ofPairs(p1, v1, p2, v2, p3, v3, p4, v4, p5, v5, p6, v6, p7, v7);
    }

    /**
     * Like {@link #of(Property, Object)}, but refuses a null or empty value (which would make the
     * search unrestricted by this param).
     */
    public static <A> StaticParamsModifier ofNotEmpty(Property<A> p1, A v1) {
        // Emptiness is checked only for strings and collections; a value of any other type passes
        // whenever it is not null.
        if (v1 == null || (v1 instanceof CharSequence s && s.isEmpty()) || (v1 instanceof Collection<?> c && c.isEmpty())) {
            throw new IllegalArgumentException("Value of search param %s must not be empty".formatted(p1.getId()));
        }
        return of(p1, v1);
    }

    /**
     * Expects alternating property and value arguments; the typed overloads guarantee an even
     * length and a Property at every even index, and any other argument order would make the cast
     * fail.
     */
    private static StaticParamsModifier ofPairs(Object... propertiesAndValues) {
        Map<Property<?>, @Nullable Object> values = new LinkedHashMap<>();
        for (int i = 0; i < propertiesAndValues.length; i += 2) {
            // For example, with (p1, v1, p2, v2) the loop puts p1 to v1 at i = 0, puts p2 to v2 at
            // i = 2 and stops at i = 4.
            values.put((Property<?>) propertiesAndValues[i], propertiesAndValues[i + 1]);
        }
        return new StaticParamsModifier(values);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void accept(MapBackedParams params) {
        // The raw cast drops the generic check and relies on the types matched in the of
        // overloads; set is called in map insertion order.
        values.forEach((property, value) -> params.set((Property) property, value));
    }

    @Override
    public String toString() {
        // Appends the map's own toString, which lists the pairs in insertion order.
        return "StaticParamsModifier" + values;
    }
}
