package cz.sollania.portaro.user.contact;

import cz.sollania.portaro.commons.geo.Country;

import java.time.LocalDate;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Doklad osoby v prikazu zmen. Ulozi se cislo dokladu a zdroj; ostatni udaje nese jen prikaz.
 */
public record PersonIdCardEditationCommand(
        @NonNull String value,
        @NonNull SourceOfData source,
        @Nullable IdCardType type,
        @Nullable Country country,
        @Nullable LocalDate validityEndDate,
        @Nullable String issuer,
        @Nullable LocalDate issueDate
) {

    public static PersonIdCardEditationCommand of(@NonNull String value, @NonNull SourceOfData source, @Nullable IdCardType type) {
        return new PersonIdCardEditationCommand(value, source, type, null, null, null, null);
    }
}
