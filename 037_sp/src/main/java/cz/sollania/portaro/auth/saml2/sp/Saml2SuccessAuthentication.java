/*
 * Marks a successful SAML2 login, handing user, department context and granted authorities
 * straight to the generic authoritied superclass.
 */
package cz.sollania.portaro.auth.saml2.sp;

import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import java.util.Collection;

import lombok.NonNull;

import org.springframework.security.core.GrantedAuthority;

public class Saml2SuccessAuthentication extends GenericAuthoritiedSuccessAuthentication {

    public Saml2SuccessAuthentication(@NonNull User user, @NonNull Department ctx, @NonNull Collection<? extends GrantedAuthority> authorities) {
        // The raw Collection cast drops the wildcard type; the same collection object is passed
        // on.
        super(user, ctx, (Collection) authorities);
    }
}
