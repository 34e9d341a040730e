/*
 * Chains several department resolvers into one. tryResolve asks them in list order and returns the
 * first non-empty answer, so an earlier resolver in the list takes precedence over every later
 * one.
 */
package cz.sollania.portaro.view.web.currentdepartment;

import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Current department by the first resolver (in list order) that finds one.
 */
@RequiredArgsConstructor
public class CompositeCurrentDepartmentWebResolver implements WebResolver<Department> {

    @NonNull private final List<WebResolver<Department>> resolvers;

    @Override
    public Optional<Department> tryResolve(@NonNull HttpServletRequest request) {
        // An empty list, or no resolver finding a department, gives Optional.empty(). Once a
        // resolver succeeds, the ones after it are not called.
        for (WebResolver<Department> resolver : resolvers) {
            Optional<Department> department = resolver.tryResolve(request);
            if (department.isPresent()) {
                return department;
            }
        }
        return Optional.empty();
    }
}
