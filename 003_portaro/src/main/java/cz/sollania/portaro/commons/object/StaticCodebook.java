/*
 * Looks up a fixed or growing set of values by an id taken from each value. Every factory ends in
 * the private constructor with an ArrayListHashMap keyed by idGetter's result, plus that same
 * idGetter, which add keeps using for later entries. getById, findById, getAll and the Spring
 * Converter contract all read that one map, and convert fails the same way getById does.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.collection.ArrayListHashMap;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class StaticCodebook<E, ID extends Serializable> implements Codebook<E, ID>, Converter<ID, E> {

    @NonNull private final ArrayListHashMap<ID, E> map;
    @NonNull private final Function<@NonNull E, @NonNull ID> idGetter;

    /**
     * Codebook of identified values (e.g. enum values), each by its {@link Identified#getId() id}.
     */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public StaticCodebook(@NonNull E... values) {
        // This constructor assumes every value implements Identified. A value that doesn't fails
        // with ClassCastException when the loop below reads its id.
        this(ArrayListHashMap.of(values.length), value -> ((Identified<ID>) value).getId());
        for (E value : values)
            map.put(idGetter.apply(value), value);
    }

    /**
     * Stores the given map itself, so entries put into it later, whether directly or through add,
     * show up in lookups.
     */
    public static <E, ID extends Serializable> StaticCodebook<E, ID> of(@NonNull Function<@NonNull E, @NonNull ID> idGetter, @NonNull ArrayListHashMap<ID, E> map) {
        return new StaticCodebook<>(map, idGetter);
    }

    public static <E, ID extends Serializable> StaticCodebook<E, ID> of(@NonNull Function<@NonNull E, @NonNull ID> idGetter, @NonNull Collection<E> values) {
        ArrayListHashMap<@NonNull ID, @NonNull E> map = ArrayListHashMap.of(values.size());
        for(E value : values)
            map.put(idGetter.apply(value), value);
        return of(idGetter, map);
    }

    @SafeVarargs
    public static <E, ID extends Serializable> StaticCodebook<E, ID> of(@NonNull Function<@NonNull E, @NonNull ID> idGetter, E... values) {
        ArrayListHashMap<@NonNull ID, @NonNull E> map = ArrayListHashMap.of(values.length);
        for(E value : values)
            map.put(idGetter.apply(value), value);
        return of(idGetter, map);
    }

    /**
     * Starts empty; values are added afterwards through add.
     */
    public static <E, ID extends Serializable> StaticCodebook<E, ID> ofDynamicSize(@NonNull Function<@NonNull E, @NonNull ID> idGetter) {
        return of(idGetter, ArrayListHashMap.of());
    }

    public static <E extends Identified<ID>, ID extends Serializable> StaticCodebook<E, ID> ofIdentified(@NonNull Map<ID, E> map) {
        return of(Identified::getId, ArrayListHashMap.ofCopyOf(map));
    }

    public static <E extends Identified<ID>, ID extends Serializable> StaticCodebook<E, ID> ofIdentified(@NonNull Collection<E> values) {
        return of(Identified::getId, values);
    }

    @SafeVarargs
    public static <E extends Identified<ID>, ID extends Serializable> StaticCodebook<E, ID> ofIdentified(E... values) {
        return of(Identified::getId, values);
    }

    public static <E extends Identified<ID>, ID extends Serializable> StaticCodebook<E, ID> ofIdentifiedDynamicSize() {
        return ofDynamicSize(Identified::getId);
    }

    /**
     * Changes this codebook in place and returns it for chaining, e.g.
     * ofIdentifiedDynamicSize().add(a).add(b).
     */
    public StaticCodebook<E, ID> add(E value) {
        map.put(idGetter.apply(value), value);
        return this;
    }

    @Override
    public E getById(@NonNull ID id) {
        // A missing id becomes an ItemNotFoundException built from the full value list and the
        // requested id, so convert throws it too instead of returning null.
        return findById(id).orElseThrow(() -> ItemNotFoundException.ofResolvedDesiredItemType(getAll(), id));
    }

    @Override
    public Optional<E> findById(@NonNull ID id) {
        return Optional.ofNullable(map.get(id));
    }

    @Override
    public List<E> getAll() {
        return map.getAll();
    }

    @Override
    public E convert(@NonNull ID source) {
        return getById(source);
    }

    @Override
    public String toString() {
        // Names the codebook after the class of its first value, e.g.
        // StaticCodebook[TimeGranularity]. An empty codebook has no value to take a class from, so
        // it falls back to the identity string.
        Iterator<E> it = map.valuesIterator();
        if (it.hasNext())
            return "StaticCodebook[" + it.next().getClass().getSimpleName() + "]";
        return Objects.toIdentityString(this);
    }

}
