/*
 * Token that carries its granted scopes and an expiration instant.
 */
package cz.sollania.portaro.token;

import cz.sollania.portaro.commons.localization.Texts;

import java.time.Instant;
import java.util.Objects;
import java.util.Set;

import lombok.NonNull;

public interface TemporalToken {

    @NonNull Set<String> scopes();

    @NonNull Instant expirationDate();

    /**
     * Returns the same token so that scope checks can be chained. On a missing scope it throws,
     * and the message lists the actual scopes and the token itself.
     */
    default TemporalToken assertScope(@NonNull String scope) throws InsufficientScopeException {
        if (!scopes().contains(Objects.requireNonNull(scope))) {
            throw new InsufficientScopeException(String.format("Token does not contain required scope %s - actual scopes are %s (token: %s)", scope, scopes(), this), Texts.ofNative("Token nepovoluje akci provést"));
        }
        return this;
    }


}
