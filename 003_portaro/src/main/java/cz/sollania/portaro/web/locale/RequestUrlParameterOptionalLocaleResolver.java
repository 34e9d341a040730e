/*
 * Reads one URL parameter, trims it and converts it with the string-to-locale converter.
 * ofNullable turns a null result from the converter into an empty Optional, so a composite
 * resolver then tries its next resolver.
 */
package cz.sollania.portaro.web.locale;

import cz.sollania.portaro.commons.web.WebResolver;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Locale from the URL parameter (e.g. ?locale=en); a blank parameter counts as not given.
 */
@RequiredArgsConstructor
public class RequestUrlParameterOptionalLocaleResolver implements WebResolver<Locale> {

    @NonNull private final String parameterName;
    @NonNull private final Converter<String, Locale> stringToLocaleConverter;

    @Override
    public Optional<Locale> tryResolve(@NonNull HttpServletRequest request) {
        String value = request.getParameter(parameterName);
        if (value == null || value.isBlank()) {
            return Optional.empty();
        }
        return Optional.ofNullable(stringToLocaleConverter.convert(value.trim()));
    }
}
