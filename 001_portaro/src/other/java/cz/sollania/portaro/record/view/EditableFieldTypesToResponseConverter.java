/*
 * Turns a list of editable field types into view objects for the editing response. Only types
 * whose display type is in FieldDisplayType.ALL_EDITABLE are kept, and this happens recursively,
 * so non-editable subfields are dropped at every nesting level. The input order is kept.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.record.detail.DatafieldType;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.FieldDisplayType;

import java.util.List;

import lombok.NoArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@NoArgsConstructor
public class EditableFieldTypesToResponseConverter implements Converter<List<? extends EditableFieldType>, List<ViewableEditableFieldType>> {

    @Override
    public List<ViewableEditableFieldType> convert(List<? extends EditableFieldType> subfieldTypes) {
        // Recursion ends at types with no subfield types. Stream.toList returns an unmodifiable
        // list, so callers must copy it before changing it.
        return subfieldTypes.stream()
                .filter(editableFieldType -> FieldDisplayType.ALL_EDITABLE.contains(editableFieldType.getDisplayType()))
                .map(editableFieldType -> new ViewableEditableFieldType(
                    editableFieldType.getId(),
                    editableFieldType.getText(),
                    editableFieldType.getEditor(),
                    editableFieldType.isRepeatable(),
                    editableFieldType.getTargetAuthorityLinkedSubfieldType(),
                    convert(editableFieldType.getSubfieldTypes()),
                    editableFieldType.getCode(),
                    editableFieldType.getDisplayType(),
                    editableFieldType.getEditNote(),
                    editableFieldType.isEntryElement(),
                    (editableFieldType instanceof DatafieldType) ? ((DatafieldType) editableFieldType).getIndicator1Type() : null,
                    (editableFieldType instanceof DatafieldType) ? ((DatafieldType) editableFieldType).getIndicator2Type() : null))
            .toList();
    }

}
