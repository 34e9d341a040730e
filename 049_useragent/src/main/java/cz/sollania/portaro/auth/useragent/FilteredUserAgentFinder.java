/*
 * Wraps another token finder and keeps its token only when the matcher accepts it; an absent token
 * and a rejected one both come back as an empty Optional, so callers see no token in either case.
 */
package cz.sollania.portaro.auth.useragent;

import cz.sollania.portaro.auth.process.TokenFinder;
import cz.sollania.portaro.matcher.Matcher;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class FilteredUserAgentFinder implements TokenFinder<String> {
    @NonNull
    private final TokenFinder<String> delegate;
    @NonNull
    private final Matcher<String> anyUserAgentMatcher;

    @Override
    public Optional<String> getTokenFromRequest(final HttpServletRequest request) {
        return delegate.getTokenFromRequest(request)
                .filter(anyUserAgentMatcher::matches);
    }
}
