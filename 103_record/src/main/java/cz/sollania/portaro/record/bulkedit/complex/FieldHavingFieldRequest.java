/*
 * Pairs a field type with a value to match, and both parts are required. The mapper passes it
 * unchanged as the having-field part of a reusing command.
 */
package cz.sollania.portaro.record.bulkedit.complex;

import cz.sollania.portaro.record.detail.FieldTypeId;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

public record FieldHavingFieldRequest(@Schema(description = "Field type", example = "d245.a")
                                    @NotNull @NotBlank FieldTypeId type,
                                    @Schema(description = "Matched value", example = "Some Book")
                                    @NotNull @NotBlank String value) {

}
