package cz.sollania.portaro.user.entity;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.validation.constraints.Min;

import lombok.NonNull;

/**
 * Editorske konto uzivatele (radek tabulky def_uziv).
 */
public record EditorAccountEntity(
        @NonNull @Min(1) Integer userId,
        @NonNull Boolean withServicePrivileges,
        @NullableNotBlank String validationCode,
        @org.jspecify.annotations.Nullable Integer groupId,
        @NonNull Integer editLevel,
        @NonNull Boolean active
) {

}
