package cz.sollania.portaro.user.contact;

import lombok.NonNull;

/**
 * Rodne cislo osoby v prikazu zmen.
 */
public record PersonBirthNumberEditationCommand(
        @NonNull String value,
        @NonNull SourceOfData source
) {}
