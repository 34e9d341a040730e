/*
 * Resolves field types by FieldTypeId, dispatching on the id's level to the two abstract per-level
 * lookups. A topfield or subfield goes straight to its lookup. A subsubfield first resolves its
 * parent subfield type and then searches that type's own subfield list by the full id.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import java.util.Optional;

import lombok.NonNull;

public interface FieldTypeLoader extends ByIdLoadable<FieldType<?>, FieldTypeId>, AllValuesProvider<FieldType<?>> {

    FieldType<?> getSubfieldTypeById(FieldTypeId id);

    FieldType<?> getTopfieldTypeById(FieldTypeId id);

    @Override
    default FieldType<?> getById(@NonNull FieldTypeId id) {
        return findById(id)
                .orElseThrow(() -> new IllegalArgumentException("Unknown field type id level: %s (type id %s)".formatted(id.getLevel(), id)));
    }

    default Optional<FieldType<?>> findById(@NonNull FieldTypeId id) {
        // Optional.of wraps whatever the abstract lookups return, so a null result raises
        // NullPointerException rather than giving an empty Optional.
        return switch (id.getLevel()) {
            case FieldTypeId.LEVEL_TOPFIELD -> {
                yield Optional.of(getTopfieldTypeById(id));
            }
            case FieldTypeId.LEVEL_SUBFIELD -> {
                yield Optional.of(getSubfieldTypeById(id));
            }
            case FieldTypeId.LEVEL_SUBSUBFIELD -> {
                // getParent is non-null here because level 3 implies two parents, and a missing
                // child throws FieldTypeNotDefinedException from getSubfieldTypeFor.
                FieldType<?> subfieldType = getSubfieldTypeById(id.getParent());
                yield Optional.of(subfieldType.getSubfieldTypeFor(id));
            }
            default -> {
                yield Optional.empty();
            }
        };
    }
}
