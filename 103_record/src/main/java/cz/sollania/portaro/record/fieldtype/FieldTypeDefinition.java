/*
 * Immutable description of one field type: its id, label, order, value datatype and format, and
 * search definitions for filtering values and references. The seven fond-dependent settings, from
 * enabled to dependentFieldTypeIds, are held as FondedAttribute values: a default plus per-fond
 * overrides. Child definitions in fieldTypes make it Columnable, so a definition and its subfields
 * form a tree.
 */
package cz.sollania.portaro.record.fieldtype;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledIdentifiedRecord;
import cz.sollania.portaro.commons.object.NonNullOrderedRecord;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.form.editor2.ValueEditor;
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
        @NonNull FondedAttribute<@NonNull Boolean> enabled,
        @NonNull FondedAttribute<@NonNull Boolean> editable,
        @NonNull FondedAttribute<@NonNull Boolean> required,
        @NonNull FondedAttribute<@NonNull Boolean> regenerable,
        @NonNull FondedAttribute<@Nullable RecordReferenceProperties> recordReferenceProperties,
        @NonNull FondedAttribute<? extends @Nullable ValueEditor<?,?,?>> editor,
        @NonNull FondedAttribute<@NonNull Collection<String>> dependentFieldTypeIds,

        @NonNull List<FieldTypeDefinition> fieldTypes,
        @NonNull Collection<String> staticDependentFieldTypeIds
) implements LabeledIdentifiedRecord<String>, NonNullOrderedRecord, Columnable {

    /**
     * Replaces the record's component-by-component equality; the comparison is delegated to
     * ObjectUtil.equalsIdentified with this class.
     */
    @Override
    public boolean equals(Object o) {
        return ObjectUtil.equalsIdentified(this, o, FieldTypeDefinition.class);
    }

    /**
     * The hash depends on id alone, which is declared non-null, so definitions that differ only in
     * other components share a hash.
     */
    @Override
    public int hashCode() {
        return id().hashCode();
    }
}
