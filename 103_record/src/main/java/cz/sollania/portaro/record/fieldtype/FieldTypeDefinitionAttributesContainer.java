/*
 * Groups the same seven fond-dependent attributes that FieldTypeDefinition declares, with
 * identical names and types, so they travel as one value; each pairs a default with overrides
 * keyed by fond id.
 */
package cz.sollania.portaro.record.fieldtype;

import cz.sollania.portaro.form.editor2.ValueEditor;

import java.util.Collection;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record FieldTypeDefinitionAttributesContainer(
        @NonNull FondedAttribute<@NonNull Boolean> enabled,
        @NonNull FondedAttribute<@NonNull Boolean> editable,
        @NonNull FondedAttribute<@NonNull Boolean> required,
        @NonNull FondedAttribute<@NonNull Boolean> regenerable,
        @NonNull FondedAttribute<@Nullable RecordReferenceProperties> recordReferenceProperties,
        @NonNull FondedAttribute<? extends @Nullable ValueEditor<?,?,?>> editor,
        @NonNull FondedAttribute<@NonNull Collection<String>> dependentFieldTypeIds
) {
}
