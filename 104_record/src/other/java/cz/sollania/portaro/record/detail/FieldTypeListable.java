package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.List;

import lombok.NonNull;

/**
 * Field type that can list its subfield types and find one by id; by default it has none, so every
 * lookup fails.
 */
public interface FieldTypeListable<SUBFIELD_TYPE extends FieldType> {
    @NonNull
    default List<? extends SUBFIELD_TYPE> getSubfieldTypes() {
        return List.of();
    }

    /**
     * Returns the first subfield type matching the id and throws ItemNotFoundException if none
     * matches, never null.
     */
    @NonNull
    default SUBFIELD_TYPE getSubfieldTypeFor(FieldTypeId fieldTypeId) {
        return getSubfieldTypes().stream()
                .filter(By.type(fieldTypeId))
                .findFirst()
                .orElseThrow(() -> new ItemNotFoundException(FieldType.class, String.format("subfield %s of %s", fieldTypeId, this)));
    }
}
