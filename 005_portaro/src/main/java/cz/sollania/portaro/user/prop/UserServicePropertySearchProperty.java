package cz.sollania.portaro.user.prop;

import lombok.NonNull;

/**
 * Hledana vlastnost uzivatele u sluzby (napr. sluzba "bankid", vlastnost "id", hodnota), podle
 * ktere se uzivatel vyhledava. S {@code validityChecked} se berou jen platne vlastnosti.
 */
public record UserServicePropertySearchProperty(
        @NonNull String service,
        @NonNull String name,
        @NonNull String value,
        boolean validityChecked
) {

    public static UserServicePropertySearchProperty withoutValidity(@NonNull String service, @NonNull String name, @NonNull String value) {
        return new UserServicePropertySearchProperty(service, name, value, false);
    }
}
