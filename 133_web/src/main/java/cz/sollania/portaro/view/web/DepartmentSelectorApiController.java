/*
 * Serves a GET endpoint that offers the user links to other catalogue servers, returning a map
 * from server URL to catalogue department. Every department involved is first lifted to its
 * nearest ancestor (or itself) that is a key in the provider's department-to-URL map. If the
 * current department lifts to the same catalogue as any of the user's departments, nothing is
 * offered. Otherwise the user's distinct catalogues that have a URL are returned.
 */
package cz.sollania.portaro.view.web;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.web.GenericApiController;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import static cz.sollania.portaro.commons.util.ListUtil.notNullList;
import static cz.sollania.portaro.commons.util.ListUtil.notNullModifiableList;
import static java.util.function.Function.identity;

@Slf4j
@RequestMapping("/api/server-urls")
@ResponseBody
@RequiredArgsConstructor
public class DepartmentSelectorApiController extends GenericApiController {

    public static final String DEPARTMENT_SELECTOR_URL = "/api/server-urls";

    @NonNull
    private final Provider<Map<Department, String>> serverUrlsProvider;
    @NonNull
    private final DepartmentAccessor departmentAccessor;

    @GetMapping
    public Map<String, Department> getCataloguesUrls(@CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        // A modifiable copy is needed so the readable departments can be appended; overlaps
        // between the two lists are kept here and collapse only after the distinct step below.
        List<Department> usersDepartments = notNullModifiableList(currentAuth.getActiveUser().getEditableDepartments());
        usersDepartments.addAll(notNullList(currentAuth.getActiveUser().getReadableDepartments()));
        Map<Department, String> serverUrls = serverUrlsProvider.get();

        var catalogueDepartments = serverUrls.keySet();

        var currentCatalogUrl = getNearestCatalogueDepartmentOrSelf(currentDepartment, catalogueDepartments);
        List<Department> uzivatelovoOddeleni = usersDepartments.stream()
          .map(department -> getNearestCatalogueDepartmentOrSelf(department, catalogueDepartments))
          .distinct().toList();

        boolean uzivatelSePrihlasilNaSvojeOddeleni = uzivatelovoOddeleni.stream()
          .anyMatch(Predicate.isEqual(currentCatalogUrl));

        // The user is already on one of their own catalogues, so an empty map tells the client
        // there is nothing to switch to.
        if (uzivatelSePrihlasilNaSvojeOddeleni) {
            return Map.of();
        }

        try {
            // The filter drops departments that fell back to themselves without being map keys. If
            // two catalogues share one URL, toMap throws IllegalStateException, which is caught
            // below.
            return uzivatelovoOddeleni.stream().filter(serverUrls::containsKey).collect(Collectors.toMap(serverUrls::get, identity()));
        }
        catch (IllegalStateException exception) {
            log.warn("Probably duplicity in keys in serversUrl->departmentId map", exception);
            return Map.of();
        }
    }

    /**
     * Takes the first department in the accessor's this-and-parents chain that is a catalogue key,
     * so for a chain D, C where only C is a key the result is C; with no match it returns the
     * department unchanged.
     */
    private Department getNearestCatalogueDepartmentOrSelf(Department department, Set<Department> catalogueDepartments) {
        return departmentAccessor.getThisAndParentsChain(department).stream()
          .filter(catalogueDepartments::contains)
          .findFirst().orElse(department);
    }

}
