/*
 * Completes a list of editable top-field types so that each field present in a record gets a type
 * entry, loading absent ones through the injected loaders. Missing top-field types are wrapped in
 * proxies with display type VYPNUTO and a resolver that returns no default value. For data fields,
 * each missing subfield type is loaded by parsing the subfield id and is added to its parent type.
 * The list passed in is modified in place, so callers must pass a mutable list.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.form.editor2.hidden.HiddenValueEditor;
import cz.sollania.portaro.record.detail.DatafieldType;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.SubfieldTypeId;
import cz.sollania.portaro.record.detail.dflt.DefaultFieldValueResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class MissingFieldTypesAdder {

    @NonNull
    private final ByIdLoadable<FieldType, FieldTypeId> topfieldTypeLoader;

    @NonNull
    private final ByIdLoadable<FieldType, SubfieldTypeId> subfieldTypeLoader;

    @NonNull
    private final ValueEditorByFieldTypeLoader valueEditorByFieldTypeLoader;

    /**
     * Factory for tests: both loaders build a testing control-field type from the id, and the
     * value editor loader is the testing text-editor one.
     */
    public static MissingFieldTypesAdder testing() {
        return new MissingFieldTypesAdder(
                id -> FieldType.testingControlfieldType(id),
                id -> FieldType.testingControlfieldType(id),
                ValueEditorByFieldTypeLoader.testingTextEditorReturning()
        );
    }

    public void fillMissingFieldTypes(Collection<? extends Field<?, ?>> actualFields, List<EditableFieldType> editableTopfieldTypes) {

        for (Field<?, ?> topfield : actualFields) {
            EditableFieldType editableTopfieldType = ListUtil.getByIdOrNull(editableTopfieldTypes, topfield.getTypeId());
            // An unmatched field triggers a load by its type's MARC id, and appending the result
            // lets later fields of the same type find it without loading again.
            if (editableTopfieldType == null) {
                editableTopfieldType = createMissingTopfieldType(topfield.getType().getMarcId());
                editableTopfieldTypes.add(editableTopfieldType);
            }

            // Only fields whose kind string equals DATAFIELD have their subfields checked; any
            // other kind gets just its top-field type.
            if (topfield.getKind().equals("DATAFIELD")) {
                List<EditableFieldType> editableSubfieldTypes = editableTopfieldType.getSubfieldTypes();
                for (Field<?, ?> subfield : new ArrayList<>(topfield.getFields())) {
                    FieldType subfieldType = ListUtil.getById(editableSubfieldTypes, subfield.getTypeId());
                    if (subfieldType == null) {
                        subfieldType = createMissingSubfieldType(subfield.getTypeId());
                        editableTopfieldType.addSubfieldType(subfieldType);
                    }
                }
            }
        }
    }

    public EditableFieldType createMissingTopfieldType(FieldTypeId topfieldTypeId) {
        FieldType topfieldType = topfieldTypeLoader.getById(topfieldTypeId);
        // Data field types get a data-field proxy with an empty map, and every other type gets a
        // plain proxy with the empty hidden editor; both use display type VYPNUTO.
        if (topfieldType instanceof DatafieldType) {
            return new EditableDatafieldTypeProxy((DatafieldType) topfieldType, FieldDisplayType.VYPNUTO, Map.of(), valueEditorByFieldTypeLoader, DefaultFieldValueResolver.noneReturning());
        } else {
            return new EditableFieldTypeProxy(topfieldType, DefaultFieldValueResolver.noneReturning(), FieldDisplayType.VYPNUTO, HiddenValueEditor.getEmptyEditor());
        }
    }

    private FieldType createMissingSubfieldType(String subfieldTypeId) {
        // The raw subfield id string is parsed into a SubfieldTypeId before the loader is asked.
        return subfieldTypeLoader.getById(FieldTypeId.parseSubfield(subfieldTypeId));
    }

}
