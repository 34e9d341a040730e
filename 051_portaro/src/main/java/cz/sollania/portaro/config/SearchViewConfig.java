/*
 * Wires the search user interface into Spring by building its REST, form, history, facet,
 * autocomplete, query-conversion and RSS controllers from injected loaders, settings and
 * converters. Most controllers only receive their collaborators, but a few assemble pieces on the
 * spot: a chained autocomplete dispatcher, a composite sorting function and a JSON-backed paging
 * repository. The search API controller and the search view factory both use the paging
 * repository, and the API controller gets the view factory by calling its bean method. Settings
 * are read either at the root level or per department, depending on the provider requested from
 * the setting loader.
 */
package cz.sollania.portaro.config;

import com.fasterxml.jackson.core.type.TypeReference;

import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.auth.context.AuthenticatedContextualFunction;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.autocomplete.AutocompleteByGroupLoaderDispatcher;
import cz.sollania.portaro.commons.contextual.CompositeListContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.SameTypeSettableProvider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.AllProvidingRepository;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.InJsonTokenSingleValueRepository;
import cz.sollania.portaro.commons.object.repo.Repository;
import cz.sollania.portaro.commons.object.repo.SingleValueRepository;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.export.ExportDescriptorLoader;
import cz.sollania.portaro.licence.FeatureEnabledProvider;
import cz.sollania.portaro.licence.FeatureManager;
import cz.sollania.portaro.object.PhraseAutocompleteByGroupLoader;
import cz.sollania.portaro.object.PhraseEntityLoader;
import cz.sollania.portaro.record.RecordSettingKeys;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.datasource.Datasource;
import cz.sollania.portaro.record.fond.ContextualFondedProvider;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.DefaultGettableAndSettableSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.MapToMapSearchParamsConverter;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.Paging;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.search.facet.FacetType;
import cz.sollania.portaro.search.facet.FacetTypeCreator;
import cz.sollania.portaro.search.facet.FacetTypeUpdater;
import cz.sollania.portaro.search.factory.SearchFactoryResolver;
import cz.sollania.portaro.search.factory.VelocitySearcherFactory;
import cz.sollania.portaro.search.factory.VelocitySearcherImpl;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.keywords.SearchedKeywordsAutocompleteLoader;
import cz.sollania.portaro.search.keywords.SearchedKeywordsLoader;
import cz.sollania.portaro.search.keywords.SearchedKeywordsSaver;
import cz.sollania.portaro.search.params.ParamsModifier;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.view.CompositeSearchFormFactory;
import cz.sollania.portaro.search.view.SearchTextResolver;
import cz.sollania.portaro.search.view.SearchViewFactory;
import cz.sollania.portaro.search.view.ViewableSearchField;
import cz.sollania.portaro.setting.FondedValues;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.view.ViewableItemsConverter;
import cz.sollania.portaro.view.web.rest.AutocompleteApiController;
import cz.sollania.portaro.view.web.rest.FacetTypeApiController;
import cz.sollania.portaro.view.web.rest.FacetTypeCreationRequest;
import cz.sollania.portaro.view.web.rest.QueryConversionApiController;
import cz.sollania.portaro.view.web.rest.search.SearchApiController;
import cz.sollania.portaro.view.web.rest.search.SearchFormApiController;
import cz.sollania.portaro.view.web.rest.search.SearchHistoryApiController;
import cz.sollania.portaro.view.web.rss.RssController;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.val;

import org.apache.commons.lang3.Range;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.core.convert.converter.Converter;

import static lombok.AccessLevel.PRIVATE;

/**
 * Lombok makes every field private and final and generates a constructor over all of them, so each
 * dependency is injected through that constructor; the field-level NonNull annotations make the
 * generated constructor reject null arguments.
 */
@Configuration
@FieldDefaults(level = PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class SearchViewConfig {

    /**
     * Public context path, passed to both the search API controller and the search history
     * controller.
     */
    @NonNull
    Provider<@NonNull String> publicContextPath;

    @NonNull
    SettingLoader settingLoader;

    @NonNull
    FeatureManager featureManager;

    @NonNull
    Translator<Department> translator;

    /**
     * Department-dependent server URL; its type allows null, so consumers below receive the
     * throwingWhenNull wrapper rather than this provider directly.
     */
    @NonNull
    ContextualProvider<Department, @NullableNotBlank String> serverUrlProvider;

    @NonNull
    ContextualProvider<Department, @NonNull List<Datasource>> allowedDatasetsProvider;

    @NonNull
    AllValuesProvider<Fond> readerShowableDocumentFondsProvider;

    @NonNull
    AllByIdsLoadable<cz.sollania.portaro.record.Record, UUID> nonDetailedDocumentLoader;

    /**
     * Repository of executed searches keyed by UUID, used only by the search API controller; the
     * separate searchHistory field below goes to both the search API and history controllers.
     */
    @NonNull
    Repository<Search<? extends MapBackedParams, ?, ? extends Paging>, UUID> searchRepository;

    /**
     * Per-department, per-fond record sortings; combined with the authority sortings in
     * searchViewFactory to form the available sortings.
     */
    @NonNull
    ContextualProvider<Department, @NonNull FondedValues<@NonNull List<SortingItem>>> departmentedFondedRecordSearchSortingsLoader;

    @NonNull
    AllValuesProvider<SortingItem> authoritySearchSortingLoader;

    @NonNull
    AllValuesProvider<SortingItem> exemplarSearchSortingLoader;

    @NonNull
    AllValuesProvider<SortingItem> matchSearchSortingLoader;

    @NonNull
    SameTypeSettableProvider<@NonNull Integer> documentDefaultPageSizeProvider;

    @NonNull
    AllProvidingRepository<Search<MapBackedParams, ?, ? extends Paging>, UUID> searchHistory;

    /**
     * Page loader that the RSS controller uses to fetch the newest documents, paged by range.
     */
    @NonNull
    PageSearchLoader<MapBackedParams, UUID, RangePaging> newestDocumentsLoader;

    @NonNull
    ContextualProvider<Department, @NonNull SystemInstitution> systemInstitutionProvider;

    @NonNull
    SearchedKeywordsLoader searchedKeywordsLoader;

    /**
     * Turns a search restriction into a Lucene query string; used only by the query conversion
     * controller, next to the Z-server converter below.
     */
    @NonNull
    Converter<Restriction<? extends SearchField>, String> restrictionToLuceneQueryConverter;

    @NonNull
    Converter<Restriction<? extends SearchField>, String> restrictionToZServerQueryConverter;

    @NonNull
    PhraseEntityLoader phraseEntityLoader;

    @NonNull
    SearchFactoryResolver searchFactoryResolver;

    @NonNull
    ActionSaver actionSaver;

    @NonNull
    ViewableItemsConverter viewableItemsConverter;

    @NonNull
    CompositeSearchFormFactory searchFormFactory;

    /**
     * Title resolver shared by the search view factory and the search history controller, while
     * the subtitle resolver goes only to the view factory.
     */
    @NonNull
    SearchTextResolver searchTitleResolver;

    @NonNull
    SearchTextResolver searchSubtitleResolver;

    /**
     * Facet type codebook shared by the facet type controller and the creation-request defaulter,
     * so both see the same set of facet types.
     */
    @NonNull
    Codebook<FacetType, Integer> facetTypeLoader;

    @NonNull
    ByIdLoadable<RecordStatus, Integer> recordStatusLoader;

    @NonNull
    ByIdLoadable<ExemplarStatus, Integer> exemplarStatusLoader;

    @NonNull
    ExportDescriptorLoader exportDescriptorLoader;

    @NonNull
    SearchedKeywordsSaver searchedKeywordsSaver;

    @NonNull
    cz.sollania.portaro.security.SecurityManager securityManager;

    /**
     * Turns a search field into its viewable form for a department and authenticated user; the
     * history controller uses it to present stored searches.
     */
    @NonNull
    AuthenticatedContextualFunction<SearchField, Department, ViewableSearchField> departmentedSearchFieldToViewableSearchFieldConverter;

    @NonNull
    MapToMapSearchParamsConverter mapToMapSearchParamsConverter;

    @NonNull
    ModelAndPageViewFactory modelAndPageViewFactory;

    @NonNull
    ContextualProvider<Department, Range<Integer>> documentYearExtremeRangeProvider;

    @NonNull
    AuthenticatedContextualProvider<Department, List<ViewableSearchField>> viewableSearchFieldsProvider;

    /**
     * Expands fond-related search parameters; handed to the search view factory.
     */
    @NonNull
    ParamsModifier<DefaultGettableAndSettableSearchParams> fondRelatedParamsExpander;

    @NonNull
    FacetTypeCreator facetTypeCreator;

    @NonNull
    FacetTypeUpdater facetTypeUpdater;

    /**
     * Scalar datatype lookup by string id, needed by the facet type controller.
     */
    @NonNull
    ByIdLoadable<ScalarDatatype, String> fallbackingScalarDatatypeLoader;

    /**
     * Builds the autocomplete controller from a dispatcher that is extended step by step, each
     * step's result feeding the next, so the controller receives the dispatcher with all four
     * groups registered.
     */
    @Bean
    public AutocompleteApiController autocompleteApiController() {
        val baseAutocompleteByGroupLoader = new AutocompleteByGroupLoaderDispatcher();

        // Requests for the "FRZ" group are served by the phrase loader in its case-insensitive
        // form.
        val autocompleteByGroupLoaderWithPhrases = baseAutocompleteByGroupLoader.withByGroupLoader("FRZ",
                new PhraseAutocompleteByGroupLoader(phraseEntityLoader).caseInsensitive()
        );

        // The "searched-terms" group suggests keywords taken from the searched keywords loader,
        // the same kind of data the searched keywords saver records.
        val autocompleteByGroupLoaderWithKeywords = autocompleteByGroupLoaderWithPhrases.withLoader(
                "searched-terms",
                new SearchedKeywordsAutocompleteLoader(searchedKeywordsLoader)
        );

        // Fixed list of degree titles offered before a name; the values are served as given, with
        // no loader behind them.
        val autocompleteByGroupLoaderWithPrefixedStrings = autocompleteByGroupLoaderWithKeywords.withStaticStringValues(
                "prefix-university-degrees",
                new String[]{"Bc.", "BcA.", "DiS.", "dr.", "Ing.", "Ing. arch.",
                "JUDr.", "MDDr.", "MgA.", "Mgr.", "MUDr.", "MVDr.",
                "Ph.", "PharmDr.", "PhDr.", "RNDr.", "Th.", "ThDr.",
                "ThLic."}
        );

        // Degree titles written after a name; some entries such as "DiS.", "dr.", "Ph." and "Th."
        // also appear in the prefix list, which is fine because each group keeps its own list.
        val autocompleteByGroupLoaderWithSuffixedStrings = autocompleteByGroupLoaderWithPrefixedStrings.withStaticStringValues(
                "suffix-university-degrees",
                new String[]{"DiS.", "doc.", "dr.", "DSc.", "Ph.", "prof.",
                "Th.", "Ph.D.", "Th.D.", "CSc.", "DrSc.", "PaedDr.",
                "PhMr."}
        );

        return new AutocompleteApiController(autocompleteByGroupLoaderWithSuffixedStrings);
    }

    /**
     * Facet type REST controller combining lookup, creation and update of facet types with
     * datatype resolution.
     */
    @Bean
    public FacetTypeApiController facetTypeController() {
        return new FacetTypeApiController(
                facetTypeLoader,
                facetTypeCreator,
                facetTypeUpdater,
                fallbackingScalarDatatypeLoader
        );
    }

    /**
     * Registers an object modifier that fills defaults into facet type creation requests, using
     * the facet type codebook.
     */
    @Bean
    public TypedAuthenticatedContextualObjectModifier<FacetTypeCreationRequest> facetTypeRequestDefaulter() {
        return new FacetTypeCreationRequest.FacetTypeRequestDefaulter(facetTypeLoader);
    }

    @Bean
    public SearchApiController searchApiController() {
        return new SearchApiController(
                actionSaver,
                searchFactoryResolver,
                publicContextPath,
                searchRepository,
                documentDefaultPageSizeProvider,
                searchViewFactory(),
                searchHistory,
                searchedKeywordsSaver,
                pagingParamsRepository()
        );
    }

    /**
     * Exposes both restriction converters, one per target query language, through one controller.
     */
    @Bean
    public QueryConversionApiController queryConversionApiController() {
        return new QueryConversionApiController(
                restrictionToLuceneQueryConverter,
                restrictionToZServerQueryConverter
        );
    }

    /**
     * History controller needs the translator and title resolver to label stored searches and the
     * field converter to show their fields.
     */
    @Bean
    public SearchHistoryApiController searchHistoryApiController() {
        return new SearchHistoryApiController(
                translator,
                searchHistory,
                searchTitleResolver,
                publicContextPath,
                departmentedSearchFieldToViewableSearchFieldConverter
        );
    }

    /**
     * The basic-mode field count is read once as a root-level setting provider, and the parameter
     * history option is a feature flag checked through the feature manager.
     */
    @Bean
    public SearchFormApiController searchFormApiController() {
        return new SearchFormApiController(
                viewableSearchFieldsProvider,
                settingLoader.getOnRootProvider(SettingKeys.BASIC_MODE_SEARCH_FIELDS_COUNT),
                new FeatureEnabledProvider(featureManager, "search-parameters-history")
        );
    }

    /**
     * RSS feed of newest documents: the three root-level setting lists give record ids and
     * statuses to exclude and exemplar statuses that count as news, and the status loaders resolve
     * those ids.
     */
    @Bean
    public RssController rssController() {
        return new RssController(
                newestDocumentsLoader,
                settingLoader.getOnRootProvidedList(RecordSettingKeys.FORBIDDEN_RECORDS),
                settingLoader.getOnRootProvidedList(RecordSettingKeys.FORBIDDEN_RECORD_STATUSES),
                settingLoader.getOnRootProvidedList(RecordSettingKeys.NEWS_EXEMPLAR_STATUSES),
                recordStatusLoader,
                exemplarStatusLoader,
                readerShowableDocumentFondsProvider,
                nonDetailedDocumentLoader,
                systemInstitutionProvider,
                serverUrlProvider.throwingWhenNull(),
                modelAndPageViewFactory
        );
    }

    /**
     * Central factory for search views; it receives per-department setting providers for the
     * default expanded facets and for the Cyrillic option.
     */
    @Bean
    public SearchViewFactory searchViewFactory()
    {
        // Available record sortings come from two sources: the department's fonded sortings and
        // the authority sortings; the lambda ignores its department argument, so authority
        // sortings are the same for every department.
        val availableSortingsLoader = CompositeListContextualFunction.ofDistinctResultItems(
                new ContextualFondedProvider<>(
                        departmentedFondedRecordSearchSortingsLoader,
                        department -> authoritySearchSortingLoader.getAll()
                )
        );

        return new SearchViewFactory(
                viewableItemsConverter,
                availableSortingsLoader,
                exemplarSearchSortingLoader,
                matchSearchSortingLoader,
                settingLoader.getDepartmentedProvider(SettingKeys.DEFAULT_EXPANDED_FACETS),
                serverUrlProvider.throwingWhenNull(),
                allowedDatasetsProvider,
                settingLoader.getDepartmentedProvider(RecordSettingKeys.CYRILLIC_ENABLED),
                searchTitleResolver,
                searchSubtitleResolver,
                exportDescriptorLoader,
                searchFormFactory,
                securityManager,
                documentYearExtremeRangeProvider,
                fondRelatedParamsExpander,
                pagingParamsRepository()
        );
    }

    /**
     * Exposed through an interface-based proxy, so injection points receive a proxy implementing
     * VelocitySearcherFactory rather than the lambda itself.
     */
    @Bean
    @Scope(proxyMode = ScopedProxyMode.INTERFACES)
    public VelocitySearcherFactory untypedSearcherFactory()
    {
        // Each call creates a new searcher bound to the given authentication and context; the
        // locale argument is ignored.
        return (currentAuth, ctx, locale) -> new VelocitySearcherImpl(
                searchFactoryResolver,
                mapToMapSearchParamsConverter,
                currentAuth,
                ctx
        );
    }

    /**
     * Paging repository that stores Paging as a JSON token; the anonymous TypeReference subclass
     * keeps the target type at runtime so Jackson knows what to deserialize into.
     */
    private SingleValueRepository<Paging, String> pagingParamsRepository() {
        return InJsonTokenSingleValueRepository.ofDefaultObjectMapper(new TypeReference<Paging>() {});
    }
}
