/*
 * Immutable description of a field type. It holds an id, a label, a display order, an optional
 * value datatype with format and search metadata, and the nested field types below it. Each
 * per-fond attribute (enabled, editable, required, regenerable, reference properties, editor,
 * dependent ids) is a default plus fond-keyed overrides. Equality and hashing use only the id, so
 * two definitions with the same id but different contents count as the same element in sets and
 * maps.
 */
package cz.sollania.portaro.record.fieldtype;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledIdentifiedRecord;
import cz.sollania.portaro.commons.object.NonNullOrderedRecord;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.form.valueeditor.ValueEditor;
import cz.sollania.portaro.record.view.datatype.format.ValueFormatResponse;
import cz.sollania.portaro.search.field.SearchFieldDefinitionResponse;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record FieldTypeDefinition(
        @NonNull String id,
        @NonNull Text text,
        @NonNull Integer order,
        @Nullable ScalarDatatype valueDatatype,
        @Nullable ValueFormatResponse valueFormat,
        @Nullable SearchFieldDefinitionResponse valueFilterSearchDefinition,
        @Nullable SearchFieldDefinitionResponse targetReferenceFilterSearchDefinition,
        @Nullable SearchFieldDefinitionResponse originReferenceFilterSearchDefinition,
        @Nullable String valueSorter,
        @NonNull FieldTypeDefinitionAttribute<@NonNull Boolean> enabled,
        @NonNull FieldTypeDefinitionAttribute<@NonNull Boolean> editable,
        @NonNull FieldTypeDefinitionAttribute<@NonNull Boolean> required,
        @NonNull FieldTypeDefinitionAttribute<@NonNull Boolean> regenerable,
        @NonNull FieldTypeDefinitionAttribute<@Nullable RecordReferenceProperties> recordReferenceProperties,
        @NonNull FieldTypeDefinitionAttribute<? extends @Nullable ValueEditor<?, ?, ?>> editor,
        @NonNull FieldTypeDefinitionAttribute<@NonNull Collection<String>> dependentFieldTypeIds,
        @NonNull List<FieldTypeDefinition> fieldTypes,
        @NonNull Collection<String> staticDependentFieldTypeIds
) implements LabeledIdentifiedRecord<String>, NonNullOrderedRecord, Columnable {

    /**
     * Equality based on id
     * @param o other object to compare
     * @return if is same or not in same set
     */
    @Override
    public boolean equals(Object o) {
        // Contents other than the id, such as attributes and nested field types, play no part in
        // this comparison.
        return ObjectUtil.equalsIdentified(this, o, FieldTypeDefinition.class);
    }

    @Override
    public int hashCode() {
        // Hashes only the id, matching id-based equality, so a definition can replace another with
        // the same id in a hash set.
        return id().hashCode();
    }

}
