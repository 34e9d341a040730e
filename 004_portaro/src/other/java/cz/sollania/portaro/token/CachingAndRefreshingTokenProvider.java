/*
 * Wraps a token-producing contextual provider in a per-context cache and replaces the cached token
 * once it nears expiry. Expiration comes from TokenExpirationResolver, so a token it cannot read
 * surfaces from getOn as InvalidTokenException.
 */
package cz.sollania.portaro.token;

import cz.sollania.portaro.commons.contextual.CachedContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.time.Duration;
import java.time.Instant;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Provider decorator, that:
 * - caches (according to context) token from delegate provider
 * - if cached token expires within soonExpirationTreshold, acquires a new one from delegate provider
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class CachingAndRefreshingTokenProvider<CTX> implements ContextualProvider<CTX, String> {

    @NonNull
    private final Duration soonExpirationTreshold;
    @NonNull
    private final CachedContextualProvider<CTX, String> cacheWrappedProvider;
    @NonNull
    private final TokenExpirationResolver tokenExpirationResolver;

    /**
     * Only the cached wrapper of the given provider is kept, and every later fetch goes through
     * it.
     */
    public CachingAndRefreshingTokenProvider(
            @NonNull Duration soonExpirationTreshold,
            @NonNull ContextualProvider<CTX, String> newCreatingProvider,
            @NonNull TokenExpirationResolver tokenExpirationResolver
    ) {
        this.soonExpirationTreshold = Objects.requireNonNull(soonExpirationTreshold);
        this.cacheWrappedProvider = Objects.requireNonNull(newCreatingProvider).cached();
        this.tokenExpirationResolver = Objects.requireNonNull(tokenExpirationResolver);
    }

    @Override
    public String getOn(CTX ctx) throws ItemNotFoundException {
        String current = cacheWrappedProvider.getOn(ctx);
        // Example with a 60 s threshold: a token expiring in 30 s is cleared for this context and
        // fetched again, while one expiring in 5 minutes is returned as is. The re-fetched token
        // is not checked again.
        if (hasToBeRenewed(current)) {
            cacheWrappedProvider.clearOn(ctx);
            current = cacheWrappedProvider.getOn(ctx);
        }
        return current;
    }

    /**
     * Returns true when the expiration falls before now plus the threshold, so an already expired
     * token also qualifies.
     */
    private boolean hasToBeRenewed(@NonNull String accessToken) {
        Instant expirationDate = tokenExpirationResolver.getExpirationDate(Objects.requireNonNull(accessToken));
        return expirationDate.isBefore(Instant.now().plus(soonExpirationTreshold));
    }

}
