package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RecordEntryElementResolver {

    @NonNull
    private final FieldTypesByFondLoader<EditableFieldType> fieldTypesByFondLoader;

    /**
     * Collects entry-element subfield types across every field type of the fond. Only subfield
     * types are checked, not top-level field types.
     */
    public List<EditableFieldType> getRequiredEntryElements(@NonNull Fond fond) {
        return fieldTypesByFondLoader.getFieldTypesByFond(fond).stream()
                .flatMap(fieldType -> fieldType.getSubfieldTypes().stream())
                .filter(EditableFieldType::isEntryElement)
                .toList();
    }

    /**
     * Returns the required entry elements for which the record has no field, or only an empty one,
     * under parent code and subfield code. The result is empty when all of them are filled.
     */
    public List<EditableFieldType> getMissingEntryElements(@NonNull Fond fond, @NonNull FieldContainer<Field<?,?>> recordDetail) {
        List<EditableFieldType> requiredEntryElements = getRequiredEntryElements(fond);
        return ListUtil.filter(requiredEntryElements, type -> {
            // Only the first matching field is checked, so an empty first occurrence counts as
            // missing even if a later one is filled.
            Optional<Field<?, ?>> requiredEntryField = recordDetail.getFirstField(By.code(type.getParentCode()), By.code(type.getCode()));
            return requiredEntryField.isEmpty() || requiredEntryField.get().isEmpty();
        });
    }
}
