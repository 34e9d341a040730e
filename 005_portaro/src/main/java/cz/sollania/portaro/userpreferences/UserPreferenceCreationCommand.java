package cz.sollania.portaro.userpreferences;

import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Nastavení hodnoty preference uživateli; hodnota v jednoduchém tvaru (text, číslo, id, seznam).
 */
public record UserPreferenceCreationCommand(
        @NonNull Integer keyId,
        @NonNull BasicUser user,
        @Nullable Object value
) {}
