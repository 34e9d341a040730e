/*
 * Builds the exemplar list view for a record as seen by the current user in the current
 * department. createView gathers the exemplar and issue column sets, and getColumns resolves each
 * through getShowedColumnNames and then turns the names into labelled ids. It also asks the
 * security manager for the create and edit permissions and for the departments where creating is
 * allowed. Department-specific settings come from contextual providers that are read on the
 * current department.
 */
package cz.sollania.portaro.view.domain;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.ExemplarSecurityActions;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.view.ExemplarListView;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Names the constructor parameters in field order, so the generated all-args constructor can be
 * bound by parameter name.
 */
@AllArgsConstructor(onConstructor = @__({@ConstructorProperties({"securityManager", "exemplarDefaultColumnsProvider", "exemplarColumnsByFondsProvider", "issueColumnsProvider", "exemplarTabsByBuildingsEnabledProvider", "exemplarStatusesProvider", "currentAuthEditableDepartmentsLoader"})}) )
public class DocumentExemplarsViewFactory {

    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;

    @NonNull
    private final ContextualProvider<Department, List<String>> exemplarDefaultColumnsProvider;

    @NonNull
    private final ContextualProvider<Department, Map<Integer, List<String>>> exemplarColumnsByFondsProvider;

    @NonNull
    private final ContextualProvider<Department, List<String>> issueColumnsProvider;

    @NonNull
    private final ContextualProvider<Department, Boolean> exemplarTabsByBuildingsEnabledProvider;

    @NonNull
    private final ContextualProvider<Department, List<Integer>> exemplarStatusesProvider;

    @NonNull
    private final CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;

    public ExemplarListView createView(
            @NonNull cz.sollania.portaro.record.Record document,
            @NonNull UserAuthentication currentAuth,
            @NonNull Department currentDepartment
    ){
        // Holds at most one element: the current department, and only when it is exemplarable.
        List<Department> forceVisibleDeps = Stream.of(currentDepartment)
                .filter(Department::getExemplarable)
                .collect(Collectors.toList());
        // Exemplar columns use the record's fond to pick a fond-specific column list, falling back
        // to the department defaults.
        List<LabeledIdentified<String>> exemplarColumns = getColumns(
                exemplarDefaultColumnsProvider,
                exemplarColumnsByFondsProvider,
                document.getFond(),
                currentAuth,
                currentDepartment
        );
        // The empty map means no fond-specific lookup can succeed, so issue columns always come
        // from issueColumnsProvider (plus the extra fields when all fields may be shown).
        List<LabeledIdentified<String>> issueColumns = getColumns(
                issueColumnsProvider,
                ContextIgnoringContextualProvider.of(new HashMap()),
                document.getFond(),
                currentAuth,
                currentDepartment
        );
        boolean creatingAnyPermitted = securityManager.can(
                ExemplarSecurityActions.EXEMPLAR_CREATE_ANY,
                currentAuth,
                currentDepartment
        );
        // Starts from the subtrees the loader returns for this user and keeps only the departments
        // where creating an exemplar for this particular record in that department is permitted.
        List<Department> creatingPermittedDeps = currentAuthEditableDepartmentsLoader.getSubtreesByAuth(currentAuth)
                .stream()
                .filter(department -> securityManager.can(
                        ExemplarSecurityActions.EXEMPLAR_CREATE_WITH_RECORD_AND_DEPARTMENT,
                        currentAuth,
                        currentDepartment,
                        new ExemplarSecurityActions.RecordAndDepartment(
                                document,
                                department
                        )
                ))
                .toList();
        boolean editingAnyPermitted = securityManager.can(
                ExemplarSecurityActions.EXEMPLAR_EDIT_ANY,
                currentAuth,
                currentDepartment
        );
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

    // Reads both providers on the current department, resolves the shown names, and wraps each
    // name as a LabeledId labelled by the "exemplar" property message code. For example, "barCode"
    // becomes the id "barCode" with the exemplar barCode text.
    private List<LabeledIdentified<String>> getColumns(
            ContextualProvider<Department, List<String>> departmentedDefaultColumns,
            ContextualProvider<Department, Map<Integer, List<String>>> departmentedColumnsByFonds,
            Fond fond,
            @NonNull UserAuthentication currentAuth,
            Department currentDepartment
    ) {
        List<String> defaultColumns = departmentedDefaultColumns.getOn(currentDepartment);
        Map<Integer, List<String>> columnsByFonds = departmentedColumnsByFonds.getOn(currentDepartment);

        List<String> showedColumnNames = getShowedColumnNames(
                defaultColumns,
                columnsByFonds,
                fond,
                currentAuth,
                currentDepartment
        );
        return ListUtil.convert(
                showedColumnNames,
                source -> new LabeledId(
                        source,
                        Texts.ofObjectPropertyMessageCode("exemplar", source)
                )
        );
    }

    // A fond-specific list takes precedence over the defaults. A null fond, or a fond id with no
    // map entry, uses defaultColumns.
    private List<String> getShowedColumnNames(
            List<String> defaultColumns,
            Map<Integer, List<String>> columnsByFonds,
            Fond fond,
            @NonNull UserAuthentication currentAuth,
            Department currentDepartment
    ) {

        List<String> columns = null;
        if (fond != null) {
            columns = columnsByFonds.get(fond.getId());
        }
        if (columns == null) {
            columns = defaultColumns;
        }
        // Copies the list so the additions below do not change the list held by the provider.
        columns = new ArrayList<>(columns);

        // Users allowed to see all exemplar fields get the eight fields below passed through
        // addIfNotContains after the configured columns, so configured order comes first.
        if(securityManager.can(ExemplarSecurityActions.EXEMPLAR_ALL_FIELDS_SHOW, currentAuth, currentDepartment)) {
            ListUtil.addIfNotContains(columns, "holder");
            ListUtil.addIfNotContains(columns, "signature");
            ListUtil.addIfNotContains(columns, "accessNumber");
            ListUtil.addIfNotContains(columns, "barCode");
            ListUtil.addIfNotContains(columns, "status");
            ListUtil.addIfNotContains(columns, "loanCategory");
            ListUtil.addIfNotContains(columns, "department");
            ListUtil.addIfNotContains(columns, "location");
        }

        return columns;
    }
}
