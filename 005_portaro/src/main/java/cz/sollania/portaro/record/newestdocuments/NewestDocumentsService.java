/*
 * Supplies the newest document records for a department and caches the result per department.
 * getAll checks the cache; on a miss, load works out how many ids to fetch, builds search
 * parameters and asks the page loader for the first page of record ids. It then loads those
 * records and, when cover preferring is enabled, puts records with a cover first and cuts the list
 * to the shown count. All settings come from per-department providers and are read again on every
 * load. clearCache empties the shared cache.
 */
package cz.sollania.portaro.record.newestdocuments;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.IdToObjectConverter;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadableByIdLoaderAdapter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.NonNull;
import lombok.SneakyThrows;

@RequiredArgsConstructor
public class NewestDocumentsService implements CacheCleaner {

    @NonNull
    private final AllByIdsLoadable<Record, UUID> recordLoader;
    @NonNull
    private final PageSearchLoader<MapBackedParams, UUID, RangePaging> newestDocumentsLoader;
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> recordsWithCoverPreferringEnabledProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> presearchedRecordsCountProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> shownRecordsCountProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> includePeriodicalFondsEnabledProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull List<Fond>> showableFondsDepartmentedProvider;
    @NonNull
    private final List<UUID> forbiddenRecordIds;
    @NonNull
    private final List<Integer> forbiddenRecordStatuses;
    @NonNull
    private final List<Integer> exemplarStatusesOfNews;
    @NonNull
    private final ByIdLoadable<RecordStatus, Integer> recordStatusLoader;
    @NonNull
    private final ByIdLoadable<ExemplarStatus, Integer> exemplarStatusLoader;
    @NonNull
    private final ContextualProvider<Department, List<Integer>> allowedDepartmentsProvider;
    @NonNull
    private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull
    private final HierarchyLoader<Department> contextHierarchyLoader;
    @NonNull
    private final DepartmentAccessor departmentAccessor;

    /**
     * Created on the first getAll call and kept for 4 hours after each write, for at most 500
     * departments.
     */
    private volatile Cache<Department, List<Record>> newsOnBuildingsCache;

    @SneakyThrows
    public List<Record> getAll(@NonNull Department ctx) {
        // The cache is built lazily, so until the first getAll it is null; clearCache checks for
        // this.
        if(newsOnBuildingsCache == null) {
            newsOnBuildingsCache = CacheBuilder.newBuilder()
                    .expireAfterWrite(4, TimeUnit.HOURS)
                    .maximumSize(500)
                    .build();
        }

        // On a miss the loader runs and its result is stored, including an empty list.
        // @SneakyThrows lets the checked exception from Cache.get pass without a throws clause.
        return newsOnBuildingsCache.get(ctx, () -> load(ctx));
    }

    private List<Record> load(Department ctx) {
        var pageSize = createPageSize(ctx);
        // A zero or negative configured count means no search is run and an empty list is returned
        // and cached.
        if(pageSize <= 0) {
            return List.of();
        }

        var params = createParams(ctx);

        // Only the first page is fetched, so the search returns at most pageSize ids.
        var nejnovejsiDokumentyId = newestDocumentsLoader.getPage(RangePaging.forFirstPage(pageSize), params).getItems();
        List<Record> nejnovejsiDokumenty = new ArrayList<>(recordLoader.getAllByIds(nejnovejsiDokumentyId));

        // The split keeps the loaded order inside each group, so covered records keep their
        // relative order and are followed by uncovered ones.
        if(recordsWithCoverPreferringEnabledProvider.getOn(ctx)) {
            List<Record> recordsWithCover = new ArrayList<>();
            List<Record> recordsWithoutCover = new ArrayList<>();

            for (Record nejnovejsiDokument : nejnovejsiDokumenty) {
                if(nejnovejsiDokument.getCover() != null) {
                    recordsWithCover.add(nejnovejsiDokument);
                } else {
                    recordsWithoutCover.add(nejnovejsiDokument);
                }
            }

            recordsWithCover.addAll(recordsWithoutCover);
            // The cut is the smaller of the shown count and the list size; e.g. 20 presearched and
            // 10 shown keeps the first 10, while 6 loaded and 10 shown keeps all 6. Without cover
            // preferring no cut is made, because the page size already equals the shown count.
            var toIndex = shownRecordsCountProvider.getOn(ctx) >= recordsWithCover.size() ? recordsWithCover.size() : shownRecordsCountProvider.getOn(ctx);
            nejnovejsiDokumenty = recordsWithCover.subList(0, toIndex);
        }

        return nejnovejsiDokumenty;
    }

    private MapBackedParams createParams(Department ctx) {
        return MapBackedParams.build(params -> {
            // exemplare a jejich stavy
            params.set(ExemplarConstants.SearchParams.EXEMPLAR_STATUS, new AllByIdsLoadableByIdLoaderAdapter<>(exemplarStatusLoader).getAllByIds(exemplarStatusesOfNews));
            params.set(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS, ListUtil.convert(forbiddenRecordStatuses, new IdToObjectConverter<>(recordStatusLoader)));

            // seznam karet ktere se nemaji objevit v "nejnovejsich dokumentech"
            params.set(RecordConstants.SearchParams.EXCLUDED_RECORD, forbiddenRecordIds);

            // root fondy
            params.set(RecordConstants.SearchParams.ROOT_FOND, getSearchedFonds(ctx));

            // ==================================================================================================
            // rooteds departments
            // ==================================================================================================
            List<Department> departments = contextHierarchyLoader.getAllByScope(ctx, HierarchyLoadScope.SUBTREE);

            // If the department has a non-empty allowed list, those ids are loaded and passed to
            // getRootFilteredDepartments, and the result replaces the subtree of ctx. Otherwise
            // the whole subtree is searched.
            if(ListUtil.hasLength(allowedDepartmentsProvider.getOn(ctx))) {
                departments = departmentAccessor.getRootFilteredDepartments(ctx, ListUtil.convert(allowedDepartmentsProvider.getOn(ctx), departmentLoader::getById));
            }

            params.set(CoreSearchParams.DEPARTMENT, departments);
        });
    }

    private List<Fond> getSearchedFonds(Department ctx) {
        // Fond.filterDocumentFonds narrows the department's showable fonds first. Periodical fonds
        // are dropped only when including them is disabled.
        var showableFonds = Fond.filterDocumentFonds(showableFondsDepartmentedProvider.getOn(ctx));

        if (!includePeriodicalFondsEnabledProvider.getOn(ctx)) {
            showableFonds = Fond.filterNonperiodical(showableFonds);
        }

        return showableFonds;
    }

    private int createPageSize(Department ctx) {
        // With cover preferring on, the larger presearched count is fetched so that covered
        // records beyond the shown count can still be moved to the front before the cut.
        return recordsWithCoverPreferringEnabledProvider.getOn(ctx) ? presearchedRecordsCountProvider.getOn(ctx) : shownRecordsCountProvider.getOn(ctx);
    }

    @Override
    public void clearCache() {
        // Drops every cached department list, so the next getAll for each department runs load
        // again.
        if(newsOnBuildingsCache != null) {
            newsOnBuildingsCache.invalidateAll();
        }
    }
}
