/*
 * Immutable request to create an empty field, carrying the new field's id, its field type and an
 * optional repetition. The toEnd factories leave the repetition empty, and the to factories set
 * it. Each factory family either takes an explicit UUID or generates a random one.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record EmptyFieldCreation(

        @NonNull
        UUID id,

        @NonNull
        FieldTypeId fieldTypeId,

        @NonNull
        Optional<Integer> repetition
) {

    /**
     * Generates random ID
     */
    public static EmptyFieldCreation toEnd(@NonNull FieldTypeId fieldTypeId) {
        return toEnd(UUID.randomUUID(), fieldTypeId);
    }

    public static EmptyFieldCreation toEnd(@NonNull UUID id, @NonNull FieldTypeId fieldTypeId) {
        return new EmptyFieldCreation(id, fieldTypeId, Optional.empty());
    }

    /**
     * Generates random ID
     */
    public static EmptyFieldCreation to(@NonNull FieldTypeId fieldTypeId, @NonNull Integer repetition) {
        return to(UUID.randomUUID(), fieldTypeId, repetition);
    }

    public static EmptyFieldCreation to(@NonNull UUID id, @NonNull FieldTypeId fieldTypeId, @Nullable Integer repetition) {
        // A null repetition becomes Optional.empty(), so to(id, type, null) yields a record equal
        // to toEnd(id, type).
        return new EmptyFieldCreation(id, fieldTypeId, Optional.ofNullable(repetition));
    }
}
