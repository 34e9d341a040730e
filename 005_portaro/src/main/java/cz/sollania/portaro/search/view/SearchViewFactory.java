/*
 * Builds the view model for a search that has already run, combining the search's last result and
 * last dynamic params with the caller's custom params into one ViewableSearchDto. create is the
 * only public entry: it checks TABLE_ROW requests, expands the params to find the fonds, then
 * calls private resolvers for result items, facets, sortings, forms, exports, datasource-switch
 * intents and visible features. Each resolver reads only its arguments and the injected providers,
 * most of them keyed by the department. Because items and params come from getLastResult and
 * getLastDynamicParams, the search must have produced a result before create is called.
 */
package cz.sollania.portaro.search.view;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.SingleValueRepository;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.export.ExportDescriptorLoader;
import cz.sollania.portaro.export.ExportUrls;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.date.DateValueEditor;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.range.RangeValueEditor;
import cz.sollania.portaro.form.editor2.range.RangeValueEditorOptions;
import cz.sollania.portaro.form.editor2.date.DateValueEditorGranularity;
import cz.sollania.portaro.intent.Intent;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordSecurityActions;
import cz.sollania.portaro.record.datasource.Datasource;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.DefaultGettableAndSettableSearchParams;
import cz.sollania.portaro.search.KeySetPagedSearchResult;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.Paging;
import cz.sollania.portaro.search.RangePagedSearchResult;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.search.intent.ModifySearchParamsIntent;
import cz.sollania.portaro.search.lucene.Facet;
import cz.sollania.portaro.search.lucene.FacetKey;
import cz.sollania.portaro.search.params.ParamsModifier;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.view.ViewFormat;
import cz.sollania.portaro.view.ViewableItemsConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.Range;
import org.springframework.util.Assert;

@RequiredArgsConstructor
public class SearchViewFactory {

    @NonNull
    private final ViewableItemsConverter viewableItemsConverter;
    /**
     * Gives the sortings for a list of fonds in a department; it is used whenever the expanded
     * params carry at least one fond, before any kind-based choice.
     */
    @NonNull
    private final ContextualFunction<List<Fond>, Department, @NonNull List<SortingItem>> fondedSearchSortingProvider;
    /**
     * Fixed sortings, used only when there are no fonds and the kinds are exactly one, "exemplar".
     */
    @NonNull
    private final AllValuesProvider<SortingItem> exemplarSearchSortingLoader;
    /**
     * Fixed sortings, used only when there are no fonds and the kinds are exactly one, "match".
     */
    @NonNull
    private final AllValuesProvider<SortingItem> matchSearchSortingLoader;
    /**
     * Facet names the view opens by default, read only when the search has the FACETING feature.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull List<String>> defaultExpandedFacetsProvider;
    /**
     * Base server URL that ExportUrls combines with the search id to build export links.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> serverUrlProvider;
    /**
     * Datasources offered as alternatives in search-selection intents; when the params name no
     * datasource, the first of these counts as the current one.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull List<Datasource>> allowedDatasetsProvider;
    /**
     * Decides whether the ALPHABET feature also yields the Cyrillic alphabet.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> cyrillicEnabledProvider;
    /**
     * Title text for the search; when it resolves to empty, create falls back to the
     * "hledani.Vyhledavani" message code.
     */
    @NonNull
    private final SearchTextResolver searchTitleResolver;
    /**
     * Subtitle text, which may be empty; it is passed to the DTO as null in that case.
     */
    @NonNull
    private final SearchTextResolver searchSubtitleResolver;
    @NonNull
    private final ExportDescriptorLoader exportDescriptorLoader;
    @NonNull
    private final SearchFormFactory searchFormFactory;
    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;
    /**
     * Lowest and highest document year for the department, used as the bounds of YEAR facet
     * editors.
     */
    @NonNull
    private final ContextualProvider<Department, Range<Integer>> documentYearExtremeRangeProvider;
    /**
     * Expands the custom params; only the FOND value is read from the expanded copy, and
     * everything else uses the unexpanded custom params.
     */
    @NonNull
    private final ParamsModifier<DefaultGettableAndSettableSearchParams> paramsExpander;
    /**
     * Stores the after-cursor of a page and returns the string key sent to the view in its place,
     * so the next page can be loaded from that key.
     */
    @NonNull
    private final SingleValueRepository<Paging, String> pagingParamsRepository;

    /**
     * @throws IllegalStateException if viewFormat is TABLE_ROW and customParams contain a non-null subkind parameter
     */
    public <PARAMS extends MapBackedParams, ITEM, PAGING extends Paging> ViewableSearchDto<PARAMS, ?> create(Search<PARAMS, ITEM, PAGING> search,
                                                                                                             PARAMS customParams,
                                                                                                             String type,
                                                                                                             ViewFormat viewFormat,
                                                                                                             Department ctx,
                                                                                                             UserAuthentication currentAuth,
                                                                                                             Locale locale,
                                                                                                             List<String> exports) {
        // The message is built by a supplier, so it is formatted only when the check fails; a
        // failing Assert.state throws IllegalStateException.
        if (viewFormat.equals(ViewFormat.TABLE_ROW)) {
            Assert.state(!customParams.hasNotNull(CoreSearchParams.SUBKIND), () -> "%s viewFormat must not contain %s parameter".formatted(ViewFormat.TABLE_ROW, CoreSearchParams.SUBKIND));
            // table rows need exactly one root fond
            DataUtils.requireSingle(customParams.getOrThrow(RecordConstants.SearchParams.ROOT_FOND), Fond.class, RecordConstants.SearchParams.ROOT_FOND);
        }

        // Kinds come from the custom params and not the expanded ones, and a missing value becomes
        // an empty list so the resolvers can call size and contains without null checks.
        List<String> kinds = ListUtil.notNullList(customParams.get(CoreSearchParams.KIND));
        var expandedParams = paramsExpander.modify(customParams);
        // Fonds are taken after expansion, so a search can get fond-specific sortings even when
        // the caller supplied no fonds directly.
        @NonNull List<Fond> fonds = expandedParams.get(RecordConstants.SearchParams.FOND);

        // Prepare values required for ViewableSearchDto
        var searchTitle = searchTitleResolver.resolveText(search, ctx, locale).orElse(Texts.ofMessageCoded("hledani.Vyhledavani"));
        var searchSubtitle = searchSubtitleResolver.resolveText(search, ctx, locale);
        // Sortings depend on the expanded fonds plus the kinds; see resolveAvailableSortings for
        // the order in which these are checked.
        var availableSortings = resolveAvailableSortings(kinds, fonds, search.getFeatures(), ctx);
        // Forms get the raw type, the kinds and the subkinds (again null-safe) together with the
        // unexpanded custom params.
        var forms = searchFormFactory.createForms(customParams.get(CoreSearchParams.TYPE), kinds,
                ListUtil.notNullList(customParams.get(CoreSearchParams.SUBKIND)), customParams, ctx, currentAuth, locale);
        var availableExports = resolveAvailableExports(search.getId(), kinds, ctx);
        var availableIntents = resolveAvailableIntents(search, customParams, type, ctx, currentAuth);
        // A search without FACETING gets an empty list, so the department's default facets are not
        // even looked up.
        var defaultExpandedFacets = search.getFeatures().contains(AbstractStandardSearch.SearchFeature.FACETING) ?
                defaultExpandedFacetsProvider.getOn(ctx) : List.<String>of();
        // Builds the paged result last; its items are converted in the requested view format with
        // the requested exports.
        var viewableSearchResult = resolveViewableSearchResult(search, customParams, viewFormat, currentAuth, ctx, locale, exports);

        return new ViewableSearchDto<>(
                search.getId(),
                viewableSearchResult,
                getViewableFeatures(search.getFeatures(), viewFormat, ctx),
                searchTitle,
                searchSubtitle.orElse(null),
                type,
                availableSortings,
                forms,
                availableExports,
                availableIntents,
                defaultExpandedFacets
        );
    }

    /**
     * Converts the search's last result into the view shape, storing the paging cursor and turning
     * each facet into a ViewableFacet with a value editor.
     */
    @NonNull
    private <PARAMS extends MapBackedParams, ITEM, PAGING extends Paging> ViewablePagedSearchResult<?, PARAMS> resolveViewableSearchResult(final Search<PARAMS, ITEM, PAGING> search,
                                                                                                                                          final PARAMS customParams,
                                                                                                                                          final ViewFormat viewFormat,
                                                                                                                                          final @NonNull UserAuthentication currentAuth,
                                                                                                                                          final Department ctx,
                                                                                                                                          final Locale locale,
                                                                                                                                          final List<String> exports) {
        var result = search.getLastResult();
        var additionalModel = new HashMap<String, Object>();

        // todo refactor: Create a process of creating additionalModel
        var recordRelatedRecord = ObjectUtil.castedGetOrNull(customParams, MapBackedParams.class, p -> p.<RecordIdFondPair>get(RecordConstants.SearchParams.RECORD_RELATED_RECORD));
        if (recordRelatedRecord != null)
            additionalModel.put("authoritySearchedBy", recordRelatedRecord);

        var convertedResultItems = viewableItemsConverter.convert(result.content(), currentAuth, ctx, locale, viewFormat, exports, additionalModel);
        var viewableFacets = ListUtil.convert(result.availableFacets(), facet -> convertToViewableFacet(facet, ctx));
        // Echoes the params the search actually ran with (its last dynamic params), not the
        // caller's custom params.
        PARAMS viewableParams = search.getLastDynamicParams();

        // A pattern switch expression with no default compiles only when these two cases cover the
        // result's type, so any other result kind needs its own case here.
        return switch (result) {
            // Range paging knows the page count, so totalPages comes from the result; the duration
            // is reported in whole milliseconds.
            case RangePagedSearchResult<?> range ->
                    new ViewablePagedSearchResult<>(convertedResultItems, viewableParams, pagingParamsRepository.store(range.afterCursor()), range.totalElements(), range.totalPages(), range.numberOfElements(), range.pageNumber(), range.pageSize(), range.isFirst(), range.isLast(), range.duration().toMillis(), viewableFacets, range.usedRawQuery());
            // Keyset paging has no page count, so totalPages is passed as null, while every other
            // field matches the range case.
            case KeySetPagedSearchResult<?> keySet ->
                    new ViewablePagedSearchResult<>(convertedResultItems, viewableParams, pagingParamsRepository.store(keySet.afterCursor()), keySet.totalElements(), null, keySet.numberOfElements(), keySet.pageNumber(), keySet.pageSize(), keySet.isFirst(), keySet.isLast(), keySet.duration().toMillis(), viewableFacets, keySet.usedRawQuery());
        };
    }

    /**
     * Returns sortings in a fixed order of checks: no SORTING feature gives an empty list, any
     * fond gives fond-based sortings, and only then is a single kind matched.
     */
    private List<SortingItem> resolveAvailableSortings(final @NonNull List<String> kind,
                                                       final @NonNull List<Fond> fonds,
                                                       final @NonNull Set<AbstractStandardSearch.SearchFeature> features,
                                                       final @NonNull Department ctx) {
        if (!features.contains(AbstractStandardSearch.SearchFeature.SORTING))
            return List.of();

        if (!fonds.isEmpty()) {
            return fondedSearchSortingProvider.getOn(fonds, ctx);
        }

        // With kinds ["exemplar"] and no fonds the result is the exemplar sortings, but
        // ["exemplar","match"] falls through to an empty list.
        boolean singleSearchType = kind.size() == 1;

        if (singleSearchType && kind.contains("exemplar")) {
            return exemplarSearchSortingLoader.getAll();
        }
        if (singleSearchType && kind.contains("match")) {
            return matchSearchSortingLoader.getAll();
        }
        return List.of();
    }

    /**
     * Chooses export descriptors by tag for the searched kind and turns them into links on the
     * department's server URL for this search id.
     */
    private List<Link> resolveAvailableExports(final @NonNull UUID searchId, final @NonNull List<String> kind, Department ctx) {
        // "record" wins even among several kinds, so ["record","loan"] gives record exports; other
        // kinds count only alone, so ["loan","match"] gives none.
        if (kind.contains("record"))
            return ExportUrls.getExportLinks(exportDescriptorLoader.getAllByTags(List.of("searched-records", "download")), serverUrlProvider.getOn(ctx), searchId);
        if (kind.size() == 1) {
            if (kind.contains("exemplar"))
                return ExportUrls.getExportLinks(exportDescriptorLoader.getAllByTags(List.of("searched-exemplars", "download")), serverUrlProvider.getOn(ctx), searchId);
            if (kind.contains("loan"))
                return ExportUrls.getExportLinks(exportDescriptorLoader.getAllByTags(List.of("searched-loans", "download")), serverUrlProvider.getOn(ctx), searchId);
            if (kind.contains("match"))
                return ExportUrls.getExportLinks(exportDescriptorLoader.getAllByTags(List.of("searched-matches", "download")), serverUrlProvider.getOn(ctx), searchId);
        }
        return List.of();
    }

    /**
     * Builds "try to search in X" intents that rerun the same search in another permitted
     * datasource, only for type "search-selection" with root fonds in the last dynamic params.
     */
    private <PARAMS extends MapBackedParams, ITEM, PAGING extends Paging> List<Intent> resolveAvailableIntents(final Search<PARAMS, ITEM, PAGING> search,
                                                                                                              final PARAMS customParams,
                                                                                                              final String type,
                                                                                                              final Department ctx,
                                                                                                              final UserAuthentication currentAuth) {
        PARAMS p = search.getLastDynamicParams(); // todo: should be customParams?
        boolean hasFondsInParams = p.hasNotNull(RecordConstants.SearchParams.ROOT_FOND);

        List<Intent> result = new ArrayList<>();

        if (type.equals("search-selection") && hasFondsInParams) {
            List<Fond> fonds = p.get(RecordConstants.SearchParams.ROOT_FOND);
            List<Datasource> allowedDatasets = allowedDatasetsProvider.getOn(ctx);
            // With no datasource in the params the first allowed one is used, and List.getFirst
            // throws NoSuchElementException if the department allows none.
            Datasource currentDatasource = p.hasNotNull(RecordConstants.SearchParams.DATASOURCE) ? p.get(RecordConstants.SearchParams.DATASOURCE) : allowedDatasets.getFirst();
            allowedDatasets = ListUtil.createWithAddedIfNotContains(allowedDatasets, currentDatasource);
            if (!allowedDatasets.isEmpty()) {
                // Skipping to the current datasource's index offers only datasources listed after
                // it: with allowed [A,B,C] and current B, only C can become an intent.
                allowedDatasets.stream()
                        .skip(allowedDatasets.indexOf(currentDatasource))
                        .filter(datasource -> !p.hasNotNull(RecordConstants.SearchParams.DATASOURCE_GROUP) || datasource.isOfGroup(p.get(RecordConstants.SearchParams.DATASOURCE_GROUP)))
                        .filter(datasource -> !datasource.equals(currentDatasource))
                        .filter(datasource -> datasource.supportsAnyOfFonds(fonds))
                        .filter(datasource -> securityManager.can(RecordSecurityActions.RECORD_SEARCH_IN_DATASOURCE, currentAuth, ctx, datasource))
                        .map(nextDatasource -> {
                            // Starts from a copy of the caller's custom params so the original is
                            // not changed, and replaces only the datasource.
                            var modifiedParams = customParams.copy();
                            modifiedParams.set(RecordConstants.SearchParams.DATASOURCE, nextDatasource);
                            return (Intent) new ModifySearchParamsIntent(modifiedParams, Texts.ofMessageCodedWithLocalizedArgs("hledani.TryToSearchInX", nextDatasource.text()));
                        })
                        .forEach(result::add);
            }
        }

        return result;
    }

    /**
     * Picks the facet's editor from its datatype: YEAR gets a year range, DATE a date-only editor,
     * DATETIME a date-and-time editor, and any other datatype a multiple choice over the facet's
     * keys.
     */
    @SuppressWarnings("unchecked")
    private ViewableFacet convertToViewableFacet(Facet facet, Department ctx) {
        ValueEditor valueEditor;
        if (CoreConstants.Datatype.YEAR.equals(facet.getFacetDatatype())) {
            valueEditor = createRangeValueEditor(facet.getFacetKeys(), ctx);
        } else if (CoreConstants.Datatype.DATE.equals(facet.getFacetDatatype())) {
            valueEditor = DateValueEditor.getEmptyEditor().withOnlyDate(true);
        } else if (CoreConstants.Datatype.DATETIME.equals(facet.getFacetDatatype())) {
            // Date-time facets allow granularity down to date and time and show values in the
            // "d.L.y H:mm" pattern.
            valueEditor = DateValueEditor.getEmptyEditor().withMaximumGranularity(DateValueEditorGranularity.DATE_AND_TIME).withViewFormat("d.L.y H:mm");
        } else {
            valueEditor = createAcceptableValueEditor(facet.getFacetKeys());
        }
        return new ViewableFacet(facet, valueEditor);
    }

    private MultipleAcceptableValueEditor<FacetKey> createAcceptableValueEditor(List<FacetKey> keys) {
        return MultipleAcceptableValueEditor.getEmptyEditor(keys);
    }

    /**
     * The range bounds come from the department's extreme document years, not from the facet keys,
     * so a YEAR facet always covers the full year span: with years 1900 to 2020, both the limits
     * and the two-element list are 1900 and 2020.
     */
    private RangeValueEditor createRangeValueEditor(@NonNull List<FacetKey> keys, @NonNull Department ctx) {
        Range<Integer> yearRange = documentYearExtremeRangeProvider.getOn(ctx);
        return RangeValueEditor.getEmptyEditor()
                .withOptions(new RangeValueEditorOptions(true, false, yearRange.getMinimum(), yearRange.getMaximum(), null,
                        List.of(yearRange.getMinimum(), yearRange.getMaximum())));
    }

    /**
     * Maps each search feature to zero or more view features and returns them as an unmodifiable
     * set, so duplicates collapse.
     */
    private <PARAMS extends MapBackedParams, ITEM> Set<ViewableSearchFeature> getViewableFeatures(final Set<AbstractStandardSearch.SearchFeature> features, final ViewFormat viewFormat, final Department ctx) {
        return features.stream()
                .flatMap(feature -> switch (feature) {
                    case SORTING -> Stream.of(ViewableSearchFeature.SORTING);
                    // TABLE_ROW views drop page-size changing and random page access, as the next
                    // case also does, while the other features stay.
                    case PAGE_SIZE_CHANGING -> viewFormat.equals(ViewFormat.TABLE_ROW) ? Stream.of() : Stream.of(ViewableSearchFeature.PAGE_SIZE_CHANGING);
                    case FACETING -> Stream.of(ViewableSearchFeature.FACETING);
                    // ALPHABET becomes the start, numbers and Latin alphabets, plus Cyrillic when
                    // the department enables it: four features instead of three.
                    case ALPHABET -> cyrillicEnabledProvider.getOn(ctx) ? Stream.of(ViewableSearchFeature.ALPHABET_START, ViewableSearchFeature.ALPHABET_NUMBERS, ViewableSearchFeature.ALPHABET_LATIN, ViewableSearchFeature.ALPHABET_CYRILLIC) : Stream.of(ViewableSearchFeature.ALPHABET_START, ViewableSearchFeature.ALPHABET_NUMBERS, ViewableSearchFeature.ALPHABET_LATIN);
                    case RANDOM_PAGE_ACCESSING -> viewFormat.equals(ViewFormat.TABLE_ROW) ? Stream.of() : Stream.of(ViewableSearchFeature.RANDOM_PAGE_ACCESSING);
                })
                .collect(Collectors.toUnmodifiableSet());
    }
}
