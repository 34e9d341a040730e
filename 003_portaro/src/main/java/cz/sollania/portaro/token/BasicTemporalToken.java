/*
 * Holds a token's scopes and absolute expiry instant; the factories turn a relative duration into
 * that instant by adding it to the current time.
 */
package cz.sollania.portaro.token;

import java.time.Duration;
import java.time.Instant;

import lombok.NonNull;

public record BasicTemporalToken(@NonNull Scope scopes, @NonNull Instant expirationDate) implements TemporalToken {
    public static BasicTemporalToken ofSingleScope(@NonNull String scope, @NonNull Duration durationFromNow) {
        return BasicTemporalToken.of(Scope.parse(scope), durationFromNow);
    }

    public static BasicTemporalToken of(@NonNull Scope scopes, @NonNull Duration durationFromNow) {
        // Scope.parse with a Scope argument uses the collection form, copying the scopes into a
        // fresh Scope.
        return new BasicTemporalToken(Scope.parse(scopes), Instant.now().plus(durationFromNow));
    }
}
