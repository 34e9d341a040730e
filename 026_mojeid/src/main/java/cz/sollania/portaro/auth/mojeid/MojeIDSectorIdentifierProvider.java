/*
 * Lists the MojeID OAuth2 redirect URIs for every department in the given department's hierarchy
 * (scope ALL) that has MojeID enabled. Departments without an entry in serverUrls are skipped.
 */
package cz.sollania.portaro.auth.mojeid;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class MojeIDSectorIdentifierProvider implements ContextualProvider<Department, List<String>> {

    @NonNull private final HierarchyLoader<Department> departmentAccessor;
    @NonNull private final Map<Department, String> serverUrls;
    @NonNull private final ContextualProvider<Department, @NonNull Boolean> mojeIDEnabled;

    @Override
    public List<String> getOn(Department department) throws ItemNotFoundException {
        var departmentsWithEnabledMojeID = departmentAccessor.getAllByScope(department, HierarchyLoadScope.ALL).stream()
                .filter(mojeIDEnabled::getOn)
                .toList();
        return departmentsWithEnabledMojeID.stream()
                .map(serverUrls::get)
                .filter(Objects::nonNull)
                .map(url -> URI.create(url).resolve("/login/oauth2/code/mojeid").toString())
                .toList();
    }
}
