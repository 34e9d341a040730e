/*
 * Resolves a request's server URL in two steps: it finds the request's department, then asks the
 * provider for that department's URL.
 */
package cz.sollania.portaro.web;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Server url of the department of the request; empty when the department has no server url.
 */
@RequiredArgsConstructor
public class CurrentDepartmentServerUrlProvidingUrlWebResolver implements UrlWebResolver {

    @NonNull
    private final WebResolver<Department> currentDepartmentWebResolver;

    @NonNull
    private final ContextualProvider<Department, @NullableNotBlank String> serverUrlProvider;

    @Override
    public Optional<String> tryResolve(@NonNull HttpServletRequest request) {
        // Empty when no department resolves; a null URL from the provider also gives empty,
        // because Optional.map treats a null result as absent.
        return currentDepartmentWebResolver.tryResolve(request)
                .map(serverUrlProvider::getOn);
    }
}
