/*
 * Reads the locale from the first cookie that has the configured name and a non-blank value,
 * converting it with the string-to-locale converter. setLocale writes the cookie back, and
 * CompositeLocaleResolver calls it as one of its setters.
 */
package cz.sollania.portaro.web.locale;

import cz.sollania.portaro.commons.web.WebResolver;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;

/**
 * Locale kept in a cookie: read from it, and written to it when the user picks a language (a null
 * locale removes the cookie).
 */
@RequiredArgsConstructor
public class CookieOptionalLocaleResolver implements WebResolver<Locale> {

    /**
     * One year in seconds: 365 * 24 * 60 * 60 = 31,536,000, which fits in an int.
     */
    private static final int MAX_AGE_SECONDS = 365 * 24 * 60 * 60;

    @NonNull private final String cookieName;
    @NonNull private final Converter<String, Locale> stringToLocaleConverter;
    @NonNull private final Converter<Locale, String> localeToStringConverter;

    @Override
    public Optional<Locale> tryResolve(@NonNull HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        // getCookies returns null, not an empty array, when the request carries no cookies.
        if (cookies == null) {
            return Optional.empty();
        }
        return Arrays.stream(cookies)
                .filter(cookie -> cookieName.equals(cookie.getName()))
                .map(Cookie::getValue)
                .filter(value -> value != null && !value.isBlank())
                .findFirst()
                .map(stringToLocaleConverter::convert);
    }

    public void setLocale(@NonNull HttpServletRequest request, @Nullable HttpServletResponse response, @Nullable Locale locale) {
        // Without a response no cookie can be sent, so the call does nothing.
        if (response == null) {
            return;
        }
        // A null locale writes an empty value, and the max age of 0 below tells the browser to
        // delete the cookie.
        Cookie cookie = new Cookie(cookieName, locale == null ? "" : localeToStringConverter.convert(locale));
        // Path "/" makes the cookie apply to the whole site; a removal only replaces a cookie set
        // with the same path.
        cookie.setPath("/");
        // HttpOnly hides the cookie from page scripts, so only the server reads it.
        cookie.setHttpOnly(true);
        cookie.setMaxAge(locale == null ? 0 : MAX_AGE_SECONDS);
        response.addCookie(cookie);
    }
}
