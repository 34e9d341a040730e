/*
 * Supplies the current department by resolving it from the held HTTP request each time get is
 * called; nothing is cached, so each call re-runs the resolver.
 */
package cz.sollania.portaro.view.web.currentdepartment;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CurrentDepartmentProvider implements Provider<Department> {

    @NonNull
    private final WebResolver<Department> currentDepartmentWebResolver;
    @NonNull
    private final HttpServletRequest httpServletRequest;

    @Override
    public Department get() {
        return currentDepartmentWebResolver.resolve(httpServletRequest);
    }
}
