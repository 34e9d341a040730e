package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.user.User;

import lombok.NonNull;

/**
 * Vysledek ulozeni editace: zda se ukladalo a uzivatel po ulozeni.
 */
public record UserEditationSaveResult<USER extends User>(
        boolean saved,
        @NonNull USER user
) {
}
