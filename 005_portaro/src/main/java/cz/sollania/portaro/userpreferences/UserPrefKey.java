package cz.sollania.portaro.userpreferences;

import lombok.NonNull;
import lombok.Value;

/**
 * Klíč uživatelské preference: řádek tabulky uziv_prefs_keys (id_key, name).
 */
@Value
public class UserPrefKey {

    @NonNull Integer id;

    @NonNull String name;
}
