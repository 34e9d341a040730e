/*
 * Finds the id of the field type that carries a given binding among a fond's field types. It tries
 * each top-level field type in turn and searches its subfields depth-first.
 */
package cz.sollania.portaro.record.fond;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;

import jakarta.annotation.Nullable;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FieldTypeIdByBindingLoader {

    @NonNull
    private final FieldTypesByFondLoader fieldTypesByFondLoader;

    @Nullable
    public FieldTypeId loadFieldTypeIdByPic(Fond fond, @NonNull String binding) {
        // Top-level field types are tried in the order the loader returns them, and the first
        // match wins. Null is returned when no field type at any depth carries the binding.
        List<EditableFieldType<?>> allFieldTypes = fieldTypesByFondLoader.getTopfieldTypesByFond(fond);
        return allFieldTypes
                .stream()
                .map(fieldType -> findByBindingRecursive(fieldType, binding))
                .flatMap(Optional::stream)
                .findFirst()
                .orElse(null);
    }

    private Optional<FieldTypeId> findByBindingRecursive(EditableFieldType<?> fieldType, String binding) {
        // The field type itself is checked before its subfields. So when a parent carries the
        // binding, its id is returned even if a subfield carries the same binding.
        if (ObjectUtil.nullSafeEquals(fieldType.binding(), binding)) {
            return Optional.of(fieldType.getFieldTypeId());
        } else {
            for (EditableFieldType<?> subfieldType : fieldType.getSubfieldTypes()) {
                Optional<FieldTypeId> found = findByBindingRecursive(subfieldType, binding);
                if (found.isPresent()) {
                    return found;
                }
            }
            return Optional.empty();
        }
    }
}
