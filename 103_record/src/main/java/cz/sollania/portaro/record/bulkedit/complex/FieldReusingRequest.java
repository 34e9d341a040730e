/*
 * Selects which existing field a bulk edit reuses: by type, by concrete field id or by a
 * having-field match. Every part is nullable, and the mapper copies all three unchanged into a
 * FieldReusingCommand.
 */
package cz.sollania.portaro.record.bulkedit.complex;

import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldTypeId;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.annotation.Nullable;

public record FieldReusingRequest(@Nullable @Schema(description = "Field type", example = "d245")
                                  FieldTypeId type,
                                  @Nullable @Schema(description = "Field id", example = "d245#0.a#0")
                                  FieldId id,
                                  @Nullable FieldHavingFieldRequest havingField) {

}
