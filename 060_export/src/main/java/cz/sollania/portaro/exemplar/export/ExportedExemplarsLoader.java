/*
 * Loads the exemplars that go into a record export. The search parameters combine the record ids,
 * the statuses exportable for the current department, the two exemplar types, and the departments
 * chosen for the export. All matches are fetched in one request, exemplars the current user may
 * not export are dropped, and the rest are sorted before being returned. Each call walks this
 * whole path on its own, and only the injected collaborators are kept between calls.
 */
package cz.sollania.portaro.exemplar.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadableByIdLoaderAdapter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.exemplar.ExemplarListSorter;
import cz.sollania.portaro.exemplar.ExemplarSecurityActions;
import cz.sollania.portaro.exemplar.ExemplarType;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.export.ExportedDepartmentSearchHelper;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.security.ActionPermittedFilter;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@Slf4j
public class ExportedExemplarsLoader {

    @NonNull PageSearchLoader<MapBackedParams, Exemplar, RangePaging> exemplarSearchLoader;
    @NonNull ExemplarListSorter exemplarListSorter;
    @NonNull ExportedDepartmentSearchHelper exportedDepartmentSearchHelper;
    /**
     * Supplies, per department, the status ids that may be exported. This list is declared
     * non-empty and non-null.
     */
    @NonNull ContextualProvider<Department, @NotEmpty @NonNull List<Integer>> exportableExemplarStatusesProvider;
    /**
     * Turns the configured status ids into ExemplarStatus objects for the search parameter.
     */
    @NonNull ByIdLoadable<ExemplarStatus, Integer> exemplarStatusLoader;
    @NonNull cz.sollania.portaro.security.SecurityManager securityManager;

    /**
     * Lombok rejects a null for any parameter. currentDepartment drives both the status list and
     * the permission check, while exemplarsRootDepartment only sets the department scope of the
     * search.
     */
    public List<Exemplar> loadExemplarsOfDocuments(@NonNull List<UUID> recordIds,
                                                   @NonNull UserAuthentication currentAuth,
                                                   @NonNull RecordExport recordExport,
                                                   @NonNull Department exemplarsRootDepartment,
                                                   @NonNull Department currentDepartment) {
        val params = MapBackedParams.build(builder -> {
            builder.set(RecordConstants.SearchParams.RECORD, recordIds);
            // The ids are resolved for currentDepartment and then loaded as status objects, so the
            // search filters by those objects rather than raw ids.
            builder.set(
                    ExemplarConstants.SearchParams.EXEMPLAR_STATUS,
                    exportableExemplarStatusesProvider
                            .andThen(new AllByIdsLoadableByIdLoaderAdapter<>(exemplarStatusLoader)::getAllByIds)
                            .getOn(currentDepartment)
            );
            // Both regular exemplars and bindings are included; other types are not requested.
            builder.set(
                    ExemplarConstants.SearchParams.EXEMPLAR_TYPE,
                    List.of(ExemplarType.EXEMPLAR, ExemplarType.BINDING)
            );
            // The department scope comes from the root department combined with the export itself.
            builder.set(
                    CoreSearchParams.DEPARTMENT,
                    exportedDepartmentSearchHelper.getDepartments(exemplarsRootDepartment, recordExport)
            );
        });
        // RangePaging.forAll requests every match in a single page, so the result size grows with
        // the number of records and exemplars.
        List<Exemplar> nonFilteredList = exemplarSearchLoader.getPage(RangePaging.forAll(), params).getItems();
        // Each exemplar is checked against the EXEMPLAR_EXPORT action for the current user in the
        // current department.
        List<Exemplar> filteredList = ListUtil.filter(nonFilteredList,
                new ActionPermittedFilter(securityManager, ExemplarSecurityActions.EXEMPLAR_EXPORT, currentAuth, currentDepartment)
        );
        // Sorting runs after filtering, so the sorter only sees exemplars the user may export.
        val sortedFilteredList = exemplarListSorter.sort(filteredList);
        // Example: 10 exemplars found and 7 permitted gives an info log reporting 3 filtered out;
        // if nothing was removed, only a debug line is written.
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

}
