/*
 * Builds and caches, per department, the list of newest documents. getAll creates a Guava cache on
 * first use and, on a miss, calls load. load picks a page size, builds the search filters in
 * createParams, takes the first page of IDs from newestDocumentsLoader and loads the full
 * documents for them. When zapnutoPreferovaniNovinekSObalemProvider is true, it fetches
 * pocetPredvyhledavanychNovinekProvider results, puts documents with a cover first and trims the
 * list to pocetZobrazovanychNovinekProvider. clearCache empties the cache, if one has been
 * created.
 */
package cz.sollania.portaro.record.newestdocuments;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.IdToObjectConverter;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.document.RichDocument;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

@RequiredArgsConstructor
public class NewestDocumentsService implements CacheCleaner {

    @NonNull
    private final AllByIdsLoadable<RichDocument, UUID> detailedDocumentLoader;
    @NonNull
    private final PageSearchLoader<MapBackedParams, UUID> newestDocumentsLoader;
    @NonNull
    private final Provider<Boolean> zapnutoPreferovaniNovinekSObalemProvider;
    @NonNull
    private final Provider<Integer> pocetPredvyhledavanychNovinekProvider;
    @NonNull
    private final Provider<Integer> pocetZobrazovanychNovinekProvider;
    @NonNull
    private final ContextualProvider<Department, List<Fond>> allowedDocumentFondsDepartmentedProvider;

    @NonNull
    private final List<UUID> forbiddenRecordIds;
    @NonNull
    private final List<Integer> forbiddenRecordStatuses;
    @NonNull
    private final List<Integer> exemplarStatusesOfNews;

    @NonNull
    private final List<Integer> allowedDeps;
    @NonNull
    private final DepartmentAccessor departmentAccessor;

    /**
     * Stays null until the first getAll call, which is why clearCache checks for null.
     */
    private volatile Cache<Department, List<RichDocument>> newsOnBuildingsCache;

    /**
     * Vraci novinky pro zadanou budovu.
     */
    @SneakyThrows
    public List<RichDocument> getAll(@NonNull final Department currentDepartment) {
        // Entries expire 10 minutes after being written, and at most 200 departments are kept.
        if (newsOnBuildingsCache == null) {
            newsOnBuildingsCache = CacheBuilder.newBuilder()
                    .expireAfterWrite(10, TimeUnit.MINUTES)
                    .maximumSize(200)
                    .build();
        }
        // The key is the Department itself, so lookups depend on its equals and hashCode. Guava
        // wraps an exception from load in a checked ExecutionException, and @SneakyThrows rethrows
        // it without declaring it.
        return newsOnBuildingsCache.get(currentDepartment,
                () -> load(currentDepartment));
    }

    private List<RichDocument> load(Department currentDepartment) {
        var pageSize = createPageSize(currentDepartment);
        // A configured count of zero or less returns an empty list without running a search, and
        // that empty list is cached like any other result.
        if (pageSize <= 0) {
            return List.of();
        }
        var params = createParams(currentDepartment);
        var nejnovejsiDokumentyId = newestDocumentsLoader.getPage(params,
                Range.forFirstPage(pageSize));
        List<RichDocument> nejnovejsiDokumenty = new ArrayList<>(detailedDocumentLoader.getAllByIds(
                nejnovejsiDokumentyId));
        // The split keeps the loaded order within each group. Example: 30 results are pre-searched
        // and 12 are shown. If 8 of them have a cover, the result is those 8, followed by the
        // first 4 without a cover.
        if (zapnutoPreferovaniNovinekSObalemProvider.get()) {
            var nejnovejsiDokumentySObalem = new ArrayList<RichDocument>();
            var nejnovejsiDokumentyBezObalu = new ArrayList<RichDocument>();
            for (RichDocument nejnovejsiDokument : nejnovejsiDokumenty) {
                if (nejnovejsiDokument.getCover() != null) {
                    nejnovejsiDokumentySObalem.add(nejnovejsiDokument);
                } else {
                    nejnovejsiDokumentyBezObalu.add(nejnovejsiDokument);
                }
            }
            nejnovejsiDokumentySObalem.addAll(nejnovejsiDokumentyBezObalu);
            // This is min(shown count, size). If 12 should be shown but only 5 documents were
            // found, toIndex is 5, so subList never goes out of bounds.
            int toIndex = pocetZobrazovanychNovinekProvider.get()
                    >= nejnovejsiDokumentySObalem.size()
                            ? nejnovejsiDokumentySObalem.size()
                            : pocetZobrazovanychNovinekProvider.get();
            // subList is a view backed by the local ArrayList, and that view is what gets cached.
            nejnovejsiDokumenty = nejnovejsiDokumentySObalem.subList(0, toIndex);
        }
        // When the flag is off, the page size was already the shown count, so no trimming is
        // needed.
        return nejnovejsiDokumenty;
    }

    private MapBackedParams createParams(Department currentDepartment) {
        return MapBackedParams.build(builder -> {
            builder.set(RecordConstants.SearchParams.EXEMPLAR_STATUS, exemplarStatusesOfNews);
            // Integer status IDs are turned into RecordStatus objects through its codebook before
            // they are used as a filter.
            builder.set(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS, ListUtil.convert(
                    forbiddenRecordStatuses, new IdToObjectConverter<>(RecordStatus.CODEBOOK)));
            builder.set(RecordConstants.SearchParams.FORBIDDEN_RECORD, forbiddenRecordIds);
            // Fonds allowed for the department are narrowed to the non-periodical ones.
            builder.set(RecordConstants.SearchParams.FOND, ListUtil.filter(
                    allowedDocumentFondsDepartmentedProvider.getOn(currentDepartment),
                    fond -> !fond.isPeriodical()));
            List<Department> departments = departmentAccessor.getAllSubdepartmentsIncludingThis(
                    currentDepartment);
            // With a non-empty allowedDeps, only departments that also lie in the subtree of some
            // allowed department are kept. Example: if the current subtree is {A, A1, A2} and the
            // allowed trees are {A1, B}, only A1 is searched.
            if (ListUtil.hasLength(allowedDeps)) {
                Set<Department> allowedDepartmentTrees = allowedDeps.stream()
                        .map(departmentAccessor::getById)
                        .map(departmentAccessor::getAllSubdepartmentsIncludingThis)
                        .flatMap(Collection::stream)
                        .collect(Collectors.toUnmodifiableSet());
                departments = ListUtil.intersection(departments, allowedDepartmentTrees);
            }
            builder.set(CoreSearchParams.DEPARTMENT, departments);

        });
    }

    private int createPageSize(Department department) {
        // The same flag is read again in load, so both reads have to agree for the trimming to
        // match the page that was fetched.
        if (zapnutoPreferovaniNovinekSObalemProvider.get()) {
            return pocetPredvyhledavanychNovinekProvider.get();
        } else {
            return pocetZobrazovanychNovinekProvider.get();
        }
    }

    @Override
    public void clearCache() {
        if (newsOnBuildingsCache != null) {
            newsOnBuildingsCache.invalidateAll();
        }
    }

}
