package cz.sollania.portaro.user.entity;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.validation.constraints.Min;

import lombok.NonNull;

/**
 * Software uzivatele (radek tabulky software).
 */
public record SoftwareEntity(
        @NonNull @Min(1) Integer userId,
        @NonNull String name,
        @NonNull Boolean webCrawler
) {

}
