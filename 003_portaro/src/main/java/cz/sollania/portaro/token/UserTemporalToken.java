/*
 * Pairs a user with a basic token that holds the scopes and expiration; the scope and expiration
 * accessors delegate to it, and the factories build the basic token from scopes and a duration
 * from now.
 */
package cz.sollania.portaro.token;

import cz.sollania.portaro.user.BasicUser;

import java.time.Duration;
import java.time.Instant;
import java.util.Set;

import lombok.NonNull;

/**
 * Temporal token issued to a user (e.g. an activation or password recreation link).
 */
public record UserTemporalToken(@NonNull BasicUser user, @NonNull BasicTemporalToken basicToken) implements TemporalToken {

    public static UserTemporalToken ofSingleScope(@NonNull BasicUser user, @NonNull String scope, @NonNull Duration durationFromNow) {
        return new UserTemporalToken(user, BasicTemporalToken.ofSingleScope(scope, durationFromNow));
    }

    public static UserTemporalToken of(@NonNull BasicUser user, @NonNull Set<String> scopes, @NonNull Duration durationFromNow) {
        // The scope set goes through Scope.parse before it is stored.
        return new UserTemporalToken(user, BasicTemporalToken.of(Scope.parse(scopes), durationFromNow));
    }

    @Override
    public @NonNull Set<String> scopes() {
        return basicToken.scopes();
    }

    @Override
    public @NonNull Instant expirationDate() {
        return basicToken.expirationDate();
    }

    @Override
    public UserTemporalToken assertScope(@NonNull String scope) throws InsufficientScopeException {
        // The interface's default check runs first and throws InsufficientScopeException when the
        // scope is missing; the override only narrows the return type so calls can chain on a
        // UserTemporalToken.
        TemporalToken.super.assertScope(scope);
        return this;
    }
}
