/*
 * Reads a JWT's exp claim without checking its signature or issuer, so the result proves nothing
 * about validity; an undecodable string or a missing exp both raise InvalidTokenException.
 */
package cz.sollania.portaro.token;

import com.auth0.jwt.JWT;
import com.auth0.jwt.exceptions.JWTDecodeException;

import java.time.Instant;

import lombok.NonNull;

/**
 * Expiration ("exp" claim) of a JWT, read without verifying its signature.
 */
public class Auth0TokenExpirationResolver implements TokenExpirationResolver {

    @Override
    public @NonNull Instant getExpirationDate(@NonNull String token) throws InvalidTokenException {
        Instant expiresAt;
        try {
            // JWT.decode only parses the token and throws JWTDecodeException on malformed input.
            expiresAt = JWT.decode(token).getExpiresAtAsInstant();
        } catch (JWTDecodeException e) {
            throw new InvalidTokenException(e);
        }
        if (expiresAt == null) {
            throw new InvalidTokenException("JWT does not contain 'exp' field");
        }
        return expiresAt;
    }
}
