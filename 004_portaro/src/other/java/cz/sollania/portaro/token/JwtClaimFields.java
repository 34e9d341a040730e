/*
 * Typed descriptors for registered JWT claims. The audience is a list of strings, and the
 * expiration time is a Long number.
 */
package cz.sollania.portaro.token;

import java.util.List;

public class JwtClaimFields {


    public static final ClaimField<String> ISSUER = ClaimField.ofString("iss");
    public static final ClaimField<String> SUBJECT = ClaimField.ofString("sub");
    public static final ClaimField<List<String>> AUDIENCE = ClaimField.ofStringArray("aud");
    public static final ClaimField<Long> EXPIRATION_TIME = ClaimField.ofNumber("exp");
}
