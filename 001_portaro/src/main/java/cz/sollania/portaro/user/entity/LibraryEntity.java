package cz.sollania.portaro.user.entity;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.validation.constraints.Min;

import lombok.NonNull;

/**
 * Knihovna uzivatele (radek tabulky knihovny).
 */
public record LibraryEntity(
        @NonNull @Min(1) Integer userId,
        @NullableNotBlank String sigla
) {

}
