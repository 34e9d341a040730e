package cz.sollania.portaro.security.permission;

import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

/**
 * Pristup k uzivatelskym opravnenim k (ciselnym) akcim.
 */
public interface ActionPermissionAccessor {

    /**
     * Vysledne opravneni uzivatele k akci (po slozeni jeho vlastnich prav a prav jeho skupin).
     */
    ActionPermission getEffectivePermission(@NonNull Integer actionId, @NonNull BasicUser user);
}
