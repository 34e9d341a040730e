/*
 * Builds FondedAttribute values for one field type from its definition in the owning fond and its
 * variants in subfonds. Both public methods convert the owning fond's type into the default value.
 * They map each subfond entry to a value keyed by that fond's id. Then they drop entries equal to
 * the default, so the result holds only real overrides. They differ only in how a subfond without
 * the field type is handled: it is skipped, or it receives a fallback value.
 */
package cz.sollania.portaro.record.fieldtype;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.fond.Fond;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class FondedAttributeFactory {

    /**
     * Source of the default value in every attribute built here.
     */
    @NonNull
    private final EditableFieldType<?> fieldTypeDefinedByFond;
    /**
     * Per-subfond variant of the field type; an empty Optional is treated as the field type being
     * absent in that subfond.
     */
    @NonNull
    private final Map<Fond, Optional<EditableFieldType<?>>> fieldTypesDefinedBySubfonds;

    /**
     * Subfonds with an empty Optional are removed before mapping, so the throwing mapper never
     * sees an empty value. For example: default true, subfond 5 false, subfond 6 true and subfond
     * 7 empty gives overrides {5=false}.
     */
    public <T> FondedAttribute<T> createForFieldsDefinedBySubfonds(@NonNull Converter<EditableFieldType<?>, T> valueConverter) {
        // najde hodnotu v aktuálním typu pole pro fond, který typ pole definuje
        T defaultValue = valueConverter.convert(fieldTypeDefinedByFond);
        // prefiltruje pouze subfondy, kde je daný typ pole definován
        Map<Fond, Optional<EditableFieldType<?>>> filteredFieldTypesDefinedBySubfonds = filterOutFondsWithoutDefinedFieldType(fieldTypesDefinedBySubfonds);
        // převede typy polí ve fondech na hodnoty specifikovaného atributu
        Map<Integer, T> fondSpecificValues = createOverrideMap(filteredFieldTypesDefinedBySubfonds, createThrowingMapper(valueConverter));
        // smaže přepisy s duplicitní hodnotou vůči defaultní hodnotě
        return new FondedAttribute<>(defaultValue, keepOnlyValuesDifferentFromDefaultValue(fondSpecificValues, defaultValue));
    }

    /**
     * Unlike the method above, every subfond is kept, and one lacking the field type gets the
     * fallback value. That value is still dropped if it equals the default: with default false and
     * fallback false, such a fond gets no override.
     */
    public <T> FondedAttribute<T> createForAllFields(@NonNull Converter<EditableFieldType<?>, T> valueConverter, Provider<T> fallbackValueProvider) {
        // najde hodnotu v aktuálním typu pole pro tento fond
        T defaultValue = valueConverter.convert(fieldTypeDefinedByFond);
        // převede typy polí ve fondech na hodnoty specifikovaného atributu, u fondů bez typu pole použije záložní hodnotu
        Map<Integer, T> fondSpecificValues = createOverrideMap(fieldTypesDefinedBySubfonds, createMapperWithFallback(valueConverter, fallbackValueProvider));
        // smaže přepisy s duplicitní hodnotou vůči defaultní hodnotě
        return new FondedAttribute<>(defaultValue, keepOnlyValuesDifferentFromDefaultValue(fondSpecificValues, defaultValue));
    }

    /**
     * Collectors.toMap builds a new map, so the injected map stays unchanged.
     */
    private Map<Fond, Optional<EditableFieldType<?>>> filterOutFondsWithoutDefinedFieldType(Map<Fond, Optional<EditableFieldType<?>>> fieldTypePerFondMap) {
        return fieldTypePerFondMap.entrySet().stream()
                .filter(entry -> entry.getValue().isPresent())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Keys are Fond ids, and HashMap.put overwrites, so two Fond keys with the same id leave only
     * one of their values.
     */
    private <R>Map<Integer, R> createOverrideMap(Map<Fond, Optional<EditableFieldType<?>>> fieldTypePerFondMap, Converter<Optional<EditableFieldType<?>>, R> valueMapper) {
        HashMap<Integer, R> overrideMap = new HashMap<>();
        for (Map.Entry<Fond, Optional<EditableFieldType<?>>> entry : fieldTypePerFondMap.entrySet()) {
            R value = valueMapper.convert(entry.getValue());
            overrideMap.put(entry.getKey().getId(), value);
        }
        return overrideMap;
    }

    /**
     * The fallback provider is called once for each subfond lacking the field type, not once
     * overall.
     */
    private <R>Converter<Optional<EditableFieldType<?>>, R> createMapperWithFallback(Converter<EditableFieldType<?>, R> converter, Provider<R> fallbackValueProvider) {
        return optionalFieldType -> optionalFieldType.isPresent() ? converter.convert(optionalFieldType.get()) : fallbackValueProvider.get();
    }

    /**
     * orElseThrow throws NoSuchElementException on an empty Optional, so this mapper depends on
     * the filtering done beforehand.
     */
    private <R>Converter<Optional<EditableFieldType<?>>, R> createThrowingMapper(Converter<EditableFieldType<?>, R> converter) {
        return optionalFieldType -> converter.convert(optionalFieldType.orElseThrow());
    }

    /**
     * Objects.equals treats two nulls as equal, so a null override matching a null default is
     * removed.
     */
    private <R>Map<Integer, R> keepOnlyValuesDifferentFromDefaultValue(Map<Integer, R> overrideMap, R defaultValue) {
        return overrideMap.entrySet().stream()
                .filter(entry -> !Objects.equals(entry.getValue(), defaultValue))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }
}
