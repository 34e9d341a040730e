/*
 * Turns a preference into an API view holding its definition, owner, own value and effective
 * value, plus whether the active user may see it under the key's permission.
 */
package cz.sollania.portaro.userpreferences;

import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Preference uživatele pro API, s klíčem a s tím, zda ji přihlášený uživatel smí vidět.
 */
public record UserPreferenceResponse(
        @NonNull UserPreferenceDefinition definition,
        @NonNull BasicUser user,
        @Nullable Object value,
        @Nullable Object effectiveValue,
        boolean viewable
) {

    public static UserPreferenceResponse mapFromUserPreference(@NonNull UserPreference preference, @NonNull BasicUser activeUser) {
        // A preference without a definition cannot be mapped, so this throws a
        // NullPointerException naming the key id.
        UserPreferenceDefinition definition = java.util.Objects.requireNonNull(preference.getDefinition(), () -> "Preference of key %s has no definition".formatted(preference.getKeyId()));
        // viewable comes from the permission's isViewableBy. For UserPreferenceKeyPermission,
        // OWNER compares the two users' ids, ALL is true and NOBODY is false.
        return new UserPreferenceResponse(
                definition,
                preference.getUser(),
                preference.getValue(),
                preference.getEffectiveValue(),
                definition.getPermission().isViewableBy(preference.getUser(), activeUser)
        );
    }
}
