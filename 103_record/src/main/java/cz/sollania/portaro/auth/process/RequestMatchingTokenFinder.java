/*
 * Decorator that consults the delegate finder only for requests the matcher accepts, so a token is
 * looked for e.g. only under certain paths; other requests yield empty without the delegate being
 * called.
 */
package cz.sollania.portaro.auth.process;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * Hleda token jen v pozadavcich, ktere vyhovuji matcheru.
 */
@RequiredArgsConstructor
public class RequestMatchingTokenFinder<TOKEN> implements TokenFinder<TOKEN> {

    @NonNull private final RequestMatcher requestMatcher;
    @NonNull private final TokenFinder<TOKEN> delegate;

    @Override
    public Optional<TOKEN> getTokenFromRequest(HttpServletRequest request) {
        if (!requestMatcher.matches(request)) {
            return Optional.empty();
        }
        return delegate.getTokenFromRequest(request);
    }
}
