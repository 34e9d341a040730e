/*
 * Reads the Authorization header and returns the credential part when the header names the
 * configured scheme, otherwise empty; ofBasic and ofBearer give finders for the two common
 * schemes.
 */
package cz.sollania.portaro.auth.process;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpHeaders;

/**
 * Token z hlavicky Authorization daneho schematu ("Basic xxx", "Bearer xxx"); hlavicka jineho
 * schematu se prechazi.
 */
@Slf4j
@RequiredArgsConstructor
public class AuthorizationHeaderTokenFinder implements TokenFinder<String> {

    public static final String BASIC_SCHEME = "Basic";
    public static final String BEARER_SCHEME = "Bearer";

    @NonNull private final String scheme;

    public static AuthorizationHeaderTokenFinder ofBasic() {
        return new AuthorizationHeaderTokenFinder(BASIC_SCHEME);
    }

    public static AuthorizationHeaderTokenFinder ofBearer() {
        return new AuthorizationHeaderTokenFinder(BEARER_SCHEME);
    }

    @Override
    public Optional<String> getTokenFromRequest(HttpServletRequest request) {
        String header = request.getHeader(HttpHeaders.AUTHORIZATION);
        if (header == null) {
            return Optional.empty();
        }
        header = header.trim();
        String prefix = scheme + " ";
        // The scheme is compared case-insensitively and must be followed by a space, so for Bearer
        // the header "bearer abc" matches while "Bearerabc" or "Basic abc" give empty; a header of
        // only "Bearer " fails here too, since trimming removed its space.
        if (!header.regionMatches(true, 0, prefix, 0, prefix.length())) {
            log.debug("Authorization header is not of scheme {}", scheme);
            return Optional.empty();
        }
        // Whitespace between scheme and token is dropped, so "Bearer   abc" yields abc.
        String token = header.substring(prefix.length()).trim();
        if (token.isEmpty()) {
            log.debug("Authorization header of scheme {} has no token", scheme);
            return Optional.empty();
        }
        return Optional.of(token);
    }
}
