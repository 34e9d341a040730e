/*
 * Takes the token from the named request parameter; for a repeated parameter the servlet API gives
 * its first value, and a missing or whitespace-only value gives empty.
 */
package cz.sollania.portaro.auth.process;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Token je (neprazdna) hodnota daneho parametru pozadavku.
 */
@RequiredArgsConstructor
public class HttpParameterTokenFinder implements TokenFinder<String> {

    @NonNull private final String parameterName;

    @Override
    public Optional<String> getTokenFromRequest(HttpServletRequest request) {
        return Optional.ofNullable(request.getParameter(parameterName))
                .filter(value -> !value.isBlank());
    }
}
