package cz.sollania.portaro.web;

import cz.sollania.portaro.commons.localization.UserFriendlyExceptionTextResolver;
import cz.sollania.portaro.exception.AdditionalFieldsException;
import cz.sollania.portaro.web.exception.ExceptionObjectResolver;

import jakarta.servlet.http.HttpServletRequest;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Answers every exception with an object holding its user-friendly text under the given key, and
 * the additional fields of an exception that has them (e.g. the continuation after the user confirms).
 */
@RequiredArgsConstructor
public class ExceptionObjectResolverByUserFriendlyTextResolver implements ExceptionObjectResolver<Throwable> {

    @NonNull
    private final String textKey;

    @NonNull
    private final UserFriendlyExceptionTextResolver userFriendlyExceptionTextResolver;

    @Override
    public Optional<?> resolve(Throwable e, HttpServletRequest request) {
        Map<String, Object> response = new LinkedHashMap<>(Map.of(textKey, userFriendlyExceptionTextResolver.resolve(e)));
        if (e instanceof AdditionalFieldsException additionalFieldsException) {
            response.putAll(additionalFieldsException.getAdditionalFields());
        }
        return Optional.of(response);
    }
}
