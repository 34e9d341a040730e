/*
 * Records a successful authorization-code login for a user in a department. Its authorities are
 * all of the user's roles plus ROLE_EXTERNALLY_AUTHENTICATED, each wrapped as a
 * SimpleGrantedAuthority, and the controller's pairing check looks for that added role.
 */
package cz.sollania.portaro.auth.oauth2.authorizationcode;

import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import lombok.NonNull;

import org.springframework.security.core.authority.SimpleGrantedAuthority;

public class OAuth2AuthorizationCodeSuccessAuthentication extends GenericAuthoritiedSuccessAuthentication {

    public OAuth2AuthorizationCodeSuccessAuthentication(
            @NonNull User user,
            @NonNull Department ctx
    ) {
        super(user, ctx, ListUtil.convert(ListUtil.createNewListAppending(user.getRole(), "ROLE_EXTERNALLY_AUTHENTICATED"), SimpleGrantedAuthority::new));
    }
}
