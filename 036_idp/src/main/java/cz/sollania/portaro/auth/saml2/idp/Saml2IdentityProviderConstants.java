/*
 * Holds the organization logo height, 40, as a shared static constant.
 */
package cz.sollania.portaro.auth.saml2.idp;

public class Saml2IdentityProviderConstants {

    public static final Integer ORGANIZATION_LOGO_HEIGHT = 40;

}
