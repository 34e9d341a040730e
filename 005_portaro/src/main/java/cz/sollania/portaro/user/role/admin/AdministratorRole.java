package cz.sollania.portaro.user.role.admin;

import cz.sollania.portaro.user.role.UserRole;

import lombok.NonNull;
import lombok.Value;

/**
 * Role spravce systemu; plati ve vsech oddelenich.
 */
@Value
public class AdministratorRole implements UserRole {

    @NonNull Integer userId;
}
