/*
 * Gets the current department from its web resolver, then asks the contextual provider for that
 * department's locale. A null answer from the provider becomes an empty Optional, so a composite
 * locale resolver moves on to its next resolver.
 */
package cz.sollania.portaro.web.locale;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Locale;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Locale given by the current department (e.g. its default locale setting).
 */
@RequiredArgsConstructor
public class ProvidedOptionalLocaleResolver implements WebResolver<Locale> {

    @NonNull private final WebResolver<Department> currentDepartmentWebResolver;
    @NonNull private final ContextualProvider<Department, Locale> localeProvider;

    @Override
    public Optional<Locale> tryResolve(@NonNull HttpServletRequest request) {
        return Optional.ofNullable(localeProvider.getOn(currentDepartmentWebResolver.resolve(request)));
    }
}
