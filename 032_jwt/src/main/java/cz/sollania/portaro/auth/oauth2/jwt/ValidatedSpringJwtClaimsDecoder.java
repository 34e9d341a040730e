/*
 * Decodes a token through a Spring JwtDecoder and wraps the result as SpringJwtClaims. Validation
 * failures are sorted into expired and otherwise invalid by asking TokenExpirationResolver for the
 * token's expiry, and malformed tokens become InvalidTokenException.
 */
package cz.sollania.portaro.auth.oauth2.jwt;

import cz.sollania.portaro.token.Claims;
import cz.sollania.portaro.token.ClaimsDecoder;
import cz.sollania.portaro.token.InvalidTokenException;
import cz.sollania.portaro.token.TokenExpirationResolver;
import cz.sollania.portaro.token.TokenExpiredException;

import java.time.Instant;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.oauth2.jwt.BadJwtException;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.security.oauth2.jwt.JwtValidationException;

import static lombok.AccessLevel.PRIVATE;

@RequiredArgsConstructor
@FieldDefaults(makeFinal = true, level = PRIVATE)
@Slf4j
public class ValidatedSpringJwtClaimsDecoder implements ClaimsDecoder {

    @NonNull
    JwtDecoder springJwtDecoder;
    @NonNull
    TokenExpirationResolver tokenExpirationResolver;
    @NonNull
    ClaimObjectToValueConverter claimObjectToValueConverter;

    @NonNull
    @Override
    public Claims decodeActive(@NonNull String token) throws TokenExpiredException, InvalidTokenException {
        try {
            Jwt springJwt = springJwtDecoder.decode(token);
            return new SpringJwtClaims(springJwt, claimObjectToValueConverter);
        } catch (JwtValidationException e) {
            // Finds the expiry again from the raw token, because a failed validation could be
            // caused by expiry or by any other validator.
            Instant expirationDate = tokenExpirationResolver.getExpirationDate(token);
            if (expirationDate.isBefore(Instant.now())) {
                throw new TokenExpiredException(expirationDate, token, e);
            }

            // An expiry still in the future means some other validation failed.
            throw new InvalidTokenException(e);
        } catch (BadJwtException e) {
            throw new InvalidTokenException(e);
        }
    }

}
