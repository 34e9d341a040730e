/*
 * Immutable record pairing an authority UUID with a non-blank name and an integer kindedId.
 */
package cz.sollania.portaro.user.entity;

import jakarta.validation.constraints.NotBlank;

import java.util.UUID;

import lombok.NonNull;

public record UserAuthorityEntity(
        @NonNull UUID authorityId,
        @NonNull @NotBlank String name,
        @NonNull Integer kindedId
) {

}
