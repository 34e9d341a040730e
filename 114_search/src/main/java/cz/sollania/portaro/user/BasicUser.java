package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.object.LabeledIdentified;

import org.jspecify.annotations.Nullable;

/**
 * Uzivatel (ctenar, knihovnik, ...) zname jen svym id.
 * Evidovany je uzivatel ulozeny v databazi (s kladnym id); neevidovani (anonymni) uzivatele nesou
 * id nulove nebo zaporne a v databazi nejsou.
 */
public interface BasicUser extends LabeledIdentified<Integer> {

    static boolean isEvided(@Nullable Integer userId) {
        return userId != null && userId > 0;
    }

    static boolean isNotEvided(@Nullable Integer userId) {
        return !isEvided(userId);
    }

    default boolean isEvided() {
        return isEvided(getId());
    }
}
