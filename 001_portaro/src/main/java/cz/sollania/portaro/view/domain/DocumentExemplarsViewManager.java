/*
 * Builds the ExemplarListView for one record's exemplar list, as seen by the current user in the
 * current department. createView asks SecurityManager for create and edit rights and reads
 * department-scoped settings from the ContextualProvider fields with getOn. It resolves two column
 * lists through getColumns, which picks fond-specific or default column names in
 * getShowedColumnNames and wraps each one in a localized label. The class keeps only final
 * injected dependencies, so calls do not depend on one another or on their order.
 */
package cz.sollania.portaro.view.domain;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.view.ExemplarListView;
import cz.sollania.portaro.security.SecurityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import static cz.sollania.portaro.commons.util.ListUtil.addIfNotContains;
import static cz.sollania.portaro.commons.util.ListUtil.convert;
import static cz.sollania.portaro.exemplar.ExemplarSecurityActions.EXEMPLAR_ALL_FIELDS_SHOW;
import static cz.sollania.portaro.exemplar.ExemplarSecurityActions.EXEMPLAR_CREATE_ANY;
import static cz.sollania.portaro.exemplar.ExemplarSecurityActions.EXEMPLAR_CREATE_WITH_DEPARTMENT;
import static cz.sollania.portaro.exemplar.ExemplarSecurityActions.EXEMPLAR_EDIT_ANY;
import static java.util.stream.Collectors.toList;

@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class DocumentExemplarsViewManager {

    @NonNull
    SecurityManager securityManager;
    @NonNull
    ContextualProvider<Department,List<String>> exemplarDefaultColumnsProvider;
    /**
     * Maps a fond id to that fond's own column list for the department; a fond missing from the
     * map falls back to exemplarDefaultColumnsProvider.
     */
    @NonNull
    ContextualProvider<Department,Map<Integer,List<String>>> exemplarColumnsByFondsProvider;
    @NonNull
    ContextualProvider<Department,List<String>> issueColumnsProvider;
    @NonNull
    ContextualProvider<Department,Boolean> exemplarTabsByBuildingsEnabledProvider;
    @NonNull
    ContextualProvider<Department,List<Integer>> exemplarStatusesProvider;
    @NonNull
    CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;

    public ExemplarListView createView(@NonNull Record document, @NonNull UserAuthentication currentAuth, @NonNull Department currentDepartment) {

        // Has one element, the current department, when getExemplarable is true, and is empty
        // otherwise.
        List<Department> forceVisibleDeps = Stream.of(currentDepartment)
            .filter(Department::getExemplarable)
            .collect(toList());

        var exemplarColumns = getColumns(
            exemplarDefaultColumnsProvider,
            exemplarColumnsByFondsProvider,
            document.getFond(),
            currentAuth,
            currentDepartment
        );
        // Issue columns have no per-fond settings: the by-fond provider is given an empty map, so
        // the lookup in getShowedColumnNames finds nothing and the defaults from
        // issueColumnsProvider are used, plus the extra columns when they are permitted.
        var issueColumns = getColumns(
            issueColumnsProvider,
            ContextIgnoringContextualProvider.of(new HashMap<>()),
            document.getFond(),
            currentAuth,
            currentDepartment
        );

        boolean creatingAnyPermitted = securityManager.can(EXEMPLAR_CREATE_ANY, currentAuth, currentDepartment);
        // Candidates come from the department subtrees the user may edit, and each is then checked
        // for EXEMPLAR_CREATE_WITH_DEPARTMENT with that department as the target, so the result
        // may be a subset of the candidates or empty.
        List<Department> creatingPermittedDeps = currentAuthEditableDepartmentsLoader
            .getSubtreesByAuth(currentAuth)
            .stream()
            .filter(department -> securityManager.can(EXEMPLAR_CREATE_WITH_DEPARTMENT, currentAuth, currentDepartment, department))
            .toList();
        boolean editingAnyPermitted = securityManager.can(EXEMPLAR_EDIT_ANY, currentAuth, currentDepartment);

        return new ExemplarListView(
            creatingAnyPermitted,
            editingAnyPermitted,
            creatingPermittedDeps,
            exemplarTabsByBuildingsEnabledProvider.getOn(currentDepartment),
            exemplarStatusesProvider.getOn(currentDepartment),
            forceVisibleDeps,
            exemplarColumns,
            issueColumns
        );
    }

    private List<LabeledIdentified<String>> getColumns(
        ContextualProvider<Department,List<String>> departmentedDefaultColumns,
        ContextualProvider<Department,Map<Integer,List<String>>> departmentedColumnsByFonds,
        Fond fond,
        @NonNull UserAuthentication currentAuth,
        Department currentDepartment
    ) {
        List<String> defaultColumns = departmentedDefaultColumns.getOn(currentDepartment);
        Map<Integer,List<String>> columnsByFonds = departmentedColumnsByFonds.getOn(currentDepartment);
        List<String> showedColumnNames = getShowedColumnNames(defaultColumns,columnsByFonds,fond,currentAuth,currentDepartment);
        // Each name becomes a LabeledId whose id is the name and whose label is the exemplar
        // property message code for it; for example, barCode keeps the id barCode and gets its
        // text from the exemplar barCode message.
        return convert(showedColumnNames, columnName -> new LabeledId<>(columnName, Texts.ofObjectPropertyMessageCode("exemplar", columnName)));
    }

    private List<String> getShowedColumnNames(
        List<String> defaultColumns,
        Map<Integer,List<String>> columnsByFonds,
        Fond fond,
        @NonNull UserAuthentication currentAuth,
        Department currentDepartment
    ) {
        // The fond-specific list wins when fond is non-null and its id has an entry; a null fond
        // or an unmapped id falls back to defaultColumns, which must then be non-null or the copy
        // below throws NullPointerException.
        List<String> columns = null;

        if (fond != null) {
            columns = columnsByFonds.get(fond.getId());
        }

        if (columns == null) {
            columns = defaultColumns;
        }

        // Copying keeps the additions below from changing the list held in the provider's result.
        columns = new ArrayList<>(columns);

        // dodatecne sloupce
        if (securityManager.can(EXEMPLAR_ALL_FIELDS_SHOW,currentAuth, currentDepartment)) {

            // Names that are already configured are not repeated: for a fond configured as
            // signature and status, the result holds those two plus the other six, eight names in
            // all.
            addIfNotContains(columns,"holder");
            addIfNotContains(columns,"signature");
            addIfNotContains(columns,"accessNumber");
            addIfNotContains(columns,"barCode");
            addIfNotContains(columns,"status");
            addIfNotContains(columns,"loanCategory");
            addIfNotContains(columns,"department");
            addIfNotContains(columns,"location");
        }

        return columns;
    }
}
