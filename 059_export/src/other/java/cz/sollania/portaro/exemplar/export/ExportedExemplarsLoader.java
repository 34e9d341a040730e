/*
 * Loads the exemplars to export for a batch of records with one search over all record ids. The
 * search is restricted to statuses exportable in the current department, to exemplar and binding
 * types, and to a computed department set. Exemplars the user may not export are then dropped, the
 * rest are sorted, and the number filtered out is logged. The department set is the online family
 * of the root department, narrowed to the export's root departments and their subdepartments when
 * the export defines any.
 */
package cz.sollania.portaro.exemplar.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.ContextHierarchySelection;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.department.HierarchyContextsByModeLoader;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.exemplar.ExemplarListSorter;
import cz.sollania.portaro.exemplar.ExemplarSecurityActions;
import cz.sollania.portaro.exemplar.ExemplarType;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.security.ActionPermittedFilter;
import cz.sollania.portaro.security.SecurityManager;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class ExportedExemplarsLoader {
    @NonNull
    private final PageSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader;
    @NonNull
    private final ExemplarListSorter exemplarListSorter;
    @NonNull
    private final HierarchyContextsByModeLoader<Department> hierarchyContextsByModeLoader;
    @NonNull
    private final DepartmentAccessor departmentAccessor;
    /**
     * Supplies, per department, the status ids that may be exported; its values are declared as
     * non-empty lists.
     */
    @NonNull
    private final ContextualProvider<Department, @NotEmpty @NonNull List<Integer>> exportableExemplarStatusesProvider;
    @NonNull
    private final SecurityManager securityManager;

    public List<Exemplar> loadExemplarsOfDocuments(
        @NonNull List<UUID> recordIds,
        @NonNull UserAuthentication currentAuth,
        @NonNull RecordExport recordExport,
        @NonNull Department exemplarsRootDepartment,
        @NonNull Department currentDepartment
    ) {
        // All criteria go into one parameter set, so exemplars of every record in the batch come
        // from a single page load instead of one search per record.
        MapBackedParams params = MapBackedParams.build(p -> {
            p.set(RecordConstants.SearchParams.RECORD, recordIds);
            p.set(RecordConstants.SearchParams.EXEMPLAR_STATUS, exportableExemplarStatusesProvider.getOn(currentDepartment));
            // Both plain exemplars and bindings are requested.
            p.set(ExemplarConstants.SearchParams.EXEMPLAR_TYPE, List.of(ExemplarType.EXEMPLAR, ExemplarType.BINDING));
            p.set(CoreSearchParams.DEPARTMENT, getDepartments(exemplarsRootDepartment, recordExport));
        });

        // Range.forAll requests the whole result as one page, so no exemplar of the batch is cut
        // off by paging.
        List<Exemplar> nonFilteredList = exemplarSearchLoader.getPage(params, Range.forAll());
        // Permission is checked on each loaded exemplar after the search, against EXEMPLAR_EXPORT
        // for the current user in the current department.
        List<Exemplar> filteredList = ListUtil.filter(
                nonFilteredList,
                new ActionPermittedFilter(securityManager, ExemplarSecurityActions.EXEMPLAR_EXPORT, currentAuth, currentDepartment)
        );
        List<Exemplar> sortedFilteredList = exemplarListSorter.sort(filteredList);

        // Say 10 exemplars are loaded and 7 remain after filtering and sorting: the info line
        // reports 7 loaded and 3 filtered out. Equal sizes are logged only at debug level.
        if (sortedFilteredList.size() < nonFilteredList.size()) {
            log.info(
                    "Loaded {} exemplars of documents {} (filtered-out {} after applying '{}' security restriction filter)",
                    sortedFilteredList.size(), recordIds, nonFilteredList.size() - sortedFilteredList.size(), ExemplarSecurityActions.EXEMPLAR_EXPORT
            );
        } else {
            log.debug(
                "Loaded {} exemplars of documents {} (none of them were filtered-out after applying '{}' security restriction filter)",
                sortedFilteredList.size(), recordIds, ExemplarSecurityActions.EXEMPLAR_EXPORT
            );

        }
        return sortedFilteredList;
    }

    /**
     * Suppose the family of ctx is A, B and C, and B is offline: A and C remain. If the export's
     * root departments expand to C and D, the result is only C. A null root department list leaves
     * the online family unnarrowed.
     */
    private List<Department> getDepartments(@NonNull Department ctx, @NonNull RecordExport recordExport) {
        List<Department> departments = hierarchyContextsByModeLoader.getAllByMode(
                ctx,
                ContextHierarchySelection.FAMILY
        );
        departments = ListUtil.filter(departments, Department::isOnline);

        if (recordExport.getRootDepartments() != null) {
            List<Department> specifiedDepartments = departmentAccessor.getAllSubdepartmentsIncludingThese(
                    recordExport.getRootDepartments()
            );
            departments = ListUtil.intersection(departments, specifiedDepartments);
        }
        return departments;
    }
}
