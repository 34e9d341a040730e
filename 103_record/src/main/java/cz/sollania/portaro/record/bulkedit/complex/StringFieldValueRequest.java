/*
 * Plain text value form, produced when the JSON value is a string.
 */
package cz.sollania.portaro.record.bulkedit.complex;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

public record StringFieldValueRequest(@NotNull @NotEmpty String value) implements FieldValueRequest {

}
