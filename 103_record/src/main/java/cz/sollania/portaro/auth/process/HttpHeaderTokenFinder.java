/*
 * Takes the token from the value of the named request header; a missing header or a value of only
 * whitespace gives empty, other values are returned untrimmed.
 */
package cz.sollania.portaro.auth.process;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Token je (neprazdna) hodnota dane http hlavicky.
 */
@RequiredArgsConstructor
public class HttpHeaderTokenFinder implements TokenFinder<String> {

    @NonNull private final String headerName;

    @Override
    public Optional<String> getTokenFromRequest(HttpServletRequest request) {
        return Optional.ofNullable(request.getHeader(headerName))
                .filter(value -> !value.isBlank());
    }
}
