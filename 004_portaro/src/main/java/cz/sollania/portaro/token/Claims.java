/*
 * Read access to a token's decoded claims: findClaim returns an optional typed value, while
 * getClaim requires the value and throws IllegalStateException naming the implementing class and
 * the field.
 */
package cz.sollania.portaro.token;

import java.time.Instant;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;

public interface Claims {

    @NonNull Instant getExpirationDate();

    default  <E> @NonNull E getClaim(@NonNull ClaimField<E> field) {
        return findClaim(Objects.requireNonNull(field))
                .orElseThrow(() -> new IllegalStateException("%s does not contain '%s' field".formatted(getClass().getSimpleName(), field.name())));
    }

    <E> Optional<E> findClaim(@NonNull ClaimField<E> field);

}
