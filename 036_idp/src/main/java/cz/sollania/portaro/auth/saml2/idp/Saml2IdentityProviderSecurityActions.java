/*
 * Declares the action named Saml2IdpProvideUserAttributes, whose subject is the AuthableUser whose
 * attributes are provided.
 */
package cz.sollania.portaro.auth.saml2.idp;

import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.user.AuthableUser;
import cz.sollania.portaro.user.User;

public class Saml2IdentityProviderSecurityActions {

    public static final Action<AuthableUser> SAML2_PROVIDE_USER_ATTRIBUTES = Action.withSubject("Saml2IdpProvideUserAttributes", AuthableUser.class);

}
