/*
 * Turns a JWT string into Claims by parsing it and checking only its 'exp' claim; no signature is
 * verified. decodeActive parses the token, reads the expiry, rejects tokens already past it, and
 * wraps the claim set together with the injected converter. Parse errors and a missing 'exp' both
 * end as InvalidTokenException, while a past expiry becomes TokenExpiredException.
 */
package cz.sollania.portaro.auth.oauth2.jwt;

import com.nimbusds.jwt.JWT;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.JWTParser;

import cz.sollania.portaro.token.Claims;
import cz.sollania.portaro.token.ClaimsDecoder;
import cz.sollania.portaro.token.InvalidTokenException;
import cz.sollania.portaro.token.TokenExpiredException;

import java.text.ParseException;
import java.time.Instant;
import java.util.Date;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor
@Slf4j
public class NotValidatingNimbusJwtClaimsDecoder implements ClaimsDecoder {

    /**
     * Handed to every NimbusJwtClaims this decoder creates.
     */
    @NonNull ClaimObjectToValueConverter claimObjectToValueConverter;

    @Override
    @NonNull
    public Claims decodeActive(@NonNull String token) throws TokenExpiredException, InvalidTokenException {

        JWTClaimsSet claimsSet = parse(token);
        Instant expirationDate = getExpirationDate(claimsSet);
        // A token whose expiry equals the current instant is not before it, so it still counts as
        // active.
        if (expirationDate.isBefore(Instant.now())) {
            throw new TokenExpiredException(expirationDate, token);
        }

        return new NimbusJwtClaims(claimsSet, claimObjectToValueConverter);
    }


    /**
     * Both JWTParser.parse and getJWTClaimsSet can throw ParseException, so both calls sit inside
     * the try and either failure becomes InvalidTokenException.
     */
    private static JWTClaimsSet parse(@NonNull String token) {
        try {
            JWT jwt = JWTParser.parse(token);
            return jwt.getJWTClaimsSet();
        } catch (ParseException e) {
            throw new InvalidTokenException(e);
        }
    }

    private Instant getExpirationDate(JWTClaimsSet claimsSet) {
        Date expirationDate = claimsSet.getExpirationTime();
        // A token without 'exp' is rejected as invalid instead of being treated as never expiring.
        if (expirationDate == null) {
            throw new InvalidTokenException("Given JWT token does not contains 'exp' field (jwt payload: %s)".formatted(claimsSet.getClaims()));
        }

        return expirationDate.toInstant();
    }

}
