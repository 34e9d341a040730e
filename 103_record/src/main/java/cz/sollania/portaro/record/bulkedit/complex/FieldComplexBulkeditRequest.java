/*
 * Describes one field edit in a complex bulk edit: which existing fields to reuse and what to set.
 * It nests, since a set value may itself hold a list of these edits.
 */
package cz.sollania.portaro.record.bulkedit.complex;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;

public record FieldComplexBulkeditRequest(@Schema(description = "Definition of fields that should be reused")
                                          @NotNull @NotEmpty List<@Valid FieldReusingRequest> reusing,
                                          @Schema(description = "Values that should be set")
                                          @NotNull @Valid FieldComplexSetRequest set) {

}
