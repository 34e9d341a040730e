/*
 * Serves an RSS feed of recently added documents for the current department. Each request builds a
 * search parameter map from the injected configuration lists and loaders. The newest-documents
 * loader returns the IDs of the first page of matches, and those IDs are then loaded as records.
 * The records go to the "rss" page view together with the department's server URL and institution.
 * The parameters are rebuilt on every request, so the 30-day window moves with the clock.
 */
package cz.sollania.portaro.view.web.rss;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.IdToObjectConverter;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadableByIdLoaderAdapter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.web.GenericApiController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.servlet.http.HttpServletRequest;

import java.beans.ConstructorProperties;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * The names in ConstructorProperties bind to the generated constructor's arguments, which follow
 * field declaration order, so the list must keep the same order as the fields below.
 */
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"newestDocumentsLoader", "forbiddenRecordIds", "forbiddenRecordStatuses", "exemplarStatusesOfNews", "recordStatusLoader", "exemplarStatusLoader", "searchedRootFondsProvider", "nonDetailedDocumentLoader", "systemInstitutionProvider", "serverUrlProvider", "modelAndPageViewFactory"}))
@RequestMapping("/rss")
public class RssController extends GenericApiController {

    @NonNull
    private final PageSearchLoader<MapBackedParams, UUID, RangePaging> newestDocumentsLoader;
    @NonNull private final List<UUID> forbiddenRecordIds;
    // Numeric status IDs; they are resolved to status objects through the loaders on each request,
    // not at construction.
    @NonNull private final List<Integer> forbiddenRecordStatuses;
    @NonNull private final List<Integer> exemplarStatusesOfNews;
    @NonNull private final ByIdLoadable<RecordStatus, Integer> recordStatusLoader;
    @NonNull private final ByIdLoadable<ExemplarStatus, Integer> exemplarStatusLoader;
    @NonNull private final AllValuesProvider<Fond> searchedRootFondsProvider;
    @NonNull private final AllByIdsLoadable<Record, UUID> nonDetailedDocumentLoader;
    @NonNull private final ContextualProvider<Department, @NonNull SystemInstitution> systemInstitutionProvider;
    @NonNull private final ContextualProvider<Department, @NonNull String> serverUrlProvider;
    @NonNull private final ModelAndPageViewFactory modelAndPageViewFactory;

    @RequestMapping(produces = "application/rss+xml; charset=\"utf-8\"")
    public ModelAndView rss(@CurrentDepartment Department currentDepartment, HttpServletRequest request) {
        MapBackedParams params = MapBackedParams.build(p -> {
            // The adapter lets the single-ID exemplar status loader serve the whole configured
            // list, and the search receives the resulting status objects as the wanted exemplar
            // statuses.
            p.set(ExemplarConstants.SearchParams.EXEMPLAR_STATUS, new AllByIdsLoadableByIdLoaderAdapter<>(exemplarStatusLoader).getAllByIds(exemplarStatusesOfNews));
            // Each forbidden record status ID is converted on its own through the record status
            // loader, and the resulting objects are passed as statuses to exclude.
            p.set(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS, ListUtil.convert(forbiddenRecordStatuses, new IdToObjectConverter<>(recordStatusLoader)));
            p.set(RecordConstants.SearchParams.EXCLUDED_RECORD, forbiddenRecordIds);
            p.set(RecordConstants.SearchParams.ROOT_FOND, searchedRootFondsProvider.getAll());
            // The window ends at the request time and starts 30 days before it, so a request at
            // noon includes matches from noon 30 days earlier.
            p.set(CoreSearchParams.FROM_DATE, Instant.now().minus(Duration.ofDays(30)));
            p.set(CoreSearchParams.TO_DATE, Instant.now());
        });

        // Only the first page is read, capped at 20 IDs, and the full records are fetched in a
        // second step from exactly these IDs.
        List<UUID> content = newestDocumentsLoader.getPage(RangePaging.forFirstPage(20), params).getItems();
        List<Record> documents = nonDetailedDocumentLoader.getAllByIds(content);
        // Map.of rejects null values, so both providers must return a value for the current
        // department or the request fails.
        Map<String, Object> model = Map.of(
                "documents", documents,
                "serverUrl", serverUrlProvider.getOn(currentDepartment),
                "library", systemInstitutionProvider.getOn(currentDepartment)
        );

        return modelAndPageViewFactory.pageView("rss", currentDepartment, request, model, List.of());
    }
}
