/*
 * Takes the accepted locales in the preference order given by the servlet container and matches
 * them against the current department's enabled locales by language only. There are two passes:
 * first the accepted locales themselves, then the fallbacks of each accepted locale.
 */
package cz.sollania.portaro.web.locale;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.FallbackingLocaleResolver;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpHeaders;

/**
 * Locale from the Accept-Language header, limited to the locales enabled on the current
 * department: the most preferred enabled language wins; when none of the accepted languages is
 * enabled, their fallbacks are tried in the same order. No header means no locale.
 */
@RequiredArgsConstructor
public class RequestHeaderOptionalLocaleResolver implements WebResolver<Locale> {

    @NonNull private final WebResolver<Department> currentDepartmentWebResolver;
    @NonNull private final ContextualProvider<Department, List<Locale>> enabledLocalesProvider;
    @NonNull private final FallbackingLocaleResolver fallbackingLocaleResolver;

    @Override
    public Optional<Locale> tryResolve(@NonNull HttpServletRequest request) {
        // This check is needed because getLocales never returns an empty list. Without the header
        // it yields the server default locale, which would otherwise be matched as if the client
        // had sent it.
        if (request.getHeader(HttpHeaders.ACCEPT_LANGUAGE) == null) {
            return Optional.empty();
        }
        List<Locale> accepted = Collections.list(request.getLocales());
        List<Locale> enabled = enabledLocalesProvider.getOn(currentDepartmentWebResolver.resolve(request));

        // The first pass covers all accepted locales before any fallback is tried. For example,
        // with accepted [de, cs] and enabled [cs, en], cs wins even if en is a fallback of de.
        for (Locale locale : accepted) {
            Optional<Locale> found = findEnabled(enabled, locale);
            if (found.isPresent()) {
                return found;
            }
        }
        for (Locale locale : accepted) {
            for (Locale fallback : fallbackingLocaleResolver.getFallbacksFor(locale)) {
                Optional<Locale> found = findEnabled(enabled, fallback);
                if (found.isPresent()) {
                    return found;
                }
            }
        }
        return Optional.empty();
    }

    private static Optional<Locale> findEnabled(List<Locale> enabled, Locale locale) {
        // Only the language is compared, so an accepted en-US matches an enabled en-GB. The
        // enabled locale is returned with its country, taking the first match in the enabled list
        // order.
        return enabled.stream()
                .filter(enabledLocale -> enabledLocale.getLanguage().equals(locale.getLanguage()))
                .findFirst();
    }
}
