package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.user.User;

import lombok.NonNull;

/**
 * Vysledek ulozeni editace: zda se ukladalo a uzivatel po ulozeni, zda se uzivatel ukladanim
 * teprve vytvoril (creation) a zda ho ukladal on sam (self).
 */
public record UserEditationSaveResult<USER extends User>(
        boolean saved,
        @NonNull USER user,
        boolean creation,
        boolean self
) {
}
