/*
 * Nested value form, produced from a JSON array. Each entry is a full field edit that may nest
 * again.
 */
package cz.sollania.portaro.record.bulkedit.complex;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;

public record SubfieldsFieldValueRequest(@NotNull @NotEmpty
                                         List<@Valid FieldComplexBulkeditRequest> fields) implements FieldValueRequest {

}
