/*
 * Defines the Spring beans that build searches. Each SearchFactory bean pairs a matcher with a
 * createSearch method. The matcher decides which requests the factory serves, by type, by single
 * kind, by datasource group, or always. createSearch assembles default parameters for the given
 * department, locale and exports, and wraps a loader in a search object. Department families,
 * allowed fonds, forbidden records and statuses and other settings are read again on every
 * createSearch call, so changed settings and the current time apply to the next search built.
 * Loaders that return only ids are paired with one of the two result converter factory beans,
 * which turn ids into records carrying exports. The external-datasource factory sits behind a
 * Caffeine cache that closes searches it removes, and the newest-documents loader bean is shared
 * by the newest search and NewestDocumentsService.
 */
package cz.sollania.portaro.config;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.RemovalCause;

import cz.sollania.portaro.acquisition.RecordDemand;
import cz.sollania.portaro.app.CatalogConstants;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.AuthContextualDepartmentsLoader;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.cache.FallbackableCompositeCacheManager;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadableByIdLoaderAdapter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.datasource.Datasource;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.exemplar.ExemplarWithDocumentAndDiscardion;
import cz.sollania.portaro.exemplar.discard.Discardion;
import cz.sollania.portaro.file.FileProcessingState;
import cz.sollania.portaro.file.FileSearchParams;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.inventory.Capture;
import cz.sollania.portaro.inventory.Inventory;
import cz.sollania.portaro.inventory.Match;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.reminder.LoanReminder;
import cz.sollania.portaro.loan.reminder.LoanReminderConstants;
import cz.sollania.portaro.messages.MessageConstants;
import cz.sollania.portaro.messages.MessageSendingsSendStatus;
import cz.sollania.portaro.messages.MessageSeverity;
import cz.sollania.portaro.messages.dto.Message;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.record.ExportingRecord;
import cz.sollania.portaro.record.IdsToRecordsConverter;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordExportsGeneratorFactory;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.authority.RecordHierarchyLoader;
import cz.sollania.portaro.record.authority.RichAuthority;
import cz.sollania.portaro.record.authority.RichAuthorityDetailedProxy;
import cz.sollania.portaro.record.document.IdsToDocumentsConverter;
import cz.sollania.portaro.record.document.RichDocument;
import cz.sollania.portaro.record.edit.RecordEntryElementResolver;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.newestdocuments.NewestDocumentsService;
import cz.sollania.portaro.record.operation.RecordOperation;
import cz.sollania.portaro.record.search.RawableSearchService;
import cz.sollania.portaro.record.sec.CurrentAuthEditableFondsLoader;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.PageSearchLoaderSearch;
import cz.sollania.portaro.search.ResultConvertingPageSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.search.factory.SearchFactory;
import cz.sollania.portaro.search.factory.SearchFactoryCaching;
import cz.sollania.portaro.search.factory.SearchFactoryMatching;
import cz.sollania.portaro.search.factory.SearchFactoryResolverMatcher;
import cz.sollania.portaro.search.impl.SpringDbMostLentDocumentsLoader;
import cz.sollania.portaro.search.impl.SpringDbMostWatchedDocumentsLoader;
import cz.sollania.portaro.search.impl.SpringDbNewestDocumentsLoader;
import cz.sollania.portaro.search.impl.SpringDbTopRatedLoader;
import cz.sollania.portaro.search.lucene.LuceneSearchResult;
import cz.sollania.portaro.search.sorting.Sorting;
import cz.sollania.portaro.search.view.ResultConverterFactory;
import cz.sollania.portaro.search.z.ZServerSearch;
import cz.sollania.portaro.search.z.ZServerService;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.user.User;

import java.beans.ConstructorProperties;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.cache.Cache;
import org.springframework.cache.caffeine.CaffeineCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Configuration
@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({
	"queryFactory",
	"notCriticalJdbcTemplate",
	"cacheService",
	"settingLoader",
	"departmentAccessor",
	"familyModeAuthContextualDepartmentsLoader",
	"allowedDocumentFondsDepartmentedProvider",
	"allowedAuthorityFondsDepartmentedProvider",
	"allowedFondsDepartmentedProvider",
	"recordHierarchyLoader",
	"recordSearchService",
	"notCriticalAuthoritySearchSqlLoader",
	"notCriticalDocumentIdSearchSqlLoader",
	"cacheManager",
    "richRecordLoader",
    "authorityByKindedIdLoader",
    "nonDetailedDocumentLoader",
    "detailedDocumentLoader",
    "documentByKindedIdLoader",
	"discardionLoader",
	"defaultExemplarSearchSortingProvider",
	"zServerService",
	"externalRecordRepository",
	"recordEntryElementResolver",
	"exemplarSearchLoader",
	"userSearchLoader",
	"fileSearchLoader",
	"paymentSearchLoader",
	"inventorySearchLoader",
	"captureSearchLoader",
	"matchSearchLoader",
	"loanSearchLoader",
	"loanReminderSearchLoader",
	"recordDemandSearchLoader",
	"recordOperationSearchLoader",
	"messageSearchLoader",
	"searchSortingLoader",
	"defaultDocumentSearchSortingProvider",
	"defaultAuthoritySearchSortingProvider",
	"authenticationHolder",
	"currentAuthEditableDepartmentsLoader",
	"allowedDatasetsDepartmentedProvider",
	"recordExportsGeneratorFactory",
	"currentAuthEditableFondsLoader"
})})
public class SearchImplConfig {

	@NonNull
	private final QueryFactory queryFactory;
	@NonNull
	private final NamedParameterJdbcOperations notCriticalJdbcTemplate;
	@NonNull
	private final CacheService cacheService;
	
	@NonNull
	private final SettingLoader settingLoader;
	@NonNull
	private final DepartmentAccessor departmentAccessor;
	// Gives the exemplar, user, payment and loan searches their DEPARTMENT default from the
	// current authentication together with the current department, rather than from the plain
	// department family.
	@NonNull
	private final AuthContextualDepartmentsLoader familyModeAuthContextualDepartmentsLoader;
	// Supplies the FOND default for searches limited to documents: document index, top rated and
	// most watched, and a filtered copy for most lent. It is also handed whole to
	// NewestDocumentsService.
	@NonNull
	private final ContextualProvider<Department, List<Fond>> allowedDocumentFondsDepartmentedProvider;
	// Supplies the FOND default of the authority index search and of the exemplar search.
	@NonNull
	private final ContextualProvider<Department, List<Fond>> allowedAuthorityFondsDepartmentedProvider;
	// Supplies the FOND default of the global and external-datasource searches. It also limits
	// related-record fonds in the authority index when only used authorities are shown.
	@NonNull
	private final ContextualProvider<Department, List<Fond>> allowedFondsDepartmentedProvider;
	@NonNull
	private final RecordHierarchyLoader recordHierarchyLoader;
	// Backs the global search through RawableSearch; its raw results are turned into records by
	// the converter from resultConverterFactory.
	@NonNull
	private final RawableSearchService<LuceneSearchResult<cz.sollania.portaro.record.Record, MapBackedParams>, MapBackedParams, cz.sollania.portaro.record.Record> recordSearchService;
	@NonNull
	private final PageSearchLoader<MapBackedParams, RichAuthority> notCriticalAuthoritySearchSqlLoader;
	@NonNull
	private final PageSearchLoader<MapBackedParams, UUID> notCriticalDocumentIdSearchSqlLoader;
	// Composite manager that the external-datasource factory extends with its own Caffeine
	// manager, and from which it then reads the "search" cache.
	@NonNull
	private final FallbackableCompositeCacheManager cacheManager;
	// Used by both result converter factories, directly for document ids and as the plain-record
	// fallback for mixed ids.
	@NonNull
	private final AllByIdsLoadable<RichRecord, UUID> richRecordLoader;
	@NonNull
    private final AllByIdsLoadable<RichAuthority, Integer> authorityByKindedIdLoader;
    // Loads the documents attached to each page of exemplar results, together with
    // discardionLoader.
    @NonNull
    private final AllByIdsLoadable<RichDocument, UUID> nonDetailedDocumentLoader;
    // Used only by NewestDocumentsService; the newest search itself converts ids through
    // documentIdsResultConverterFactory.
    @NonNull
    private final AllByIdsLoadable<RichDocument, UUID> detailedDocumentLoader;
    @NonNull
    private final IdAndIdsLoadable<RichDocument, Integer> documentByKindedIdLoader;
	@NonNull
	private final AllByIdsLoadable<Discardion, Long> discardionLoader;
	@NonNull
	private final Provider<Sorting> defaultExemplarSearchSortingProvider;
	@NonNull
	private final ZServerService zServerService;
	// Passed to each ZServerSearch together with recordEntryElementResolver and the user's
	// editable fonds.
	@NonNull
	private final Saver<cz.sollania.portaro.record.Record> externalRecordRepository;
	@NonNull
	private final RecordEntryElementResolver recordEntryElementResolver;
	@NonNull
	private final PageSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader;
	@NonNull
	private final PageSearchLoader<MapBackedParams, ? extends User> userSearchLoader;
	@NonNull
	private final PageSearchLoader<MapBackedParams, IdentifiedFile> fileSearchLoader;
	@NonNull
	private final PageSearchLoader<MapBackedParams, Payment> paymentSearchLoader;
	@NonNull
	private final PageSearchLoader<MapBackedParams, Inventory> inventorySearchLoader;
	@NonNull
	private final PageSearchLoader<MapBackedParams, Capture> captureSearchLoader;
	@NonNull
	private final PageSearchLoader<MapBackedParams, Match> matchSearchLoader;
	@NonNull
	private final PageSearchLoader<MapBackedParams, Loan> loanSearchLoader;
	@NonNull
	private final PageSearchLoader<MapBackedParams, LoanReminder> loanReminderSearchLoader;
	@NonNull
	private final PageSearchLoader<MapBackedParams, RecordDemand> recordDemandSearchLoader;
	@NonNull
	private final PageSearchLoader<MapBackedParams, RecordOperation> recordOperationSearchLoader;
	@NonNull
	private final PageSearchLoader<MapBackedParams, Message> messageSearchLoader;
	// Consulted only when the global search gets type "by-authority", to load the sorting with id
	// PNAZEV.
	@NonNull
	private final ByIdLoadable<Sorting, String> searchSortingLoader;
	@NonNull
	private final Provider<Sorting> defaultDocumentSearchSortingProvider;
	@NonNull
	private final Provider<Sorting> defaultAuthoritySearchSortingProvider;
	// Read when a search is created. The departments and editable fonds derived from it are
	// therefore fixed for the lifetime of that search object.
	@NonNull
	private final AuthenticationHolder authenticationHolder;
	@NonNull
	private final CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
	// Lists the datasets allowed for a department; the external-datasource search takes its
	// DATASOURCE default from the first suitable one.
	@NonNull
	private final ContextualProvider<Department, @NonNull List<Datasource>> allowedDatasetsDepartmentedProvider;
    // Shared by both result converter factories and by the external-datasource converter that
    // attaches exports to each found record.
    @NonNull
    private final RecordExportsGeneratorFactory recordExportsGeneratorFactory;
    
	@NonNull
	private final CurrentAuthEditableFondsLoader currentAuthEditableFondsLoader;





	// Builds the catch-all record search: its matcher accepts any request and it searches through
	// recordSearchService. Its defaults restrict drafts, deleted and excluded records, fonds,
	// forbidden statuses and records, and departments. The sorting depends on the requested kind
	// and type.
	@Bean
    public SearchFactory globalSearchFactory() {
        return new SearchFactoryMatching(
                new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherAlwaysMatching()
        ) {
            @Override
            public AbstractStandardSearch<MapBackedParams, cz.sollania.portaro.record.Record> createSearch(
                    MapBackedParams customParams,
                    Department currentDepartment,
                    Locale locale,
                    List<String> exports
            ) {
            	// These four reads go through castedGetOrNull, so any of them may be null. The
            	// code below therefore tests kind for null and compares type and datasource with
            	// Objects.equals, which lets a missing value fall through to the default branches.
            	cz.sollania.portaro.record.Record recordRelatedRecord = ObjectUtil.castedGetOrNull(customParams, MapBackedParams.class, p -> (cz.sollania.portaro.record.Record) p.get(RecordConstants.SearchParams.RECORD_RELATED_RECORD));
            	String type = ObjectUtil.castedGetOrNull(customParams, MapBackedParams.class, p -> (String) p.get(CoreSearchParams.TYPE));
            	List<String> kind = ObjectUtil.castedGetOrNull(customParams, MapBackedParams.class, p -> (List) p.get(CoreSearchParams.KIND));
            	Datasource datasource = ObjectUtil.castedGetOrNull(customParams, MapBackedParams.class, p -> (Datasource) p.get(CoreSearchParams.DATASOURCE));
                // The defaults are rebuilt on every createSearch call, so department-scoped
                // settings and fond lists reflect the state at that moment.
                MapBackedParams defaultParams = MapBackedParams.build(p -> {
                	p.set(CoreSearchParams.RIGHT_HAND_EXTENSION, false); //XXX pouze pro global search
                	p.set(CoreSearchParams.FACETS_ENABLED, true);
                	
                	p.set(CoreSearchParams.INCLUDE_DRAFT, false);
                	p.set(CoreSearchParams.INCLUDE_DELETED, false);
                    p.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);
                    // All fonds allowed for the department, documents and authorities alike, since
                    // the global search can return both kinds.
                    p.set(RecordConstants.SearchParams.FOND, allowedFondsDepartmentedProvider.getOn(currentDepartment));
                    // The setting holds status ids; wrapping RecordStatus.CODEBOOK in the adapter
                    // resolves them to RecordStatus objects in one getAllByIds call. The same
                    // two-step lookup is repeated in the other record searches.
                    p.set(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS,
                            new AllByIdsLoadableByIdLoaderAdapter<>(RecordStatus.CODEBOOK).getAllByIds(settingLoader.getDepartmentedProvider(SettingKeys.FORBIDDEN_RECORD_STATUSES).getOn(currentDepartment))
                    );
                    // Forbidden records go in exactly as the setting provides them, without
                    // resolving them to objects.
                    p.set(RecordConstants.SearchParams.FORBIDDEN_RECORD,
                            settingLoader.getDepartmentedProvider(SettingKeys.FORBIDDEN_RECORDS).getOn(currentDepartment)
                    );

					// Choosing the all-departments local datasource sets UNRESTRICTED_DEPARTMENT
					// to every department and leaves DEPARTMENT unset. Any other datasource,
					// including none, limits the search to a copy of the current department's
					// family.
					if (Objects.equals(datasource, CatalogConstants.Search.DATASOURCE_LOCAL_ALL_DEPARTMENTS)) {
						p.set(CoreSearchParams.UNRESTRICTED_DEPARTMENT, departmentAccessor.getAll());
					} else {
						p.set(CoreSearchParams.DEPARTMENT, new ArrayList<>(departmentAccessor.getFamily(currentDepartment)));
					}
					
                    // The authority sorting applies only when kind is exactly ["authority"]. For
                    // example, ["authority","document"] has size 2 and falls through to the type
                    // test. A null kind skips straight to that test too. Type "by-authority" loads
                    // the PNAZEV sorting, and every other case uses the default document sorting.
                    if (kind != null && kind.size() == 1 && kind.contains("authority"))  {
                    	p.set(CoreSearchParams.SORTING, defaultAuthoritySearchSortingProvider.get());
                    } else if (Objects.equals(type, "by-authority")) {
                    	p.set(CoreSearchParams.SORTING, searchSortingLoader.getById("PNAZEV"));
                    } else {
                    	p.set(CoreSearchParams.SORTING, defaultDocumentSearchSortingProvider.get());
                    }
                });

                // Extra model entries passed to the result converter; the map stays empty unless
                // the request names a related record.
                Map<String, Object> additionalModel = new HashMap<>();

                if (recordRelatedRecord != null) {
                    // Exposes the record the search is related to under "authoritySearchedBy" for
                    // whatever renders the converted results.
                    additionalModel.put("authoritySearchedBy", recordRelatedRecord);
                }
                
                // Converts the string ids returned by recordSearchService into records with the
                // requested exports, for this department and locale.
                Converter<List<String>, List<? extends cz.sollania.portaro.record.Record>> resultConverter =
                		resultConverterFactory().getResultConverter(currentDepartment, locale, exports, additionalModel);
                // Unlike most factories here, this one enables page size changes, sorting and
                // facets, which matches FACETS_ENABLED being set true in the defaults.
                return new cz.sollania.portaro.record.search.RawableSearch<>(recordSearchService, resultConverter)
                		.pageSizeChangeable(true)
                        .sortable(true)
                        .facetable(true)
                        .withDefaultParams(defaultParams);
            }
        };
    }

    // Provides the factory for type "document-index": an alphabetic listing of document records
    // taken from the SQL-based document id loader rather than from the Lucene search service.
    @Bean
    public SearchFactory documentIndexSearchFactory() {

        new SearchFactoryMatching(
                new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("document-index")
        ) {

            @Override
            public AbstractStandardSearch<MapBackedParams, cz.sollania.portaro.record.Record> createSearch(
                    MapBackedParams customParams,
                    Department currentDepartment,
                    Locale locale,
                    List<String> exports
            ) {
                MapBackedParams defaultParams = MapBackedParams.build(p -> {
                    p.set(CoreSearchParams.KIND, List.of("document"));
                    p.set(CoreSearchParams.DEPARTMENT, new ArrayList<>(departmentAccessor.getFamily(currentDepartment)));

                    p.set(CoreSearchParams.INCLUDE_DRAFT, false);
                    p.set(CoreSearchParams.INCLUDE_DELETED, false);
                    p.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);
                    p.set(RecordConstants.SearchParams.FOND, allowedDocumentFondsDepartmentedProvider.getOn(currentDepartment));
                    p.set(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS,
                            new AllByIdsLoadableByIdLoaderAdapter<>(RecordStatus.CODEBOOK).getAllByIds(settingLoader.getDepartmentedProvider(SettingKeys.FORBIDDEN_RECORD_STATUSES).getOn(currentDepartment))
                    );
                    p.set(RecordConstants.SearchParams.FORBIDDEN_RECORD,
                            settingLoader.getDepartmentedProvider(SettingKeys.FORBIDDEN_RECORDS).getOn(currentDepartment)
                    );
                    p.set(CoreSearchParams.SORTING, Sorting.ofDefaultMessage("PNAZEV", true));

                });

                return new cz.sollania.portaro.record.search.RawableSearch<>(recordSearchService, resultConverterFactory().getResultConverter(currentDepartment, locale, exports, null))
                        .pageSizeChangeable(true)
                        .alphabetic(true)
                        .withDefaultParams(defaultParams);
            }
        };

        // This anonymous factory is the one returned and registered for type "document-index".
        return new SearchFactoryMatching(
                new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("document-index")
        ) {
            @Override
            public AbstractStandardSearch<MapBackedParams, cz.sollania.portaro.record.Record> createSearch(
                    MapBackedParams customParams,
                    Department currentDepartment,
                    Locale locale,
                    List<String> exports
            ) {
                // These defaults match the top-rated and most-watched searches: documents only,
                // the department family, no drafts, deleted or excluded records, document fonds
                // only, and forbidden statuses and records removed. No SORTING default is set
                // here.
                MapBackedParams defaultParams = MapBackedParams.build(p -> {
                    p.set(CoreSearchParams.KIND, List.of("document"));
                    p.set(CoreSearchParams.DEPARTMENT, new ArrayList<>(departmentAccessor.getFamily(currentDepartment)));

                    p.set(CoreSearchParams.INCLUDE_DRAFT, false);
                    p.set(CoreSearchParams.INCLUDE_DELETED, false);
                    p.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);
                    p.set(RecordConstants.SearchParams.FOND, allowedDocumentFondsDepartmentedProvider.getOn(currentDepartment));
                    p.set(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS,
                            new AllByIdsLoadableByIdLoaderAdapter<>(RecordStatus.CODEBOOK).getAllByIds(settingLoader.getDepartmentedProvider(SettingKeys.FORBIDDEN_RECORD_STATUSES).getOn(currentDepartment))
                    );
                    p.set(RecordConstants.SearchParams.FORBIDDEN_RECORD,
                            settingLoader.getDepartmentedProvider(SettingKeys.FORBIDDEN_RECORDS).getOn(currentDepartment)
                    );
                });

                // The SQL loader yields UUIDs for one page; wrapping it converts those ids into
                // document records with exports before the search sees them.
                PageSearchLoader<MapBackedParams, cz.sollania.portaro.record.Record> documentSearchLoader = new ResultConvertingPageSearchLoader<>(
                        notCriticalDocumentIdSearchSqlLoader,
                        documentIdsResultConverterFactory().getResultConverter(currentDepartment, locale, exports, null)
                );

                // alphabetic(true) marks the search as an alphabetic index; page size may change.
                return new PageSearchLoaderSearch<>(documentSearchLoader)
                        .pageSizeChangeable(true)
                        .alphabetic(true)
                        .withDefaultParams(defaultParams);
            }
        };

    }

    // Provides the factory for type "top-rated", which ranks documents with an SQL loader and
    // converts the resulting ids to records.
    @Bean
    public SearchFactory topRatedSearchFactory() {

        // Created once when the bean is built and captured by the anonymous class, so every
        // top-rated search shares this loader and only the parameters differ per call.
        PageSearchLoader<MapBackedParams, UUID> topRatedDocumentsLoader = new SpringDbTopRatedLoader(
                notCriticalJdbcTemplate,
                queryFactory
        );

        return new SearchFactoryMatching(
                new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("top-rated")
        ) {
            @Override
            public AbstractStandardSearch<MapBackedParams, ? extends cz.sollania.portaro.record.Record> createSearch(
                    MapBackedParams customParams,
                    Department currentDepartment,
                    Locale locale,
                    List<String> exports
            ) {
                MapBackedParams defaultParams = MapBackedParams.build(p -> {
                    p.set(CoreSearchParams.KIND, List.of("document"));
                    p.set(CoreSearchParams.DEPARTMENT, new ArrayList<>(departmentAccessor.getFamily(currentDepartment)));

                    p.set(CoreSearchParams.INCLUDE_DRAFT, false);
                    p.set(CoreSearchParams.INCLUDE_DELETED, false);
                    p.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);
                    p.set(RecordConstants.SearchParams.FOND, allowedDocumentFondsDepartmentedProvider.getOn(currentDepartment));
                    p.set(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS,
                            new AllByIdsLoadableByIdLoaderAdapter<>(RecordStatus.CODEBOOK).getAllByIds(settingLoader.getDepartmentedProvider(SettingKeys.FORBIDDEN_RECORD_STATUSES).getOn(currentDepartment))
                    );
                    p.set(RecordConstants.SearchParams.FORBIDDEN_RECORD,
                            settingLoader.getDepartmentedProvider(SettingKeys.FORBIDDEN_RECORDS).getOn(currentDepartment)
                    );

                });

                // Pairs the shared top-rated loader with a converter made for this call's
                // department, locale and exports.
                PageSearchLoader<MapBackedParams, ? extends cz.sollania.portaro.record.Record> documentSearchLoader = new ResultConvertingPageSearchLoader<>(
                        topRatedDocumentsLoader,
                        documentIdsResultConverterFactory().getResultConverter(currentDepartment, locale, exports, null)
                );

                return new PageSearchLoaderSearch<>(documentSearchLoader)
                        .pageSizeChangeable(true)
                        .withDefaultParams(defaultParams);
            }
        };
    }

    // Provides the factory for type "newest": documents whose exemplars fall in a date window
    // ending now. The window starts a configurable number of days back.
    @Bean
    public SearchFactory newestSearchFactory() {
        return new SearchFactoryMatching(
                new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("newest")
        ) {
            @Override
            public AbstractStandardSearch<MapBackedParams, ? extends cz.sollania.portaro.record.Record> createSearch(
                    MapBackedParams customParams,
                    Department currentDepartment,
                    Locale locale,
                    List<String> exports
            ) {
                MapBackedParams defaultParams = MapBackedParams.build(p -> {
                    p.set(CoreSearchParams.KIND, List.of("document"));
                    // Unlike most searches, only the online departments of the family are kept, so
                    // documents held only in offline departments are left out.
                    p.set(CoreSearchParams.DEPARTMENT, Department.filterOnlineDepartments(departmentAccessor.getFamily(currentDepartment)));

                    p.set(CoreSearchParams.INCLUDE_DRAFT, false);
                    p.set(CoreSearchParams.INCLUDE_DELETED, false);
                    p.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);
                    // Restricts the search to exemplars in the statuses configured for news, read
                    // for the current department.
                    p.set(RecordConstants.SearchParams.EXEMPLAR_STATUS,
                            settingLoader.getDepartmentedProvider(SettingKeys.NEWS_EXEMPLAR_STATUSES).getOn(currentDepartment)
                    );
                    p.set(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS,
                            new AllByIdsLoadableByIdLoaderAdapter<>(RecordStatus.CODEBOOK).getAllByIds(settingLoader.getDepartmentedProvider(SettingKeys.FORBIDDEN_RECORD_STATUSES).getOn(currentDepartment))
                    );
                    p.set(RecordConstants.SearchParams.FORBIDDEN_RECORD,
                            settingLoader.getDepartmentedProvider(SettingKeys.FORBIDDEN_RECORDS).getOn(currentDepartment)
                    );
                    // The window start is now minus NEWS_SEARCH_MAX_AGE days. With a setting of
                    // 30, the search covers roughly the last 30 days up to TO_DATE. Both instants
                    // are taken from separate now() calls on each createSearch.
                    p.set(CoreSearchParams.FROM_DATE,
                          Instant.now().minus(Duration.ofDays(
                                  settingLoader.getDepartmentedProvider(SettingKeys.NEWS_SEARCH_MAX_AGE).getOn(currentDepartment)
                          ))
                    );
                    p.set(CoreSearchParams.TO_DATE, Instant.now());

                });

                // newestDocumentsLoader() is a @Bean method. Under Spring's default proxying of
                // @Configuration classes, this call returns the same singleton that
                // newestDocumentsService receives, not a new loader.
                PageSearchLoader<MapBackedParams, ? extends cz.sollania.portaro.record.Record> documentSearchLoader = new ResultConvertingPageSearchLoader<>(
                        newestDocumentsLoader(),
                        documentIdsResultConverterFactory().getResultConverter(currentDepartment, locale, exports, null)
                );

                return new PageSearchLoaderSearch<>(documentSearchLoader)
                        .pageSizeChangeable(true)
                        .withDefaultParams(defaultParams);
            }
        };
    }

    // Provides the factory for type "authority-index", an alphabetic listing of authority records
    // served by the SQL authority loader.
    @Bean
    public SearchFactory authorityIndexSearchFactory() {

        new SearchFactoryMatching(
                new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("authority-index")
        ) {
            @Override
            public AbstractStandardSearch<MapBackedParams, cz.sollania.portaro.record.Record> createSearch(
                    MapBackedParams customParams,
                    Department currentDepartment,
                    Locale locale,
                    List<String> exports
            ) {
                MapBackedParams defaultParams = MapBackedParams.build(p -> {
                    p.set(CoreSearchParams.KIND, List.of("authority"));
                    p.set(CoreSearchParams.DEPARTMENT, new ArrayList<>(departmentAccessor.getFamily(currentDepartment)));

                    p.set(RecordConstants.SearchParams.FOND, allowedAuthorityFondsDepartmentedProvider.getOn(currentDepartment));
                    if (settingLoader.getDepartmentedProvider(SettingKeys.ONLY_USED_AUTHORITIES_SHOW_ENABLED).getOn(currentDepartment)) {
                        p.set(RecordConstants.SearchParams.RECORD_RELATED_RECORD_FOND, allowedFondsDepartmentedProvider.getOn(currentDepartment));
                    }
                    p.set(CoreSearchParams.SORTING, Sorting.ofDefaultMessage("PNAZEV", true));
                });
                return new cz.sollania.portaro.record.search.RawableSearch<>(recordSearchService, resultConverterFactory().getResultConverter(currentDepartment, locale, exports, null))
                        .pageSizeChangeable(true)
                        .alphabetic(true)
                        .withDefaultParams(defaultParams);
            }
        };

        // This anonymous factory is the one returned and registered for type "authority-index".
        return new SearchFactoryMatching(
                new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("authority-index")
        ) {

            @Override
            public AbstractStandardSearch<MapBackedParams, RichAuthority> createSearch(
                    MapBackedParams customParams,
                    Department currentDepartment,
                    Locale locale,
                    List<String> exports
            ) {
                // No DEPARTMENT, draft, deleted or excluded defaults are set here; only kind,
                // authority fonds, the optional related-record fond restriction and PNAZEV
                // sorting.
                MapBackedParams defaultParams = MapBackedParams.build(p -> {
                    p.set(CoreSearchParams.KIND, List.of("authority"));

                    p.set(RecordConstants.SearchParams.FOND, allowedAuthorityFondsDepartmentedProvider.getOn(currentDepartment));
                    // When the department setting to show only used authorities is on, results are
                    // limited to authorities linked from records in the department's allowed
                    // fonds.
                    if (settingLoader.getDepartmentedProvider(SettingKeys.ONLY_USED_AUTHORITIES_SHOW_ENABLED).getOn(currentDepartment)) {
                        p.set(RecordConstants.SearchParams.RECORD_RELATED_RECORD_FOND, allowedFondsDepartmentedProvider.getOn(currentDepartment));
                    }
                    p.set(CoreSearchParams.SORTING, Sorting.ofDefaultMessage("PNAZEV", true));
                });

                // Each authority on the page is wrapped in a RichAuthorityDetailedProxy that holds
                // recordHierarchyLoader, so hierarchy data can be fetched through the proxy.
                PageSearchLoader<MapBackedParams, RichAuthority> convertedAuthoritySearchLoader = new ResultConvertingPageSearchLoader<>(
                        notCriticalAuthoritySearchSqlLoader,
                        list -> ListUtil.convert(
                                list,
                                authority -> new RichAuthorityDetailedProxy(authority, recordHierarchyLoader, false)
                        )
                );

                // pageSizeChangeable is not called here, unlike the document index.
                return new PageSearchLoaderSearch<>(convertedAuthoritySearchLoader)
                        .alphabetic(true)
                        .withDefaultParams(defaultParams);
            }
        };
    }

    // Provides the factory for type "most-lent": documents ranked by an SQL loader over lending in
    // the last 150 days, converted from ids to records.
    @Bean
    public SearchFactory mostLentSearchFactory() {

        // Built once per bean and shared by every most-lent search; this loader also receives
        // departmentAccessor and the constant 100, unlike the other ranking loaders.
        PageSearchLoader<MapBackedParams, UUID> mostLentDocumentsLoader = new SpringDbMostLentDocumentsLoader(
                notCriticalJdbcTemplate,
                queryFactory,
                100,
                departmentAccessor
        );

        return new SearchFactoryMatching(
                new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("most-lent")
        ) {
            @Override
            public AbstractStandardSearch<MapBackedParams, ? extends cz.sollania.portaro.record.Record> createSearch(
                    MapBackedParams customParams,
                    Department currentDepartment,
                    Locale locale,
                    List<String> exports
            ) {
                MapBackedParams defaultParams = MapBackedParams.build(p -> {
                    p.set(CoreSearchParams.KIND, List.of("document"));
                    p.set(CoreSearchParams.DEPARTMENT, new ArrayList<>(departmentAccessor.getFamily(currentDepartment)));

                    p.set(CoreSearchParams.INCLUDE_DRAFT, false);
                    p.set(CoreSearchParams.INCLUDE_DELETED, false);
                    p.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);
                    // This search also drops exemplars listed in the department's
                    // forbidden-exemplars setting, which the other document searches don't set.
                    p.set(RecordConstants.SearchParams.FORBIDDEN_EXEMPLAR,
                            settingLoader.getDepartmentedProvider(SettingKeys.FORBIDDEN_EXEMPLARS).getOn(currentDepartment)
                    );
                    // Keeps every allowed document fond when periodicals are enabled for
                    // most-lent; otherwise it keeps only fonds that are not periodical. The
                    // setting is read once for each fond tested.
                    p.set(RecordConstants.SearchParams.FOND,
                            ListUtil.filter(
                                    allowedDocumentFondsDepartmentedProvider.getOn(currentDepartment),
                                    fond -> settingLoader.getDepartmentedProvider(SettingKeys.MOST_LENT_DOCUMENTS_WITH_PERIODICALS_ENABLED).getOn(currentDepartment) || !fond.isPeriodical()
                            )
                    );
                    p.set(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS,
                            new AllByIdsLoadableByIdLoaderAdapter<>(RecordStatus.CODEBOOK).getAllByIds(settingLoader.getDepartmentedProvider(SettingKeys.FORBIDDEN_RECORD_STATUSES).getOn(currentDepartment))
                    );
                    p.set(RecordConstants.SearchParams.FORBIDDEN_RECORD,
                            settingLoader.getDepartmentedProvider(SettingKeys.FORBIDDEN_RECORDS).getOn(currentDepartment)
                    );
                    // Fixed window: from 150 days before now up to now, taken at createSearch
                    // time.
                    p.set(CoreSearchParams.FROM_DATE,
                          Instant.now().minus(Duration.ofDays(
                                  150
                          ))
                    );
                    p.set(CoreSearchParams.TO_DATE, Instant.now());

                });



                // Pairs the shared most-lent loader with a converter for this department, locale
                // and exports.
                PageSearchLoader<MapBackedParams, ? extends cz.sollania.portaro.record.Record> documentSearchLoader = new ResultConvertingPageSearchLoader<>(
                        mostLentDocumentsLoader,
                        documentIdsResultConverterFactory().getResultConverter(currentDepartment, locale, exports, null)
                );

                return new PageSearchLoaderSearch<>(documentSearchLoader)
                        .pageSizeChangeable(true)
                        .withDefaultParams(defaultParams);
            }
        };
    }

    // Provides the factory for type "most-watched", which ranks documents with an SQL loader and
    // converts the ids to records, using the same defaults as top rated.
    @Bean
    public SearchFactory mostWatchedSearchFactory() {

        // Created once and shared by all most-watched searches.
        PageSearchLoader<MapBackedParams, UUID> mostWatchedDocumentsLoader = new SpringDbMostWatchedDocumentsLoader(
                notCriticalJdbcTemplate,
                queryFactory
        );

        return new SearchFactoryMatching(
            new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("most-watched")
        ) {
            @Override
            public AbstractStandardSearch<MapBackedParams, ? extends cz.sollania.portaro.record.Record> createSearch(
                    MapBackedParams customParams,
                    Department currentDepartment,
                    Locale locale,
                    List<String> exports
            ) {

                MapBackedParams defaultParams = MapBackedParams.build(p -> {
                    p.set(CoreSearchParams.KIND, List.of("document"));
                    p.set(CoreSearchParams.DEPARTMENT, new ArrayList<>(departmentAccessor.getFamily(currentDepartment)));

                    p.set(CoreSearchParams.INCLUDE_DRAFT, false);
                    p.set(CoreSearchParams.INCLUDE_DELETED, false);
                    p.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);
                    p.set(RecordConstants.SearchParams.FOND, allowedDocumentFondsDepartmentedProvider.getOn(currentDepartment));
                    p.set(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS,
                            new AllByIdsLoadableByIdLoaderAdapter<>(RecordStatus.CODEBOOK).getAllByIds(settingLoader.getDepartmentedProvider(SettingKeys.FORBIDDEN_RECORD_STATUSES).getOn(currentDepartment))
                    );
                    p.set(RecordConstants.SearchParams.FORBIDDEN_RECORD,
                            settingLoader.getDepartmentedProvider(SettingKeys.FORBIDDEN_RECORDS).getOn(currentDepartment)
                    );
                });



                PageSearchLoader<MapBackedParams, ? extends cz.sollania.portaro.record.Record> documentSearchLoader = new ResultConvertingPageSearchLoader<>(
                        mostWatchedDocumentsLoader,
                        documentIdsResultConverterFactory().getResultConverter(currentDepartment, locale, exports, null)
                );

                return new PageSearchLoaderSearch<>(documentSearchLoader)
                        .pageSizeChangeable(true)
                        .withDefaultParams(defaultParams);
            }
        };
    }

    // Provides the exemplar search. Each page of exemplars is enriched with its document and
    // discardion before the page is returned.
    @Bean
    public SearchFactory exemplarSearchFactory() {

        // Matches either request type "exemplar-search" or a request whose single kind is
        // "exemplar".
        return new SearchFactoryMatching(
                new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherDisjunction(
                        new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("exemplar-search"),
                        new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind("exemplar")
                )
        ) {
            // Enriches a page with two batch loads, all documents in one call and all discardions
            // in one call, instead of one lookup per exemplar. Each exemplar is then paired with
            // its loaded document and discardion, looked up by id within those lists.
            private List<ExemplarWithDocumentAndDiscardion> loadDocumentsAndDiscardionsToExemplars(List<? extends Exemplar> exemplars) {

                // Record ids may repeat when several exemplars share a document; they are passed
                // to the loader as they are.
                List<UUID> recordIds = ListUtil.convert(exemplars, Exemplar::getRecordId);
                List<RichDocument> documents = nonDetailedDocumentLoader.getAllByIds(recordIds);

                List<Long> discardionIds = ListUtil.convert(exemplars, Exemplar::getDiscardionId);
                List<Discardion> discardions = discardionLoader.getAllByIds(discardionIds);

                // Builds one ExemplarWithDocumentAndDiscardion for each exemplar of the page.
                return ListUtil.convert(
                        exemplars,
                        exemplar -> {
                            RichDocument document = ListUtil.getById(documents, exemplar.getRecordId());
                            Discardion discardion = ListUtil.getById(discardions, exemplar.getDiscardionId());
                            return new ExemplarWithDocumentAndDiscardion(
                                    exemplar,
                                    document,
                                    discardion
                            );
                        }
                );
            }

            @Override
            public AbstractStandardSearch<MapBackedParams, ExemplarWithDocumentAndDiscardion> createSearch(
                    MapBackedParams customParams,
                    Department currentDepartment,
                    Locale locale,
                    List<String> exports
            ) {
                MapBackedParams defaultParams = MapBackedParams.build(p -> {
                    p.set(CoreSearchParams.KIND, List.of("exemplar"));

                    // Active exemplars are included and deleted ones are not; INCLUDE_FAKE below
                    // also leaves out exemplars flagged as fake.
                    p.set(CoreSearchParams.INCLUDE_ACTIVE, true);
                    p.set(CoreSearchParams.INCLUDE_DELETED, false);

                    // Departments come from the current authentication and department together, so
                    // two users searching the same department may get different defaults.
                    p.set(CoreSearchParams.DEPARTMENT, familyModeAuthContextualDepartmentsLoader.getAll(
                        authenticationHolder.getCurrentAuth(),
                        currentDepartment
                    ));
                    p.set(RecordConstants.SearchParams.FOND, allowedAuthorityFondsDepartmentedProvider.getOn(currentDepartment));

                    p.set(ExemplarConstants.SearchParams.INCLUDE_FAKE, false);

                    p.set(CoreSearchParams.SORTING, defaultExemplarSearchSortingProvider.get());
                });

                // The page content is cast to exemplars, which relies on exemplarSearchLoader
                // producing Exemplar items. The enrichment runs once for each loaded page.
                final var richSearchLoader = new ResultConvertingPageSearchLoader<>(
                    exemplarSearchLoader,
                    exemplars -> loadDocumentsAndDiscardionsToExemplars((List<? extends Exemplar>) exemplars)
                );
                // Page size changes and sorting are allowed, and SORTING defaults to the exemplar
                // sorting provider.
                return new PageSearchLoaderSearch<>(richSearchLoader)
                    .pageSizeChangeable(true)
                    .sortable(true)
                    .withDefaultParams(defaultParams);
            }
        };
    }

    // Provides the factory for type "user-search": users from userSearchLoader, excluding drafts
    // and deleted ones. Departments are derived from the current authentication.
    @Bean
    public SearchFactory userSearchFactory() {
		return new SearchFactoryMatching(
			new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("user-search")
		) {
			@Override
			public AbstractStandardSearch<MapBackedParams, ? extends User> createSearch(
				MapBackedParams customParams,
				Department currentDepartment,
				Locale locale,
				List<String> exports
			) {
				MapBackedParams defaultParams = MapBackedParams.build(p -> {
					p.set(CoreSearchParams.KIND, List.of("user"));

					p.set(CoreSearchParams.INCLUDE_DRAFT, false);
					p.set(CoreSearchParams.INCLUDE_DELETED, false);
					p.set(CoreSearchParams.DEPARTMENT, familyModeAuthContextualDepartmentsLoader.getAll(
					    authenticationHolder.getCurrentAuth(),
                        currentDepartment
                    ));
				});

				// Both page size changes and sorting are disabled for user searches.
				return new PageSearchLoaderSearch<>(userSearchLoader)
					.pageSizeChangeable(false)
					.sortable(false)
					.withDefaultParams(defaultParams);
			}
		};
	}

    // Provides the factory for single kind "record-operation", limited by default to the current
    // department's family.
    @Bean
    public SearchFactory recordOperationSearchFactory() {
        return new SearchFactoryMatching(
                new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind("record-operation")
        ) {
            @Override
            public AbstractStandardSearch<MapBackedParams, RecordOperation> createSearch(
                    MapBackedParams customParams,
                    Department currentDepartment,
                    Locale locale,
                    List<String> exports
            ) {
                // StaticParamsModifier.of takes alternating key and value arguments; here
                // DEPARTMENT gets a copy of the family and KIND gets ["record-operation"].
                MapBackedParams defaultParams = MapBackedParams.build(
                        StaticParamsModifier.of(
                                CoreSearchParams.DEPARTMENT,
								new ArrayList<>(departmentAccessor.getFamily(currentDepartment)),
                                CoreSearchParams.KIND, List.of("record-operation")
                        )
                );
                return new PageSearchLoaderSearch<>(recordOperationSearchLoader)
                        .pageSizeChangeable(false)
                        .withDefaultParams(defaultParams);
            }
        };
    }

	// Provides the factory for single kind "file", excluding deleted files by both the deleted
	// flag and the processing state.
	@Bean
	public SearchFactory fileSearchFactory() {
		return new SearchFactoryMatching(
			new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind("file")
		) {
			@Override
			public AbstractStandardSearch<MapBackedParams, IdentifiedFile> createSearch(
				MapBackedParams customParams,
				Department currentDepartment,
				Locale locale,
				List<String> exports
			) {
				// FILE_PROCESSING_STATE defaults to every state that
				// FileProcessingState.allNotDeleted returns, so deleted files are excluded by
				// processing state as well as by INCLUDE_DELETED.
				MapBackedParams defaultParams = MapBackedParams.build(
					StaticParamsModifier.of(
						CoreSearchParams.KIND, List.of("file"),
						CoreSearchParams.INCLUDE_DELETED, false,
						FileSearchParams.FILE_PROCESSING_STATE, FileProcessingState.allNotDeleted()
					)
				);
				return new PageSearchLoaderSearch<>(fileSearchLoader)
					.pageSizeChangeable(false)
					.withDefaultParams(defaultParams);
			}
		};
	}

	// Provides the factory for single kind "payment", excluding deleted payments; departments come
	// from the current authentication.
	@Bean
	public SearchFactory paymentSearchFactory() {
		return new SearchFactoryMatching(
			new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind("payment")
		) {
			@Override
			public AbstractStandardSearch<MapBackedParams, Payment> createSearch(
				MapBackedParams customParams,
				Department currentDepartment,
				Locale locale,
				List<String> exports
			) {
				// Here the auth-derived departments are computed while the static modifier is
				// being built, that is, once per createSearch call.
				MapBackedParams defaultParams = MapBackedParams.build(
					StaticParamsModifier.of(
						CoreSearchParams.KIND, List.of("payment"),
						CoreSearchParams.INCLUDE_DELETED, false,
						CoreSearchParams.DEPARTMENT, familyModeAuthContextualDepartmentsLoader.getAll(
							authenticationHolder.getCurrentAuth(),
                            currentDepartment
                        )
					)
				);
				return new PageSearchLoaderSearch<>(paymentSearchLoader)
					.pageSizeChangeable(false)
					.withDefaultParams(defaultParams);
			}
		};
	}
	
	// Provides the factory for single kind "inventory"; the only defaults are the kind and
	// excluding deleted inventories, with no department restriction.
	@Bean
	public SearchFactory inventorySearchFactory() {
		return new SearchFactoryMatching(
			new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind("inventory")
		) {
			@Override
			public AbstractStandardSearch<MapBackedParams, Inventory> createSearch(
				MapBackedParams customParams,
				Department currentDepartment,
				Locale locale,
				List<String> exports
			) {
				MapBackedParams defaultParams = MapBackedParams.build(
					StaticParamsModifier.of(
						CoreSearchParams.KIND, List.of("inventory"),
						CoreSearchParams.INCLUDE_DELETED, false
					)
				);
				return new PageSearchLoaderSearch<>(inventorySearchLoader)
					.pageSizeChangeable(false)
					.withDefaultParams(defaultParams);
			}
		};
	}
	
	// Provides the factory for single kind "capture", with the same kind and no-deleted defaults
	// and no department restriction.
	@Bean
	public SearchFactory captureSearchFactory() {
		return new SearchFactoryMatching(
			new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind("capture")
		) {
			@Override
			public AbstractStandardSearch<MapBackedParams, Capture> createSearch(
				MapBackedParams customParams,
				Department currentDepartment,
				Locale locale,
				List<String> exports
			) {
				MapBackedParams defaultParams = MapBackedParams.build(
					StaticParamsModifier.of(
						CoreSearchParams.KIND, List.of("capture"),
						CoreSearchParams.INCLUDE_DELETED, false
					)
				);
				return new PageSearchLoaderSearch<>(captureSearchLoader)
					.pageSizeChangeable(false)
					.withDefaultParams(defaultParams);
			}
		};
	}
	
	// Provides the factory for single kind "match", with the same kind and no-deleted defaults and
	// no department restriction.
	@Bean
	public SearchFactory matchSearchFactory() {
		return new SearchFactoryMatching(
			new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind("match")
		) {
			@Override
			public AbstractStandardSearch<MapBackedParams, Match> createSearch(
				MapBackedParams customParams,
				Department currentDepartment,
				Locale locale,
				List<String> exports
			) {
				MapBackedParams defaultParams = MapBackedParams.build(
					StaticParamsModifier.of(
						CoreSearchParams.KIND, List.of("match"),
						CoreSearchParams.INCLUDE_DELETED, false
					)
				);
				return new PageSearchLoaderSearch<>(matchSearchLoader)
					.pageSizeChangeable(false)
					.withDefaultParams(defaultParams);
			}
		};
	}
	
	// Provides the factory for single kind "record-request", backed by the record demand loader,
	// with kind and no-deleted defaults only.
	@Bean
	public SearchFactory recordRequestSearchFactory() {
		return new SearchFactoryMatching(
			new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind("record-request")
		) {
			@Override
			public AbstractStandardSearch<MapBackedParams, RecordDemand> createSearch(
				MapBackedParams customParams,
				Department currentDepartment,
				Locale locale,
				List<String> exports
			) {
				MapBackedParams defaultParams = MapBackedParams.build(
					StaticParamsModifier.of(
						CoreSearchParams.KIND, List.of("record-request"),
						CoreSearchParams.INCLUDE_DELETED, false
					)
				);
				return new PageSearchLoaderSearch<>(recordDemandSearchLoader)
					.pageSizeChangeable(false)
					.withDefaultParams(defaultParams);
			}
		};
	}
	
	// Provides the factory for single kind "loan", whose departments come from the current
	// authentication.
	@Bean
	public SearchFactory loanSearchFactory() {
		return new SearchFactoryMatching(
			new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind("loan")
		) {
			@Override
			public AbstractStandardSearch<MapBackedParams, Loan> createSearch(
				MapBackedParams customParams,
				Department currentDepartment,
				Locale locale,
				List<String> exports
			) {
				MapBackedParams defaultParams = MapBackedParams.build(p -> {
					p.set(CoreSearchParams.KIND, List.of("loan"));
					p.set(CoreSearchParams.DEPARTMENT, familyModeAuthContextualDepartmentsLoader.getAll(
					        authenticationHolder.getCurrentAuth(),
                            currentDepartment
                        ));
					// Loans default to every state that LoanState.allNonRelic returns.
					p.set(LoanConstants.SearchParams.LOAN_STATE, LoanState.allNonRelic());
					// Default order is by requestDate, with false passed as the second argument,
					// unlike the true used for PNAZEV elsewhere.
					p.set(CoreSearchParams.SORTING, Sorting.ofDefaultMessage("requestDate", false));
				});
				return new PageSearchLoaderSearch<>(loanSearchLoader)
					.pageSizeChangeable(true)
					.withDefaultParams(defaultParams);
			}
		};
	}

	// Provides the factory for single kind "loan-reminder", limited to the department family and
	// defaulting to reminders not yet sent.
	@Bean
	public SearchFactory reminderSearchFactory() {
		return new SearchFactoryMatching(
			new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind("loan-reminder")
		) {
			@Override
			public AbstractStandardSearch<MapBackedParams, LoanReminder> createSearch(
				MapBackedParams customParams,
				Department currentDepartment,
				Locale locale,
				List<String> exports
			) {
				MapBackedParams defaultParams = MapBackedParams.build(
					StaticParamsModifier.of(
						CoreSearchParams.KIND, List.of("loan-reminder"),
						CoreSearchParams.DEPARTMENT, new ArrayList<>(departmentAccessor.getFamily(currentDepartment)),
						LoanReminderConstants.SearchParams.SENT_INCLUDED, false
					)
				);
				return new PageSearchLoaderSearch<>(loanReminderSearchLoader)
					.pageSizeChangeable(true)
					.withDefaultParams(defaultParams);
			}
		};
	}

	// Provides the factory for single kind "message". It selects every severity and every send
	// status by default, so no message is filtered out by those two fields unless the request
	// narrows them.
	@Bean
	public SearchFactory messageSearchFactory() {
		return new SearchFactoryMatching(
			new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherBySingleKind("message")
		) {
			@Override
			public AbstractStandardSearch<MapBackedParams, Message> createSearch(
				MapBackedParams customParams,
				Department currentDepartment,
				Locale locale,
				List<String> exports
			) {
				MapBackedParams defaultParams = MapBackedParams.build(
					StaticParamsModifier.of(
						CoreSearchParams.KIND, List.of("message"),
						MessageConstants.SearchParams.SEVERITY, MessageSeverity.CODEBOOK.getAll(),
						MessageConstants.SearchParams.MESSAGE_STATUS, MessageSendingsSendStatus.CODEBOOK.getAll()
					)
				);
				return new PageSearchLoaderSearch<>(messageSearchLoader)
					.pageSizeChangeable(true)
					.withDefaultParams(defaultParams);
			}
		};
	}
	
	// Provides the cached search over external datasources. The inner factory builds a
	// ZServerSearch, and SearchFactoryCaching keeps built searches in a Caffeine cache that closes
	// them when they leave it.
	@Bean
	public SearchFactory zServerSearchFactory() {

		// Matches requests whose datasource group is "external-".
		SearchFactory zServerSearchFactory = new SearchFactoryMatching(
				new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByDatasourceGroup("external-")
		) {
			@Override
			public AbstractStandardSearch<MapBackedParams, ?> createSearch(
				MapBackedParams customParams,
				Department ctx,
				Locale locale,
				List<String> exports
			) {
				
				MapBackedParams defaultParams = MapBackedParams.build(p -> {
					p.set(CoreSearchParams.DEPARTMENT, new ArrayList<>(departmentAccessor.getFamily(ctx)));
					p.set(RecordConstants.SearchParams.FOND, allowedFondsDepartmentedProvider.getOn(ctx));
					// Only "document" and "authority" are carried over from the requested KIND.
					// For example, KIND ["document","exemplar"] gives ["document"]; a request
					// without KIND gives an empty list.
					List<String> supportedKinds = new ArrayList<>();
					if (customParams.has(CoreSearchParams.KIND) && customParams.<List<String>>get(CoreSearchParams.KIND).contains("document")) {
						supportedKinds.add("document");
					}
					if (customParams.has(CoreSearchParams.KIND) && customParams.<List<String>>get(CoreSearchParams.KIND).contains("authority")) {
						supportedKinds.add("authority");
					}
					// Picks the first allowed dataset for the department that is in the requested
					// datasource group, or any group when none is requested, and that supports one
					// of the collected kinds. If none qualifies, DATASOURCE stays unset in the
					// defaults.
					allowedDatasetsDepartmentedProvider.getOn(ctx)
							.stream()
							.filter(datasource -> !customParams.has(CoreSearchParams.DATASOURCE_GROUP) || datasource.isOfGroup(customParams.get(CoreSearchParams.DATASOURCE_GROUP)))
							.filter(datasource -> datasource.supportsAnyOf(supportedKinds))
							.findFirst()
							.ifPresent(datasource -> p.set(CoreSearchParams.DATASOURCE, datasource));
				});

				// For each fetched record, gets a generator for the "portaroSearchItemParagraph"
				// export in this department and locale, and wraps the record with the generated
				// exports. A new generator is requested for every record.
				Converter<List<RichRecord>, List<? extends cz.sollania.portaro.record.Record>> recordsConverter = records -> ListUtil.convert(
                        records,
                        record -> {
                            Map<String, String> availableExports = recordExportsGeneratorFactory
                                    .getGeneratorFor(List.of("portaroSearchItemParagraph"), ctx, null, locale)
                                    .generate(record);

                            return new ExportingRecord(record, availableExports);
                        }
                );

                // The authentication and the fonds it may edit are read here, once, and handed to
                // the ZServerSearch. A search kept in the cache therefore keeps the fonds computed
                // when it was built.
                UserAuthentication currentAuth = authenticationHolder.getCurrentAuth();
                List<Fond> userEditableFonds = currentAuthEditableFondsLoader.getAllByAuth(currentAuth, ctx);

				return new ZServerSearch(
				    zServerService,
                    recordsConverter,
                    externalRecordRepository,
                    recordEntryElementResolver,
                    userEditableFonds
                )
					.withDefaultParams(defaultParams);
			}
			
		};
		
		// Passing the name fixes this manager to the single cache "search".
		CaffeineCacheManager zServerSearchCaching = new CaffeineCacheManager("search");
		
		// At most 100 searches stay cached, each for 10 minutes after being written. The listener
		// closes the ZServerSearch on every removal except replacement, so eviction, expiry and
		// explicit removal all release it. The cast assumes every value in this cache is a
		// ZServerSearch.
		zServerSearchCaching.setCaffeine(
				Caffeine.newBuilder()
					.maximumSize(100)
					.expireAfterWrite(10, TimeUnit.MINUTES)
					.removalListener ((key, value, cause) -> {
						if(cause != RemovalCause.REPLACED) ((ZServerSearch) value).close();
					})
		);
		
		// The Caffeine manager must be added to the composite before the lookup below, or the
		// composite would have no source for "search".
		cacheManager.addCacheManager(zServerSearchCaching);
		
		// requireNonNull fails bean creation at once if the composite returns no "search" cache.
		final Cache searchCache = Objects.requireNonNull(cacheManager.getCache("search"));
		return new SearchFactoryCaching(searchCache, zServerSearchFactory);
	}


    // Builds the converter factory for string ids, which may point to authorities, documents or
    // other records. Each kind is resolved by its own loader.
    @Bean
    public ResultConverterFactory<String> resultConverterFactory() {
        // Registers authority, document and plain-record loaders on one IdsToRecordsConverter, so
        // a mixed page of ids from the Lucene search becomes a mixed list of records.
        Converter<List<String>, List<? extends cz.sollania.portaro.record.Record>> idsToRecordsConverter = new IdsToRecordsConverter()
                .withAuthoritySupport(authorityByKindedIdLoader)
                .withDocumentSupport(documentByKindedIdLoader)
                .withRecordSupport(richRecordLoader);
        return createResultConverterFactory(idsToRecordsConverter);
    }

    // Builds the converter factory for UUID document ids produced by the SQL ranking and index
    // loaders, resolving them through richRecordLoader.
    @Bean
    public ResultConverterFactory<UUID> documentIdsResultConverterFactory() {
        Converter<List<UUID>, List<? extends cz.sollania.portaro.record.Record>> idsToRecordsConverter = new IdsToDocumentsConverter(richRecordLoader);
        return createResultConverterFactory(idsToRecordsConverter);
    }

    // Both converter factories share this step: an id converter paired with
    // recordExportsGeneratorFactory, so converted records can carry the exports a request asks
    // for.
    private <E> ResultConverterFactory<E> createResultConverterFactory(Converter<List<E>, List<? extends cz.sollania.portaro.record.Record>> idsToRecordsConverter) {
        return new ResultConverterFactory<>(
                idsToRecordsConverter,
                recordExportsGeneratorFactory
        );
    }


    // Singleton loader of the newest document ids; the newest search and NewestDocumentsService
    // both get this one instance through proxied calls.
    @Bean
    public PageSearchLoader<MapBackedParams, UUID> newestDocumentsLoader() {
        return new SpringDbNewestDocumentsLoader(
                notCriticalJdbcTemplate,
                queryFactory
        );
    }

    // Builds the service behind the newest-documents slider. Its cover preference, counts,
    // forbidden lists, exemplar statuses and buildings come from root-level settings rather than
    // per-department ones, and only the fond list is resolved per department.
    @Bean
	public NewestDocumentsService newestDocumentsService() {
		final NewestDocumentsService bean = new NewestDocumentsService(
				detailedDocumentLoader,
				newestDocumentsLoader(),
			settingLoader.getOnRootProvider(SettingKeys.NEWS_WITH_COVER_PREFERING_ENABLED),
			settingLoader.getOnRootProvider(SettingKeys.NEWS_SLIDER_PRESEARCHED_COUNT),
			settingLoader.getOnRootProvider(SettingKeys.NEWS_SLIDER_SHOWED_COUNT),
			allowedDocumentFondsDepartmentedProvider,
			settingLoader.getOnRootProvidedList(SettingKeys.FORBIDDEN_RECORDS),
			settingLoader.getOnRootProvidedList(SettingKeys.FORBIDDEN_RECORD_STATUSES),
			settingLoader.getOnRootProvidedList(SettingKeys.NEWS_EXEMPLAR_STATUSES),
			settingLoader.getOnRootProvidedList(SettingKeys.NEWS_SLIDER_BUILDINGS),
			departmentAccessor
		);
		// The service is registered as a cleaner with cacheService before it is returned, so cache
		// clearing also reaches the data it holds.
		cacheService.registerCleaner(bean);
		return bean;
	}
}
