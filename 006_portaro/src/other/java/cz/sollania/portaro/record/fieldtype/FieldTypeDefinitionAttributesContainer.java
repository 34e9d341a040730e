/*
 * Bundles a field type's settings into one immutable record, each held as a
 * FieldTypeDefinitionAttribute wrapping its value.
 */
package cz.sollania.portaro.record.fieldtype;

import cz.sollania.portaro.form.valueeditor.ValueEditor;

import java.util.Collection;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * No component may be null, but the inner type arguments say whether the wrapped value may be:
 * reference properties and editor may be absent; flags and dependent ids may not.
 */
public record FieldTypeDefinitionAttributesContainer(
    @NonNull
    FieldTypeDefinitionAttribute<@NonNull Boolean> enabled,
    @NonNull
    FieldTypeDefinitionAttribute<@NonNull Boolean> editable,
    @NonNull
    FieldTypeDefinitionAttribute<@NonNull Boolean> required,
    @NonNull
    FieldTypeDefinitionAttribute<@NonNull Boolean> regenerable,
    @NonNull
    FieldTypeDefinitionAttribute<@Nullable RecordReferenceProperties> recordReferenceProperties,
    @NonNull
    FieldTypeDefinitionAttribute<? extends @Nullable ValueEditor<?,?,?>> editor,
    @NonNull
    FieldTypeDefinitionAttribute<@NonNull Collection<String>> dependentFieldTypeIds
) {}
