package cz.sollania.portaro.user.entity;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.validation.constraints.Min;

import lombok.NonNull;

/**
 * Instituce uzivatele (radek tabulky instituce).
 */
public record InstitutionEntity(
        @NonNull @Min(1) Integer userId,
        @NonNull String name,
        @NonNull Integer institutionTypeId,
        @NullableNotBlank String ico,
        @NullableNotBlank String dic,
        @NullableNotBlank String homepageUrl
) {

}
