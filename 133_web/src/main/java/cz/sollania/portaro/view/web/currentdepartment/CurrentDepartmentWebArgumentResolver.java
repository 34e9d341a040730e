/*
 * A Spring argument resolver that fills only @CurrentDepartment parameters whose type can hold a
 * Department. It hands the servlet request to the injected web resolver and returns that
 * resolver's result as the argument value.
 */
package cz.sollania.portaro.view.web.currentdepartment;

import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebArgumentResolver;
import org.springframework.web.context.request.NativeWebRequest;

/**
 * Fills parameters annotated with {@link CurrentDepartment} with the department of the request.
 */
@RequiredArgsConstructor
public class CurrentDepartmentWebArgumentResolver implements WebArgumentResolver {

    @NonNull
    private final WebResolver<Department> currentDepartmentWebResolver;

    @Override
    public Object resolveArgument(@NonNull MethodParameter methodParameter, @NonNull NativeWebRequest webRequest) {
        // isAssignableFrom accepts Department or any of its supertypes, such as Object. Every
        // other parameter gets UNRESOLVED, so Spring goes on to its other argument resolvers.
        if (!methodParameter.hasParameterAnnotation(CurrentDepartment.class) || !methodParameter.getParameterType().isAssignableFrom(Department.class)) {
            return UNRESOLVED;
        }
        // Only servlet requests are supported; if there is none, requireNonNull throws
        // NullPointerException.
        HttpServletRequest request = Objects.requireNonNull(webRequest.getNativeRequest(HttpServletRequest.class));
        // The department comes from resolve, not tryResolve, so the argument is the resolver's
        // answer itself rather than an Optional.
        return currentDepartmentWebResolver.resolve(request);
    }
}
