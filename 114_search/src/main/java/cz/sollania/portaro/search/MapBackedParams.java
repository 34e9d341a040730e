package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.property.Property;

import java.util.Collection;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Params stored in a property-keyed map.
 */
public interface MapBackedParams extends SearchParams, DefaultGettableSearchParams, DefaultSettableSearchParams {

    static MapBackedParams createEmpty() {
        return new BasicMapSearchParams();
    }

    static MapBackedParams build(Consumer<? super MapBackedParams> paramsModifier) {
        MapBackedParams params = createEmpty();
        paramsModifier.accept(params);

        return params;
    }

    Map<Property<?>, Object> asMap();

    /**
     * Values from other replace existing ones for the same property.
     */
    default void setAll(MapBackedParams other) {
        asMap().putAll(other.asMap());
    }

    <E> E get(Property<E> property);

    <E> void set(Property<E> property, E value);

    <E> boolean has(Property<E> property);

    /**
     * False when the property is absent or holds an empty collection.
     */
    default <E extends Collection<?>> boolean hasLength(Property<E> property) {
        return has(property) && !get(property).isEmpty();
    }
}
