package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.property.Property;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Params stored in a property-keyed map.
 */
public interface MapBackedParams extends SearchParams, DefaultGettableAndSettableSearchParams {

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

    /**
     * Value of the property; fails when the property is not set or is null.
     */
    default <E> E getOrThrow(Property<E> property) {
        E value = get(property);
        if (value == null) {
            throw new IllegalStateException("Search param %s is not set".formatted(property.getId()));
        }
        return value;
    }

    <E> void set(Property<E> property, E value);

    <E> boolean has(Property<E> property);

    /**
     * False when the property is absent or holds an empty collection.
     */
    default <E extends Collection<?>> boolean hasLength(Property<E> property) {
        return has(property) && !get(property).isEmpty();
    }

    /**
     * True when the property is present with a non-null value.
     */
    default <E> boolean hasNotNull(Property<E> property) {
        return has(property) && get(property) != null;
    }

    /**
     * True when the flag is absent, null or false.
     */
    default boolean isEmptyOrFalse(Property<Boolean> property) {
        return !hasNotNull(property) || !get(property);
    }

    /**
     * True when any param's property id starts with the prefix.
     */
    default boolean hasAnyPrefix(String prefix) {
        return asMap().keySet().stream().anyMatch(property -> property.getId().startsWith(prefix));
    }

    /**
     * Params whose property id starts with the prefix (e.g. dynamic "field_..." params), in map
     * order.
     */
    @SuppressWarnings("unchecked")
    default List<Entry<Object>> getByPrefix(String prefix) {
        return asMap().entrySet().stream()
                .filter(entry -> entry.getKey().getId().startsWith(prefix))
                .map(entry -> new Entry<>((Property<Object>) entry.getKey(), entry.getValue()))
                .toList();
    }

    /**
     * One param with its value.
     */
    record Entry<E>(Property<E> param, E value) {}
}
