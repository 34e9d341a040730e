/*
 * Gives a type a list of subfield types and lookups into that list, either by bare code or by full
 * FieldTypeId. The default list is empty, so every lookup throws FieldTypeNotDefinedException
 * unless an implementer overrides getSubfieldTypes. When several entries pass the filter, the
 * first one wins.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;

import lombok.NonNull;

public interface FieldTypeListable<SUBFIELD_TYPE extends FieldType<?>> {

    @NonNull
    default List<? extends SUBFIELD_TYPE> getSubfieldTypes() {
        return List.of();
    }

    @NonNull
    default SUBFIELD_TYPE getSubfieldTypeFor(@NonNull String subfieldCode) {
        var subfieldTypes = getSubfieldTypes();
        return subfieldTypes.stream().filter(By.code(subfieldCode))
                .findFirst()
                .orElseThrow(() -> new FieldTypeNotDefinedException(this, subfieldCode, ListUtil.convertStrict(subfieldTypes, FieldType::getFieldTypeId)));
    }

    @NonNull
    default SUBFIELD_TYPE getSubfieldTypeFor(@NonNull FieldTypeId fieldTypeId) {
        var subfieldTypes = getSubfieldTypes();
        return subfieldTypes.stream().filter(By.type(fieldTypeId))
                .findFirst()
                .orElseThrow(() -> new FieldTypeNotDefinedException(this, fieldTypeId, ListUtil.convertStrict(subfieldTypes, FieldType::getFieldTypeId)));
    }

}
