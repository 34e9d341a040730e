/*
 * One allowed field 008 code and its description; validation requires a non-blank code.
 */
package cz.sollania.portaro.record.edit.field008;

import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;

import lombok.NonNull;

public record Field008StaticCode(
		@NotBlank @NonNull String code,
		@NonNull String description
) implements Serializable {
}
