package cz.sollania.portaro.user.role.supplier;

import cz.sollania.portaro.user.role.UserRole;

import lombok.NonNull;
import lombok.Value;

/**
 * Role dodavatele (radek tabulky dodavatele); nenese nic nez id uzivatele.
 */
@Value
public class SupplierRole implements UserRole {

    @NonNull Integer userId;

    public static SupplierRole create(@NonNull Integer userId) {
        return new SupplierRole(userId);
    }
}
