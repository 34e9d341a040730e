/*
 * Builds an ordered map from a field type's subfield types to their editable forms. Each subfield
 * is converted with the given function, and the pairs are sorted by the editable types' editation
 * order. A LinkedHashMap keeps that order for callers.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.record.detail.FieldType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class SubfieldTypesConstructor {

    public static Map<FieldType<?>, EditableFieldType<?>> constructSubfieldTypes(
        FieldType<?> originalFieldType,
        Function<FieldType<?>, EditableFieldType<?>> editableSubfieldTypeConverter
    ) {
        // Sorting has to happen before collecting, because the LinkedHashMap keeps the order in
        // which pairs arrive. Among equal keys, the one earliest in sorted order stays.
        return originalFieldType
            .getSubfieldTypes().stream()
            .map(fieldType -> new FieldTypePair(fieldType, editableSubfieldTypeConverter.apply(fieldType)))
            .sorted((left, right) ->
                EditableFieldType.EDITATION_ORDER_COMPARATOR.compare(left.editableFieldType, right.editableFieldType))
            .collect(Collectors.toMap(
                FieldTypePair::fieldType,
                FieldTypePair::editableFieldType,
                (existing, type) -> existing, // on duplicate keys the first one is kept
                LinkedHashMap::new
            ));
    }

    /**
     * Keeps each original type with its converted form so that both survive the sort, which
     * compares only the editable side.
     */
    record FieldTypePair(
        FieldType<?> fieldType,
        EditableFieldType<?> editableFieldType
    ) { }
}
