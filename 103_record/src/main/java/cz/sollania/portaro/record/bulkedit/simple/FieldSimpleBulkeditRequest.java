package cz.sollania.portaro.record.bulkedit.simple;

import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.edit.fieldshierarchy.SetFieldValueRequest;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

/**
 *
 * Eq {@link cz.sollania.portaro.record.bulkedit.FieldBulkeditCommand}
 */
public record FieldSimpleBulkeditRequest(
        @Schema(description = "Field id", example = "d245#0.a#0")
        @NotNull
        FieldId id,
        @Schema(description = "Value to be set", example = "New Book")
        @NotNull
        SetFieldValueRequest setFieldValueRequest) {
}
