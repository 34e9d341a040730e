/*
 * Checks that a custom role registered for the lowercase name "su" is granted to the user the
 * delegate returns, even though that user's username is "SU", so the name match is expected to
 * ignore case.
 */
package cz.sollania.portaro.user.provider;

import cz.sollania.portaro.user.Software;
import cz.sollania.portaro.user.role.admin.AdministratorRole;

import java.util.Optional;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class PostModifyingUserProviderTest {

    @Test
    void theSuperuserNamedSuInUpperCaseGetsTheAdministratorRole() {
        // the start row of the superuser (found for the sign-in name "su") is named "SU"
        Software su = new Software(2, "SU", false);
        su.setUsername("SU");
        PostModifyingUserProvider<Object> provider = new PostModifyingUserProvider<>((ctx, first, second) -> Optional.of(su))
                .addCustomRoleByUsername("su", user -> new AdministratorRole(user.getId()));
        // The returned value is ignored; the role is checked on the same Software object the
        // delegate returned.
        provider.get(null, "su", "secret");
        assertTrue(su.hasRole(AdministratorRole.class));
    }
}
