package cz.sollania.portaro.user.prop;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Vlastnost uzivatele u sluzby (napr. id uzivatele u poskytovatele identity) v prikazu zmen.
 * Vlastnost bez hodnoty se neulozi.
 */
public record UserServicePropertyCommand(
        @NonNull String service,
        @NonNull String name,
        @Nullable String value
) {

    public static UserServicePropertyCommand withoutValidity(@NonNull String service, @NonNull String name, @Nullable String value) {
        return new UserServicePropertyCommand(service, name, value);
    }
}
