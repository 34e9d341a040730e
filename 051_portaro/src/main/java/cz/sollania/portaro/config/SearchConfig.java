/*
 * Wires the search layer as Spring beans. It assembles the catalogue of search fields from
 * JPA-backed custom fields, facet types and static fields, maps search fields to Lucene index
 * fields, and builds the chain that turns a restriction into Lucene query text. It also supplies
 * sorting codebooks, request parameter mapping, session-scoped history and page sizes. Bean
 * methods call one another directly; because the class is a @Configuration with proxied bean
 * methods, such calls return the container's single instance rather than a new object. Once the
 * application is ready, registerModule pushes search fields, string-to-object converters and the
 * Restriction JSON serializer and deserializer into shared registries that other beans already
 * hold.
 */
package cz.sollania.portaro.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.auth.context.AuthenticatedContextualFunction;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.commons.cache.CacheBackedRepository;
import cz.sollania.portaro.commons.cache.CacheCleaningSaver;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.cache.GuavaTimedDynamicCache;
import cz.sollania.portaro.commons.contextual.CompositeAllValuesContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.CompositeAddableAllValuesProvider;
import cz.sollania.portaro.commons.object.CompositeAllValuesProvider;
import cz.sollania.portaro.commons.object.ConvertingAllValuesProvider;
import cz.sollania.portaro.commons.object.FallbackingSettableProvider;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.SameTypeSettableProvider;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadableByIdLoaderAdapter;
import cz.sollania.portaro.commons.object.repo.AllProvidingRepository;
import cz.sollania.portaro.commons.object.repo.AllValuesProvidedCodebook;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.CompositeByIdLoader;
import cz.sollania.portaro.commons.object.repo.DefaultProvider;
import cz.sollania.portaro.commons.object.repo.PostConvertingSaver;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Repository;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.core.editor.DispatchingSearchValueEditorLoader;
import cz.sollania.portaro.database.FlushingJpaSaver;
import cz.sollania.portaro.datatype.DatatypableStringConverter;
import cz.sollania.portaro.datatype.DatatypedAcceptableValuesRegistry;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.file.FileConstants;
import cz.sollania.portaro.file.FileSearchParams;
import cz.sollania.portaro.inventory.InventoryConstants;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.reminder.LoanReminderConstants;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.messages.MessageConstants;
import cz.sollania.portaro.payment.PaymentConstants;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordHeaderToLuceneValueConverter;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.datasource.Datasource;
import cz.sollania.portaro.record.document.SpringDbKat14YearExtremesLoader;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.isbn.IsbnChecker;
import cz.sollania.portaro.record.isbn.IsbnDisjunctionAddingTermConverter;
import cz.sollania.portaro.record.search.KeywordsParserAppserver;
import cz.sollania.portaro.record.search.RawableSearchServiceCacheResolver;
import cz.sollania.portaro.record.search.SubkindFieldTermToFondListConverter;
import cz.sollania.portaro.record.search.restriction.AuthorityFieldsSearchParamsRestrictionModifier;
import cz.sollania.portaro.record.search.restriction.CommonAuthorityParamsConjunctionModifier;
import cz.sollania.portaro.record.search.restriction.CommonDocumentParamsConjunctionModifier;
import cz.sollania.portaro.record.search.restriction.DocumentFieldsSearchParamsRestrictionModifier;
import cz.sollania.portaro.record.search.restriction.FieldedQAddingConjunctionModifier;
import cz.sollania.portaro.record.search.restriction.RawQueryAddingConjunctionModifier;
import cz.sollania.portaro.record.search.restriction.RecordSearchParamsStringQueryBuilder;
import cz.sollania.portaro.record.sec.CurrentAuthFondsLoader;
import cz.sollania.portaro.search.CacheMode;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.DefaultGettableAndSettableSearchParams;
import cz.sollania.portaro.search.DetailLevel;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.MapToMapSearchParamsConverter;
import cz.sollania.portaro.search.MappableSearchParamsRegistry;
import cz.sollania.portaro.search.Paging;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.search.SearchConstants;
import cz.sollania.portaro.search.facet.FacetDefinitionType;
import cz.sollania.portaro.search.facet.FacetScope;
import cz.sollania.portaro.search.facet.FacetType;
import cz.sollania.portaro.search.facet.FacetTypeCreator;
import cz.sollania.portaro.search.facet.FacetTypeEntity;
import cz.sollania.portaro.search.facet.FacetTypeFromEntityConverter;
import cz.sollania.portaro.search.facet.FacetTypeSorting;
import cz.sollania.portaro.search.facet.FacetTypeToEntityConverter;
import cz.sollania.portaro.search.facet.FacetTypeUpdater;
import cz.sollania.portaro.search.facet.SpringDbFacetTypeLoader;
import cz.sollania.portaro.search.factory.SearchFactoryResolver;
import cz.sollania.portaro.search.field.CustomSearchField;
import cz.sollania.portaro.search.field.CustomSearchFieldEntity;
import cz.sollania.portaro.search.field.DatatypeBySearchFieldLoader;
import cz.sollania.portaro.search.field.EntityToCustomSearchFieldConverter;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.field.StaticSearchFields;
import cz.sollania.portaro.search.history.SearchHistoryImpl;
import cz.sollania.portaro.search.keywords.SearchedKeywordsLoader;
import cz.sollania.portaro.search.keywords.SearchedKeywordsSaver;
import cz.sollania.portaro.search.keywords.SpringDbSearchedKeywordsLoader;
import cz.sollania.portaro.search.keywords.SpringDbSearchedKeywordsSaver;
import cz.sollania.portaro.search.lucene.FacetKeyIdentified;
import cz.sollania.portaro.search.lucene.KeywordsParser;
import cz.sollania.portaro.search.lucene.QToLuceneQueryConverterByPattern;
import cz.sollania.portaro.search.params.DefaultParamsModifier;
import cz.sollania.portaro.search.params.ParamsModifier;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.restriction.convert.RestrictionDeserializerWithSearchFields;
import cz.sollania.portaro.search.restriction.convert.RestrictionSerializer;
import cz.sollania.portaro.search.restriction.convert.SingleStringMatcherValueTermMatcher;
import cz.sollania.portaro.search.restriction.deserialize.json.RestrictionDeserializerPostModifyingDecorator;
import cz.sollania.portaro.search.restriction.matcher.GtEq;
import cz.sollania.portaro.search.restriction.matcher.In;
import cz.sollania.portaro.search.restriction.matcher.Lt;
import cz.sollania.portaro.search.restriction.matcher.LtEq;
import cz.sollania.portaro.search.restriction.serialize.lucene.DatatypeBySearchFieldLoaderByLuceneQueryFieldLoader;
import cz.sollania.portaro.search.restriction.serialize.lucene.DispatchingLuceneQueryFieldLoader;
import cz.sollania.portaro.search.restriction.serialize.lucene.DispatchingLuceneSortFieldLoader;
import cz.sollania.portaro.search.restriction.serialize.lucene.IdToLuceneValueConverter;
import cz.sollania.portaro.search.restriction.serialize.lucene.IdentifiedToLuceneValueConverter;
import cz.sollania.portaro.search.restriction.serialize.lucene.InstantToLuceneValueConverter;
import cz.sollania.portaro.search.restriction.serialize.lucene.LocalDateToLuceneValueConverter;
import cz.sollania.portaro.search.restriction.serialize.lucene.LuceneQueryField;
import cz.sollania.portaro.search.restriction.serialize.lucene.RestrictionToLuceneQueryConverterBuilder;
import cz.sollania.portaro.search.restriction.serialize.lucene.RestrictionToLuceneQueryConverterBuilder.GtEqMatcherToBetweenIntermediateConverter;
import cz.sollania.portaro.search.restriction.serialize.lucene.RestrictionToLuceneQueryConverterBuilder.InMatcherTermToDisjunctionIntermediateConverter;
import cz.sollania.portaro.search.restriction.serialize.lucene.RestrictionToLuceneQueryConverterBuilder.LtEqMatcherToBetweenIntermediateConverter;
import cz.sollania.portaro.search.restriction.serialize.lucene.RestrictionToLuceneQueryConverterBuilder.LtMatcherToBetweenIntermediateConverter;
import cz.sollania.portaro.search.restriction.serialize.lucene.StringToLuceneValueConverter;
import cz.sollania.portaro.search.restriction.serialize.lucene.UuidToLuceneValueConverter;
import cz.sollania.portaro.search.view.CompositeSearchFormFactory;
import cz.sollania.portaro.search.view.DepartmentedSearchFieldToViewableSearchFieldConverter;
import cz.sollania.portaro.search.view.EmptySearchTextResolver;
import cz.sollania.portaro.search.view.SearchTextResolver;
import cz.sollania.portaro.search.view.SearchTitleResolver;
import cz.sollania.portaro.search.view.SearchValueEditorLoader;
import cz.sollania.portaro.search.view.ViewableSearchField;
import cz.sollania.portaro.search.view.ViewableSearchFieldsContextualProvider;
import cz.sollania.portaro.setting.FondedValues;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.stats.StatsConstants;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.view.ViewFormat;
import cz.sollania.portaro.view.ViewableItemsConverter;

import jakarta.persistence.EntityManager;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.Range;
import org.jspecify.annotations.Nullable;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.cache.CacheManager;
import org.springframework.cache.interceptor.CacheResolver;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.format.support.FormattingConversionService;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.web.context.WebApplicationContext;

import static cz.sollania.portaro.CoreConstants.Datatype.NUMBER;
import static cz.sollania.portaro.CoreConstants.Datatype.TEXT;
import static cz.sollania.portaro.search.field.StaticSearchFields.DEPARTMENT;
import static cz.sollania.portaro.search.field.StaticSearchFields.DRAFT_DEPARTMENT;
import static cz.sollania.portaro.search.field.StaticSearchFields.NAME;
import static cz.sollania.portaro.search.field.StaticSearchFields.NOTE;
import static cz.sollania.portaro.search.field.StaticSearchFields.UNRESTRICTED_DEPARTMENT;
import static cz.sollania.portaro.search.field.StaticSearchFields.WHATEVER;

@Configuration
@AllArgsConstructor
@Slf4j
public class SearchConfig {

    /**
     * Shared by the keywords loader and saver, the facet type loader and the year extremes loader
     * to build their SQL.
     */
    @NonNull
    private final QueryFactory queryFactory;

    /**
     * Backs the facet type loader and the document year extremes query.
     */
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    /**
     * Backs the searched-keywords loader and saver, so that bookkeeping runs on a template
     * distinct from jdbcTemplate.
     */
    @NonNull
    private final NamedParameterJdbcOperations notCriticalJdbcTemplate;

    /**
     * The keywords parser works through this appserver service.
     */
    @NonNull
    private final MappingAppserverService mappingAppserver;

    /**
     * Handed to the searched-keywords saver, the one bean here that receives an executor.
     */
    @NonNull
    private final ExecutorService executorService;

    @NonNull
    private final DatatypableStringConverter datatypableStringConverter;

    @NonNull
    private final CacheService cacheService;

    @NonNull
    private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;

    /**
     * Receives the Restriction serializer and deserializer in registerModule, so it is changed
     * after startup rather than being fully set up when injected.
     */
    @NonNull
    private final SimpleModule objectMapperModule;

    @NonNull
    private final SettingLoader settingLoader;

    /**
     * Lets the search value editor loader find, per scalar datatype, a provider of the values
     * offered for it. The provider may be null for a datatype.
     */
    @NonNull
    private final ByIdLoadable<@Nullable AllValuesProvider<? extends LabeledIdentified<?>>, ScalarDatatype> acceptableValuesProviderLoader;

    @NonNull
    private final CurrentAuthFondsLoader currentAuthShowableFondsLoader;

    /**
     * Gives the document conjunction modifier and the value editor loader their department access.
     */
    @NonNull
    private final DepartmentAccessor departmentAccessor;

    /**
     * Supplies locations per department to the value editor loader.
     */
    @NonNull
    private final ContextualProvider<Department, List<Location>> readableLocationsContextualProvider;

    /**
     * Enabled fonds feed the document and authority conjunction modifiers and the conversion of
     * SUBKIND terms into fond lists.
     */
    @NonNull
    private final AllValuesProvider<Fond> enabledFondsProvider;

    @NonNull
    private final Translator<Department> translator;

    /**
     * In registerModule this registry receives SEARCH_FIELD mapped to the plain search fields. The
     * next registry receives the same datatype mapped to labelled ids instead.
     */
    @NonNull
    private final DatatypedAcceptableValuesRegistry allowedDatatypeToAllValuesProviderMap;

    /**
     * Receives SEARCH_FIELD mapped to id-and-label pairs whose label adds the field's source,
     * built in registerModule.
     */
    @NonNull
    private final DatatypedAcceptableValuesRegistry allDatatypeToAllValuesProviderMap;

    /**
     * Its fluent register calls in registerModule bind types such as SortingItem, Datasource and
     * Search to loaders, so request strings convert into those objects.
     */
    @NonNull
    private final ConverterRegisterer converterRegisterer;

    /**
     * Used by the mappable parameter registry, and it is also where registerModule adds the
     * String-to-Restriction converter.
     */
    @NonNull
    private final FormattingConversionService conversionService;

    /**
     * Parses the JSON handed to the String-to-Restriction converter added in registerModule.
     */
    @NonNull
    private final ObjectMapper objectMapper;

    @NonNull
    private final CacheManager cacheManager;

    /**
     * These three functions expand a kind, a subkind and a root fond into fond lists for
     * fondRelatedParamsExpander.
     */
    @NonNull
    private final Function<String, List<Fond>> kindToEnabledFondsExpander;

    @NonNull
    private final Function<String, List<Fond>> subkindToEnabledFondsExpander;

    @NonNull
    private final Function<Fond, List<Fond>> enabledIncludableFondsExpander;

    /**
     * Each of the facet type creator and updater calls get() once when built and keeps the
     * template it receives.
     */
    @NonNull
    private final TransactionTemplateFactory defaultTransactionTemplateFactory;

    /**
     * The EntityManager on which the facet type JPA repository is created.
     */
    @NonNull
    private final EntityManager entityManager;

    /**
     * Resolves fonds by integer id for the query builder and the document conjunction modifier.
     */
    @NonNull
    private final Codebook<Fond, Integer> fondLoader;

    /**
     * Resolves scalar datatypes by string id in three places: when custom search fields are built
     * from entities, when facet types are read by SQL, and when saved facet type entities are
     * converted back.
     */
    @NonNull
    private final ByIdLoadable<ScalarDatatype, String> fallbackingScalarDatatypeLoader;

    @Bean
    public SearchFactoryResolver searchFactoryResolver() {
        return new SearchFactoryResolver();
    }

    @Bean
    public SearchedKeywordsLoader searchedKeywordsLoader() {
        // The loader receives a fixed provider of 3 instead of a setting, so that value can change
        // only here in code.
        return new SpringDbSearchedKeywordsLoader(notCriticalJdbcTemplate, queryFactory, StaticProvider.of(3));
    }

    @Bean
    public SearchedKeywordsSaver searchedKeywordsSaver() {
        // The saver gets the shared executorService alongside the non-critical template.
        return new SpringDbSearchedKeywordsSaver(notCriticalJdbcTemplate, queryFactory, executorService);
    }

    @Bean
    public KeywordsParser keywordsParser() {
        // The same parser instance feeds both Q-pattern converters in luceneSearchQueryBuilder and
        // every RestrictionToLuceneQueryConverterBuilder below. The two exemplar datatypes are
        // passed to it as constructor arguments.
        return new KeywordsParserAppserver(mappingAppserver, ExemplarConstants.Datatype.SIGNATURE,
                ExemplarConstants.Datatype.ACCESS_NUMBER);
    }

    @Bean
    public CompositeAllValuesProvider<SearchField> searchFieldsProvider() {
        // Lists every search field from three sources: custom fields stored through JPA, facet
        // types turned into search fields by toSearchField, and the static codebook.
        // searchFieldLoader below names the same sources, and the two must stay in step, or a
        // field listed here would not resolve by id. registerModule exposes this list through both
        // datatype registries.
        return CompositeAllValuesProvider.of(
                customSearchFieldLoader(),
                ConvertingAllValuesProvider.byItemConverter(facetTypeLoader(), item -> item.toSearchField()),
                StaticSearchFields.CODEBOOK
        );
    }

    @Bean
    public CompositeByIdLoader<SearchField, String> searchFieldLoader() {
        // Resolves a search field by string id from the same three sources as
        // searchFieldsProvider. facetTypeLoader is keyed by Integer while search field ids are
        // strings, so the converted facet list is wrapped in a codebook that indexes each item by
        // its own id. This loader is the SearchField converter registered in registerModule, and
        // it also serves the viewable fields provider and the fielded Q modifier.
        return CompositeByIdLoader.of(
                customSearchFieldLoader(),
                AllValuesProvidedCodebook.ofIdentified(ConvertingAllValuesProvider.byItemConverter(facetTypeLoader(), item -> item.toSearchField())),
                StaticSearchFields.CODEBOOK
        );
    }

    @Bean
    public StaticCodebook<ViewFormat, String> viewFormatLoader() {
        // Holds the single view format STANDARD, keyed by its format string. As the ViewFormat
        // converter registered in registerModule, it finds an entry only for a request string
        // equal to that key.
        return StaticCodebook.ofDynamicSize(ViewFormat::format)
                .add(ViewFormat.STANDARD);
    }

    @Bean
    public Codebook<CustomSearchField, String> customSearchFieldLoader() {
        // Loads CustomSearchFieldEntity rows through JPA and converts each into a
        // CustomSearchField using the scalar datatype loader. The result is kept in a static cache
        // named after the CustomSearchField class. It backs searchFieldsProvider,
        // searchFieldLoader and the dispatching Lucene query field loader, so a custom field
        // reaches the search form and the index mapping from this one source.
        return codebookLoaderBuilderFactory.create()
                .providedByJpa(CustomSearchFieldEntity.class)
                .convertedEachBy(new EntityToCustomSearchFieldConverter(fallbackingScalarDatatypeLoader))
                .staticCached(CustomSearchField.class.getSimpleName())
                .build();
    }

    @Bean
    public AuthenticatedContextualProvider<Department, List<ViewableSearchField>> viewableSearchFieldsProvider() {
        // Combines the department's FORM_SEARCH_FIELDS setting, searchFieldLoader and the
        // department-aware converter, so the form fields are looked up per department.
        return new ViewableSearchFieldsContextualProvider(
                settingLoader.getDepartmentedProvider(SettingKeys.FORM_SEARCH_FIELDS), searchFieldLoader(),
                departmentedSearchFieldToViewableSearchFieldConverter()
        );
    }

    @Bean
    public AuthenticatedContextualFunction<SearchField, Department, ViewableSearchField> departmentedSearchFieldToViewableSearchFieldConverter() {
        // The converter is given the value editor loader and the datatype loader, both beans of
        // this class, so it shares their single instances with the rest of the search setup.
        return new DepartmentedSearchFieldToViewableSearchFieldConverter(searchValueEditorLoader(),
                datatypeBySearchFieldLoader());
    }

    @Bean
    public DispatchingLuceneQueryFieldLoader luceneQueryFieldLoader() {
        // Maps static search field ids to the Lucene index fields they query, each paired with a
        // datatype; index field names are used exactly as written. HashMap.put on an id already
        // present replaces its earlier list, so each search field id must appear once. A field
        // mapped to several index fields, such as AUTHOR, carries all of them in its list.
        Map<String, List<LuceneQueryField>> staticFields = new HashMap<>();
        staticFields.put(WHATEVER.getId(), List.of(LuceneQueryField.create("PALL", TEXT)));
        staticFields.put(NAME.getId(), List.of(LuceneQueryField.create("PNAZEV", TEXT)));
        // FOND, DOCUMENT_FOND and AUTHORITY_FOND all point at REZS_FOND and differ only in the
        // datatype paired with it.
        staticFields.put(RecordConstants.SearchFields.FOND.getId(), List.of(LuceneQueryField.create("REZS_FOND", RecordConstants.Datatype.FOND)));
        staticFields.put(RecordConstants.SearchFields.RECORD_RELATED_RECORD.getId(), List.of(LuceneQueryField.create("REL_RECORD", RecordConstants.Datatype.RECORD_HEADER)));
        staticFields.put(DEPARTMENT.getId(), List.of(LuceneQueryField.create("REZS_PUBLIC_DEP", CoreConstants.Datatype.DEPARTMENT)));
        staticFields.put(UNRESTRICTED_DEPARTMENT.getId(), List.of(LuceneQueryField.create("REZS_PUJC", CoreConstants.Datatype.DEPARTMENT)));
        staticFields.put(DRAFT_DEPARTMENT.getId(), List.of(LuceneQueryField.create("REZS_DRAFT_DEP", CoreConstants.Datatype.DEPARTMENT)));
        staticFields.put(ExemplarConstants.SearchFields.LOCATION.getId(), List.of(LuceneQueryField.create("REZS_LOKACE", ExemplarConstants.Datatype.LOCATION)));
        staticFields.put(RecordConstants.SearchFields.DOCUMENT_FOND.getId(), List.of(LuceneQueryField.create("REZS_FOND", RecordConstants.Datatype.DOCUMENT_FOND)));
        staticFields.put(RecordConstants.SearchFields.RECORD_STATUS.getId(), List.of(LuceneQueryField.create("STATUS", RecordConstants.Datatype.RECORD_STATUS)));
        staticFields.put(RecordConstants.SearchFields.DOCUMENT_ISBN.getId(), List.of(LuceneQueryField.create("P20", RecordConstants.Datatype.ISBN)));
        staticFields.put(RecordConstants.SearchFields.DOCUMENT_ISSN.getId(), List.of(LuceneQueryField.create("P22", RecordConstants.Datatype.ISSN)));
        // The combined ISBN-or-ISSN field lists P20 with the ISBN datatype and P22 with the ISSN
        // datatype, the same index fields that DOCUMENT_ISBN and DOCUMENT_ISSN use one at a time.
        staticFields.put(RecordConstants.SearchFields.DOCUMENT_ISBN_OR_ISSN.getId(), List.of(LuceneQueryField.create("P20", RecordConstants.Datatype.ISBN), LuceneQueryField.create("P22", RecordConstants.Datatype.ISSN)));
        staticFields.put(RecordConstants.SearchFields.DOCUMENT_NAME.getId(), List.of(LuceneQueryField.create("P245", TEXT)));
        staticFields.put(ExemplarConstants.SearchFields.DOCUMENT_SIGNATURE.getId(), List.of(LuceneQueryField.create("PSIGNATURA", ExemplarConstants.Datatype.SIGNATURE)));
        staticFields.put(ExemplarConstants.SearchFields.DOCUMENT_ACCESS_NUMBER.getId(), List.of(LuceneQueryField.create("PPRIRCISLO", ExemplarConstants.Datatype.ACCESS_NUMBER)));
        staticFields.put(RecordConstants.SearchFields.RECORD_SOURCE_RECORD.getId(), List.of(LuceneQueryField.create("P773", TEXT)));
        // AUTHOR shares P100, P110 and P111 with AUTHORITY_NAME below, so renaming those index
        // fields affects both.
        staticFields.put(RecordConstants.SearchFields.AUTHOR.getId(), List.of(LuceneQueryField.create("P100", TEXT), LuceneQueryField.create("P110", TEXT), LuceneQueryField.create("P111", TEXT)));
        staticFields.put(RecordConstants.SearchFields.DOCUMENT_YEAR.getId(), List.of(LuceneQueryField.create("REZS_ROK", NUMBER)));
        staticFields.put(RecordConstants.SearchFields.PUBLISHER.getId(), List.of(LuceneQueryField.create("P260", TEXT), LuceneQueryField.create("P264", TEXT)));
        staticFields.put(NOTE.getId(), List.of(LuceneQueryField.create("P500", TEXT)));
        // AUTHORITY_NAME spans nine index fields, including P773, which RECORD_SOURCE_RECORD also
        // uses.
        staticFields.put(RecordConstants.SearchFields.AUTHORITY_NAME.getId(), List.of(
                LuceneQueryField.create("P100", TEXT),
                LuceneQueryField.create("P110", TEXT),
                LuceneQueryField.create("P111", TEXT),
                LuceneQueryField.create("P150", TEXT),
                LuceneQueryField.create("P151", TEXT),
                LuceneQueryField.create("P240", TEXT),
                LuceneQueryField.create("P148", TEXT),
                LuceneQueryField.create("P773", TEXT),
                LuceneQueryField.create("P190", TEXT)
        ));
        staticFields.put(RecordConstants.SearchFields.CNA.getId(), List.of(LuceneQueryField.create("P1", TEXT)));
        staticFields.put(RecordConstants.SearchFields.AUTHORITY_FOND.getId(), List.of(LuceneQueryField.create("REZS_FOND", RecordConstants.Datatype.AUTHORITY_FOND)));
        staticFields.put(RecordConstants.SearchFields.RECORD_ID.getId(), List.of(LuceneQueryField.create("RECORD_ID", RecordConstants.Datatype.RECORD)));
        staticFields.put(RecordConstants.SearchFields.RECORD_CREATION_DATE.getId(), List.of(LuceneQueryField.create("REZS_DATVYT", CoreConstants.Datatype.DATETIME)));
        staticFields.put(RecordConstants.SearchFields.RECORD_FILE_CATEGORY.getId(), List.of(LuceneQueryField.create("REZS_TYP_FULLTEXT", FileConstants.Datatype.FILE_CATEGORY)));
        staticFields.put(LoanConstants.SearchFields.RECORD_LOAN_SOURCE.getId(), List.of(LuceneQueryField.create("REZS_EXTERNI", TEXT)));
        staticFields.put(RecordConstants.SearchFields.TABLE_OF_CONTENT.getId(), List.of(LuceneQueryField.create("PTOC", TEXT)));

        // The dispatching loader gets the static map together with customSearchFieldLoader, so it
        // can also answer for fields defined as custom search fields.
        return new DispatchingLuceneQueryFieldLoader(staticFields, customSearchFieldLoader());
    }

    @Bean
    public DispatchingLuceneSortFieldLoader luceneSortFieldLoader() {
        return new DispatchingLuceneSortFieldLoader();
    }

    /**
     * Session scope gives each HTTP session its own history. Proxy mode INTERFACES puts a JDK
     * interface proxy into singleton beans, and the proxy finds the current session's instance on
     * each call. It must therefore be injected by its AllProvidingRepository type, and calls made
     * outside a request with an active session fail.
     */
    @Bean
    @Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.INTERFACES)
    public AllProvidingRepository<Search<MapBackedParams, ?, ? extends Paging>, UUID> searchHistory() {
        return new SearchHistoryImpl();
    }

    @Bean
    @Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.INTERFACES)
    public SameTypeSettableProvider<@NonNull Integer> documentDefaultPageSizeProvider() {
        // Being session-scoped, a page size set through this provider stays with one user's
        // session; the root DOCUMENT_SEARCH_PAGE_SIZE setting provider is what it is built on. The
        // constructor is called on the raw type, so generic types are not checked here.
        return new FallbackingSettableProvider(settingLoader.getOnRootProvider(SettingKeys.DOCUMENT_SEARCH_PAGE_SIZE));
    }

    @Bean
    @Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.INTERFACES)
    public SameTypeSettableProvider<Integer> authorityPageSizeProvider() {
        // Mirrors the document page size provider for authority searches, built on the root
        // AUTHORITY_SEARCH_PAGE_SIZE setting and likewise held per session.
        return new FallbackingSettableProvider(settingLoader.getOnRootProvider(SettingKeys.AUTHORITY_SEARCH_PAGE_SIZE));
    }

    @Bean
    public Codebook<FacetType, Integer> facetTypeLoader() {
        // Facet types are read by SQL through SpringDbFacetTypeLoader, which also gets the sorting
        // codebook and the scalar datatype loader. The result is cached under the FacetType
        // class's simple name. facetTypeSaver cleans a cache created for that same name, which is
        // how saved edits become visible here, so the two names must stay equal.
        return codebookLoaderBuilderFactory.create()
                .providedBy(new SpringDbFacetTypeLoader(jdbcTemplate, queryFactory, facetTypeSortingLoader(),
                        fallbackingScalarDatatypeLoader))
                .staticCached(FacetType.class.getSimpleName())
                .build();
    }

    @Bean
    public Saver<FacetType, FacetType> facetTypeSaver() {
        // Saving runs as a pipeline. The FacetType is converted to a FacetTypeEntity, written by a
        // FlushingJpaSaver over a SimpleJpaRepository on the injected EntityManager, and the
        // stored entity is converted back. The raw repository and saver types leave the generic
        // arguments unchecked.
        final Saver<FacetTypeEntity, FacetTypeEntity> saver = new FlushingJpaSaver(new SimpleJpaRepository(FacetTypeEntity.class, entityManager));
        Saver<FacetType, FacetTypeEntity> preConvertingSaver = new PreConvertingSaver<>(
                new FacetTypeToEntityConverter(),
                saver);
        // Converting the saved entity back uses the sorting codebook and datatype loader that the
        // loader uses, plus the definition type and scope codebooks, so the returned FacetType is
        // built from the stored entity.
        Saver<FacetType, FacetType> postConvertingSaver = new PostConvertingSaver<>(preConvertingSaver,
                new FacetTypeFromEntityConverter(facetTypeSortingLoader(), facetDefinitionTypeLoader(),
                        facetScopeLoader(), fallbackingScalarDatatypeLoader));

        // The outermost wrapper cleans the cache named after FacetType, the name facetTypeLoader
        // caches under, so the next load reads the database again instead of serving the old list.
        return CacheCleaningSaver.fromGenericCleaner(postConvertingSaver, cacheService.createCleanerFor(FacetType.class.getSimpleName()));
    }

    @Bean
    public FacetTypeCreator facetTypeCreator() {
        // The creator and the updater share the one saver bean. The creator also gets
        // facetTypeLoader.
        return new FacetTypeCreator(facetTypeSaver(), defaultTransactionTemplateFactory.get(), facetTypeLoader());
    }

    @Bean
    public FacetTypeUpdater facetTypeUpdater() {
        return new FacetTypeUpdater(facetTypeSaver(), defaultTransactionTemplateFactory.get());
    }

    @Bean
    public CompositeSearchFormFactory searchFormFactory() {
        return new CompositeSearchFormFactory();
    }

    @Bean
    public ViewableItemsConverter viewableItemsConverter() {
        return new ViewableItemsConverter();
    }

    @Bean
    public SearchTextResolver searchTitleResolver() {
        // Titles are resolved with the department translator, while subtitles come from
        // EmptySearchTextResolver.
        return new SearchTitleResolver(translator);
    }

    @Bean
    public SearchTextResolver searchSubtitleResolver() {
        return new EmptySearchTextResolver();
    }

    @Bean
    public Repository<Search<? extends MapBackedParams, ?, ? extends Paging>, UUID> searchRepository() {
        // Searches are held in memory in a Guava-backed cache keyed by their UUID, with entries
        // timed at ten minutes. This repository is what the Search converter in registerModule
        // reads, so an id may stop turning into a Search once its entry has expired.
        return CacheBackedRepository.ofIdentified(GuavaTimedDynamicCache.ofIdentified(Duration.ofMinutes(10), false));
    }

    @Bean
    public SearchValueEditorLoader<Department> searchValueEditorLoader() {
        // Gathers the acceptable values loader, the per-department locations, the fonds loader and
        // the department accessor into one dispatching loader, which the viewable field converter
        // uses.
        return new DispatchingSearchValueEditorLoader(acceptableValuesProviderLoader,
                readableLocationsContextualProvider,
                currentAuthShowableFondsLoader, departmentAccessor);
    }

    @Bean
    public DatatypeBySearchFieldLoader datatypeBySearchFieldLoader() {
        // One instance serves both the viewable field converter and the Restriction deserializer
        // decorator in registerModule.
        return new DatatypeBySearchFieldLoaderByLuceneQueryFieldLoader();
    }

    @Bean
    public CacheResolver rawableSearchServiceCacheResolver() {
        return new RawableSearchServiceCacheResolver(cacheManager);
    }

    @Bean
    public ParamsModifier<DefaultGettableAndSettableSearchParams> fondRelatedParamsExpander() {
        // Fills FOND from other parameters: KIND, SUBKIND and ROOT_FOND each pass through their
        // own expander function, and the resulting fonds go into FOND. For example, a subkind
        // value yields whatever fonds subkindToEnabledFondsExpander returns for that string.
        return new DefaultParamsModifier()
                .withExpandingParam(CoreSearchParams.KIND, RecordConstants.SearchParams.FOND, kindToEnabledFondsExpander)
                .withExpandingParam(CoreSearchParams.SUBKIND, RecordConstants.SearchParams.FOND, subkindToEnabledFondsExpander)
                .withExpandingParam(RecordConstants.SearchParams.ROOT_FOND, RecordConstants.SearchParams.FOND, enabledIncludableFondsExpander);
    }

    @Bean
    public ContextualProvider<Department, Range<Integer>> documentYearExtremeRangeProvider() {
        // Builds the year range per department. When DOCUMENT_MIN_YEAR gives a value M, the range
        // runs from M to the current year, read from the system clock each time the lambda runs.
        // Range.of orders its bounds, so an M above the current year still gives a valid range
        // with the bounds swapped. A null from the setting skips the lambda, and the cached
        // year-extremes query serves as the fallback.
        return settingLoader.getDepartmentedProvider(SettingKeys.DOCUMENT_MIN_YEAR)
                .andThenFastReturningNull(it -> Range.of(it, LocalDate.now().getYear()))
                .fallbacked(new SpringDbKat14YearExtremesLoader(jdbcTemplate, queryFactory).cached());
    }

    @Bean
    public Codebook<SortingItem, String> facetTypeSortingLoader() {
        // Seven fixed facet sortings. The facet type loader and the from-entity converter resolve
        // sortings through this codebook, and it is also one source of searchSortingLoader.
        return StaticCodebook.ofIdentified(
                FacetTypeSorting.SORTING_FREQ_DESC,
                FacetTypeSorting.SORTING_ALPH_ASC,
                FacetTypeSorting.SORTING_ALPH_DESC,
                FacetTypeSorting.SORTING_CHRONO_ASC,
                FacetTypeSorting.SORTING_CHRONO_DESC,
                FacetTypeSorting.SORTING_NUM_ASC,
                FacetTypeSorting.SORTING_NUM_DESC
        );
    }

    @Bean
    public Codebook<FacetScope, Integer> facetScopeLoader() {
        // These static codebooks are the same objects that convert saved facet types back and that
        // registerModule registers for integer and string ids.
        return FacetScope.CODEBOOK;
    }

    @Bean
    public Codebook<FacetDefinitionType, Integer> facetDefinitionTypeLoader() {
        return FacetDefinitionType.CODEBOOK;
    }

    @Bean
    public CompositeByIdLoader<SortingItem, String> searchSortingLoader() {
        // Looks a sorting id up in the record, authority, exemplar, facet and match codebooks.
        // Exemplar and match both build accessNumber items, so which one answers for such an id is
        // decided by CompositeByIdLoader.
        CompositeByIdLoader<SortingItem, String> loader = CompositeByIdLoader.of(
                recordSearchSortingLoader(),
                authoritySearchSortingLoader(),
                exemplarSearchSortingLoader(),
                facetTypeSortingLoader(),
                matchSearchSortingLoader()
        );
        // The fallback turns an id that none of the five codebooks knows into
        // SortingItem.ofSimpleId(id). As a result, the SortingItem converter registered in
        // registerModule still yields an item for an unlisted sorting id.
        loader.addFallback(new AllByIdsLoadableByIdLoaderAdapter<>(id -> SortingItem.ofSimpleId(id)));
        return loader;
    }

    @Bean
    public Provider<SortingItem> defaultRecordSearchSortingProvider() {
        // The default record sorting is the first entry of the root SEARCH_SORTINGS setting, so
        // the order of that setting decides the default.
        return DefaultProvider.byFirst(settingLoader.getOnRootProvider(SettingKeys.SEARCH_SORTINGS));
    }

    @Bean
    public Codebook<SortingItem, String> recordSearchSortingLoader() {
        // The lambda calls the setting provider again each time the codebook asks it for values,
        // rather than taking one snapshot at startup.
        return AllValuesProvidedCodebook.ofIdentified(() -> settingLoader.getOnRootProvider(SettingKeys.SEARCH_SORTINGS).get());
    }

    @Bean
    public Provider<SortingItem> defaultAuthoritySearchSortingProvider() {
        // Unlike the record default, which reads the setting directly, the authority default takes
        // the first item that authoritySearchSortingLoader provides from
        // AUTHORITY_SEARCH_SORTINGS.
        return DefaultProvider.byFirst(authoritySearchSortingLoader());
    }

    @Bean
    public Codebook<SortingItem, String> authoritySearchSortingLoader() {
        return AllValuesProvidedCodebook.ofIdentified(() -> settingLoader.getOnRootProvider(SettingKeys.AUTHORITY_SEARCH_SORTINGS).get());
    }

    @Bean
    public ContextualProvider<Department, @NonNull FondedValues<@NonNull List<SortingItem>>> departmentedFondedRecordSearchSortingsLoader() {
        // Supplies SEARCH_SORTINGS per department and fond, alongside the root-level reading used
        // by recordSearchSortingLoader.
        return settingLoader.getDepartmentedFondedValuesProvider(SettingKeys.SEARCH_SORTINGS);
    }

    @Bean
    public ByIdLoadable<Datasource, String> datasourceLoader() {
        // Datasources resolve by id from allDatasetsProvider alone. This loader is the Datasource
        // converter registered in registerModule.
        return codebookLoaderBuilderFactory.create()
                .providedBy(allDatasetsProvider())
                .build();
    }

    @Bean
    public CompositeAddableAllValuesProvider<Datasource> allDatasetsProvider() {
        // Starts with no sources, so datasource ids resolve only after other beans add their
        // providers to this composite.
        return CompositeAddableAllValuesProvider.ofEmpty();
    }

    @Bean
    public CompositeAllValuesContextualProvider<Department, Datasource> allowedDatasetsProvider() {
        // Starts as an empty composite; the datasources allowed per department are whatever other
        // beans add to it.
        return new CompositeAllValuesContextualProvider<>();
    }

    @Bean
    public Provider<SortingItem> defaultExemplarSearchSortingProvider() {
        // The default is looked up by the id accessNumber, which has to equal the id that
        // SortingItem gives one of the items below.
        return DefaultProvider.byId(exemplarSearchSortingLoader(), "accessNumber");
    }

    @Bean
    public Codebook<SortingItem, String> exemplarSearchSortingLoader() {
        // Four fixed exemplar sortings. Signature is offered only descending and discard number
        // only ascending.
        return StaticCodebook.ofIdentified(
                SortingItem.ofSimpleAsc("accessNumber"),
                SortingItem.ofSimpleDesc("accessNumber"),
                SortingItem.ofSimpleDesc("signature"),
                SortingItem.ofSimpleAsc("discardNumber")
        );
    }

    @Bean
    public Provider<SortingItem> defaultMatchSearchSortingProvider() {
        // Match searches look up the same default id in their own codebook.
        return DefaultProvider.byId(matchSearchSortingLoader(), "accessNumber");
    }

    @Bean
    public Codebook<SortingItem, String> matchSearchSortingLoader() {
        // Six match sortings: access number, signature and bar code, each ascending and
        // descending.
        return StaticCodebook.ofIdentified(
                SortingItem.ofSimpleAsc("accessNumber"),
                SortingItem.ofSimpleDesc("accessNumber"),
                SortingItem.ofSimpleAsc("signature"),
                SortingItem.ofSimpleDesc("signature"),
                SortingItem.ofSimpleAsc("barCode"),
                SortingItem.ofSimpleDesc("barCode")
        );
    }

    @Bean
    public MapToMapSearchParamsConverter mapToMapSearchParamsConverter() {
        // These request parameter names are allowed even though they are not mappable search
        // parameters; the mappable ones come from the registry. A new request-level parameter
        // belongs either here or in the registry.
        Set<String> notMappableButAllowedQueryParams = Set.of("pageNumber", "pageSize", "exports", "focusedFieldTypeId",
                "format", "locale", "cache", "detailLevel", "afterPosition", "beforePosition", "searchDate", "sorting",
                "activeTab", "viewFormat");
        return new MapToMapSearchParamsConverter(mappableSearchParamsRegistry(), notMappableButAllowedQueryParams);
    }

    @Bean
    public MappableSearchParamsRegistry mappableSearchParamsRegistry() {
        // The registry is built on the shared conversionService, so the converters registered
        // there, including those added in registerModule, are what it has for turning request
        // strings into typed parameter values. Each registerDatatyped call adds one parameter, and
        // a parameter left out here is not mappable.
        MappableSearchParamsRegistry mappableSearchParamsRegistry = new MappableSearchParamsRegistry(conversionService);
        // KIND and SUBKIND need to stay registered, because fondRelatedParamsExpander reads them
        // to fill FOND.
        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.KIND);
        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.SUBKIND);
        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.DEPARTMENT);
        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.NAME);
        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.Q);
        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.INITIATOR);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.DATASOURCE);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.DATASOURCE_GROUP);
        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.CENTRAL_INDEX_ENABLED);
        mappableSearchParamsRegistry.registerDatatyped(InventoryConstants.SearchParams.INVENTORY);
        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.TYPE);
        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.TITLE);
        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.FROM_DATE);
        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.INCLUDE_DRAFT);
        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.INCLUDE_DELETED);
        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.INCLUDE_ACTIVE);
        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.TO_DATE);
        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.QT);
        mappableSearchParamsRegistry.registerDatatyped(FileSearchParams.DIRECTORY);
        mappableSearchParamsRegistry.registerDatatyped(FileSearchParams.ROOT_DIRECTORY);
        mappableSearchParamsRegistry.registerDatatyped(FileSearchParams.FILE_CATEGORY);
        mappableSearchParamsRegistry.registerDatatyped(FileSearchParams.FILE_PROCESSING_STATE);
        mappableSearchParamsRegistry.registerDatatyped(FileSearchParams.FILENAME_EXTENSION);
        mappableSearchParamsRegistry.registerDatatyped(FileSearchParams.FILENAME);
        mappableSearchParamsRegistry.registerDatatyped(FileSearchParams.FORBIDDEN_FILE);
        mappableSearchParamsRegistry.registerDatatyped(FileSearchParams.FORBIDDEN_FILE_CATEGORY);
        mappableSearchParamsRegistry.registerDatatyped(FileSearchParams.MINIMAL_FILE_SIZE_KB);

        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.OPERATED_SUBKIND);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.OPERATED_ROOT_FOND);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.OPERATION_TYPE);

        // Creation and pay dates each come three ways: an inclusive lower bound, an exclusive
        // upper bound and a single date.
        mappableSearchParamsRegistry.registerDatatyped(PaymentConstants.SearchParams.INCLUSIVE_FROM_CREATION_DATE);
        mappableSearchParamsRegistry.registerDatatyped(PaymentConstants.SearchParams.EXCLUSIVE_TO_CREATION_DATE);
        mappableSearchParamsRegistry.registerDatatyped(PaymentConstants.SearchParams.CREATION_DATE);
        mappableSearchParamsRegistry.registerDatatyped(PaymentConstants.SearchParams.INCLUSIVE_FROM_PAY_DATE);
        mappableSearchParamsRegistry.registerDatatyped(PaymentConstants.SearchParams.EXCLUSIVE_TO_PAY_DATE);
        mappableSearchParamsRegistry.registerDatatyped(PaymentConstants.SearchParams.PAY_DATE);
        mappableSearchParamsRegistry.registerDatatyped(PaymentConstants.SearchParams.PAYMENT_STATE);

        mappableSearchParamsRegistry.registerDatatyped(PaymentConstants.SearchParams.PROVIDER);
        mappableSearchParamsRegistry.registerDatatyped(PaymentConstants.SearchParams.TRANSACTION_ID);
        mappableSearchParamsRegistry.registerDatatyped(PaymentConstants.SearchParams.OWNER);
        mappableSearchParamsRegistry.registerDatatyped(PaymentConstants.SearchParams.AMOUNT_TYPE);
        mappableSearchParamsRegistry.registerDatatyped(UserConstants.SearchParams.CREATOR);

        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.RAW_QUERY);
        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.FINAL_RAW_QUERY);
        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.FACET_RESTRICTION);
        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.FACETS_ENABLED);
        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.RIGHT_HAND_EXTENSION);
        mappableSearchParamsRegistry.registerDatatyped(CoreSearchParams.FIELD);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.PREFIX);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.DIACRITICAL_PREFIX);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.EXCLUDED_RECORD);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.RECORD);

        mappableSearchParamsRegistry.registerDatatyped(ExemplarConstants.SearchParams.EXEMPLAR_STATUS);
        mappableSearchParamsRegistry.registerDatatyped(ExemplarConstants.SearchParams.FORBIDDEN_EXEMPLAR);
        mappableSearchParamsRegistry.registerDatatyped(ExemplarConstants.SearchParams.ACQUISITION_WAY);
        // ROOT_FOND is the third input of fondRelatedParamsExpander, and FOND is where that
        // expansion writes, so both belong in the registry.
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.ROOT_FOND);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.FOND);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.FOND_TYPE);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.CONSTRAINTS_RECORD_FIELD_TYPE);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.RECORD_RELATED_RECORD);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.RECORD_RELATED_RECORD_FOND);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.INCLUDE_EXCLUDED);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.FIELD_TYPE_ID);
        mappableSearchParamsRegistry.registerDatatyped(ExemplarConstants.SearchParams.INCLUDE_FAKE);
        mappableSearchParamsRegistry.registerDatatyped(ExemplarConstants.SearchParams.LOCATION);
        mappableSearchParamsRegistry.registerDatatyped(ExemplarConstants.SearchParams.EXEMPLAR_TYPE);
        mappableSearchParamsRegistry.registerDatatyped(ExemplarConstants.SearchParams.INCREASE_YEAR);
        mappableSearchParamsRegistry.registerDatatyped(ExemplarConstants.SearchParams.BAR_CODE);
        mappableSearchParamsRegistry.registerDatatyped(ExemplarConstants.SearchParams.ACCESS_NUMBER);
        // START and END variants bound access numbers and signatures from both sides, next to the
        // single-value parameters above them.
        mappableSearchParamsRegistry.registerDatatyped(ExemplarConstants.SearchParams.ACCESS_NUMBER_START);
        mappableSearchParamsRegistry.registerDatatyped(ExemplarConstants.SearchParams.ACCESS_NUMBER_END);
        mappableSearchParamsRegistry.registerDatatyped(ExemplarConstants.SearchParams.SIGNATURE);
        mappableSearchParamsRegistry.registerDatatyped(ExemplarConstants.SearchParams.SIGNATURE_START);
        mappableSearchParamsRegistry.registerDatatyped(ExemplarConstants.SearchParams.SIGNATURE_END);


        mappableSearchParamsRegistry.registerDatatyped(ExemplarConstants.SearchParams.DISCARD_NUMBER_START);
        mappableSearchParamsRegistry.registerDatatyped(ExemplarConstants.SearchParams.DISCARD_NUMBER_END);
        mappableSearchParamsRegistry.registerDatatyped(ExemplarConstants.SearchParams.BUNDLED_VOLUME_YEAR);

        mappableSearchParamsRegistry.registerDatatyped(UserConstants.SearchParams.USERNAME);
        mappableSearchParamsRegistry.registerDatatyped(UserConstants.SearchParams.USERNAME_IGNORE_CASE);
        mappableSearchParamsRegistry.registerDatatyped(UserConstants.SearchParams.EMAIL);
        mappableSearchParamsRegistry.registerDatatyped(UserConstants.SearchParams.LAST_NAME);
        mappableSearchParamsRegistry.registerDatatyped(UserConstants.SearchParams.CARD_NUMBER);
        mappableSearchParamsRegistry.registerDatatyped(UserConstants.SearchParams.BAR_CODE);
        mappableSearchParamsRegistry.registerDatatyped(UserConstants.SearchParams.CASE_INSENSITIVE_NET_ID);
        mappableSearchParamsRegistry.registerDatatyped(UserConstants.SearchParams.OPENID);
        mappableSearchParamsRegistry.registerDatatyped(UserConstants.SearchParams.RFID_USER_ID);
        mappableSearchParamsRegistry.registerDatatyped(UserConstants.SearchParams.READER_CATEGORY);
        mappableSearchParamsRegistry.registerDatatyped(UserConstants.SearchParams.USER_TYPE);
        mappableSearchParamsRegistry.registerDatatyped(UserConstants.SearchParams.ROLE);
        mappableSearchParamsRegistry.registerDatatyped(UserConstants.SearchParams.INCLUDE_ANONYMIZED);
        mappableSearchParamsRegistry.registerDatatyped(UserConstants.SearchParams.EDIT_LEVEL);
        mappableSearchParamsRegistry.registerDatatyped(UserConstants.SearchParams.USER_SERVICE_PROP);

        mappableSearchParamsRegistry.registerDatatyped(LoanConstants.SearchParams.LENDER);
        mappableSearchParamsRegistry.registerDatatyped(LoanConstants.SearchParams.LOAN_STATE);
        mappableSearchParamsRegistry.registerDatatyped(LoanConstants.SearchParams.EXEMPLAR);
        mappableSearchParamsRegistry.registerDatatyped(LoanConstants.SearchParams.LOAN_REQUEST_ID);
        mappableSearchParamsRegistry.registerDatatyped(LoanConstants.SearchParams.SHIPMENT_ITEM);
        mappableSearchParamsRegistry.registerDatatyped(LoanConstants.SearchParams.LEND_FROM_DATE);
        mappableSearchParamsRegistry.registerDatatyped(LoanConstants.SearchParams.LEND_TO_DATE);
        mappableSearchParamsRegistry.registerDatatyped(LoanConstants.SearchParams.INCLUDE_NOT_SHIPPING);
        mappableSearchParamsRegistry.registerDatatyped(LoanConstants.SearchParams.EXEMPLAR_Q);

        mappableSearchParamsRegistry.registerDatatyped(LoanReminderConstants.SearchParams.LOAN_REMINDER_TYPE);
        mappableSearchParamsRegistry.registerDatatyped(LoanReminderConstants.SearchParams.SENT_INCLUDED);

        mappableSearchParamsRegistry.registerDatatyped(MessageConstants.SearchParams.CREATE_DATE);
        mappableSearchParamsRegistry.registerDatatyped(MessageConstants.SearchParams.SENDER_USER);
        mappableSearchParamsRegistry.registerDatatyped(MessageConstants.SearchParams.TARGET_USER);
        mappableSearchParamsRegistry.registerDatatyped(MessageConstants.SearchParams.SEVERITY);
        mappableSearchParamsRegistry.registerDatatyped(MessageConstants.SearchParams.TOPIC);
        mappableSearchParamsRegistry.registerDatatyped(MessageConstants.SearchParams.MESSAGE_MEDIUM);
        mappableSearchParamsRegistry.registerDatatyped(MessageConstants.SearchParams.MESSAGE);
        mappableSearchParamsRegistry.registerDatatyped(MessageConstants.SearchParams.MESSAGE_STATUS);

        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.CNA);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.ISBN);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.ISSN);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.ISBN_OR_ISSN);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.AUTHOR);
        mappableSearchParamsRegistry.registerDatatyped(RecordConstants.SearchParams.PUBLICATION_YEAR);

        mappableSearchParamsRegistry.registerDatatyped(InventoryConstants.SearchParams.MATCH_STATE);
        mappableSearchParamsRegistry.registerDatatyped(StatsConstants.SearchParams.TIME_GRANULARITY);
        mappableSearchParamsRegistry.registerDatatyped(InventoryConstants.SearchParams.INVENTORY_STATE);


        return mappableSearchParamsRegistry;
    }

    @Bean
    public RecordSearchParamsStringQueryBuilder<MapBackedParams> luceneSearchQueryBuilder() {
        // Builds query text for MapBackedParams. Restrictions become Lucene strings through
        // restrictionToLuceneQueryConverter, and fonds resolve through fondLoader. Document
        // searches get the common document conditions and a Q conversion by the department's
        // GLOBAL_SEARCH_TEMPLATE_1 pattern. Authority searches get the enabled-fonds condition and
        // a pattern from AUTHORITY_GLOBAL_SEARCH_QUERY_TEMPLATE. The raw-query and fielded-Q
        // modifiers are registered without a document or authority split, and the fielded one
        // resolves fields through searchFieldLoader.
        return new RecordSearchParamsStringQueryBuilder<>(restrictionToLuceneQueryConverter(), fondLoader)
                .withDocumentConjunctionModifier(MapBackedParams.class,
                        new CommonDocumentParamsConjunctionModifier(departmentAccessor, enabledFondsProvider,
                                fondLoader))
                .withDocumentConjunctionModifier(MapBackedParams.class, new DocumentFieldsSearchParamsRestrictionModifier(
                        new QToLuceneQueryConverterByPattern(
                                settingLoader.getDepartmentedProvider(SettingKeys.GLOBAL_SEARCH_TEMPLATE_1),
                                keywordsParser())))
                .withAuthorityConjunctionModifier(MapBackedParams.class, new CommonAuthorityParamsConjunctionModifier(enabledFondsProvider))
                .withAuthorityConjunctionModifier(MapBackedParams.class, new AuthorityFieldsSearchParamsRestrictionModifier(
                        new QToLuceneQueryConverterByPattern(
                                settingLoader.getDepartmentedProvider(SettingKeys.AUTHORITY_GLOBAL_SEARCH_QUERY_TEMPLATE),
                                keywordsParser())))
                .withRestrictionModifierFor(MapBackedParams.class, new RawQueryAddingConjunctionModifier())
                .withRestrictionModifierFor(MapBackedParams.class, new FieldedQAddingConjunctionModifier(searchFieldLoader()));
    }

    @Bean
    public Converter<Restriction<? extends SearchField>, String> restrictionToLuceneQueryConverter() {
        // First stage, which turns a restriction already expressed on Lucene index fields into
        // query text, choosing a value converter by the value's class. Integer, String, UUID and
        // RecordIdFondPair have equality converters only. LocalDate, Instant and Identified have
        // converters for both equality and between bounds.
        Converter<Restriction<? extends LuceneQueryField>, String> luceneFieldRestrictionToQuery = new RestrictionToLuceneQueryConverterBuilder(
                keywordsParser(),
                luceneQueryFieldLoader())
                .registerEqValueConverter(Integer.class, new IdToLuceneValueConverter())
                .registerEqValueConverter(String.class, new StringToLuceneValueConverter())
                .registerEqValueConverter(UUID.class, new UuidToLuceneValueConverter())
                .registerEqValueConverter(LocalDate.class, new LocalDateToLuceneValueConverter())
                .registerBetweenValueItemConverter(LocalDate.class, new LocalDateToLuceneValueConverter())
                .registerEqValueConverter(Instant.class, new InstantToLuceneValueConverter())
                .registerBetweenValueItemConverter(Instant.class, new InstantToLuceneValueConverter())
                .registerEqValueConverter(RecordIdFondPair.class, new RecordHeaderToLuceneValueConverter())
                .registerBetweenValueItemConverter(Identified.class, new IdentifiedToLuceneValueConverter())
                .registerEqValueConverter(Identified.class, new IdentifiedToLuceneValueConverter())
                .buildLuceneFieldRestrictionToQuery();

        // A plain search-field-to-index-field converter with none of the custom term rules below.
        // The ISBN and ISSN rules hand their output to it, so the terms they add are mapped to
        // index fields without being checked against the ISBN and ISSN matchers again.
        Converter<Restriction<? extends SearchField>, Restriction<? extends LuceneQueryField>> simpleSearchFieldRestrictionToLuceneFieldRestriction =
                new RestrictionToLuceneQueryConverterBuilder(keywordsParser(), luceneQueryFieldLoader())
                        .buildSearchFieldRestrictionToLuceneFieldRestriction();

        // The main converter. Recursive rules rewrite In terms into disjunctions, Lt, LtEq and
        // GtEq terms into between terms, and a SUBKIND term into a list of enabled fonds.
        // Non-recursive rules catch ISBN and ISSN values. For example, a term whose single string
        // value passes IsbnChecker.isValidIsbn gets a DOCUMENT_ISBN term added, and
        // luceneQueryFieldLoader maps that field to index field P20.
        Converter<Restriction<? extends SearchField>, Restriction<? extends LuceneQueryField>> searchFieldRestrictionToLuceneFieldRestriction =
                new RestrictionToLuceneQueryConverterBuilder(keywordsParser(), luceneQueryFieldLoader())
                        .configureRecursiveSearchFieldTermConverter((recursiveTermConverter, fallbackTermConverter) -> {
                            recursiveTermConverter.addByMatcherClass(In.class, new InMatcherTermToDisjunctionIntermediateConverter<>());
                            recursiveTermConverter.addByMatcherClass(Lt.class, new LtMatcherToBetweenIntermediateConverter<>());
                            recursiveTermConverter.addByMatcherClass(LtEq.class, new LtEqMatcherToBetweenIntermediateConverter<>());
                            recursiveTermConverter.addByMatcherClass(GtEq.class, new GtEqMatcherToBetweenIntermediateConverter<>());
                            recursiveTermConverter.addByField(StaticSearchFields.SUBKIND, new SubkindFieldTermToFondListConverter(enabledFondsProvider));
                        })
                        .configureNonRecursiveSearchFieldTermConverter((nonRecursiveTermConverter, fallbackTermConverter) -> {
                            // Both rules are put at the front of the non-recursive list with
                            // addFirst, so they come before the rules the builder already holds
                            // there.
                            nonRecursiveTermConverter.addFirst(
                                    new SingleStringMatcherValueTermMatcher<>(IsbnChecker::isValidIsbn),
                                    new IsbnDisjunctionAddingTermConverter(RecordConstants.SearchFields.DOCUMENT_ISBN)
                                            .andThen(simpleSearchFieldRestrictionToLuceneFieldRestriction)
                            );
                            // The ISSN rule reuses IsbnDisjunctionAddingTermConverter with
                            // DOCUMENT_ISSN as the added field, which the field map sends to P22.
                            nonRecursiveTermConverter.addFirst(
                                    new SingleStringMatcherValueTermMatcher<>(IsbnChecker::isValidIssn),
                                    new IsbnDisjunctionAddingTermConverter(RecordConstants.SearchFields.DOCUMENT_ISSN)
                                            .andThen(simpleSearchFieldRestrictionToLuceneFieldRestriction)
                            );
                        })
                        .buildSearchFieldRestrictionToLuceneFieldRestriction();

        // Chains the two stages, so callers hand in a restriction on search fields and get Lucene
        // query text back.
        return searchFieldRestrictionToLuceneFieldRestriction.andThen(luceneFieldRestrictionToQuery);
    }

    /**
     * Runs when ApplicationReadyEvent fires, after every bean exists, and changes registries that
     * other beans already hold. Work done before that event cannot rely on these registrations.
     * The bean method calls here go through the configuration proxy, so they register the same
     * instances the container injects elsewhere.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerModule() {
        // The allowed-values registry lists the search fields themselves.
        allowedDatatypeToAllValuesProviderMap.registerEquals(SearchConstants.Datatype.SEARCH_FIELD,
                searchFieldsProvider());

        allDatatypeToAllValuesProviderMap.registerEquals(SearchConstants.Datatype.SEARCH_FIELD,
                ConvertingAllValuesProvider.byItemConverter(searchFieldsProvider(),
                        item -> {
                            // Labels read "text (source)": a field with text Title and no source
                            // description becomes "Title (Unknown source)".
                            MultiText text = MultiText.ofTexts("{} ({})",
                                    item.text(),
                                    Texts.ofNative(ObjectUtil.firstNotNull(item.sourceDescription(), "Unknown source"))
                            );
                            return new LabeledId<>(item.id(), text);
                        })
        );
        // Each call binds a type to a codebook, loader or function, so that a string, integer or
        // UUID id from a request becomes that object. FacetKeyIdentified gets a new
        // StringIdToFacetKeyIdentifiedConverter for each conversion.
        converterRegisterer.registerForStringId(CacheMode.class, CacheMode.CODEBOOK)
                .registerForStringId(DetailLevel.class, DetailLevel.CODEBOOK)
                .registerForStringId(Datasource.class, datasourceLoader())
                .registerForStringId(FacetKeyIdentified.class, id -> new FacetKeyIdentified.StringIdToFacetKeyIdentifiedConverter().convert(id))
                .registerForIntegerId(FacetDefinitionType.class, FacetDefinitionType.CODEBOOK)
                .registerForIntegerId(FacetScope.class, FacetScope.CODEBOOK)
                // JSON reads a definition type and a scope by their numbers or, as the facet type form writes them back, by their objects' ids
                .registerForStringId(FacetDefinitionType.class, id -> FacetDefinitionType.CODEBOOK.getById(Integer.valueOf(id)))
                .registerForStringId(FacetScope.class, id -> FacetScope.CODEBOOK.getById(Integer.valueOf(id)))
                .registerForStringId(SearchField.class, searchFieldLoader())
                .registerForStringId(SortingItem.class, searchSortingLoader())
                .registerForUuidId(Search.class, searchRepository())
                .registerForStringId(ViewFormat.class, viewFormatLoader());

        // Lets request strings become Restriction objects by parsing them as JSON with
        // objectMapper. Jackson reports malformed JSON as an IOException subtype, which is
        // rethrown unchecked with the target class name in the message, so a bad value fails the
        // conversion.
        conversionService.addConverter(String.class, Restriction.class, source -> {
            try {
                return objectMapper.readValue(source, Restriction.class);
            } catch (IOException e) {
                throw new RuntimeException("Cannot deserialize json to %s".formatted(Restriction.class.getSimpleName()),
                        e);
            }
        });

        // The serializer writes restrictions. The deserializer reads them with search fields, then
        // passes the result through a post-modifying decorator that holds the datatype-aware
        // string converter and the field datatype loader, so values can be typed by their field's
        // datatype.
        objectMapperModule.addSerializer(Restriction.class, new RestrictionSerializer())
                .addDeserializer(Restriction.class, new RestrictionDeserializerPostModifyingDecorator(
                        new RestrictionDeserializerWithSearchFields(),
                        datatypableStringConverter, datatypeBySearchFieldLoader()));
    }
}
