/*
 * Builds a FieldTypeDefinitionAttribute from the fond's own field type and the optional field
 * types of its subfonds. Each create method converts the fond's field type into the default value.
 * It then converts each subfond's entry into a value keyed by fond id and finally drops every
 * entry equal to the default, so the override map holds only real differences. The two methods
 * differ only in how subfonds without a field type are handled: one removes them before mapping,
 * the other maps them to a value from a fallback provider.
 */
package cz.sollania.portaro.record.fieldtype;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.fond.Fond;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class FieldTypeDefinitionAttributeFactory {

    @NonNull private final EditableFieldType<?> fieldTypeDefinedByFond;
    @NonNull private final Map<Fond, Optional<EditableFieldType<?>>> fieldTypesDefinedBySubfonds;

    /**
     * Creates field attribute. Override is created only for field definitions that are defined in subfonds
     */
    public <T> FieldTypeDefinitionAttribute<T> createForFieldsDefinedBySubfonds(@NonNull Converter<EditableFieldType<?>, T> valueConverter) {
        // The default comes from the same converter as the overrides, so an override equal to it
        // is filtered out later.
        T defaultValue = valueConverter.convert(fieldTypeDefinedByFond);
        // Filtering out empty Optionals first is what lets the throwing mapper call orElseThrow
        // without ever failing.
        Map<Integer, T> overrideMap = createOverrideMap(
                filterOutFondsWithoutDefinedFieldType(fieldTypesDefinedBySubfonds),
                createThrowingMapper(valueConverter)
        );
        return new FieldTypeDefinitionAttribute<>(defaultValue, keepOnlyValuesDifferentFromDefaultValue(overrideMap, defaultValue));
    }

    /**
     * Creates field attribute. Override is created for all fonds; fonds without defined field type get value from fallback provider
     */
    public <T> FieldTypeDefinitionAttribute<T> createForAllFields(@NonNull Converter<EditableFieldType<?>, T> valueConverter, Provider<T> fallbackValueProvider) {
        T defaultValue = valueConverter.convert(fieldTypeDefinedByFond);
        // Unlike the subfond-only variant, every subfond gets an entry here; empty ones take the
        // fallback provider's value, and that provider is called once per empty entry.
        Map<Integer, T> overrideMap = createOverrideMap(
                fieldTypesDefinedBySubfonds,
                createMapperWithFallback(valueConverter, fallbackValueProvider)
        );
        return new FieldTypeDefinitionAttribute<>(defaultValue, keepOnlyValuesDifferentFromDefaultValue(overrideMap, defaultValue));
    }

    /**
     * Keeps only subfonds whose Optional holds a field type; the Optionals themselves are kept,
     * unwrapped later by the mapper.
     */
    private Map<Fond, Optional<EditableFieldType<?>>> filterOutFondsWithoutDefinedFieldType(Map<Fond, Optional<EditableFieldType<?>>> fieldTypePerFondMap) {
        return fieldTypePerFondMap.entrySet().stream()
                .filter(entry -> entry.getValue().isPresent())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    private <R> Map<Integer, R> createOverrideMap(
            Map<Fond, Optional<EditableFieldType<?>>> fieldTypePerFondMap,
            Converter<Optional<EditableFieldType<?>>, R> valueMapper
    ) {
        // A HashMap is used here, so converted values that are null can still be stored.
        HashMap<Integer, R> overrideMap = new HashMap<>();
        for (Map.Entry<Fond, Optional<EditableFieldType<?>>> entry : fieldTypePerFondMap.entrySet()) {
            R value = valueMapper.convert(entry.getValue());
            // Keys by fond id; if two Fond keys share an id, the one iterated later overwrites the
            // earlier value.
            overrideMap.put(entry.getKey().getId(), value);
        }
        return overrideMap;
    }

    private <R> Converter<Optional<EditableFieldType<?>>, R> createMapperWithFallback(Converter<EditableFieldType<?>, R> converter, Provider<R> fallbackValueProvider) {
        return optionalFieldType -> optionalFieldType.isPresent() ? converter.convert(optionalFieldType.get()) : fallbackValueProvider.get();
    }

    private <R> Converter<Optional<EditableFieldType<?>>, R> createThrowingMapper(Converter<EditableFieldType<?>, R> converter) {
        return optionalFieldType -> converter.convert(optionalFieldType.orElseThrow()); // Throws for entries without value
    }

    /**
     * For example, a default of true and overrides {5=true, 7=false} give {7=false}; the test
     * counts two nulls or equal values as the same.
     */
    private <R> Map<Integer, R> keepOnlyValuesDifferentFromDefaultValue(Map<Integer, R> overrideMap, R defaultValue) {
        return overrideMap.entrySet().stream()
                .filter(entry -> !(entry.getValue()== defaultValue || (entry.getValue() != null && entry.getValue().equals(defaultValue))))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

}
