/*
 * Assembles the catalogue's record search: one cached appserver (Lucene) search service, search
 * factories that each match a search type or kind, the forms shown beside those searches, and the
 * two local datasets. On every createSearch call a factory reads department settings and the
 * current user's showable fonds. From them it builds default parameters and an intersecting fond
 * constraint, then wraps either the shared search service or an SQL or database page loader. None
 * of this reaches the shared registries until registerModule runs on ApplicationReadyEvent.
 * Because this is a @Configuration class, calls between @Bean methods return the container's
 * singletons.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.app.CatalogConstants;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.contextual.CompositeAllValuesContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.FilteredAndSortedAllValuesContextualProvider;
import cz.sollania.portaro.commons.date.StringToInstantConverter;
import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.CompositeAddableAllValuesProvider;
import cz.sollania.portaro.commons.object.CompositeAllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticAllValuesProvider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadableByIdLoaderAdapter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.CompositeByIdLoader;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.datatype.DatatypableStringConverter;
import cz.sollania.portaro.datatype.DatatypedAcceptableValuesRegistry;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.erp.employee.workattendance.RecordDayLoader;
import cz.sollania.portaro.erp.employee.workattendance.SearchLoadingRecordDayIdLoader;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.form.property.EditedProperty;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.editor2.FormField;
import cz.sollania.portaro.form.editor2.acceptableroot.AcceptableRootValueEditor;
import cz.sollania.portaro.form.editor2.date.DateValueEditor;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.scannabletext.ScannableTextValueEditor;
import cz.sollania.portaro.form.editor2.searchoredit.SearchOrEditValueEditor;
import cz.sollania.portaro.form.editor2.searchoredit.StaticSearchParams;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.form.editor2.year.YearValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.date.DateValueEditorGranularity;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordSecurityActions;
import cz.sollania.portaro.record.RecordSettingKeys;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.datasource.Datasource;
import cz.sollania.portaro.record.datasource.LocalDatasource;
import cz.sollania.portaro.record.detail.constraints.ReferenceConstraintsResolver;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondTypeResolver;
import cz.sollania.portaro.record.isbn.IsbnEditorFactory;
import cz.sollania.portaro.record.load.RecordDayIdLoader;
import cz.sollania.portaro.record.newestdocuments.NewestDocumentsService;
import cz.sollania.portaro.record.operation.RecordOperation;
import cz.sollania.portaro.record.operation.RecordOperationType;
import cz.sollania.portaro.record.search.AppserverLuceneSearchService;
import cz.sollania.portaro.record.search.AppserverSearchEngine;
import cz.sollania.portaro.record.search.ConvertingStandardSearch;
import cz.sollania.portaro.record.search.PseudoRandomSearch;
import cz.sollania.portaro.record.search.SearchResponseToSearchResultConverter;
import cz.sollania.portaro.record.search.SearchServiceBackedSearch;
import cz.sollania.portaro.record.search.SearchingContextualRecordLoader;
import cz.sollania.portaro.record.search.restriction.CommonRecordSearchParamsRestrictionModifier;
import cz.sollania.portaro.record.search.restriction.FieldTypeSearchField;
import cz.sollania.portaro.record.search.restriction.FieldTypeSortItem;
import cz.sollania.portaro.record.search.restriction.PrefixedFieldSetter;
import cz.sollania.portaro.record.search.restriction.RecordConstraintsSearchRestrictionConstructor;
import cz.sollania.portaro.record.search.restriction.RecordSearchParamsStringQueryBuilder;
import cz.sollania.portaro.record.search.restriction.lucene.FieldTypeSearchFieldToLuceneSearchFieldFactory;
import cz.sollania.portaro.record.search.restriction.lucene.FieldTypeSearchFieldToLuceneSortFieldFactory;
import cz.sollania.portaro.record.sec.CurrentAuthFondsLoader;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.CachingSearchService;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.DefaultGettableAndSettableSearchParams;
import cz.sollania.portaro.search.DetailLevel;
import cz.sollania.portaro.search.InternalSearchResult;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.MappableSearchParamsRegistry;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.PageSearchLoaderSearch;
import cz.sollania.portaro.search.PagedSearchResult;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.ParametersConvertingPageSearchLoader;
import cz.sollania.portaro.search.ParametersConvertingSearchService;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.ResultConvertingPageSearchLoader;
import cz.sollania.portaro.search.SearchService;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.search.factory.SearchFactory;
import cz.sollania.portaro.search.factory.SearchFactoryMatching;
import cz.sollania.portaro.search.factory.SearchFactoryResolver;
import cz.sollania.portaro.search.factory.SearchFactoryResolverMatcher;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.field.StaticSearchFields;
import cz.sollania.portaro.search.impl.SpringDbMostLentDocumentsLoader;
import cz.sollania.portaro.search.impl.SpringDbMostWatchedDocumentsLoader;
import cz.sollania.portaro.search.impl.SpringDbNewestDocumentsLoader;
import cz.sollania.portaro.search.impl.SpringDbTopRatedLoader;
import cz.sollania.portaro.search.params.ParamsModifier;
import cz.sollania.portaro.search.restriction.serialize.lucene.DispatchingLuceneQueryFieldLoader;
import cz.sollania.portaro.search.restriction.serialize.lucene.DispatchingLuceneSortFieldLoader;
import cz.sollania.portaro.search.restriction.serialize.lucene.LuceneConstants;
import cz.sollania.portaro.search.view.CompositeSearchFormFactory;
import cz.sollania.portaro.search.view.SearchFormFactory;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.view.web.CatalogWebSettingsKeys;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.util.Assert;

import static cz.sollania.portaro.commons.localization.Texts.ofDefaulted;
import static cz.sollania.portaro.commons.localization.Texts.ofEmpty;
import static cz.sollania.portaro.commons.localization.Texts.ofMessageCoded;

@RequiredArgsConstructor
@Configuration
@Slf4j
public class RecordSearchViewConfig {

    /**
     * Used together with notCriticalJdbcTemplate only by the database loaders of the top-rated,
     * most-lent, most-watched and newest searches.
     */
    private final @NonNull QueryFactory queryFactory;
    private final @NonNull NamedParameterJdbcOperations notCriticalJdbcTemplate;

    /**
     * Receives the cleaners of the search service and of the newest-documents service, so clearing
     * the cache reaches both.
     */
    private final @NonNull CacheService cacheService;

    private final @NonNull SettingLoader settingLoader;
    private final @NonNull MappingAppserverService mappingAppserver;
    private final @NonNull ByIdLoadable<Department, Integer> departmentLoader;
    private final @NonNull DepartmentAccessor departmentAccessor;
    /**
     * Expanders that turn one fond, or a subkind string, into a list of fonds.
     * enabledIncludableFondsExpander turns ROOT_FOND into FOND in the search service and in every
     * database loader here. subkindToEnabledFondsExpander turns SUBKIND into FOND in the search
     * service. The historical expander goes only to the restriction constructor.
     */
    private final @NonNull Function<Fond, List<Fond>> historicallyAssignableFondsExpander;
    private final @NonNull Function<Fond, List<Fond>> enabledIncludableFondsExpander;
    private final @NonNull Function<String, List<Fond>> subkindToEnabledFondsExpander;
    private final @NonNull ContextualProvider<Department, List<Fond>> showableFondsDepartmentedProvider;

    /**
     * Supplies the fonds the current user may see in a department. The full list serves both as
     * default ROOT_FOND and as the intersecting constraint. The document-only and authority-only
     * variants narrow the defaults and form choices of the specialised searches.
     */
    private final @NonNull CurrentAuthFondsLoader currentAuthShowableFondsLoader;
    private final @NonNull AllValuesProvider<RecordOperationType> recordOperationTypeLoader;

    /**
     * Turns MapBackedParams into the Lucene query string sent to the appserver; registerModule
     * attaches the record restriction modifier to it.
     */
    private final @NonNull RecordSearchParamsStringQueryBuilder<MapBackedParams> luceneSearchQueryBuilder;

    private final @NonNull ByIdLoadable<RecordStatus, Integer> recordStatusLoader;
    private final @NonNull AllByIdsLoadable<RecordStatus, Integer> recordStatusesByIdsLoader;

    /**
     * Converts the UUID pages of the database loaders into records. The two string-id converters
     * further down do the same for appserver results, whose ids arrive as strings.
     */
    private final @NonNull Converter<List<UUID>, List<? extends cz.sollania.portaro.record.Record>> idsToRecordsConverter;

    /**
     * Record SQL loader used by the document-index search and, through
     * SearchingContextualRecordLoader, by the reference constraints resolver.
     */
    private final @NonNull ParameterizedSearchLoader<MapBackedParams, cz.sollania.portaro.record.Record> detailedRecordSearchSqlLoader;
    /**
     * Authority SQL loader behind the authority-index search.
     */
    private final @NonNull ParameterizedSearchLoader<MapBackedParams, cz.sollania.portaro.record.Record> notCriticalDetailedAuthoritySearchSqlLoader;
    /**
     * Returns only record UUIDs; it feeds the day id loader, which needs ids rather than full
     * records.
     */
    private final @NonNull ParameterizedSearchLoader<MapBackedParams, UUID> documentIdSearchSqlLoader;
    private final @NonNull Converter<List<String>, List<RecordIdFondPair>> stringIdsToRecordHeadersConverter;
    private final @NonNull Converter<List<String>, List<cz.sollania.portaro.record.Record>> stringIdsToRecordsConverter;
    private final @NonNull IdAndIdsLoadable<cz.sollania.portaro.record.Record, UUID> richRecordLoader;
    private final @NonNull ByIdLoadable<ExemplarStatus, Integer> exemplarStatusLoader;
    private final @NonNull PageSearchLoader<MapBackedParams, RecordOperation, RangePaging> recordOperationSearchLoader;

    private final @NonNull Provider<SortingItem> defaultRecordSearchSortingProvider;
    private final @NonNull Provider<SortingItem> defaultAuthoritySearchSortingProvider;

    /**
     * Both composites start without the local datasets; registerModule adds them, and
     * getDatasourceEditorAcceptableValues reads them when building the datasource selector.
     */
    private final @NonNull CompositeAddableAllValuesProvider<Datasource> allDatasetsProvider;
    private final @NonNull CompositeAllValuesContextualProvider<Department, Datasource> allowedDatasetsProvider;

    /**
     * Registries shared with the rest of the application; this class only adds to them in
     * registerModule.
     */
    private final @NonNull SearchFactoryResolver searchFactoryResolver;
    private final @NonNull CompositeSearchFormFactory searchFormFactory;

    private final @NonNull PermissionRegistry permissionRegistry;
    private final @NonNull PermissionFactory permissionFactory;

    /**
     * Maps datatypes to their acceptable values; LOCAL_DATASET is mapped to the two local datasets
     * at startup.
     */
    private final @NonNull DatatypedAcceptableValuesRegistry allDatatypeToAllValuesProviderMap;

    private final @NonNull AllValuesProvider<Fond> enabledFondsProvider;

    /**
     * Derives the concrete FOND list from the fond-related request parameters. The global search
     * uses it to pick sorting, and the selection forms use it to pick a form.
     */
    private final @NonNull ParamsModifier<DefaultGettableAndSettableSearchParams> fondRelatedParamsExpander;
    private final @NonNull Provider<Department> rootDepartmentProvider;

    /**
     * Registry of parameter-name prefixes; registerModule adds the "field_" prefix.
     */
    private final @NonNull MappableSearchParamsRegistry mappableSearchParamsRegistry;
    private final @NonNull DatatypableStringConverter datatypableStringConverter;

    /**
     * Codebook of field-type search fields. It is added to the search field composites, backs the
     * "field_" prefix and is handed to the Lucene field factory and the constraint classes.
     */
    private final @NonNull Codebook<FieldTypeSearchField, String> fieldTypeSearchFieldLoader;
    private final @NonNull FieldTypesByFondLoader fieldTypesByFondLoader;

    /**
     * Dispatchers that map search fields and sort items to Lucene fields; registerModule plugs in
     * the factories for dynamic field-type fields.
     */
    private final @NonNull DispatchingLuceneQueryFieldLoader luceneQueryFieldLoader;
    private final @NonNull DispatchingLuceneSortFieldLoader luceneSortFieldLoader;

    private final @NonNull Codebook<FieldTypeSortItem, String> fieldTypeSortItemLoader;

    /**
     * Composite loaders and providers of search fields and sortings; the field-type loaders are
     * appended to them at startup.
     */
    private final @NonNull CompositeByIdLoader<SearchField, String> searchFieldLoader;
    private final @NonNull CompositeAllValuesProvider<SearchField> searchFieldsProvider;

    private final @NonNull CompositeByIdLoader<SortingItem, String> searchSortingLoader;

    private final @NonNull Provider<@NonNull Fond> dayFondProvider;

    private final @NonNull ByIdLoadable<ScalarDatatype, String> fallbackingScalarDatatypeLoader;
    /**
     * Time zone in which the instant converter reads stored dates of the old Lucene format.
     */
    private final @NonNull Provider<@NonNull ZoneId> databaseColumnsTimeZoneProvider;

    @Bean
    public AppserverSearchEngine appserverSearchEngine() {
        // Builds the engine that talks to the appserver. The facet settings are passed as
        // providers keyed by department, not as resolved values.
        return new AppserverSearchEngine(mappingAppserver, settingLoader.getDepartmentedProvider(SettingKeys.FACETS), settingLoader.getDepartmentedProvider(SettingKeys.FACET_KEYS_MAX_COUNT), departmentAccessor, luceneSortFieldLoader);
    }

    @Bean
    public SearchService<InternalSearchResult<String, MapBackedParams, RangePaging>, MapBackedParams> recordSearchService() {
        // Innermost layer: it queries the engine with the string from luceneSearchQueryBuilder and
        // converts the response. Dates in the old Lucene format are parsed in the database column
        // time zone, with no ISO fallback.
        final AppserverLuceneSearchService pure = new AppserverLuceneSearchService(
                appserverSearchEngine(),
                new SearchResponseToSearchResultConverter(
                        datatypableStringConverter,
                        fallbackingScalarDatatypeLoader,
                        StringToInstantConverter.withoutIsoFallback(databaseColumnsTimeZoneProvider, LuceneConstants.OLD_INSTANT_FORMAT)
                ),
                luceneSearchQueryBuilder);

        // Before the pure service sees the parameters, SUBKIND and ROOT_FOND are each expanded
        // into FOND. A request that names a root fond or a subkind is therefore still filtered on
        // concrete fonds.
        final ParametersConvertingSearchService<InternalSearchResult<String, MapBackedParams, RangePaging>, MapBackedParams> paramsConvertingService = new ParametersConvertingSearchService<>(pure)
                .withExpandingParam(CoreSearchParams.SUBKIND, RecordConstants.SearchParams.FOND, subkindToEnabledFondsExpander)
                .withExpandingParam(RecordConstants.SearchParams.ROOT_FOND, RecordConstants.SearchParams.FOND, enabledIncludableFondsExpander);

        // Caching is the outermost layer, so whatever it holds is checked before parameter
        // expansion and the appserver call.
        final CachingSearchService<RangePaging> cached = new CachingSearchService<>(paramsConvertingService);

        // A Spring cache region and the caching wrapper are both registered under the
        // PagedSearchResult simple name. One clear under that name therefore empties the long-term
        // raw search cache and this service's cache together.
        cacheService.registerSpringCacheCleaner(PagedSearchResult.class.getSimpleName(), "rawableSearchLongTerm");
        cacheService.registerCleaner(PagedSearchResult.class.getSimpleName(), cached);

        // Factories below call recordSearchService() inside createSearch. Through the
        // configuration proxy they all receive this instance, so they share one cache and the
        // cleaner registered above.
        return cached;
    }

    @Bean
    public Datasource localCurrentDepartmentDataset() {
        // Dataset "local" for the current department's catalogue. It supports the document and
        // authority subkinds and takes its fonds from enabledFondsProvider. In the datasource
        // selector its label gets the department's text appended.
        return new LocalDatasource("local",  ofMessageCoded("dataset.local"), Set.of("document", "authority"), enabledFondsProvider);
    }

    @Bean
    public Datasource localRootDepartmentDataset() {
        // Dataset "local-root". When a request selects it, the global and random searches use the
        // whole department hierarchy (scope ALL) and include excluded records.
        return new LocalDatasource("local-root",  ofMessageCoded("dataset.local-root"), Set.of("document", "authority"), enabledFondsProvider);
    }

    @Bean
    public AllValuesProvider<Datasource> allLocalDatasetsProvider() {
        // Fixed list of the two local datasets. It is registered as the acceptable values of the
        // LOCAL_DATASET datatype and added into allDatasetsProvider.
        return StaticAllValuesProvider.of(
                localCurrentDepartmentDataset(),
                localRootDepartmentDataset()
        );
    }

    @Bean
    public ContextualProvider<Department, @NonNull List<Datasource>> allowedLocalDatasetsProvider() {
        // Filters and sorts the local datasets for each department according to that department's
        // ENABLED_LOCAL_DATASETS setting. The result is added to allowedDatasetsProvider at
        // startup.
        return new FilteredAndSortedAllValuesContextualProvider<>(
                allLocalDatasetsProvider(),
                settingLoader.getDepartmentedProvider(SettingKeys.ENABLED_LOCAL_DATASETS)
        );
    }

    @Bean
    public SearchFactory<RangePaging> globalSearchFactory() {
        // The matcher accepts every request. registerModule adds this factory with withLast, after
        // the type-specific factories.
        return new SearchFactoryMatching<>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherAlwaysMatching()) {
            @Override
            public AbstractStandardSearch<MapBackedParams, ?, RangePaging> createSearch(
                    final @NonNull MapBackedParams customParams,
                    final @NonNull UserAuthentication currentAuth,
                    final @NonNull Department ctx,
                    final @NonNull DetailLevel detailLevel
            ) {
                // type only affects the fallback sorting below. datasource only decides department
                // scope and whether excluded records are included.
                final String type = customParams.get(CoreSearchParams.TYPE);
                final Datasource datasource = customParams.get(RecordConstants.SearchParams.DATASOURCE);

                // Built on every call because the values depend on the current user and
                // department. The names suggest they fill what the request leaves unset.
                final MapBackedParams defaultDynamicParams = MapBackedParams.build(p -> {
                    p.set(CoreSearchParams.RIGHT_HAND_EXTENSION, false);
                    p.set(CoreSearchParams.FACETS_ENABLED, true);
                    p.set(CoreSearchParams.INCLUDE_DRAFT, false);
                    p.set(CoreSearchParams.INCLUDE_DELETED, false);
                    // ROOT_FOND defaults to every fond the user may see in ctx. The same list is
                    // passed as the intersecting constraint at the end, so the default and the
                    // constraint agree.
                    p.set(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx));
                    // When the department enables this setting, RECORD_RELATED_RECORD_FOND also
                    // gets the user's showable fonds, as in the authority-index search.
                    if (settingLoader.getDepartmentedProvider(SettingKeys.ONLY_USED_AUTHORITIES_SHOW_ENABLED).getOn(ctx)) {
                        p.set(
                                RecordConstants.SearchParams.RECORD_RELATED_RECORD_FOND,
                                currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx)
                        );
                    }
                    // Record ids listed in the FORBIDDEN_RECORDS setting of ctx are excluded.
                    p.set(
                            RecordConstants.SearchParams.EXCLUDED_RECORD,
                            settingLoader.getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORDS).getOn(ctx)
                    );
                    // Status ids from the setting are loaded as RecordStatus objects, and
                    // deprecated statuses are dropped before the list is used. Example: if the
                    // setting lists one deprecated and one active status, only the active one is
                    // excluded. The other factories here keep the loaded list unfiltered.
                    p.set(
                            RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS,
                            settingLoader.getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORD_STATUSES)
                                    .andThen(recordStatusesByIdsLoader::getAllByIds)
                                    .getOn(ctx)
                                    .stream()
                                    .filter(recordStatus -> !RecordStatus.DEPRECATED_STATUSES.contains(recordStatus))
                                    .toList()
                    );

                    // The @Bean call returns the singleton dataset, so the comparison works
                    // against whatever the request carries. For local-root: all departments (ALL)
                    // and excluded records included. For any other or missing datasource: the
                    // FAMILY scope, with excluded records left out.
                    if (Objects.equals(datasource, localRootDepartmentDataset())) {
                        p.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.ALL));
                        p.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, true);
                    } else {
                        p.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.FAMILY));
                        p.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);
                    }
                });

                // Read on every call because the provider may return a different item per call or
                // setting.
                final SortingItem defaultSorting = defaultRecordSearchSortingProvider.get();

                // Expansion only decides sorting here; the search itself receives the unexpanded
                // customParams.
                final DefaultGettableAndSettableSearchParams expandedFondsParams = fondRelatedParamsExpander.modify(customParams);
                // Picked in this order: FOND present, non-null, non-empty and made only of
                // authority fonds gives the authority default; else type "by-authority" gives
                // SORT_BY_NAME; else the record default. The isEmpty check matters because
                // allMatch is true on an empty stream. Example: FOND=[] with type "by-authority"
                // skips the first branch and sorts by name.
                final SortingItem finalDefaultSorting = expandedFondsParams.has(RecordConstants.SearchParams.FOND) && expandedFondsParams.get(RecordConstants.SearchParams.FOND) != null
                        && !expandedFondsParams.<List<Fond>>get(RecordConstants.SearchParams.FOND).isEmpty()
                        && expandedFondsParams.<List<Fond>>get(RecordConstants.SearchParams.FOND).stream().allMatch(FondTypeResolver::isAuthorityFond)
                        ? defaultAuthoritySearchSortingProvider.get()
                        : Objects.equals(type, "by-authority")
                        ? CatalogConstants.Search.Lucene.SORT_BY_NAME
                        : defaultSorting;

                // The detail level chooses how the string ids from the shared service become
                // results. HEADER gives RecordIdFondPair headers, FULL gives full records, and ID
                // throws UnsupportedOperationException. The switch expression has no default, so
                // adding a DetailLevel constant forces this switch to be extended.
                final ConvertingStandardSearch<String, ?, RangePaging> search = switch (detailLevel) {
                    case ID -> throw new UnsupportedOperationException("Only full or header detail level is supported for global records search");
                    case HEADER -> ConvertingStandardSearch.of(new SearchServiceBackedSearch<>(recordSearchService()), stringIdsToRecordHeadersConverter);
                    case FULL -> ConvertingStandardSearch.of(new SearchServiceBackedSearch<>(recordSearchService()), stringIdsToRecordsConverter);
                };

                // The global search allows page size changes, random page access, sorting and
                // facets. ROOT_FOND is constrained by the user's showable fonds in ctx.
                return search
                        .pageSizeChangeable(true)
                        .randomPageAccessible(true)
                        .sortable(true)
                        .facetable(true)
                        .withIntersectingConstraintParam(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx))
                        .withDefaultDynamicParams(defaultDynamicParams)
                        .withDefaultSorting(finalDefaultSorting);
            }
        };
    }

    @Bean
    public SearchFactory<RangePaging> randomSearchFactory() {
        // Used only for requests whose search type is "random".
        return new SearchFactoryMatching<>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("random")) {
            @Override
            public AbstractStandardSearch<MapBackedParams, cz.sollania.portaro.record.Record, RangePaging> createSearch(
                    final @NonNull MapBackedParams customParams,
                    final @NonNull UserAuthentication currentAuth,
                    final @NonNull Department ctx,
                    final @NonNull DetailLevel detailLevel
            ) {
                // Assert.state throws IllegalStateException for any detail level other than FULL.
                Assert.state(detailLevel == DetailLevel.FULL, "Only full detail level is supported for random records search");

                // Yields the DATASOURCE parameter or null. A null value goes to the FAMILY branch
                // below, because Objects.equals(null, dataset) is false.
                final Datasource datasource = ObjectUtil.castedGetOrNull(
                        customParams,
                        MapBackedParams.class,
                        p -> p.get(RecordConstants.SearchParams.DATASOURCE)
                );

                final MapBackedParams defaultDynamicParams = MapBackedParams.build(p -> {
                    p.set(CoreSearchParams.RIGHT_HAND_EXTENSION, false);
                    // Facets are disabled here, unlike in the global search.
                    p.set(CoreSearchParams.FACETS_ENABLED, false);
                    p.set(CoreSearchParams.INCLUDE_DRAFT, false);
                    p.set(CoreSearchParams.INCLUDE_DELETED, false);
                    // INCLUDE_EXCLUDED is set again by the datasource branch below, which decides
                    // its final value.
                    p.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);
                    p.set(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx));
                    // Unlike the global search, deprecated statuses are not removed from this
                    // list.
                    p.set(
                            RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS,
                            settingLoader.getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORD_STATUSES)
                                    .andThen(recordStatusesByIdsLoader::getAllByIds)
                                    .getOn(ctx)
                    );
                    p.set(
                            RecordConstants.SearchParams.EXCLUDED_RECORD,
                            settingLoader.getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORDS).getOn(ctx)
                    );
                    // Same datasource rule as the global search: local-root widens to all
                    // departments and includes excluded records.
                    if (Objects.equals(datasource, localRootDepartmentDataset())) {
                        p.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.ALL));
                        p.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, true);
                    } else {
                        p.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.FAMILY));
                        p.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);
                    }
                });

                // PseudoRandomSearch wraps the search over the shared cached service, and the
                // string ids are converted to full records. No paging, sorting or facet flags are
                // set, and no default sorting.
                return ConvertingStandardSearch.of(new PseudoRandomSearch<>(new SearchServiceBackedSearch<>(recordSearchService())), stringIdsToRecordsConverter)
                        .withIntersectingConstraintParam(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx))
                        .withDefaultDynamicParams(defaultDynamicParams);
            }
        };
    }

    @Bean
    public SearchFactory<RangePaging> documentIndexSearchFactory() {
        new SearchFactoryMatching<RangePaging>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("document-index")) {
            @Override
            public AbstractStandardSearch<MapBackedParams, cz.sollania.portaro.record.Record, RangePaging> createSearch(
                    final @NonNull MapBackedParams customParams,
                    final @NonNull UserAuthentication currentAuth,
                    final @NonNull Department ctx,
                    final @NonNull DetailLevel detailLevel
            ) {
                Assert.state(detailLevel == DetailLevel.FULL, "Only full detail level is supported for document index search");

                final MapBackedParams defaultDynamicParams = MapBackedParams.build(p -> {
                    p.set(CoreSearchParams.KIND, List.of("record"));
                    p.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.FAMILY));
                    p.set(CoreSearchParams.INCLUDE_DRAFT, false);
                    p.set(CoreSearchParams.INCLUDE_DELETED, false);
                    p.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);
                    p.set(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllDocumentByAuth(currentAuth, ctx));
                    p.set(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS, settingLoader.getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORD_STATUSES).andThen(recordStatusesByIdsLoader::getAllByIds).getOn(ctx));
                    p.set(RecordConstants.SearchParams.EXCLUDED_RECORD, settingLoader.getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORDS).getOn(ctx));
                });

                return ConvertingStandardSearch.of(new SearchServiceBackedSearch<>(recordSearchService()), stringIdsToRecordsConverter)
                        .pageSizeChangeable(true)
                        .randomPageAccessible(true)
                        .alphabetic(true)
                        .withIntersectingConstraintParam(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx))
                        .withDefaultDynamicParams(defaultDynamicParams)
                        .withDefaultSorting(CatalogConstants.Search.Lucene.SORT_BY_NAME);
            }
        };

        // Document index for type "document-index". It reads directly from the record SQL loader
        // instead of the appserver service, so no id conversion is needed. It is alphabetic and
        // sets no default sorting.
        return new SearchFactoryMatching<>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("document-index")) {
            @Override
            public AbstractStandardSearch<MapBackedParams, cz.sollania.portaro.record.Record, RangePaging> createSearch(
                    final @NonNull MapBackedParams customParams,
                    final @NonNull UserAuthentication currentAuth,
                    final @NonNull Department ctx,
                    final @NonNull DetailLevel detailLevel
            ) {
                // Only FULL is accepted; other levels throw IllegalStateException.
                Assert.state(detailLevel == DetailLevel.FULL, "Only full detail level is supported for document index search");

                // Limited to the "record" kind, the family departments of ctx, non-draft,
                // non-deleted, non-excluded records and the user's document fonds. Forbidden
                // statuses and records are excluded as in the other record searches.
                final MapBackedParams defaultDynamicParams = MapBackedParams.build(p -> {
                    p.set(CoreSearchParams.KIND, List.of("record"));
                    p.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.FAMILY));
                    p.set(CoreSearchParams.INCLUDE_DRAFT, false);
                    p.set(CoreSearchParams.INCLUDE_DELETED, false);
                    p.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);
                    p.set(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllDocumentByAuth(currentAuth, ctx));
                    p.set(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS, settingLoader.getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORD_STATUSES).andThen(recordStatusesByIdsLoader::getAllByIds).getOn(ctx));
                    p.set(RecordConstants.SearchParams.EXCLUDED_RECORD, settingLoader.getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORDS).getOn(ctx));
                });

                // The constraint uses all showable fonds while the default ROOT_FOND holds only
                // document fonds. A request without ROOT_FOND is therefore limited to documents.
                return new PageSearchLoaderSearch<>(detailedRecordSearchSqlLoader)
                        .pageSizeChangeable(true)
                        .randomPageAccessible(true)
                        .alphabetic(true)
                        .withIntersectingConstraintParam(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx))
                        .withDefaultDynamicParams(defaultDynamicParams);
            }
        };
    }

    @Bean
    public SearchFactory<RangePaging> topRatedSearchFactory() {
        // Database loader that returns record UUIDs. It is created once with this bean and shared
        // by every search the factory creates.
        final PageSearchLoader<MapBackedParams, UUID, RangePaging> pureSearchLoader = new SpringDbTopRatedLoader(notCriticalJdbcTemplate, queryFactory);

        // ROOT_FOND is expanded into FOND with enabledIncludableFondsExpander before the loader
        // runs, as in the search service.
        final ParametersConvertingPageSearchLoader<MapBackedParams, UUID, RangePaging> paramsConvertingSearchLoader = new ParametersConvertingPageSearchLoader<>(pureSearchLoader)
                .withExpandingParam(RecordConstants.SearchParams.ROOT_FOND, RecordConstants.SearchParams.FOND, enabledIncludableFondsExpander);

        // Used only for requests whose search type is "top-rated".
        return new SearchFactoryMatching<>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("top-rated")) {
            @Override
            public AbstractStandardSearch<MapBackedParams, cz.sollania.portaro.record.Record, RangePaging> createSearch(
                    final @NonNull MapBackedParams customParams,
                    final @NonNull UserAuthentication currentAuth,
                    final @NonNull Department ctx,
                    final @NonNull DetailLevel detailLevel
            ) {
                // Only FULL is accepted; other levels throw IllegalStateException.
                Assert.state(detailLevel == DetailLevel.FULL, "Only full detail level is supported for top rated records search");

                // Same defaults as the document index: record kind, family departments, document
                // fonds, with drafts, deleted and excluded records and the forbidden statuses and
                // records left out.
                final MapBackedParams defaultDynamicParams = MapBackedParams.build(p -> {
                    p.set(CoreSearchParams.KIND, List.of("record"));
                    p.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.FAMILY));
                    p.set(CoreSearchParams.INCLUDE_DRAFT, false);
                    p.set(CoreSearchParams.INCLUDE_DELETED, false);
                    p.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);
                    p.set(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllDocumentByAuth(currentAuth, ctx));
                    p.set(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS, settingLoader.getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORD_STATUSES).andThen(recordStatusesByIdsLoader::getAllByIds).getOn(ctx));
                    p.set(RecordConstants.SearchParams.EXCLUDED_RECORD, settingLoader.getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORDS).getOn(ctx));
                });

                // The UUID pages are turned into records by idsToRecordsConverter. Only the page
                // size is changeable; there is no random page access or sorting.
                return new PageSearchLoaderSearch<>(
                        new ResultConvertingPageSearchLoader<>(paramsConvertingSearchLoader, idsToRecordsConverter)
                )
                        .pageSizeChangeable(true)
                        .withIntersectingConstraintParam(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx))
                        .withDefaultDynamicParams(defaultDynamicParams);
            }
        };
    }

    @Bean
    public SearchFactory<RangePaging> newestSearchFactory() {
        // Used only for requests whose search type is "newest".
        return new SearchFactoryMatching<>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("newest")) {
            @Override
            public AbstractStandardSearch<MapBackedParams, cz.sollania.portaro.record.Record, RangePaging> createSearch(
                    final @NonNull MapBackedParams customParams,
                    final @NonNull UserAuthentication currentAuth,
                    final @NonNull Department ctx,
                    final @NonNull DetailLevel detailLevel
            ) {
                // Only FULL is accepted; other levels throw IllegalStateException.
                Assert.state(detailLevel == DetailLevel.FULL, "Only full detail level is supported for newest records search");

                // No DEPARTMENT default is set; departments come from the request or from the
                // online-department constraint at the end.
                final MapBackedParams defaultDynamicParams = MapBackedParams.build(p -> {
                    p.set(CoreSearchParams.KIND, List.of("record"));
                    p.set(CoreSearchParams.INCLUDE_DRAFT, false);
                    p.set(CoreSearchParams.INCLUDE_DELETED, false);
                    p.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);
                    // Only the catalogue's document fonds, as in the top-rated and most-watched searches, the slider and the feed.
                    p.set(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllDocumentByAuth(currentAuth, ctx));
                    // Exemplar status ids from the NEWS_EXEMPLAR_STATUSES setting are loaded one
                    // by one through an adapter over the by-id loader, because
                    // exemplarStatusLoader loads single ids only.
                    p.set(
                            ExemplarConstants.SearchParams.EXEMPLAR_STATUS,
                            settingLoader.getDepartmentedProvider(RecordSettingKeys.NEWS_EXEMPLAR_STATUSES)
                                    .andThen(ids -> new AllByIdsLoadableByIdLoaderAdapter<>(exemplarStatusLoader).getAllByIds(ids))
                                    .getOn(ctx)
                    );
                    // Forbidden statuses and records come from the department settings, without
                    // removing deprecated statuses.
                    p.set(
                            RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS,
                            settingLoader.getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORD_STATUSES)
                                    .andThen(recordStatusesByIdsLoader::getAllByIds)
                                    .getOn(ctx)
                    );
                    p.set(
                            RecordConstants.SearchParams.EXCLUDED_RECORD,
                            settingLoader.getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORDS).getOn(ctx)
                    );
                    // The window starts NEWS_SEARCH_MAX_AGE days before now. Example: a setting of
                    // 30 sets FROM_DATE to the current instant minus 30 days. The next line sets
                    // TO_DATE to a second Instant.now().
                    p.set(
                            CoreSearchParams.FROM_DATE,
                            Instant.now().minus(
                                    Duration.ofDays(settingLoader.getDepartmentedProvider(RecordSettingKeys.NEWS_SEARCH_MAX_AGE).getOn(ctx))
                            )
                    );
                    p.set(CoreSearchParams.TO_DATE, Instant.now());
                });

                // Uses the newestDocumentsLoader() singleton, the same loader the newest-documents
                // service uses. DEPARTMENT is constrained to the online departments of the family
                // of ctx.
                return new PageSearchLoaderSearch<>(
                        new ResultConvertingPageSearchLoader<>(newestDocumentsLoader(), idsToRecordsConverter)
                )
                        .pageSizeChangeable(true)
                        .withIntersectingConstraintParam(CoreSearchParams.DEPARTMENT, Department.filterOnlineDepartments(departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.FAMILY)))
                        .withDefaultDynamicParams(defaultDynamicParams);
            }
        };
    }

    @Bean
    public SearchFactory<RangePaging> authorityIndexSearchFactory() {
        new SearchFactoryMatching<RangePaging>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("authority-index")) {
            @Override
            public AbstractStandardSearch<MapBackedParams, cz.sollania.portaro.record.Record, RangePaging> createSearch(
                    final @NonNull MapBackedParams customParams,
                    final @NonNull UserAuthentication currentAuth,
                    final @NonNull Department ctx,
                    final @NonNull DetailLevel detailLevel
            ) {
                Assert.state(detailLevel == DetailLevel.FULL, "Only full detail level is supported for authority index search");

                final MapBackedParams defaultDynamicParams = MapBackedParams.build(p -> {
                    p.set(CoreSearchParams.KIND, List.of("record"));
                    p.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.FAMILY));
                    p.set(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllAuthorityByAuth(currentAuth, ctx));
                    if (settingLoader.getDepartmentedProvider(SettingKeys.ONLY_USED_AUTHORITIES_SHOW_ENABLED).getOn(ctx)) {
                        p.set(
                                RecordConstants.SearchParams.RECORD_RELATED_RECORD_FOND,
                                currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx)
                        );
                    }
                });

                return ConvertingStandardSearch.of(new SearchServiceBackedSearch<>(recordSearchService()), stringIdsToRecordsConverter)
                        .pageSizeChangeable(true)
                        .randomPageAccessible(true)
                        .alphabetic(true)
                        .withIntersectingConstraintParam(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx))
                        .withDefaultDynamicParams(defaultDynamicParams)
                        .withDefaultSorting(CatalogConstants.Search.Lucene.SORT_BY_NAME);
            }
        };

        // Authority index for type "authority-index". It reads from the authority SQL loader
        // rather than the appserver service.
        return new SearchFactoryMatching<>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("authority-index")) {
            @Override
            public AbstractStandardSearch<MapBackedParams, cz.sollania.portaro.record.Record, RangePaging> createSearch(
                    final @NonNull MapBackedParams customParams,
                    final @NonNull UserAuthentication currentAuth,
                    final @NonNull Department ctx,
                    final @NonNull DetailLevel detailLevel
            ) {
                // Only FULL is accepted; other levels throw IllegalStateException.
                Assert.state(detailLevel == DetailLevel.FULL, "Only full detail level is supported for authority index search");

                // Unlike the record searches, no department, draft, deleted, excluded or forbidden
                // defaults are set; only the kind and the authority fonds.
                final MapBackedParams defaultDynamicParams = MapBackedParams.build(p -> {
                    p.set(CoreSearchParams.KIND, List.of("record"));
                    // The default root fonds are only the user's authority fonds, while the
                    // constraint at the end allows every showable fond.
                    p.set(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllAuthorityByAuth(currentAuth, ctx));
                    // When the department enables this setting, RECORD_RELATED_RECORD_FOND is set
                    // to the user's showable fonds, as in the global search.
                    if (settingLoader.getDepartmentedProvider(SettingKeys.ONLY_USED_AUTHORITIES_SHOW_ENABLED).getOn(ctx)) {
                        p.set(
                                RecordConstants.SearchParams.RECORD_RELATED_RECORD_FOND,
                                currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx)
                        );
                    }
                });

                // Random page access and alphabetic mode are enabled, but not page size changes;
                // results default to sorting by name.
                return new PageSearchLoaderSearch<>(notCriticalDetailedAuthoritySearchSqlLoader)
                        .randomPageAccessible(true)
                        .alphabetic(true)
                        .withIntersectingConstraintParam(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx))
                        .withDefaultDynamicParams(defaultDynamicParams)
                        .withDefaultSorting(CatalogConstants.Search.Lucene.SORT_BY_NAME);
            }
        };
    }

    @Bean
    public SearchFactory<RangePaging> mostLentSearchFactory() {
        // Database loader of most-lent record UUIDs. It receives departmentAccessor and is created
        // once per bean.
        final PageSearchLoader<MapBackedParams, UUID, RangePaging> pureSearchLoader =
                new SpringDbMostLentDocumentsLoader(notCriticalJdbcTemplate, queryFactory, 100, departmentAccessor);

        // ROOT_FOND is expanded into FOND before the loader runs, as in the other database
        // searches.
        final ParametersConvertingPageSearchLoader<MapBackedParams, UUID, RangePaging> paramsConvertingSearchLoader = new ParametersConvertingPageSearchLoader<>(pureSearchLoader)
                .withExpandingParam(RecordConstants.SearchParams.ROOT_FOND, RecordConstants.SearchParams.FOND, enabledIncludableFondsExpander);

        // Used only for requests whose search type is "most-lent".
        return new SearchFactoryMatching<>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("most-lent")) {
            @Override
            public AbstractStandardSearch<MapBackedParams, cz.sollania.portaro.record.Record, RangePaging> createSearch(
                    final @NonNull MapBackedParams customParams,
                    final @NonNull UserAuthentication currentAuth,
                    final @NonNull Department ctx,
                    final @NonNull DetailLevel detailLevel
            ) {
                // Only FULL is accepted; other levels throw IllegalStateException.
                Assert.state(detailLevel == DetailLevel.FULL, "Only full detail level is supported for most lent records search");

                // No DEPARTMENT default is set; the family of ctx is applied as a constraint at
                // the end instead.
                final MapBackedParams defaultDynamicParams = MapBackedParams.build(p -> {
                    p.set(CoreSearchParams.KIND, List.of("record"));
                    p.set(CoreSearchParams.INCLUDE_DRAFT, false);
                    p.set(CoreSearchParams.INCLUDE_DELETED, false);
                    p.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);
                    // Exemplars listed in the FORBIDDEN_EXEMPLARS setting of ctx are passed as
                    // FORBIDDEN_EXEMPLAR.
                    p.set(ExemplarConstants.SearchParams.FORBIDDEN_EXEMPLAR, settingLoader.getDepartmentedProvider(SettingKeys.FORBIDDEN_EXEMPLARS).getOn(ctx));
                    // Periodical fonds stay only when the department enables them; the setting is
                    // read for each fond tested. Example: fonds [book, periodical] with the
                    // setting off give [book], and with it on both stay.
                    p.set(
                            RecordConstants.SearchParams.ROOT_FOND,
                            ListUtil.filter(
                                    currentAuthShowableFondsLoader.getAllDocumentByAuth(currentAuth, ctx),
                                    fond -> settingLoader.getDepartmentedProvider(SettingKeys.MOST_LENT_DOCUMENTS_WITH_PERIODICALS_ENABLED).getOn(ctx)
                                            || !fond.isPeriodical()
                            )
                    );
                    p.set(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS, settingLoader.getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORD_STATUSES).andThen(recordStatusesByIdsLoader::getAllByIds).getOn(ctx));
                    p.set(RecordConstants.SearchParams.EXCLUDED_RECORD, settingLoader.getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORDS).getOn(ctx));
                    // Fixed window of the last 150 days: FROM_DATE is now minus 150 days and
                    // TO_DATE is now.
                    p.set(
                            CoreSearchParams.FROM_DATE,
                            Instant.now().minus(Duration.ofDays(150))
                    );
                    p.set(CoreSearchParams.TO_DATE, Instant.now());
                });

                // Two constraints apply: DEPARTMENT to the family of ctx, not filtered to online
                // departments, and ROOT_FOND to the user's showable fonds.
                return new PageSearchLoaderSearch<>(new ResultConvertingPageSearchLoader<>(paramsConvertingSearchLoader, idsToRecordsConverter))
                        .pageSizeChangeable(true)
                        .withIntersectingConstraintParam(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.FAMILY))
                        .withIntersectingConstraintParam(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx))
                        .withDefaultDynamicParams(defaultDynamicParams);
            }
        };
    }

    @Bean
    public SearchFactory<RangePaging> mostWatchedSearchFactory() {
        // Database loader of most-watched record UUIDs, created once per bean and shared by all
        // searches of this factory.
        final PageSearchLoader<MapBackedParams, UUID, RangePaging> pureSearchLoader = new SpringDbMostWatchedDocumentsLoader(notCriticalJdbcTemplate, queryFactory);

        // ROOT_FOND is expanded into FOND before the loader runs.
        final ParametersConvertingPageSearchLoader<MapBackedParams, UUID, RangePaging> paramsConvertingSearchLoader = new ParametersConvertingPageSearchLoader<>(pureSearchLoader)
                .withExpandingParam(RecordConstants.SearchParams.ROOT_FOND, RecordConstants.SearchParams.FOND, enabledIncludableFondsExpander);

        // Used only for requests whose search type is "most-watched".
        return new SearchFactoryMatching<>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("most-watched")) {
            @Override
            public AbstractStandardSearch<MapBackedParams, cz.sollania.portaro.record.Record, RangePaging> createSearch(
                    final @NonNull MapBackedParams customParams,
                    final @NonNull UserAuthentication currentAuth,
                    final @NonNull Department ctx,
                    final @NonNull DetailLevel detailLevel
            ) {
                // Only FULL is accepted; other levels throw IllegalStateException.
                Assert.state(detailLevel == DetailLevel.FULL, "Only full detail level is supported for most watched search");

                // Same defaults as the top-rated search: record kind, family departments, document
                // fonds, forbidden statuses and records excluded.
                final MapBackedParams defaultDynamicParams = MapBackedParams.build(p -> {
                    p.set(CoreSearchParams.KIND, List.of("record"));
                    p.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.FAMILY));
                    p.set(CoreSearchParams.INCLUDE_DRAFT, false);
                    p.set(CoreSearchParams.INCLUDE_DELETED, false);
                    p.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);
                    p.set(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllDocumentByAuth(currentAuth, ctx));
                    p.set(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS, settingLoader.getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORD_STATUSES).andThen(recordStatusesByIdsLoader::getAllByIds).getOn(ctx));
                    p.set(RecordConstants.SearchParams.EXCLUDED_RECORD, settingLoader.getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORDS).getOn(ctx));
                });

                // UUIDs are converted to records; only the page size is changeable.
                return new PageSearchLoaderSearch<>(new ResultConvertingPageSearchLoader<>(paramsConvertingSearchLoader, idsToRecordsConverter))
                        .pageSizeChangeable(true)
                        .withIntersectingConstraintParam(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx))
                        .withDefaultDynamicParams(defaultDynamicParams);
            }
        };
    }

    @Bean
    public SearchFactory<RangePaging> recordOperationSearchFactory() {
        // Matched by the single kind "record-operation" rather than by search type. Its form
        // factory is registered under "record-operation-search".
        return new SearchFactoryMatching<>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind("record-operation")) {
            @Override
            public AbstractStandardSearch<MapBackedParams, RecordOperation, RangePaging> createSearch(
                    final @NonNull MapBackedParams customParams,
                    final @NonNull UserAuthentication currentAuth,
                    final @NonNull Department ctx,
                    final @NonNull DetailLevel detailLevel
            ) {
                // Only FULL is accepted; other levels throw IllegalStateException.
                Assert.state(detailLevel == DetailLevel.FULL, "Only full detail level is supported for record operation search");

                // The defaults are only the family departments of ctx and the record-operation
                // kind, given as a fixed key/value modifier.
                final MapBackedParams defaultDynamicParams = MapBackedParams.build(
                        StaticParamsModifier.of(
                                CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.FAMILY),
                                CoreSearchParams.KIND, List.of("record-operation")
                        )
                );

                // The constraint applies to OPERATED_ROOT_FOND, the fond of the operated record,
                // instead of ROOT_FOND.
                return new PageSearchLoaderSearch<>(recordOperationSearchLoader)
                        .withIntersectingConstraintParam(RecordConstants.SearchParams.OPERATED_ROOT_FOND, currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx))
                        .withDefaultDynamicParams(defaultDynamicParams);
            }
        };
    }

    @Bean
    public PageSearchLoader<MapBackedParams, UUID, RangePaging> newestDocumentsLoader() {
        // The database view name comes from the root department's NEWEST_SEARCH_VIEW_NAME setting,
        // so it is the same for every department.
        final SpringDbNewestDocumentsLoader pureSearchLoader = new SpringDbNewestDocumentsLoader(
                notCriticalJdbcTemplate,
                queryFactory,
                settingLoader.getOnRootProvider(RecordSettingKeys.NEWEST_SEARCH_VIEW_NAME)
        );

        // ROOT_FOND is expanded into FOND with enabledIncludableFondsExpander. The newest search
        // and the newest-documents service both get this wrapped loader.
        return new ParametersConvertingPageSearchLoader<>(pureSearchLoader)
                .withExpandingParam(RecordConstants.SearchParams.ROOT_FOND, RecordConstants.SearchParams.FOND, enabledIncludableFondsExpander);
    }

    @Bean
    public NewestDocumentsService newestDocumentsService() {
        // Slider counts, cover preference and building choice are read per department. The
        // forbidden records, forbidden statuses and exemplar statuses are lists taken from the
        // root department.
        NewestDocumentsService bean = new NewestDocumentsService(
                richRecordLoader,
                newestDocumentsLoader(),
                settingLoader.getDepartmentedProvider(RecordSettingKeys.NEWS_WITH_COVER_PREFERING_ENABLED),
                settingLoader.getDepartmentedProvider(RecordSettingKeys.NEWS_SLIDER_PRESEARCHED_COUNT),
                settingLoader.getDepartmentedProvider(RecordSettingKeys.NEWS_SLIDER_SHOWED_COUNT),
                settingLoader.getDepartmentedProvider(RecordSettingKeys.NEWS_INCLUDE_PERIODICAL_FONDS_ENABLED),
                showableFondsDepartmentedProvider,
                settingLoader.getOnRootProvidedList(RecordSettingKeys.FORBIDDEN_RECORDS),
                settingLoader.getOnRootProvidedList(RecordSettingKeys.FORBIDDEN_RECORD_STATUSES),
                settingLoader.getOnRootProvidedList(RecordSettingKeys.NEWS_EXEMPLAR_STATUSES),
                recordStatusLoader,
                exemplarStatusLoader,
                settingLoader.getDepartmentedProvider(RecordSettingKeys.NEWS_SLIDER_BUILDINGS),
                departmentLoader,
                departmentAccessor,
                departmentAccessor
        );

        // The service is registered with the cache service so a global cache clear also resets
        // whatever it keeps, and so does a saved or deleted setting (the slider's settings).
        cacheService.registerCleaner(bean);
        cacheService.registerCleaner(CustomSetting.class.getSimpleName(), bean);

        return bean;
    }

    @Bean
    public ContextualProvider<Department, Boolean> forceDisableSearchInRootDataset() {
        // Per-department switch read by isForceDisableSearchInRootDataset to drop the local-root
        // dataset from the datasource selector.
        return settingLoader.getDepartmentedProvider(RecordSettingKeys.FORCE_DISABLE_SEARCH_IN_ROOT_DATASET);
    }

    @Bean
    public SearchFormFactory fieldsTypeSearchFormFactory() {
        // Form factory registered under "fields". It returns one form with a name field, plus
        // document fields in one case.
        return new SearchFormFactory() {
            @Override
            public <PARAMS extends MapBackedParams> List<Form> createForms(
                    final @NonNull String searchType,
                    final @NonNull List<String> kinds,
                    final @NonNull List<String> subkinds,
                    final @NonNull PARAMS customParams,
                    final @NonNull Department ctx,
                    final @NonNull UserAuthentication currentAuth,
                    final @NonNull Locale locale
            ) {
                log.warn("Search with searchType=fields !! we thought that we already have not been using it");

                final List<Form> forms = new ArrayList<>();

                // True only when exactly one subkind is requested; the document fields below need
                // this.
                final boolean singleSearchType = subkinds.size() == 1;

                // The title uses a message key built from the search type, falling back to the
                // generic criteria key.
                final Form form = new Form("fields-record-search", ofDefaulted(ofMessageCoded("hledani.kriteria.%s".formatted(searchType)), ofMessageCoded("hledani.kriteria")));
                    form.addField(EditedProperty.createWithProperty(
                            CoreSearchParams.NAME,
                            TextValueEditor.getEmptyEditor()
                                    .withMaxLength(40)
                    ));
                    // Example: subkinds ["document"] adds ISBN/ISSN, author and year fields,
                    // giving four fields. ["document", "authority"] leaves only the name field.
                    if (singleSearchType && subkinds.contains("document")) {
                        form.addField(EditedProperty.createWithProperty(
                                RecordConstants.SearchParams.ISBN_OR_ISSN,
                                TextValueEditor.getEmptyEditor()
                                        .withMaxLength(20)
                        ));
                        form.addField(EditedProperty.createWithProperty(
                                RecordConstants.SearchParams.AUTHOR,
                                TextValueEditor.getEmptyEditor()
                                        .withMaxLength(40)
                        ));
                        form.addField(EditedProperty.createWithProperty(
                                RecordConstants.SearchParams.PUBLICATION_YEAR,
                                YearValueEditor.getEmptyEditor()
                        ));
                    }
                forms.add(form);

                return forms;
            }
        };
    }

    @Bean
    public SearchFormFactory searchSelectionTypeSearchFormFactory() {
        // A department setting read into alwaysSearchByQOnly; when it is on, the document
        // selection form is never chosen.
        final ContextualProvider<Department, @NonNull Boolean> alwaysSearchByQOnly = settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.SUTOR_SUTIN_LAYOUT_ENABLED);

        return new SearchFormFactory() {

            @Override
            public <PARAMS extends MapBackedParams> List<Form> createForms(
                    final @NonNull String searchType,
                    final @NonNull List<String> kinds,
                    final @NonNull List<String> subkinds,
                    final @NonNull PARAMS customParams,
                    final @NonNull Department ctx,
                    final @NonNull UserAuthentication currentAuth,
                    final @NonNull Locale locale
            ) {
                // The FOND list of the expanded params decides which form is built. Its emptiness
                // and fond types are tested below.
                final DefaultGettableAndSettableSearchParams expandedFondsParams = fondRelatedParamsExpander.modify(customParams);
                final List<Fond> fonds = expandedFondsParams.get(RecordConstants.SearchParams.FOND);

                // Forms are chosen in order: the exemplar kind gives the exemplar scan form, and
                // the loan kind gives the loan scan form. If neither applies, fonds are tested.
                // Example: fonds [book] with the setting off give the document form. Fonds [book,
                // authority] give the generic record form. No fonds give the generic form.
                if (kinds.contains("exemplar")) {
                    return List.of(createExemplarSearchSelectionForm());
                }else if (kinds.contains("loan")){
                    return List.of(createLoanSearchSelectionForm());
                } else if (alwaysSearchByQOnly.getOn(ctx) || fonds.isEmpty() || !fonds.stream().allMatch(FondTypeResolver::isDocumentFond)) {
                    if (!fonds.isEmpty()) {
                        return List.of(createGenericRecordSearchSelectionForm(fonds, customParams, ctx));
                    }

                    return List.of(createGenericSearchSelectionForm(kinds, ctx));
                }

                return List.of(createDocumentSearchSelectionForm(fonds, customParams, ctx));
            }
        };
    }
    /**
     * One required scannable identifier field written to Q. It allows up to 20 characters and
     * allows automatic start.
     */
    private Form createExemplarSearchSelectionForm() {
        final Form form = new Form("exemplar-selection-search", ofMessageCoded("hledani.vybratZVyhledanych"));
        form.addField(EditedProperty.createWithProperty(
                CoreSearchParams.Q,
                ofMessageCoded("commons.Identifikator"),
                ScannableTextValueEditor.getEmptyEditor()
                        .withMaxLength(20)
                        .withPlaceholder(ofMessageCoded("exemplar.ExemplarIdentifier"))
                        .withAllowedAutomaticStart(true)
                        .withRequired(true)
        ));
        return form;
    }
    /**
     * Same scanner field as the exemplar form, but written to EXEMPLAR_Q so the loan search
     * filters by exemplar.
     */
    private Form createLoanSearchSelectionForm() {
        final Form form = new Form("loan-selection-search", ofMessageCoded("hledani.vybratZVyhledanych"));
        form.addField(EditedProperty.createWithProperty(
                LoanConstants.SearchParams.EXEMPLAR_Q,
                ofMessageCoded("commons.Identifikator"),
                ScannableTextValueEditor.getEmptyEditor()
                        .withMaxLength(20)
                        .withPlaceholder(ofMessageCoded("exemplar.ExemplarIdentifier"))
                        .withAllowedAutomaticStart(true)
                        .withRequired(true)
        ));
        return form;
    }

    /**
     * A Q field of 3 to 100 characters, plus a datasource selector when at least one dataset
     * passes the filters for the given fonds.
     */
    private <PARAMS extends MapBackedParams> Form createGenericRecordSearchSelectionForm(final @NonNull List<Fond> fonds, final PARAMS customParams, final Department ctx) {
        final Form form = new Form("record-selection-search", ofMessageCoded("hledani.vybratZVyhledanych"));
        form.addField(FormField.createWithPropertyAndHint(
                CoreSearchParams.Q,
                ofMessageCoded("commons.nazev"),
                ofMessageCoded("search.recordSearchSelectionForm.nazev.hint"),
                TextValueEditor.getEmptyEditor()
                        .withMinLength(3)
                        .withMaxLength(100)
                        .withPlaceholder(ofMessageCoded("commons.EnterInitialLetters"))
        ));

        // An empty list leaves out the datasource field, so the search runs without a selected
        // dataset.
        final List<LabeledId<String>> acceptableDatasources = getDatasourceEditorAcceptableValues(fonds, customParams, ctx);
        if (!acceptableDatasources.isEmpty()) {
            form.addField(EditedProperty.createWithProperty(
                    RecordConstants.SearchParams.DATASOURCE,
                    SingleAcceptableValueEditor.getEmptyEditor(acceptableDatasources)
            ));
        }

        return form;
    }

    /**
     * Used when no fond is known: only the Q field and no datasource selector.
     */
    private Form createGenericSearchSelectionForm(final List<String> kinds, final Department ctx) {
        final Form form = new Form("generic-selection-search", ofMessageCoded("hledani.vybratZVyhledanych"));
        form.addField(FormField.createWithPropertyAndHint(
                CoreSearchParams.Q,
                ofMessageCoded("commons.nazev"),
                ofMessageCoded("search.recordSearchSelectionForm.nazev.hint"),
                TextValueEditor.getEmptyEditor()
                        .withMinLength(3)
                        .withMaxLength(100)
                        .withPlaceholder(ofMessageCoded("commons.EnterInitialLetters"))
        ));
        return form;
    }

    /**
     * Fields for ISBN/ISSN, title, author and publication year. Title and author need 3 to 100
     * characters. A datasource selector follows as in the generic record form.
     */
    private <PARAMS extends MapBackedParams> Form createDocumentSearchSelectionForm(final @NonNull List<Fond> fonds, final PARAMS customParams, final Department ctx) {
        final Form form = new Form("document-selection-search", ofMessageCoded("hledani.vybratZVyhledanych"));
        form.addField(FormField.createWithPropertyAndHint(
                RecordConstants.SearchParams.ISBN_OR_ISSN,
                ofMessageCoded("commons.IsbnOrIssn"),
                ofMessageCoded("search.recordSearchSelectionForm.isbnOrIssn.hint"),
                IsbnEditorFactory.createDefault()
        ));
        form.addField(FormField.createWithPropertyAndHint(
                CoreSearchParams.NAME,
                ofMessageCoded("commons.nazev"),
                ofMessageCoded("search.recordSearchSelectionForm.nazev.hint"),
                TextValueEditor.getEmptyEditor()
                        .withMinLength(3)
                        .withMaxLength(100)
        ));
        form.addField(FormField.createWithPropertyAndHint(
                RecordConstants.SearchParams.AUTHOR,
                ofMessageCoded("commons.autor"),
                ofMessageCoded("search.recordSearchSelectionForm.autor.hint"),
                TextValueEditor.getEmptyEditor()
                        .withMinLength(3)
                        .withMaxLength(100)
        ));
        form.addField(FormField.createWithPropertyAndHint(
                RecordConstants.SearchParams.PUBLICATION_YEAR,
                ofMessageCoded("commons.rokVydani"),
                ofMessageCoded("search.recordSearchSelectionForm.rokVydani.hint"),
                YearValueEditor.getEmptyEditor()
        ));

        final List<LabeledId<String>> acceptableDatasources = getDatasourceEditorAcceptableValues(fonds, customParams, ctx);
        if (!acceptableDatasources.isEmpty()) {
            form.addField(EditedProperty.createWithProperty(
                    RecordConstants.SearchParams.DATASOURCE,
                    SingleAcceptableValueEditor.getEmptyEditor(acceptableDatasources)
            ));
        }

        return form;
    }

    /**
     * Builds the datasource choices for the selection forms. It starts from all registered
     * datasets and keeps those requested explicitly or allowed for ctx. It then drops those
     * outside the requested group, those lacking the document subkind for source-document
     * searches, those supporting none of the fonds, and local-root where it is not searchable.
     * Each dataset left is labelled by its id and text.
     */
    private <PARAMS extends MapBackedParams> List<LabeledId<String>> getDatasourceEditorAcceptableValues(final @NonNull List<Fond> fonds, final PARAMS p, final Department ctx) {
        // A dataset named in the DATASOURCE parameter passes this first filter even if ctx does
        // not allow it, but it still goes through the filters below.
        final Stream<Datasource> allPossibleDatasourceStream = allDatasetsProvider.getAll().stream()
                .filter(datasource -> //je pozadovany konkretni datasource
                        (p.hasNotNull(RecordConstants.SearchParams.DATASOURCE) && p.<Datasource>get(RecordConstants.SearchParams.DATASOURCE).equals(datasource))
                        || allowedDatasetsProvider.getOn(ctx).contains(datasource)
                );

        // When DATASOURCE_GROUP is set, only datasets of that group stay. When the fonds make a
        // source-document search, only datasets supporting the "document" subkind stay.
        return allPossibleDatasourceStream
                .filter(datasource -> !p.hasNotNull(RecordConstants.SearchParams.DATASOURCE_GROUP) || datasource.isOfGroup(p.get(RecordConstants.SearchParams.DATASOURCE_GROUP)))
                .filter(datasource -> !isSearchForSourceDocument(fonds) || datasource.supportsSubkind("document"))
                .filter(datasource -> datasource.supportsAnyOfFonds(fonds))
                .filter(datasource -> isLocalRootSearchable(datasource, ctx))
                .filter(datasource -> isForceDisableSearchInRootDataset(datasource, ctx))
                .map(datasource -> {
                    // The current-department dataset gets the department's text appended after a
                    // space, so the label names the department; other datasets keep their own
                    // text.
                    Text text = datasource.text();
                    if (datasource.equals(localCurrentDepartmentDataset())) {
                        text = MultiText.ofTexts(datasource.text(), ctx.getText()).withSpaceDelimiter();
                    }
                    return new LabeledId<>(datasource.id(), text);
                })
                .toList();
    }

    /**
     * False only for local-root when ctx is the root department. Example: in the root department
     * local-root is dropped, while in a child department it stays.
     */
    private boolean isLocalRootSearchable(final Datasource datasource, final Department ctx) {
        return !localRootDepartmentDataset().equals(datasource) || !rootDepartmentProvider.get().equals(ctx);
    }

    /**
     * False only when the department's force-disable setting is on and the dataset is local-root;
     * otherwise the dataset passes.
     */
    private boolean isForceDisableSearchInRootDataset(final Datasource datasource, final Department ctx) {
        return !forceDisableSearchInRootDataset().getOn(ctx) || !localRootDepartmentDataset().equals(datasource);
    }

    /**
     * True when exactly one of the given fonds is an authority fond and that fond is for source
     * documents. Example: [book, a source-document authority fond] gives true; two authority fonds
     * give false.
     */
    private static <PARAMS extends MapBackedParams> boolean isSearchForSourceDocument(final @NonNull List<Fond> fonds) {
        final List<Fond> authorityFonds = Fond.filterAuthorityFonds(fonds);
        return authorityFonds.size() == 1 && authorityFonds.getFirst().isForSourceDocument();
    }

    /**
     * Form factory for "newest": a date form for FROM_DATE and a facet form for root fonds and
     * departments.
     */
    @Bean
    public SearchFormFactory newestTypeSearchFormFactory() {
        return new SearchFormFactory() {
            @Override
            public <PARAMS extends MapBackedParams> List<Form> createForms(
                    final @NonNull String searchType,
                    final @NonNull List<String> kinds,
                    final @NonNull List<String> subkinds,
                    final @NonNull PARAMS customParams,
                    final @NonNull Department ctx,
                    final @NonNull UserAuthentication currentAuth,
                    final @NonNull Locale locale
            ) {
                final List<Form> forms = new ArrayList<>();

                final Form formDate = new Form("newest-from-date-facet", ofMessageCoded("seznam.novinkyOd"));
                // Only past dates are accepted, matching the newest search, whose TO_DATE default
                // is now.
                formDate.addField(EditedProperty.createWithProperty(
                        CoreSearchParams.FROM_DATE,
                        ofEmpty(),
                        DateValueEditor.getEmptyEditor()
                                .withPastValidation()
                ));
                forms.add(formDate);

                final Form form = new Form("newest-other-facets", ofMessageCoded("hledani.vybratZVyhledanych"));
                // The choices are the user's document fonds, the same fonds the newest search uses
                // as default root fonds.
                form.addField(EditedProperty.createWithProperty(
                        RecordConstants.SearchParams.ROOT_FOND,
                        MultipleAcceptableValueEditor.getEmptyEditor(currentAuthShowableFondsLoader.getAllDocumentByAuth(currentAuth, ctx))
                ));
                // The department tree of ctx is filtered to online departments, like the newest
                // search's department constraint.
                form.addField(EditedProperty.createWithProperty(
                        CoreSearchParams.DEPARTMENT,
                        AcceptableRootValueEditor.getEmptyEditor(departmentAccessor.getHierarchical(ctx).filterOnline())
                ));
                forms.add(form);

                return forms;
            }
        };
    }

    /**
     * Builds a single form, identified by formId, whose only field selects root fonds among the
     * user's document fonds.
     */
    private SearchFormFactory selectableFondSearchFormFactory(final String formId) {
        return new SearchFormFactory() {
            @Override
            public <PARAMS extends MapBackedParams> List<Form> createForms(
                    final @NonNull String searchType,
                    final @NonNull List<String> kinds,
                    final @NonNull List<String> subkinds,
                    final @NonNull PARAMS customParams,
                    final @NonNull Department ctx,
                    final @NonNull UserAuthentication currentAuth,
                    final @NonNull Locale locale
            ) {
                final List<Form> forms = new ArrayList<>();

                final Form form = new Form(formId, ofMessageCoded("hledani.vybratZVyhledanych"));
                // Forced checkboxes make the editor show checkboxes for the fond choices.
                form.addField(EditedProperty.createWithProperty(
                        RecordConstants.SearchParams.ROOT_FOND,
                        MultipleAcceptableValueEditor.getEmptyEditor(currentAuthShowableFondsLoader.getAllDocumentByAuth(currentAuth, ctx))
                                .withForcedCheckboxes()
                ));
                forms.add(form);

                return forms;
            }
        };
    }

    @Bean
    public SearchFormFactory mostWatchedTypeSearchFormFactory() {
        // Shares the helper with the top-rated form factory; only the form id differs.
        return selectableFondSearchFormFactory("most-watched-search");
    }

    @Bean
    public SearchFormFactory topRatedTypeSearchFormFactory() {
        return selectableFondSearchFormFactory("top-rated-search");
    }

    /**
     * Form factory for "most-lent": document fond checkboxes plus a department tree.
     */
    @Bean
    public SearchFormFactory mostLentTypeSearchFormFactory() {
        return new SearchFormFactory() {
            @Override
            public <PARAMS extends MapBackedParams> List<Form> createForms(
                    final @NonNull String searchType,
                    final @NonNull List<String> kinds,
                    final @NonNull List<String> subkinds,
                    final @NonNull PARAMS customParams,
                    final @NonNull Department ctx,
                    final @NonNull UserAuthentication currentAuth,
                    final @NonNull Locale locale
            ) {
                final List<Form> forms = new ArrayList<>();

                final Form form = new Form("most-lent-search", ofMessageCoded("hledani.vybratZVyhledanych"));
                form.addField(EditedProperty.createWithProperty(
                        RecordConstants.SearchParams.ROOT_FOND,
                        MultipleAcceptableValueEditor.getEmptyEditor(currentAuthShowableFondsLoader.getAllDocumentByAuth(currentAuth, ctx))
                                .withForcedCheckboxes()
                ));
                // Unlike the newest form, the department tree is not filtered to online
                // departments, matching the most-lent search's unfiltered family constraint.
                form.addField(EditedProperty.createWithProperty(
                        CoreSearchParams.DEPARTMENT,
                        AcceptableRootValueEditor.getEmptyEditor(departmentAccessor.getHierarchical(ctx))
                ));
                forms.add(form);

                return forms;
            }
        };
    }

    /**
     * Form factory for "document-index": a prefix field and a multi-select over the user's
     * document fonds.
     */
    @Bean
    public SearchFormFactory documentIndexTypeSearchFormFactory() {
        return new SearchFormFactory() {
            @Override
            public <PARAMS extends MapBackedParams> List<Form> createForms(
                    final @NonNull String searchType,
                    final @NonNull List<String> kinds,
                    final @NonNull List<String> subkinds,
                    final @NonNull PARAMS customParams,
                    final @NonNull Department ctx,
                    final @NonNull UserAuthentication currentAuth,
                    final @NonNull Locale locale
            ) {
                final List<Form> forms = new ArrayList<>();

                final Form form = new Form("document-index-prefix-facet", ofMessageCoded("rejstrik.zadejtePocatecniPismena"));
                // The prefix field takes at most 40 characters.
                form.addField(EditedProperty.createWithProperty(
                        RecordConstants.SearchParams.PREFIX,
                        TextValueEditor.getEmptyEditor()
                                .withMaxLength(40)
                ));
                forms.add(form);

                final Form formSelectFond = new Form("document-index-other-facets", ofMessageCoded("hledani.vybratZVyhledanych"));
                formSelectFond.addField(EditedProperty.createWithProperty(
                        RecordConstants.SearchParams.ROOT_FOND,
                        MultipleAcceptableValueEditor.getEmptyEditor(currentAuthShowableFondsLoader.getAllDocumentByAuth(currentAuth, ctx))
                ));
                forms.add(formSelectFond);

                return forms;
            }
        };
    }

    /**
     * Form factory for "authority-index": a prefix field and a required single choice of authority
     * fond.
     */
    @Bean
    public SearchFormFactory authorityIndexTypeSearchFormFactory() {
        return new SearchFormFactory() {
            @Override
            public <PARAMS extends MapBackedParams> List<Form> createForms(
                    final @NonNull String searchType,
                    final @NonNull List<String> kinds,
                    final @NonNull List<String> subkinds,
                    final @NonNull PARAMS customParams,
                    final @NonNull Department ctx,
                    final @NonNull UserAuthentication currentAuth,
                    final @NonNull Locale locale
            ) {
                final List<Form> forms = new ArrayList<>();

                final Form form = new Form("authority-index-prefix-facet", ofMessageCoded("rejstrik.zadejtePocatecniPismena"));
                form.addField(EditedProperty.createWithProperty(
                        RecordConstants.SearchParams.PREFIX,
                        TextValueEditor.getEmptyEditor()
                                .withMaxLength(40)
                ));
                forms.add(form);

                final Form formSelectFond = new Form("authority-index-other-facets", ofMessageCoded("rejstrik.vyberteRejstrik"));
                // withModelAsArray sends the single choice as an array, the list form ROOT_FOND
                // has in the other forms and searches. withRequired forces a fond to be chosen.
                formSelectFond.addField(EditedProperty.createWithProperty(
                        RecordConstants.SearchParams.ROOT_FOND,
                        SingleAcceptableValueEditor.getEmptyEditor(currentAuthShowableFondsLoader.getAllAuthorityByAuth(currentAuth, ctx))
                                .withModelAsArray(true)
                                .withRequired(true)
                ));
                forms.add(formSelectFond);

                return forms;
            }
        };
    }

    /**
     * Form factory for record-operation searches: operation types, a time range, operated fonds
     * and initiator.
     */
    @Bean
    public SearchFormFactory recordOperationTypeSearchFormFactory() {
        return new SearchFormFactory() {
            @Override
            public <PARAMS extends MapBackedParams> List<Form> createForms(
                    final @NonNull String searchType,
                    final @NonNull List<String> kinds,
                    final @NonNull List<String> subkinds,
                    final @NonNull PARAMS customParams,
                    final @NonNull Department ctx,
                    final @NonNull UserAuthentication currentAuth,
                    final @NonNull Locale locale
            ) {
                final List<Form> forms = new ArrayList<>();

                final Form form = new Form("record-operation-search", ofMessageCoded("hledani.kriteria"));
                    // The choices are every operation type from recordOperationTypeLoader.
                    form.addField(EditedProperty.createWithProperty(
                            RecordConstants.SearchParams.OPERATION_TYPE,
                            MultipleAcceptableValueEditor.getEmptyEditor(recordOperationTypeLoader)
                    ));
                    // Both date fields allow date and time, use the "d.L.y H:mm" view format and
                    // accept only past values.
                    form.addField(EditedProperty.createWithProperty(
                            CoreSearchParams.FROM_DATE,
                            DateValueEditor.getEmptyEditor()
                                    .withMaximumGranularity(DateValueEditorGranularity.DATE_AND_TIME)
                                    .withViewFormat("d.L.y H:mm")
                                    .withPastValidation()
                    ));
                    form.addField(EditedProperty.createWithProperty(
                            CoreSearchParams.TO_DATE,
                            DateValueEditor.getEmptyEditor()
                                    .withMaximumGranularity(DateValueEditorGranularity.DATE_AND_TIME)
                                    .withViewFormat("d.L.y H:mm")
                                    .withPastValidation()
                    ));
                    // The choices are all the user's showable fonds, the same list as the
                    // OPERATED_ROOT_FOND constraint in the record operation search.
                    form.addField(EditedProperty.createWithProperty(
                            RecordConstants.SearchParams.OPERATED_ROOT_FOND,
                            MultipleAcceptableValueEditor.getEmptyEditor(currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx))
                    ));
                    // Initiator is picked by a user search of kind "user" and type "user-search",
                    // and the value can be cleared.
                    form.addField(EditedProperty.createWithProperty(
                            CoreSearchParams.INITIATOR,
                            SearchOrEditValueEditor.getEmptyEditor()
                                    .withType(ValueEditorAliasType.USER)
                                    .withStaticSearchParams(StaticSearchParams.createOfKindAndType("user", "user-search"))
                                    .withAllowToDeleteValue(true)
                    ));
                forms.add(form);

                return forms;
            }
        };
    }

    @Bean
    public FieldTypeSearchFieldToLuceneSearchFieldFactory fieldTypeSearchFieldFieldToLuceneSearchFieldFactory() {
        // Maps field-type search fields to Lucene search fields. registerModule installs it on
        // luceneQueryFieldLoader for dynamic fields.
        return new FieldTypeSearchFieldToLuceneSearchFieldFactory(fieldTypeSearchFieldLoader);
    }

    @Bean
    public FieldTypeSearchFieldToLuceneSortFieldFactory fieldTypeSearchFieldFieldToLuceneSortFieldFactory() {
        // Counterpart for sorting, installed on luceneSortFieldLoader.
        return new FieldTypeSearchFieldToLuceneSortFieldFactory();
    }
    @Bean
    public ReferenceConstraintsResolver constraintsResolver() {
        // Resolves reference constraints from field types, rich records and a record search over
        // the SUBTREE scope of the department.
        return new ReferenceConstraintsResolver(
                fieldTypesByFondLoader,
                richRecordLoader,
                new SearchingContextualRecordLoader(detailedRecordSearchSqlLoader, departmentAccessor, HierarchyLoadScope.SUBTREE),
                fieldTypeSearchFieldLoader
        );
    }

    @Bean
    public RecordDayIdLoader recordDayIdLoader() {
        // Finds day record ids with the id-only SQL loader over all departments (scope ALL), using
        // dayFondProvider and the field-type codebook.
        return new SearchLoadingRecordDayIdLoader(
                new SearchingContextualRecordLoader(documentIdSearchSqlLoader, departmentAccessor, HierarchyLoadScope.ALL),
                dayFondProvider,
                fieldTypeSearchFieldLoader
        );
    }

    @Bean
    public RecordDayLoader recordDayLoader() {
        // Loads day records by id through recordDayIdLoader and idsToRecordsConverter. Days are
        // interpreted in the fixed CZECH_TIME_ZONE_ID zone through a static provider.
        return new RecordDayLoader(
                recordDayIdLoader(),
                idsToRecordsConverter,
                StaticProvider.<ZoneId>of(CoreConstants.CZECH_TIME_ZONE_ID)
        );
    }

    @Bean
    public RecordConstraintsSearchRestrictionConstructor recordConstraintsSearchRestrictionConstructor() {
        // Uses constraintsResolver() and the historical fond expander to turn record constraints
        // into search restrictions. registerModule passes it into the Lucene restriction modifier.
        return new RecordConstraintsSearchRestrictionConstructor(
                constraintsResolver(),
                historicallyAssignableFondsExpander,
                fieldTypeSearchFieldLoader,
                departmentAccessor
        );
    }

    /**
     * Runs once the application is ready, after every bean exists, and fills the shared
     * registries. Searches, forms and datasets defined above are not reachable through them until
     * this has run.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerModule() {
        // Adds the static record search fields to the shared codebook.
        StaticSearchFields.CODEBOOK
                .add(RecordConstants.SearchFields.FOND)
                .add(RecordConstants.SearchFields.DOCUMENT_FOND)
                .add(RecordConstants.SearchFields.AUTHORITY_FOND)
                .add(RecordConstants.SearchFields.RECORD_CREATION_DATE)
                .add(RecordConstants.SearchFields.AUTHORITY_ALL)
                .add(RecordConstants.SearchFields.AUTHORITY_NAME)
                .add(RecordConstants.SearchFields.CNA)
                .add(RecordConstants.SearchFields.DOCUMENT_ALL)
                .add(RecordConstants.SearchFields.RECORD_STATUS)
                .add(RecordConstants.SearchFields.DOCUMENT_ISBN)
                .add(RecordConstants.SearchFields.DOCUMENT_ISSN)
                .add(RecordConstants.SearchFields.DOCUMENT_ISBN_OR_ISSN)
                .add(RecordConstants.SearchFields.DOCUMENT_NAME)
                .add(RecordConstants.SearchFields.AUTHOR)
                .add(RecordConstants.SearchFields.DOCUMENT_YEAR)
                .add(RecordConstants.SearchFields.PUBLISHER)
                .add(RecordConstants.SearchFields.RECORD_ID)
                .add(RecordConstants.SearchFields.RECORD_RELATED_RECORD)
                .add(RecordConstants.SearchFields.RECORD_FILE_CATEGORY)
                .add(RecordConstants.SearchFields.RECORD_SOURCE_RECORD)
                .add(RecordConstants.SearchFields.TABLE_OF_CONTENT);

        // The field-type loaders are appended to the composite field and sorting lookups, so their
        // ids resolve alongside the static ones.
        searchFieldsProvider.add(fieldTypeSearchFieldLoader);
        searchFieldLoader.add(fieldTypeSearchFieldLoader);
        searchSortingLoader.add(fieldTypeSortItemLoader);

        // Request parameters whose names start with "field_" are set through PrefixedFieldSetter,
        // which uses the field-type codebook and the datatype converter.
        mappableSearchParamsRegistry.registerPrefix(
                "field_",
                new PrefixedFieldSetter(fieldTypeSearchFieldLoader, datatypableStringConverter)
        );

        // Dynamic field-type fields get their Lucene query and sort mappings from the two
        // factories defined above.
        luceneQueryFieldLoader.setDynamicFieldToLuceneSearchFieldFactory(fieldTypeSearchFieldFieldToLuceneSearchFieldFactory());
        luceneSortFieldLoader.setDynamicFieldToLuceneSearchFieldFactory(fieldTypeSearchFieldFieldToLuceneSortFieldFactory());

        // Editors of the LOCAL_DATASET datatype offer the two local datasets as their acceptable
        // values.
        allDatatypeToAllValuesProviderMap.registerEquals(
                RecordConstants.Datatype.LOCAL_DATASET,
                allLocalDatasetsProvider()
        );

        // The type-specific factories are added in standard order, and the always-matching global
        // factory is added with withLast.
        searchFactoryResolver
                .withStandardOrder(newestSearchFactory())
                .withStandardOrder(mostWatchedSearchFactory())
                .withStandardOrder(topRatedSearchFactory())
                .withStandardOrder(mostLentSearchFactory())
                .withStandardOrder(documentIndexSearchFactory())
                .withStandardOrder(authorityIndexSearchFactory())
                .withStandardOrder(recordOperationSearchFactory())
                .withStandardOrder(randomSearchFactory())
                .withLast(globalSearchFactory());

        // Form factories are keyed by search type; the record-operation form uses the key
        // "record-operation-search".
        searchFormFactory
                .add("fields", fieldsTypeSearchFormFactory())
                .add("search-selection", searchSelectionTypeSearchFormFactory())
                .add("newest", newestTypeSearchFormFactory())
                .add("most-watched", mostWatchedTypeSearchFormFactory())
                .add("top-rated", topRatedTypeSearchFormFactory())
                .add("most-lent", mostLentTypeSearchFormFactory())
                .add("document-index", documentIndexTypeSearchFormFactory())
                .add("authority-index", authorityIndexTypeSearchFormFactory())
                .add("record-operation-search", recordOperationTypeSearchFormFactory())
        ;

        // Makes the local datasets part of all datasets and adds the per-department filtered list
        // to the allowed datasets. Both are read by the datasource selector.
        allDatasetsProvider.withProvider(allLocalDatasetsProvider());
        allowedDatasetsProvider.add(allowedLocalDatasetsProvider());

        // Searching in a datasource is allowed when the datasource is the current-department
        // dataset. Otherwise the edit permission from permissionFactory decides.
        permissionRegistry.add(
                RecordSecurityActions.RECORD_SEARCH_IN_DATASOURCE,
                PermissionResolver.or(
                        (auth, ctx, datasource) -> PermissionResult.ifCan(datasource.equals(localCurrentDepartmentDataset()), auth),
                        permissionFactory.edit()
                )
        );

        // MapBackedParams queries get the record restriction modifier, built from the field-type
        // codebook, the constraint restriction constructor and the rich record loader.
        luceneSearchQueryBuilder
                .withRestrictionModifierFor(MapBackedParams.class, new CommonRecordSearchParamsRestrictionModifier(fieldTypeSearchFieldLoader, recordConstraintsSearchRestrictionConstructor(), richRecordLoader));
    }
}
