package cz.sollania.portaro.department;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Knihovna (instituce) provozujici system, udaje z nastaveni oddeleni; prazdna nastaveni jsou null.
 */
public record SystemInstitution(
        @Nullable String name,
        @Nullable String street,
        @Nullable String postalCode,
        @Nullable String city,
        @Nullable String email,
        @Nullable String phoneNumber,
        @Nullable String cin,
        @Nullable String vatin
) {

    /** Adresa na jednom řádku ("ulice, PSČ město"); bez ulice nebo města vyhodí výjimku. */
    public @NonNull String existingInlinedAddress() {
        if (street == null || city == null) {
            throw new IllegalStateException("System institution has no address (street and city) set");
        }
        return postalCode == null ? street + ", " + city : street + ", " + postalCode + " " + city;
    }
}
