/*
 * Holds shared ClaimField constants for the registered JWT claims issuer, subject, audience,
 * issued-at and expiration time, with audience as a string list and both times as Instant.
 */
package cz.sollania.portaro.token;

import java.time.Instant;
import java.util.List;

import lombok.NonNull;

public class JwtClaimFields {

    public static final ClaimField<String> ISSUER = ClaimField.ofString("iss");
    public static final ClaimField<String> SUBJECT = ClaimField.ofString("sub");
    public static final ClaimField<List<String>> AUDIENCE = ClaimField.ofStringArray("aud");
    public static final ClaimField<@NonNull Instant> ISSUED_AT = ClaimField.ofInstant("iat");
    public static final ClaimField<@NonNull Instant> EXPIRATION_TIME = ClaimField.ofInstant("exp");

}
