package cz.sollania.portaro.web.locale;

import cz.sollania.portaro.commons.web.WebResolver;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;

/**
 * Locale put into the request attribute {@link #ATTRIBUTE_NAME} by the application (it wins over
 * everything the client sends).
 */
public class RequestAttributeOptionalLocaleResolver implements WebResolver<Locale> {

    public static final String ATTRIBUTE_NAME = RequestAttributeOptionalLocaleResolver.class.getName() + ".LOCALE";

    @Override
    public Optional<Locale> tryResolve(@NonNull HttpServletRequest request) {
        return request.getAttribute(ATTRIBUTE_NAME) instanceof Locale locale ? Optional.of(locale) : Optional.empty();
    }
}
