/*
 * Wraps another string token finder and keeps its result only when the User-Agent matcher accepts
 * it, so unmatched values come back as an empty Optional.
 */
package cz.sollania.portaro.auth.useragent;

import cz.sollania.portaro.auth.process.TokenFinder;
import cz.sollania.portaro.web.bot.UserAgentMatcher;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

/**
 * Zpřesňovací "finder", který zvaliduje získaný user-agent pomocí tohoto matcheru.
 *
 */
@RequiredArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class FilteredUserAgentFinder implements TokenFinder<String> {
    @NonNull
    TokenFinder<String> delegate;

    @NonNull
    UserAgentMatcher anyUserAgentMatcher;

    @Override
    public Optional<String> getTokenFromRequest(HttpServletRequest request) {
        // An empty result from the delegate stays empty and the matcher is not called; a value the
        // matcher rejects also becomes empty.
        return delegate.getTokenFromRequest(request).filter(anyUserAgentMatcher::matches);
    }
}
