/*
 * Turns editable field types into fond field responses, nesting subfields recursively. A single
 * batch lookup first finds, for each effective fond of the top-level types, the field type id of
 * its native entry subfield. Each response is then flagged when its own field type id matches the
 * entry for its effective fond. It also gets the type name of its value editor when one exists.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.view.FieldValueEditorLoader;
import cz.sollania.portaro.record.view.FondFieldTypeResponse;

import jakarta.annotation.Nullable;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class EditableFieldTypesToFondedResponsesConverter implements Converter<List<? extends EditableFieldType<?>>, @NonNull List<FondFieldTypeResponse>> {

    @NonNull
    private final RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver;
    @NonNull
    private final FieldValueEditorLoader fieldValueEditorLoader;

    @Override
    public @NonNull List<FondFieldTypeResponse> convert(@NonNull List<? extends EditableFieldType<?>> editableFieldTypes) {
        // Only the fonds of top-level types are collected, so a subfield whose effective fond
        // differs from all of them finds no entry in the map and is never flagged.
        Map<Fond, FieldTypeId> recordableFondEntryFieldTypes = recordEntryFieldTypeIdResolver.getRecordableFondEntryNativeSubfieldTypes(ListUtil.convert(editableFieldTypes, EditableFieldType::getEffectiveFond));
        return ListUtil.convertStrict(editableFieldTypes, fieldType -> mapFieldTypeToResponse(fieldType, recordableFondEntryFieldTypes));
    }

    /**
     * The same map is handed down through every level of subfields, so the lookup runs once per
     * conversion rather than once per field.
     */
    private FondFieldTypeResponse mapFieldTypeToResponse(EditableFieldType<?> editableFieldType, Map<Fond, FieldTypeId> recordableFondEntryFieldTypes) {
        return new FondFieldTypeResponse(
                editableFieldType.getId(),
                editableFieldType.getName(),
                editableFieldType.getText(),
                editableFieldType.getCode(),
                getEditorType(editableFieldType),
                editableFieldType.isRepeatable(),
                ListUtil.convertStrict(editableFieldType.getSubfieldTypes(), subfieldType -> mapFieldTypeToResponse(subfieldType, recordableFondEntryFieldTypes)),
                editableFieldType.getFieldTypeId().equals(recordableFondEntryFieldTypes.get(editableFieldType.getEffectiveFond())),
                editableFieldType.isRequired()
        );
    }

    @Nullable
    private String getEditorType(EditableFieldType<?> editableFieldType) {
        return fieldValueEditorLoader.getEditorIfDatatyped(editableFieldType).map(ValueEditor::getType).map(ValueEditorType::getType).orElse(null);
    }
}
