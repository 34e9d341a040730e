package cz.sollania.portaro.userpreferences;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.user.BasicUser;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Kdo vidí preferenci klíče (uziv_prefs_keys.permission; bez hodnoty {@link #ALL}).
 */
@Getter
@RequiredArgsConstructor
public enum UserPreferenceKeyPermission implements Identified<Integer> {

    /**
     * Každý, kdo smí preference uživatele upravovat.
     */
    ALL(0),

    /**
     * Jen sám uživatel, jehož preference to je.
     */
    OWNER(1),

    /**
     * Nikdo (systémová preference).
     */
    NOBODY(2);

    public static final Codebook<UserPreferenceKeyPermission, Integer> CODEBOOK = StaticCodebook.ofIdentified(values());

    @NonNull private final Integer id;

    public boolean isViewableBy(@NonNull BasicUser owner, @NonNull BasicUser viewer) {
        return switch (this) {
            case ALL -> true;
            case OWNER -> owner.getId().equals(viewer.getId());
            case NOBODY -> false;
        };
    }
}
