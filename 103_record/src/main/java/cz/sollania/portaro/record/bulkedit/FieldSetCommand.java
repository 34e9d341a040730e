/*
 * Gives the field type created when nothing matches, and the value to write into the matched
 * fields.
 */
package cz.sollania.portaro.record.bulkedit;

import cz.sollania.portaro.record.detail.FieldTypeId;

import jakarta.validation.constraints.NotEmpty;

import lombok.NonNull;

public record FieldSetCommand(
        @NonNull FieldTypeId type,
        @NotEmpty @NonNull FieldBulkeditValueCommand value
) {
}
