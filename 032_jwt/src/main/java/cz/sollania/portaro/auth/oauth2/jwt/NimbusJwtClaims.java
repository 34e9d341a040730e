/*
 * Adapts a Nimbus JWTClaimsSet to the Claims interface. The expiration is read from the standard
 * exp claim, and any other claim is looked up by the field's name and converted with
 * ClaimObjectToValueConverter.
 */
package cz.sollania.portaro.auth.oauth2.jwt;

import com.nimbusds.jwt.JWTClaimsSet;

import cz.sollania.portaro.token.ClaimField;
import cz.sollania.portaro.token.Claims;

import java.time.Instant;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class NimbusJwtClaims implements Claims {

    @NonNull
    private final JWTClaimsSet nimbusJwtClaimsSet;
    @NonNull
    private final ClaimObjectToValueConverter claimObjectToValueConverter;

    @Override
    @NonNull
    public Instant getExpirationDate() {
        // A token without exp fails here with a NullPointerException carrying this message instead
        // of being treated as non-expiring.
        Date date = Objects.requireNonNull(nimbusJwtClaimsSet.getExpirationTime(),
                "JWT does not contain 'exp' field");
        return date.toInstant();
    }

    @Override
    public <E> Optional<E> findClaim(@NonNull ClaimField<E> field) {
        // The claim is converted to the field's type (e.g. a list of strings for array fields).
        Object claim = this.nimbusJwtClaimsSet.getClaim(field.name());
        // A claim absent from the set gives an empty Optional without calling the converter.
        return Optional.ofNullable(claim).map(value -> claimObjectToValueConverter.convert(value, field));
    }

}
