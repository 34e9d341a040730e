/*
 * Identifies the record to edit by a non-blank string id.
 */
package cz.sollania.portaro.record.bulkedit.complex;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

public record RecordReusingRequest(@NotNull @NotBlank String id) {
}
