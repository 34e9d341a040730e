/*
 * Immutable request to add one empty field of a given type to a record being edited, carrying the
 * new field's UUID and an optional repetition. The toEnd factories leave the repetition empty so
 * no position is chosen, while the to factories pin the given repetition. The variants without an
 * id argument draw a fresh one from UuidGenerator.forIdentifier() and delegate to the full
 * variants.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.With;

@With
public record EmptyFieldCreation(@NonNull UUID id, @NonNull FieldTypeId fieldTypeId, @NonNull Optional<Integer> repetition) {

    public static EmptyFieldCreation toEnd(@NonNull FieldTypeId fieldTypeId) {
        return toEnd(UuidGenerator.forIdentifier(), fieldTypeId);
    }

    public static EmptyFieldCreation toEnd(@NonNull UUID id, @NonNull FieldTypeId fieldTypeId) {
        return new EmptyFieldCreation(id, fieldTypeId, Optional.empty());
    }

    public static EmptyFieldCreation to(@NonNull FieldTypeId fieldTypeId, @NonNull Integer repetition) {
        return to(UuidGenerator.forIdentifier(), fieldTypeId, repetition);
    }

    public static EmptyFieldCreation to(@NonNull UUID id, @NonNull FieldTypeId fieldTypeId, @NonNull Integer repetition) {
        return new EmptyFieldCreation(id, fieldTypeId, Optional.of(repetition));
    }

}
