/*
 * Builds the authority names of a user by checking each condition in a fixed order and adding one
 * name per match. The LinkedHashSet keeps that order, and each name appears at most once. A user
 * matching nothing gets an empty set.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.user.role.admin.AdministratorRole;
import cz.sollania.portaro.user.role.editor.EditorAccount;
import cz.sollania.portaro.user.role.reader.ReaderRole;
import cz.sollania.portaro.user.role.supplier.SupplierRole;

import java.util.LinkedHashSet;
import java.util.Set;

import lombok.NonNull;

/**
 * Jmena roli (autorit Spring Security) uzivatele podle jeho roli a druhu.
 */
public class RoleNamesResolver {

    public Set<String> resolveRoles(@NonNull User user) {
        Set<String> roles = new LinkedHashSet<>();
        if (user.isEvided()) {
            roles.add("ROLE_EVIDED");
        }
        if (user.hasRole(ReaderRole.class)) {
            roles.add("ROLE_READER");
        }
        // Any active editor account gives ROLE_LIBRARIAN. ROLE_SERVICEMAN needs an active account
        // that also has service privileges, so a serviceman always also gets ROLE_LIBRARIAN.
        if (user.roleStream(EditorAccount.class).anyMatch(EditorAccount::isActive)) {
            roles.add("ROLE_LIBRARIAN");
        }
        if (user.roleStream(EditorAccount.class).anyMatch(account -> account.isActive() && account.getWithServicePrivileges())) {
            roles.add("ROLE_SERVICEMAN");
        }
        if (user.hasRole(SupplierRole.class)) {
            roles.add("ROLE_SUPPLIER");
        }
        if (user.hasRole(AdministratorRole.class)) {
            roles.add("ROLE_ADMIN");
        }
        // Decided by the class, not by a role, so a Library gets ROLE_LIBRARY even when it has no
        // roles.
        if (user instanceof Library) {
            roles.add("ROLE_LIBRARY");
        }
        return roles;
    }
}
