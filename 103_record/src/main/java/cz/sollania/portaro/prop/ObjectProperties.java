/*
 * Holds an immutable, insertion-ordered map from property key to property. The map is built by of
 * from any collection, where the first property with a given key name wins and later duplicates
 * are dropped. Lookups by key return the value cast to the key's type. Jackson serializes the set
 * as a plain name-to-value map through toMap.
 */
package cz.sollania.portaro.prop;

import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

/**
 * Nemenna sada vlastnosti objektu (napr. nazev, autori, ISBN zaznamu), nejvyse jedna na klic;
 * pri opakovani klice vyhrava prvni vlastnost.
 */
public class ObjectProperties implements Serializable {

    private static final ObjectProperties EMPTY = new ObjectProperties(Map.of());

    @NonNull
    private final Map<ObjectPropertyKey<?>, ObjectProperty<?>> properties;

    private ObjectProperties(@NonNull Map<ObjectPropertyKey<?>, ObjectProperty<?>> properties) {
        this.properties = properties;
    }

    public static ObjectProperties empty() {
        return EMPTY;
    }

    public static ObjectProperties of(@NonNull Collection<? extends ObjectProperty<?>> properties) {
        Map<ObjectPropertyKey<?>, ObjectProperty<?>> map = new LinkedHashMap<>();
        // putIfAbsent keeps the first one: for [title=A, title=B] the set holds title=A.
        properties.forEach(property -> map.putIfAbsent(property.key(), property));
        return new ObjectProperties(Collections.unmodifiableMap(map));
    }

    @SuppressWarnings("unchecked")
    public <V> Optional<V> find(@NonNull ObjectPropertyKey<V> key) {
        ObjectProperty<?> property = properties.get(key);
        // The cast is unchecked; it holds as long as each property was created with a key of the
        // matching value type.
        return property == null ? Optional.empty() : Optional.of((V) property.value());
    }

    public Collection<ObjectProperty<?>> values() {
        return properties.values();
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    /**
     * Mapa nazev vlastnosti -> hodnota, pro serializaci (json, sablony).
     */
    @JsonValue
    public Map<String, ?> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        // Keys are equal by name, so names are unique in the map and no entry is overwritten here.
        properties.values().forEach(property -> map.put(property.key().name(), property.value()));
        return map;
    }

    @Override
    public String toString() {
        return toMap().toString();
    }
}
