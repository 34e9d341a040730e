/*
 * One selectable code with its description; Lombok rejects nulls, and @NotBlank applies only under
 * validation.
 */
package cz.sollania.portaro.record.edit.authorityfield008;

import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;

import lombok.NonNull;

public record AuthorityField008StaticCode(@NotBlank @NonNull String code, @NonNull String description)
    implements Serializable {
}
