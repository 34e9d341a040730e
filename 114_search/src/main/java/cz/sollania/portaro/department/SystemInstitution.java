package cz.sollania.portaro.department;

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
) {}
