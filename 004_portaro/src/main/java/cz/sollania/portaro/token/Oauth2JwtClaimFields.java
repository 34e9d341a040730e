/*
 * Typed claim descriptors for OAuth2 JWT fields: scope and email are strings, and user_id is a
 * Long number.
 */
package cz.sollania.portaro.token;

public class Oauth2JwtClaimFields {


    public static final ClaimField<String> SCOPE = ClaimField.ofString("scope");
    public static final ClaimField<Long> USER_ID = ClaimField.ofNumber("user_id");
    public static final ClaimField<String> EMAIL = ClaimField.ofString("email");

}
