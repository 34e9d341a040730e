/*
 * Supplies a token string for each context from a cache wrapped around a creating provider, and
 * replaces the cached token once it is expired or close to expiry. getOn reads the cache and asks
 * the expiration resolver for the token's expiry. If the current time is past that expiry minus
 * the threshold, it clears that context's entry and reads again, so the creating provider runs
 * anew. The same clearing is exposed through clearCacheOn. withCustomNowProvider swaps the clock
 * on this same instance and returns it, so it should be called before the provider is shared.
 */
package cz.sollania.portaro.token;

import cz.sollania.portaro.commons.cache.ScopedCacheDeleter;
import cz.sollania.portaro.commons.contextual.CachedContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.time.Duration;
import java.time.Instant;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class CachingAndRefreshingTokenProvider<CTX> implements ContextualProvider<CTX, String>, ScopedCacheDeleter<CTX> {

    @NonNull
    private final Duration soonExpirationTreshold;

    @NonNull
    private final CachedContextualProvider<CTX, String> cachingProvider;

    @NonNull
    private final TokenExpirationResolver tokenExpirationResolver;

    @NonNull
    private Supplier<@NonNull Instant> nowProvider;

    public CachingAndRefreshingTokenProvider(
        @NonNull Duration soonExpirationTreshold,
        @NonNull ContextualProvider<CTX,String> newCreatingProvider, @NonNull TokenExpirationResolver tokenExpirationResolver
    ) {
        this.soonExpirationTreshold = soonExpirationTreshold;
        // The creating provider is wrapped once here, so every read in getOn and every clear in
        // clearCacheOn goes through this one cache.
        this.cachingProvider = newCreatingProvider.cached();
        this.tokenExpirationResolver = tokenExpirationResolver;
        this.nowProvider = Instant::now;
    }

    public CachingAndRefreshingTokenProvider<CTX> withCustomNowProvider(@NonNull final Supplier<@NonNull Instant> nowProvider) {
        this.nowProvider = nowProvider;
        return this;
    }

    @Override
    public String getOn(final CTX ctx) throws ItemNotFoundException {
        var current = this.cachingProvider.getOn(ctx);

        if (hasToBeRenewed(current)) {
            log.debug("Token has to be renewed (is expired or will be expired soon) on {}, clearing token cache and refreshing...", ctx);

            this.clearCacheOn(ctx);
            // The second read is returned without another expiry check, so a newly created token
            // that already falls within the threshold is still handed out.
            current = this.cachingProvider.getOn(ctx);
        }

        return current;

    }

    private boolean hasToBeRenewed(@NonNull final String accessToken) {
        final var expirationDate = this.tokenExpirationResolver.getExpirationDate(accessToken);
        final var hasToBeRenewedDate = expirationDate.minus(soonExpirationTreshold);
        final var now = this.nowProvider.get();

        // Example: expiry 12:00 with a 5-minute threshold gives 11:55; at 11:56 the token is
        // renewed, at exactly 11:55 it is not, because isAfter is strict.
        return now.isAfter(hasToBeRenewedDate);
    }

    @Override
    public void clearCacheOn(CTX scope) {
        this.cachingProvider.clearOn(scope);
    }
}
