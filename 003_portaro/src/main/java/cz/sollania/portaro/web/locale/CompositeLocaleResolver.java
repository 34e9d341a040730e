package cz.sollania.portaro.web.locale;

import cz.sollania.portaro.commons.web.WebResolver;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.web.servlet.LocaleResolver;

/**
 * Tries the resolvers in the order they were added, the first found locale wins; when none finds
 * a locale, the JVM default locale is used. Setting a locale goes to the setters.
 */
public class CompositeLocaleResolver implements LocaleResolver {

    @NonNull private final List<WebResolver<Locale>> resolvers = new ArrayList<>();
    @NonNull private final List<CookieOptionalLocaleResolver> setters = new ArrayList<>();

    public CompositeLocaleResolver with(@NonNull WebResolver<Locale> resolver) {
        resolvers.add(resolver);
        return this;
    }

    public CompositeLocaleResolver withSetter(@NonNull CookieOptionalLocaleResolver setter) {
        setters.add(setter);
        return this;
    }

    @Override
    public Locale resolveLocale(HttpServletRequest request) {
        for (WebResolver<Locale> resolver : resolvers) {
            Optional<Locale> locale = resolver.tryResolve(request);
            if (locale.isPresent()) {
                return locale.get();
            }
        }
        return Locale.getDefault();
    }

    @Override
    public void setLocale(HttpServletRequest request, @Nullable HttpServletResponse response, @Nullable Locale locale) {
        setters.forEach(setter -> setter.setLocale(request, response, locale));
    }
}
