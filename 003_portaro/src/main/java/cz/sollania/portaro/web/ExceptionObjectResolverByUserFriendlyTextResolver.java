package cz.sollania.portaro.web;

import cz.sollania.portaro.commons.localization.UserFriendlyExceptionTextResolver;
import cz.sollania.portaro.web.exception.ExceptionObjectResolver;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Answers every exception with an object holding its user-friendly text under the given key.
 */
@RequiredArgsConstructor
public class ExceptionObjectResolverByUserFriendlyTextResolver implements ExceptionObjectResolver<Throwable> {

    @NonNull
    private final String textKey;

    @NonNull
    private final UserFriendlyExceptionTextResolver userFriendlyExceptionTextResolver;

    @Override
    public Optional<?> resolve(Throwable e, HttpServletRequest request) {
        return Optional.of(Map.of(textKey, userFriendlyExceptionTextResolver.resolve(e)));
    }
}
