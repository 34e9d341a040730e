/*
 * Immutable TemporalToken whose factories set the expiration to the current instant plus a
 * duration; for example, a 15-minute duration expires 15 minutes after the call.
 */
package cz.sollania.portaro.token;

import java.time.Duration;
import java.time.Instant;
import java.util.Set;

import lombok.NonNull;

public record BasicTemporalToken (
        @NonNull Set<String> scopes,
        @NonNull Instant expirationDate
) implements TemporalToken {

    /**
     * Set.of rejects a null scope with NullPointerException.
     */
    public static BasicTemporalToken ofSingleScope(@NonNull String scope, @NonNull Duration durationFromNow) {
        return of(Set.of(scope), durationFromNow);
    }

    public static BasicTemporalToken of(@NonNull Set<String> scopes, @NonNull Duration durationFromNow) {
        return new BasicTemporalToken(scopes, Instant.now().plus(durationFromNow));
    }

}
