package cz.sollania.portaro.userpreferences;

import cz.sollania.portaro.user.BasicUser;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.With;

import org.jspecify.annotations.Nullable;

/**
 * Preference uživatele pro jeden klíč (tabulka uziv_prefs: fk_key, fk_uziv, val), s hodnotami už
 * převedenými na datový typ klíče.
 */
@Value
@AllArgsConstructor
public class UserPreference {

    @NonNull Integer keyId;

    @NonNull BasicUser user;

    /**
     * Hodnota, kterou si uživatel nastavil; null, když si ji nenastavil.
     */
    @With
    @Nullable Object value;

    /**
     * Výchozí hodnota klíče (uziv_prefs_keys.defval).
     */
    @Nullable Object defaultValue;

    /**
     * Klíč preference, když je znám.
     */
    @Nullable UserPreferenceDefinition definition;

    public UserPreference(@NonNull Integer keyId, @NonNull BasicUser user, @Nullable Object value, @Nullable Object defaultValue) {
        this(keyId, user, value, defaultValue, null);
    }

    /**
     * Hodnota uživatele, a když si ji nenastavil, výchozí hodnota klíče.
     */
    public @Nullable Object getEffectiveValue() {
        return value != null ? value : defaultValue;
    }
}
