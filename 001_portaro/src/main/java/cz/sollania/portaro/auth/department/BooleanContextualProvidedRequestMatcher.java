package cz.sollania.portaro.auth.department;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.web.util.matcher.RequestMatcher;

/**
 * Matches requests whose department (resolved from the request) has the provided value true, e.g. a
 * sign-in method enabled on the department.
 */
@RequiredArgsConstructor
public class BooleanContextualProvidedRequestMatcher implements RequestMatcher {

    @NonNull private final WebResolver<Department> currentDepartmentWebResolver;
    @NonNull private final ContextualProvider<Department, ? extends Boolean> valueProvider;

    @Override
    public boolean matches(HttpServletRequest request) {
        return currentDepartmentWebResolver.tryResolve(request)
                .map(department -> Boolean.TRUE.equals(valueProvider.getOn(department)))
                .orElse(false);
    }
}
