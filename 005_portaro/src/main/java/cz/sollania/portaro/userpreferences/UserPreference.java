package cz.sollania.portaro.userpreferences;

import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;
import lombok.Value;
import lombok.With;

import org.jspecify.annotations.Nullable;

/**
 * Preference uživatele pro jeden klíč (tabulka uziv_prefs: fk_key, fk_uziv, val), s hodnotami už
 * převedenými na datový typ klíče.
 */
@Value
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
     * Hodnota uživatele, a když si ji nenastavil, výchozí hodnota klíče.
     */
    public @Nullable Object getEffectiveValue() {
        return value != null ? value : defaultValue;
    }
}
