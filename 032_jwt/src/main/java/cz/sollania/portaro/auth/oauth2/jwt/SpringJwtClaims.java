/*
 * Adapts an already decoded Spring Security Jwt to the Claims interface, reading the expiry from
 * it and turning raw claim objects into typed values through the converter.
 */
package cz.sollania.portaro.auth.oauth2.jwt;

import cz.sollania.portaro.token.ClaimField;
import cz.sollania.portaro.token.Claims;

import java.time.Instant;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.oauth2.jwt.Jwt;

@RequiredArgsConstructor
public class SpringJwtClaims implements Claims {

    @NonNull
    private final Jwt springJwt;
    @NonNull
    private final ClaimObjectToValueConverter claimObjectToValueConverter;


    @NonNull
    @Override
    public Instant getExpirationDate() {
        // Throws NullPointerException, not InvalidTokenException, when the JWT has no 'exp'.
        return Objects.requireNonNull(springJwt.getExpiresAt(), "JWT does not contain 'exp' field");
    }

    @Override
    public <E> Optional<E> findClaim(@NonNull ClaimField<E> field) {
        Object claim = springJwt.getClaim(field.name());
        // An absent claim gives an empty Optional without calling the converter; if the converter
        // returns null, the Optional is also empty.
        return Optional.ofNullable(claim).map(value -> claimObjectToValueConverter.convert(value, field));
    }

}
