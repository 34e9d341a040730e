package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldFinders;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RecordEntryElementResolver {

    @NonNull
    private final FieldTypesByFondLoader fieldTypesByFondLoader;

    @NonNull
    private final RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver;

    /**
     * The entry element of a fond is its entry native subfield; a fond without one has no required
     * entry element.
     */
    public List<EditableFieldType<?>> getRequiredEntryElements(@NonNull Fond fond) {
        return recordEntryFieldTypeIdResolver.getEntryNativeSubfieldOpt(fond)
                .<EditableFieldType<?>>map(entryTypeId -> fieldTypesByFondLoader.getByFondAndId(fond, entryTypeId))
                .stream()
                .toList();
    }

    /**
     * Returns the required entry elements for which the record has no field, or only an empty one
     * (searched at any depth). The result is empty when all of them are filled.
     */
    public List<EditableFieldType<?>> getMissingEntryElements(@NonNull Fond fond, @NonNull FieldContainer recordDetail) {
        List<EditableFieldType<?>> requiredEntryElements = getRequiredEntryElements(fond);
        return ListUtil.filter(requiredEntryElements, type -> {
            // Only the first matching field is checked, so an empty first occurrence counts as
            // missing even if a later one is filled.
            Optional<Field<?>> requiredEntryField = FieldFinders.<FieldContainer, Field<?>>byDeepTypeId(type.getFieldTypeId()).findFirstIn(recordDetail);
            return requiredEntryField.isEmpty() || requiredEntryField.get().isEmpty();
        });
    }
}
