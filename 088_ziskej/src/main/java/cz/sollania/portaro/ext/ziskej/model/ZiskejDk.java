/*
 * Immutable pair of an uppercase sigla and a name, both validated as non-null and non-blank.
 */
package cz.sollania.portaro.ext.ziskej.model;

import cz.sollania.portaro.commons.validation.uppercase.Uppercase;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record ZiskejDk(@NotBlank @NonNull @Uppercase String sigla,
                       @NotBlank @NonNull String name) {
}
