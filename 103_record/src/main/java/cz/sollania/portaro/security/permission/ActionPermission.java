package cz.sollania.portaro.security.permission;

import lombok.NonNull;

/**
 * Opravneni uzivatele k akci (dle ciselne akce z uzivatelskych prav).
 */
public record ActionPermission(
        @NonNull Integer actionId,
        boolean permitted
) {

    public boolean isPermitted() {
        return permitted;
    }
}
