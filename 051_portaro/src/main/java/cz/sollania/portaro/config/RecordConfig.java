/*
 * Wires the record module as Spring beans: record loaders by UUID, kinded integer id or field
 * value, savers and deleters for record headers and attached files, search loaders, field 007/008
 * definition loaders and default field value resolution. Most beans are built from injected
 * collaborators and from each other. Because the class is a @Configuration, a call such as
 * recordLoader() inside another bean method returns the one shared bean rather than a new
 * instance. The header saver and the file deleter both evict entries from recordCache. When the
 * application is ready, registerModule adds indicator value providers, string and JSON converters,
 * and record permissions to shared registries.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualFunction;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.commons.cache.CacheBackedRepository;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.cache.DynamicCache;
import cz.sollania.portaro.commons.cache.GuavaTimedDynamicCache;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.ChainingConverter;
import cz.sollania.portaro.commons.convert.IdToObjectConverter;
import cz.sollania.portaro.commons.convert.ListToModifiedListConverter;
import cz.sollania.portaro.commons.date.StringToDateRangeConverter;
import cz.sollania.portaro.commons.date.TimezonedStringToDatetimeRangeConverter;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticAllValuesProvider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdsLoadableRepository;
import cz.sollania.portaro.commons.object.repo.ChunkingAllByIdsLoader;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.CompositeByIdLoader;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.DispatchingByStringIdLoader;
import cz.sollania.portaro.commons.object.repo.GenericHookableDeleter;
import cz.sollania.portaro.commons.object.repo.GenericHookableSaver;
import cz.sollania.portaro.commons.object.repo.HookableSaver;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.TransactionalByIdLoadable;
import cz.sollania.portaro.commons.object.repo.TransactionalDeleter;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.contextual.ContextualVisibleDepartmentsLoader;
import cz.sollania.portaro.database.FlushingJpaSaver;
import cz.sollania.portaro.database.JpaAllValuesProvider;
import cz.sollania.portaro.database.ScalarValueDatabaseLoader;
import cz.sollania.portaro.datatype.DatatypedAcceptableValuesRegistry;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.department.HierarchyFinderDepartmentedFactory;
import cz.sollania.portaro.file.CacheCleaningIdentifiedFileDeleter;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.directory.AllIdsByDirectoryProvider;
import cz.sollania.portaro.file.security.FileSecurityActions;
import cz.sollania.portaro.file.security.IdentifiedFileDeletionCommand;
import cz.sollania.portaro.file.security.IdentifiedFileSaveCommand;
import cz.sollania.portaro.filter.FilterLoader;
import cz.sollania.portaro.filter.LazyFilter;
import cz.sollania.portaro.formconfig.valueeditor.AuthenticatedAcceptableValuesResolver;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.id.IDdFile;
import cz.sollania.portaro.prop.CompositeObjectPropertiesGenerator;
import cz.sollania.portaro.prop.ObjectPropertiesGenerator;
import cz.sollania.portaro.record.DelegatingRichRecordsByIdsLoader;
import cz.sollania.portaro.record.IdsToRecordsConverter;
import cz.sollania.portaro.record.InternalRecordLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants.SearchParams;
import cz.sollania.portaro.record.RecordDescriptor;
import cz.sollania.portaro.record.RecordEntity;
import cz.sollania.portaro.record.RecordHeaderResponse;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordSecurityActions;
import cz.sollania.portaro.record.RecordSettingKeys;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.RecordToEntityConverter;
import cz.sollania.portaro.record.RecordWellKnownFields;
import cz.sollania.portaro.record.SimilarRecordsLoader;
import cz.sollania.portaro.record.SpringDbSimilarRecordsLoader;
import cz.sollania.portaro.record.authority.RecordHierarchyLoader;
import cz.sollania.portaro.record.authority.SpringDbAllAuthorityIdsByDirectoryLoader;
import cz.sollania.portaro.record.authority.SpringDbAuthorityHierarchyLoader;
import cz.sollania.portaro.record.authority.SpringDbAuthoritySearchLoader;
import cz.sollania.portaro.record.detail.AppserverRecordDetailLoader;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.FieldTypeLoader;
import cz.sollania.portaro.record.detail.FieldTypeLoaderByStringIdAdapter;
import cz.sollania.portaro.record.detail.IdentifiedFieldContainer;
import cz.sollania.portaro.record.detail.IndicatorType;
import cz.sollania.portaro.record.detail.RecordNameResolver;
import cz.sollania.portaro.record.detail.appservermarc.MarcXmlToDetailConverterImpl;
import cz.sollania.portaro.record.detail.dflt.CompositeDefaultFieldValueResolver;
import cz.sollania.portaro.record.detail.dflt.CustomSettingDefaultFieldValueResolver;
import cz.sollania.portaro.record.detail.dflt.CustomSettingLoadingAllDefaultFieldValuesLoader;
import cz.sollania.portaro.record.detail.dflt.CustomSettingToDefaultFieldValueConverter;
import cz.sollania.portaro.record.detail.dflt.DefaultFieldValueId;
import cz.sollania.portaro.record.detail.dflt.DefaultFieldValueResolver;
import cz.sollania.portaro.record.detail.dflt.IndicatorDefaultFieldValueResolver;
import cz.sollania.portaro.record.detail.spec.RecordIdFieldTypeId;
import cz.sollania.portaro.record.document.AuthoritySourceDocumentProvider;
import cz.sollania.portaro.record.document.CachedAllRecordIdsByDirectoryLoader;
import cz.sollania.portaro.record.document.CompositeDocumentContentTypeResolver;
import cz.sollania.portaro.record.document.DocumentContentTypeResolver;
import cz.sollania.portaro.record.document.SpringDbAuthoritySourceDocumentProvider;
import cz.sollania.portaro.record.document.SpringDbDocumentIdSearchLoader;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;
import cz.sollania.portaro.record.edit.RecordValidator;
import cz.sollania.portaro.record.edit.authorityfield008.AuthorityField008Definitions;
import cz.sollania.portaro.record.edit.authorityfield008.AuthorityField008DefinitionsLoader;
import cz.sollania.portaro.record.edit.authorityfield008.AuthorityField008EditFormData;
import cz.sollania.portaro.record.edit.field007.Field007CodeEntity;
import cz.sollania.portaro.record.edit.field007.Field007Definitions;
import cz.sollania.portaro.record.edit.field007.Field007DefinitionsLoader;
import cz.sollania.portaro.record.edit.field007.Field007DocumentCategoryEntity;
import cz.sollania.portaro.record.edit.field007.Field007LabelEntity;
import cz.sollania.portaro.record.edit.field008.Field008CodeEntity;
import cz.sollania.portaro.record.edit.field008.Field008Definitions;
import cz.sollania.portaro.record.edit.field008.Field008DefinitionsLoader;
import cz.sollania.portaro.record.edit.field008.Field008EditFormData;
import cz.sollania.portaro.record.evaluation.DocumentRating;
import cz.sollania.portaro.record.evaluation.DocumentRatingRowMapper;
import cz.sollania.portaro.record.evaluation.RatingSaver;
import cz.sollania.portaro.record.evaluation.RatingSaverEvaluatedCheckingProxy;
import cz.sollania.portaro.record.evaluation.SpringDbRatingLoaderAndSaver;
import cz.sollania.portaro.record.export.ExportedDepartmentSearchHelper;
import cz.sollania.portaro.record.file.IdentifiedFileSaverRecordPrimaryImageSavingDecorator;
import cz.sollania.portaro.record.file.PrimaryImageToRecordsSaveCommand;
import cz.sollania.portaro.record.file.PrimaryImageToRecordsSaver;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.holding.RecordHolding;
import cz.sollania.portaro.record.holding.RecordHoldingLoader;
import cz.sollania.portaro.record.link.RecordLinkLoader;
import cz.sollania.portaro.record.link.SearchElsewhereItemsRecordLinkLoader;
import cz.sollania.portaro.record.link.SpringDbObalkyKnihRecordLinkLoader;
import cz.sollania.portaro.record.list.RecordIdStorage;
import cz.sollania.portaro.record.list.RecordIdStorageImpl;
import cz.sollania.portaro.record.operation.EntitiesToRecordOperationRecordIdsConverter;
import cz.sollania.portaro.record.operation.RecordOperation;
import cz.sollania.portaro.record.operation.RecordOperationEntity;
import cz.sollania.portaro.record.operation.RecordOperationToEntityConverter;
import cz.sollania.portaro.record.operation.RecordOperationType;
import cz.sollania.portaro.record.operation.SpringDbRecordOperationEntitySearchLoader;
import cz.sollania.portaro.record.prop.DetailDelegatingRecordPropertiesGenerator;
import cz.sollania.portaro.record.prop.DetailRecordPropertiesGenerator;
import cz.sollania.portaro.record.prop.ReusingRecordPropertiesGenerator;
import cz.sollania.portaro.record.prop.SimpleDetailRecordPropertiesGenerator;
import cz.sollania.portaro.record.revision.ConvertingRecordRevisionLoader;
import cz.sollania.portaro.record.revision.EntityToRecordRevisionConverter;
import cz.sollania.portaro.record.revision.RecordRevisionLoader;
import cz.sollania.portaro.record.revision.SpringDbRecordRevisionEntityLoader;
import cz.sollania.portaro.record.view.show.RecordShowListener;
import cz.sollania.portaro.record.view.show.SpringDbRecordShowCountSaver;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.ParameterizedSearchLoaderImpl;
import cz.sollania.portaro.search.ParametersConvertingPageSearchLoader;
import cz.sollania.portaro.search.ResultConvertingPageSearchLoader;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.setting.CustomSettingLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.Where;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.matcher.WebAccess;
import cz.sollania.portaro.view.web.rest.record.AssignableRecordDepartmentsAuthenticatedContextualProvider;
import cz.sollania.portaro.view.web.rest.record.RecordHoldingCreationRequest;
import cz.sollania.portaro.view.web.rest.record.VisibleRecordHoldingResolver;

import jakarta.persistence.EntityManager;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.constraints.NotBlank;

import java.beans.ConstructorProperties;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.web.context.WebApplicationContext;

@Configuration
@Slf4j
@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({"serverUrlProvider", "recordStatusLoader", "fondLoader", "enabledFondsProvider", "cacheService", "recordCache", "jdbcTemplate", "notAutoCommittingJdbcTemplate", "notCriticalJdbcTemplate", "queryFactory", "entityManager", "readonlyTransactionTemplateFactory", "mappingAppserver", "settingLoader", "converterRegisterer", "permissionRegistry", "securityManager", "permissionFactory", "filterLoader", "httpServletRequest", "acceptableValuesProviderLoader", "loadedIdentifiedFileSaver", "identifiedFileSaver", "pureIdentifiedFileDeleter", "modelBeanBuilder", "saverBuilderFactory", "editableDepartmentsAuthenticatedContextualProvider", "contextHierarchyLoader", "recordHoldingLoader", "executorService", "departmentAccessor", "fullIdentifiedFileConverter", "subkindToEnabledFondsExpander", "enabledIncludableFondsExpander", "allowedDatatypeToAllValuesProviderMap", "allDatatypeToAllValuesProviderMap", "indicatorTypeLoader", "recordEntryFieldTypeIdResolver", "richRecordLoader", "recordFondPairsLoader", "fieldTypeLoader", "internalRecordAllByIdsLoader", "recordFieldStringToInstantConverter", "recordFieldStringToDateRangeConverter", "recordFieldStringToDatetimeRangeConverter", "authorityByKindedIdLoader", "documentByKindedIdLoader", "nonDetailedDocumentByKindedIdLoader", "nonDetailedAuthorityByKindedIdLoader", "nonDetailedRichRecordLoader", "recordOperationTypeLoader", "fieldTypesByFondLoader", "defaultTransactionTemplateFactory", "saveTransactionAuthenticator"})})
public class RecordConfig {

    @NonNull private final ContextualProvider<Department, @NullableNotBlank String> serverUrlProvider;
    @NonNull private final Codebook<RecordStatus, Integer> recordStatusLoader;
    @NonNull private final Codebook<Fond, Integer> fondLoader;
    @NonNull private final AllValuesProvider<Fond> enabledFondsProvider;
    @NonNull private final CacheService cacheService;
    // Shared record cache. Entries are evicted by id after header saves and by the file deleter,
    // so a copy cached before the change is not served afterwards.
    @NonNull private final CacheDeletableById recordCache;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    // Template used for queries that run inside explicit transaction templates, such as the
    // similar-records loader, the field value lookup and the primary image saver.
    @NonNull private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
    // Separate template used only by the authority id search here.
    @NonNull private final NamedParameterJdbcOperations notCriticalJdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final EntityManager entityManager;
    // Each bean that needs a read-only transaction calls get() on this factory at construction
    // time.
    @NonNull private final TransactionTemplateFactory readonlyTransactionTemplateFactory;
    @NonNull private final MappingAppserverService mappingAppserver;
    @NonNull private final SettingLoader settingLoader;
    @NonNull private final ConverterRegisterer converterRegisterer;
    @NonNull private final PermissionRegistry permissionRegistry;
    @NonNull private final SecurityManager securityManager;
    @NonNull private final PermissionFactory permissionFactory;
    @NonNull private final FilterLoader filterLoader;
    // Spring injects a proxy for the request that resolves to the current HTTP request on each
    // call, so a singleton permission can read per-request data through it.
    @NonNull private final HttpServletRequest httpServletRequest;
    @NonNull private final ByIdLoadable<@Nullable AllValuesProvider<? extends LabeledIdentified<?>>, ScalarDatatype> acceptableValuesProviderLoader;
    @NonNull private final Saver<IdentifiedFileSaveCommand, IdentifiedFile> loadedIdentifiedFileSaver;
    @NonNull private final Saver<IdentifiedFile, IdentifiedFile> identifiedFileSaver;
    @NonNull private final Deleter<IDdFile> pureIdentifiedFileDeleter;
    @NonNull private final ModelBeanBuilder modelBeanBuilder;
    @NonNull private final SaverBuilderFactory saverBuilderFactory;
    @NonNull private final AuthenticatedContextualProvider<Department, List<Department>> editableDepartmentsAuthenticatedContextualProvider;
    @NonNull private final HierarchyLoader<Department> contextHierarchyLoader;
    @NonNull private final RecordHoldingLoader recordHoldingLoader;
    @NonNull private final ExecutorService executorService;
    @NonNull private final DepartmentAccessor departmentAccessor;
    @NonNull private final Function<@NonNull IDdFile, IdentifiedFile> fullIdentifiedFileConverter;
    // Turns a subkind string into the list of enabled fonds. The search loaders use it to expand a
    // subkind parameter into a fond parameter.
    @NonNull private final Function<String, List<Fond>> subkindToEnabledFondsExpander;
    // Expands one fond into the enabled fonds it includes, used to expand a root-fond parameter
    // into a fond parameter.
    @NonNull private final Function<Fond, List<Fond>> enabledIncludableFondsExpander;
    // Both registries receive the same indicator provider in registerModule, under the same
    // prefix.
    @NonNull private final DatatypedAcceptableValuesRegistry allowedDatatypeToAllValuesProviderMap;
    @NonNull private final DatatypedAcceptableValuesRegistry allDatatypeToAllValuesProviderMap;
    @NonNull private final Codebook<IndicatorType, FieldTypeId> indicatorTypeLoader;
    @NonNull private final RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver;
    @NonNull private final IdAndIdsLoadable<Record, UUID> richRecordLoader;
    @NonNull private final ByIdLoadable<RecordIdFondPair, UUID> recordFondPairsLoader;
    @NonNull private final FieldTypeLoader fieldTypeLoader;
    @NonNull private final InternalRecordLoader internalRecordAllByIdsLoader;
    @NonNull private final Converter<@NonNull String, @NonNull Instant> recordFieldStringToInstantConverter;
    @NonNull private final StringToDateRangeConverter recordFieldStringToDateRangeConverter;
    @NonNull private final TimezonedStringToDatetimeRangeConverter recordFieldStringToDatetimeRangeConverter;
    // The four kinded-id loaders come in detailed and non-detailed pairs. Detailed ones back full
    // record conversion, and non-detailed ones back header and revision conversion.
    @NonNull private final IdAndIdsLoadable<Record, Integer> authorityByKindedIdLoader;
    @NonNull private final IdAndIdsLoadable<Record, Integer> documentByKindedIdLoader;
    @NonNull private final IdAndIdsLoadable<Record, Integer> nonDetailedDocumentByKindedIdLoader;
    @NonNull private final IdAndIdsLoadable<Record, Integer> nonDetailedAuthorityByKindedIdLoader;
    @NonNull private final IdAndIdsLoadable<Record, UUID> nonDetailedRichRecordLoader;
    @NonNull private final Codebook<RecordOperationType, Integer> recordOperationTypeLoader;
    @NonNull private final FieldTypesByFondLoader fieldTypesByFondLoader;
    @NonNull private final TransactionTemplateFactory defaultTransactionTemplateFactory;
    // Attached as a pre-hook to the primary image saver and the file deleter, so it runs before
    // each of their operations.
    @NonNull private final Runnable saveTransactionAuthenticator;


    @Bean
    public ExportedDepartmentSearchHelper exportedDepartmentSearchHelper() {
        // Gives export searches access to departments through the shared accessor.
        return new ExportedDepartmentSearchHelper(departmentAccessor);
    }

    @Bean
    public Saver<Record, RecordEntity> recordHeaderSaver() {
        // Save chain: the Record is first converted to a RecordEntity, then stored through a plain
        // JPA repository wrapper that flushes, so database errors surface during the save call
        // itself.
        HookableSaver<Record, RecordEntity> saver = new GenericHookableSaver<>(new PreConvertingSaver<>(new RecordToEntityConverter(),
                new FlushingJpaSaver<>(new SimpleJpaRepository<>(RecordEntity.class, entityManager))));

        // Runs only after a successful save. It evicts the cached record under the entity id, so
        // readers of recordCache do not get the header as it was before the save.
        saver.addPostSuccessHook(entity -> recordCache.deleteFromCacheById(entity.getId()));
        return saver;
    }

    @Bean
    public RatingSaver ratingSaver() {
        // The proxy receives the rating store and the session-scoped set of record ids, which is
        // the per-user state it checks against.
        return new RatingSaverEvaluatedCheckingProxy(ratingLoader(), byUserEvaluatedDocuments());
    }

    @Bean
    public SpringDbRatingLoaderAndSaver ratingLoader() {
        // One object both loads and saves ratings. It is also handed the record cache, which ties
        // rating writes to cached records.
        return new SpringDbRatingLoaderAndSaver(jdbcTemplate, queryFactory, recordCache);
    }

    @Bean
    public RecordNameResolver recordNameResolver() {
        return new RecordNameResolver(recordEntryFieldTypeIdResolver);
    }

    @Bean
    public RowMapper<DocumentRating> documentRatingRowMapper() {
        return new DocumentRatingRowMapper();
    }

    // Each HTTP session gets its own RecordIdStorageImpl. Singletons such as ratingSaver hold an
    // interface-based proxy that resolves to the current session's instance on each call. Using
    // the proxy outside an active session fails with Spring's scope error.
    @Bean
    @Scope(scopeName = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.INTERFACES)
    public RecordIdStorage byUserEvaluatedDocuments() {
        return new RecordIdStorageImpl();
    }

    @Bean
    public RecordShowListener recordShowCountSaver() {
        // The saver is given the executor service, so show counts can be written off the caller's
        // thread.
        return new SpringDbRecordShowCountSaver(jdbcTemplate, queryFactory, executorService);
    }

    @Bean
    public SimilarRecordsLoader similarRecordsLoader() {
        // Runs its queries on the non-auto-committing template inside a read-only transaction. It
        // excludes records listed in the root FORBIDDEN_RECORDS setting, limits results to the
        // enabled fonds, and loads results as rich records.
        return new SpringDbSimilarRecordsLoader(
                notAutoCommittingJdbcTemplate,
                queryFactory,
                readonlyTransactionTemplateFactory.get(),
                settingLoader.getOnRootProvidedList(RecordSettingKeys.FORBIDDEN_RECORDS),
                enabledFondsProvider,
                richRecordLoader,
                departmentAccessor);
    }

    @Bean
    public ObjectPropertiesGenerator<Record> recordPropertiesGenerator() {
        // The generators are applied in list order: the reusing generator first, then the one that
        // delegates to the detail generator bean defined below.
        return CompositeObjectPropertiesGenerator.of(List.of(
                new ReusingRecordPropertiesGenerator(),
                new DetailDelegatingRecordPropertiesGenerator(detailRecordPropertiesGenerator())
        ));
    }

    @Bean
    public DetailRecordPropertiesGenerator detailRecordPropertiesGenerator() {
        return new SimpleDetailRecordPropertiesGenerator();
    }

    @Bean
    public RecordHierarchyLoader recordHierarchyLoader() {
        return new SpringDbAuthorityHierarchyLoader(jdbcTemplate, queryFactory);
    }

    @Bean
    public ByIdsLoadableRepository<Record, UUID> externalRecordRepository() {
        // Holds records that do not come from the local store, keyed by record id. The Guava timed
        // cache keeps them for five minutes, so a record placed here can be found again by UUID
        // only within that window.
        return CacheBackedRepository.of(new GuavaTimedDynamicCache<>(BasicIdentified::getId, Duration.ofMinutes(5), false), BasicIdentified::getId);
    }

    @Bean
    public IdAndIdsLoadable<Record, UUID> recordLoader() {
        // Combines the database-backed rich loader with the short-lived external repository. A
        // UUID can then resolve to either a stored record or one recently put into
        // externalRecordRepository.
        return CompositeByIdLoader.of(richRecordLoader, externalRecordRepository());
    }

    // The lambda forwards each id to getSubfieldTypeById, exposing that single method as a
    // ByIdLoadable bean.
    @Bean
    public ByIdLoadable<FieldType<?>, FieldTypeId> subfieldTypeLoader() {
        //noinspection MethodReferenceUsage
        return id -> fieldTypeLoader.getSubfieldTypeById(id);
    }

    @Bean
    public RecordValidator recordValidator() {
        // Validation uses the entry field type resolver together with the field types allowed for
        // the record's fond.
        return new RecordValidator(recordEntryFieldTypeIdResolver, fieldTypesByFondLoader);
    }

    @Bean
    public DynamicCache<Record> exportedRecordCache() {
        // Export cache with a ten-second lifetime. It is configured to throw when full, so
        // overload surfaces as an exception at the caller.
        return new GuavaTimedDynamicCache<Record>(BasicIdentified::getId, Duration.ofSeconds(10), false).throwWhenCacheIsFull();
    }

    @Bean
    public IdAndIdsLoadable<Record, UUID> exportedRecordLoader() {
        // Export loading pairs the appserver detail loader below with the internal loader for the
        // record bodies.
        return new DelegatingRichRecordsByIdsLoader(exportedRecordDetailLoader(), internalRecordAllByIdsLoader, true);
    }

    @Bean
    public AllByIdsLoadable<IdentifiedFieldContainer, Record> exportedRecordDetailLoader() {
        // Converts the MARC XML returned by the appserver into field containers. It resolves field
        // types per fond and parses instant, date range and datetime range values with the
        // injected record field converters.
        var detailFromMarcXmlConstructor = new MarcXmlToDetailConverterImpl(
                false,
                fieldTypesByFondLoader,
                recordFieldStringToInstantConverter,
                recordFieldStringToDateRangeConverter,
                recordFieldStringToDatetimeRangeConverter,
                fondLoader);
        // Requests to the appserver are split into chunks of 50 records. For example, 120 records
        // are sent as three calls of 50, 50 and 20. The two id extractors read the id of each
        // record and of each returned container, so results can be matched back to their record.
        return ChunkingAllByIdsLoader.of(new AppserverRecordDetailLoader(mappingAppserver, true, detailFromMarcXmlConstructor, fondLoader), Identified::getId, BasicIdentified::getId).withChunkSize(50);
    }

    @Bean
    public Converter<List<String>, List<Record>> stringIdsToRecordsConverter() {
        // Each string id is routed by kind to the authority, document or UUID loader, and all of
        // these are detailed loaders.
        return new IdsToRecordsConverter()
                .withAuthoritySupport(authorityByKindedIdLoader)
                .withDocumentSupport(documentByKindedIdLoader)
                .withRecordSupport(richRecordLoader);
    }

    @Bean
    public Converter<List<String>, List<RecordIdFondPair>> stringIdsToRecordHeadersConverter() {
        // Same routing as stringIdsToRecordsConverter, but through non-detailed loaders, because
        // only the header pair is kept in the end.
        var stringIdsToNonDetailedRecordsConverter = new IdsToRecordsConverter()
                .withAuthoritySupport(nonDetailedAuthorityByKindedIdLoader)
                .withDocumentSupport(nonDetailedDocumentByKindedIdLoader)
                .withRecordSupport(nonDetailedRichRecordLoader);
        // First converts the strings to records, then maps each record to its id and fond pair.
        return new ChainingConverter<>(
                stringIdsToNonDetailedRecordsConverter,
                new ListToModifiedListConverter<>(Record::idFondPair));
    }

    // Loads the whole UUID list in one getAllByIds call on the rich loader. The search loaders
    // below use it to turn result ids into records.
    @Bean
    public Converter<List<UUID>, List<? extends Record>> idsToRecordsConverter() {
        //noinspection MethodReferenceUsage
        return ids -> richRecordLoader.getAllByIds(ids);
    }

    @Bean
    public ByIdLoadable<@NonNull Record, String> recordStringIdPrefixDispatchingLoader() {
        // Accepts three string forms, with the prefix and value split by the colon separator. A
        // bare UUID goes to recordLoader. For example, dkid:42 calls documentByKindedIdLoader with
        // 42. An f1 value is resolved to a record UUID first.
        return new DispatchingByStringIdLoader<Record>(":")
                .addUuid(recordLoader())
                .addPrefixedIntegerId("dkid", documentByKindedIdLoader)
                .addPrefixedStringId("f1", (String field1Value) -> {
                    // Two lookups: field value to UUID in a read-only transaction, then the UUID
                    // through the combined recordLoader, so externally held records are found as
                    // well.
                    var recordId = recordIdByField1ValueLoader().getById(field1Value);
                    return recordLoader().getById(recordId);
                });
    }

    @Bean
    public ByIdLoadable<@NonNull UUID, String> recordIdStringIdPrefixDispatchingLoader() {
        // Same string forms as the record loader, but yielding UUIDs. A UUID maps to itself
        // without any lookup. The dkid form still loads the full document just to read its id, and
        // the f1 form returns the looked-up id directly.
        return new DispatchingByStringIdLoader<UUID>(":")
                .<@NonNull UUID>addUuid(x -> x)
                .addPrefixedIntegerId("dkid", (Integer kindedId) -> documentByKindedIdLoader.getById(kindedId).getId())
                .addPrefixedStringId("f1", (String field1Value) -> recordIdByField1ValueLoader().getById(field1Value));
    }

    @Bean
    public ByIdLoadable<@NonNull UUID, String> recordIdByField1ValueLoader() {
        // Wraps the lookup in the read-only transaction template, so the query runs on the
        // non-auto-committing template inside a transaction.
        return new TransactionalByIdLoadable<>((final String field1Value) -> {
            // An empty or whitespace-only value is rejected before any query. The message supplier
            // is called only when the check fails.
            StringUtil.assertHasTrimmedLength(field1Value, () -> "Given field 001 value cannot be empty.");
            // Reads a single record_id from table kat1_1 as a UUID, filtered by the condition
            // built below. Calling get() runs the query.
            return ScalarValueDatabaseLoader.ofQuery(
                    UUID.class,
                    notAutoCommittingJdbcTemplate,
                    queryFactory,
                    "kat1_1",
                    "record_id",
                    new Consumer<>() {
                        // Matches rows whose cis_pol equals the document control number field
                        // number and whose obsah equals the given value.
                        @Override
                        public void accept(Where where) {
                            where.eq("cis_pol", RecordWellKnownFields.DocumentControlNumber.NUMBER).and().eq("obsah", field1Value);
                        }

                        // An anonymous class is used instead of a lambda because a lambda cannot
                        // override toString, and the condition should print readably.
                        @Override
                        @SuppressWarnings({"StringConcatenationMissingWhitespace", "SuspiciousMethodCalls"})
                        public String toString() {
                            // For the value X1, the text reads WhereCondition[cis_pol= followed by
                            // the control number field number, then ,obsah=X1].
                            return "WhereCondition[" + "%s=%s,".formatted("cis_pol", RecordWellKnownFields.DocumentControlNumber.NUMBER) + "%s=%s".formatted("obsah", field1Value) + ']';
                        }
                    }
            ).get();
        }, readonlyTransactionTemplateFactory.get());
    }

    @Bean
    public AuthoritySourceDocumentProvider authoritySourceDocumentProvider() {
        return new SpringDbAuthoritySourceDocumentProvider(jdbcTemplate, queryFactory);
    }

    @Bean
    public TableWriteGenerator<RecordOperation> recordOperationTableWriteGenerator() {
        // The shared model builder produces the generator, with RecordOperationToEntityConverter
        // mapping each operation to its entity.
        return modelBeanBuilder.modelTableWriteGenerator(new RecordOperationToEntityConverter());
    }

    @Bean
    public ParameterizedSearchLoader<MapBackedParams, UUID> recordOperationRecordIdSearchLoader() {
        // Raw SQL search over record operation entities.
        var pureSearchLoader = new SpringDbRecordOperationEntitySearchLoader(jdbcTemplate, queryFactory);
        // Before searching, an OPERATED_SUBKIND value is expanded into OPERATED_FOND using the
        // enabled fonds of that subkind. An OPERATED_ROOT_FOND value is expanded into
        // OPERATED_FOND using its includable fonds.
        var paramsConvertingSearchLoader = new ParametersConvertingPageSearchLoader<>(pureSearchLoader)
                .withExpandingParam(SearchParams.OPERATED_SUBKIND, SearchParams.OPERATED_FOND, subkindToEnabledFondsExpander)
                .withExpandingParam(SearchParams.OPERATED_ROOT_FOND, SearchParams.OPERATED_FOND, enabledIncludableFondsExpander);
        // Each result page of entities is converted to record ids. Every search starts from an
        // empty MapBackedParams.
        return new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty, new ResultConvertingPageSearchLoader<>(paramsConvertingSearchLoader, entitiesToRecordOperationRecordIdsConverter()));
    }

    @Bean
    public Converter<List<RecordOperationEntity>, List<? extends UUID>> entitiesToRecordOperationRecordIdsConverter() {
        return new EntitiesToRecordOperationRecordIdsConverter();
    }

    @Bean
    public RecordRevisionLoader recordRevisionLoader() {
        // Revision entities are loaded first, and each one is then converted with the non-detailed
        // document and authority loaders.
        return new ConvertingRecordRevisionLoader(
                new SpringDbRecordRevisionEntityLoader(jdbcTemplate, queryFactory),
                new ListToModifiedListConverter<>(new EntityToRecordRevisionConverter(nonDetailedDocumentByKindedIdLoader, nonDetailedAuthorityByKindedIdLoader))
        );
    }

    @Bean
    public DocumentContentTypeResolver documentContentTypeResolver() {
        return new CompositeDocumentContentTypeResolver();
    }

    @Bean
    public RecordLinkLoader externalDetailRecordLinkLoader() {
        return new SpringDbObalkyKnihRecordLinkLoader(jdbcTemplate, queryFactory);
    }

    @Bean
    public RecordLinkLoader searchElsewhereRecordLinkLoader() {
        // Reads the list of search-elsewhere items from the root setting.
        return new SearchElsewhereItemsRecordLinkLoader(settingLoader.getOnRootProvidedList(SettingKeys.SEARCH_ELSEWHERE_ITEMS));
    }

    @Bean
    public Saver<IdentifiedFileSaveCommand, IdentifiedFile> primaryCoverSavingLoadedIdentifiedFileSaver() {
        // Decorates the loaded-file saver with record primary image handling. It receives the
        // plain file saver, the record and authority id by directory providers, non-detailed
        // records, the header saver and the primary image saver. The bean calls return the shared
        // beans, so the header saver here keeps its cache eviction hook.
        return new IdentifiedFileSaverRecordPrimaryImageSavingDecorator(loadedIdentifiedFileSaver, identifiedFileSaver, allRecordIdsByDirectoryProvider(), allAuthorityIdsByDirectoryProvider(), nonDetailedRichRecordLoader, recordHeaderSaver(), primaryImageToRecordsSaver());
    }

    @Bean
    public Saver<PrimaryImageToRecordsSaveCommand, List<Record>> primaryImageToRecordsSaver() {
        // The pre-hook is added here, so the save transaction authenticator runs before each
        // primary image write.
        return new GenericHookableSaver<>(new PrimaryImageToRecordsSaver(notAutoCommittingJdbcTemplate, queryFactory))
                .addPreHook(saveTransactionAuthenticator);
    }

    @Bean
    public Deleter<IDdFile> identifiedFileDeleter() {
        // Layers from the outside in: a hookable wrapper, a transactional deleter on the default
        // transaction template, and the cache-cleaning deleter. The cache-cleaning deleter removes
        // the file through the pure deleter and evicts affected records from recordCache, using
        // the directory id providers.
        var saver = new GenericHookableDeleter<>(new TransactionalDeleter<>(
                new CacheCleaningIdentifiedFileDeleter(pureIdentifiedFileDeleter, fullIdentifiedFileConverter, recordCache, allRecordIdsByDirectoryProvider(), allAuthorityIdsByDirectoryProvider()),
                defaultTransactionTemplateFactory.get()
        ));
        // The pre-hook sits on the outermost wrapper, outside the transactional layer.
        saver.addPreHook(saveTransactionAuthenticator);
        return saver;
    }

    @Bean
    public Deleter<IdentifiedFileDeletionCommand> securedIdentifiedFileDeleter() {
        // The delegate is fetched once, when the bean is created, and reused for every command.
        final Deleter<IDdFile> delegate = identifiedFileDeleter();
        return (IdentifiedFileDeletionCommand cmd) -> {
            // Throws unless the command's authentication may manage files in its department
            // context. The delete below is reached only when the check passes.
            securityManager.throwIfCannot(FileSecurityActions.FILES_MANAGE, cmd.currentAuth(), cmd.ctx());
            delegate.delete(cmd.file());
        };
    }

    @Bean
    public AllIdsByDirectoryProvider allRecordIdsByDirectoryProvider() {
        // Directory-to-record-ids lookup that skips the root forbidden records and forbidden
        // record statuses settings.
        return new CachedAllRecordIdsByDirectoryLoader(
                jdbcTemplate,
                queryFactory,
                settingLoader.getOnRoot(RecordSettingKeys.FORBIDDEN_RECORDS),
                settingLoader.getOnRoot(RecordSettingKeys.FORBIDDEN_RECORD_STATUSES)
        );
    }

    @Bean
    public SpringDbAllAuthorityIdsByDirectoryLoader allAuthorityIdsByDirectoryProvider() {
        return new SpringDbAllAuthorityIdsByDirectoryLoader(jdbcTemplate, queryFactory);
    }

    @Bean
    public ParameterizedSearchLoader<MapBackedParams, UUID> notCriticalAuthorityIdSearchSqlLoader() {
        // Authority search runs on the not-critical template.
        var pureSearchLoader = new SpringDbAuthoritySearchLoader(notCriticalJdbcTemplate, queryFactory);
        // A SUBKIND value is expanded into FOND via its enabled fonds, and ROOT_FOND via its
        // includable fonds, before the SQL search runs.
        var paramsConvertingSearchLoader = new ParametersConvertingPageSearchLoader<>(pureSearchLoader)
                .withExpandingParam(CoreSearchParams.SUBKIND, SearchParams.FOND, subkindToEnabledFondsExpander)
                .withExpandingParam(SearchParams.ROOT_FOND, SearchParams.FOND, enabledIncludableFondsExpander);
        // Returns plain authority UUIDs. The detailed variant below builds on this bean.
        return new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty, paramsConvertingSearchLoader);
    }

    @Bean
    public ParameterizedSearchLoader<MapBackedParams, Record> notCriticalDetailedAuthoritySearchSqlLoader() {
        // Reuses the authority id search and converts each page of ids into rich records in one
        // batch load.
        return new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty, new ResultConvertingPageSearchLoader<>(notCriticalAuthorityIdSearchSqlLoader(), idsToRecordsConverter()));
    }

    @Bean
    public ParameterizedSearchLoader<MapBackedParams, UUID> documentIdSearchSqlLoader() {
        // Document id search on the main template, with the same fond expansion as the authority
        // search.
        var pureSearchLoader = new SpringDbDocumentIdSearchLoader(jdbcTemplate, queryFactory);
        var paramsConvertingSearchLoader = new ParametersConvertingPageSearchLoader<>(pureSearchLoader)
                .withExpandingParam(CoreSearchParams.SUBKIND, SearchParams.FOND, subkindToEnabledFondsExpander)
                .withExpandingParam(SearchParams.ROOT_FOND, SearchParams.FOND, enabledIncludableFondsExpander);
        return new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty, paramsConvertingSearchLoader);
    }

    @Bean
    public ParameterizedSearchLoader<MapBackedParams, Record> nonDetailedRecordSearchSqlLoader() {
        // Turns document ids into non-detailed records. Use this variant when field detail is not
        // needed.
        return new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty, new ResultConvertingPageSearchLoader<>(documentIdSearchSqlLoader(), ids -> nonDetailedRichRecordLoader.getAllByIds(ids)));
    }

    @Bean
    public ParameterizedSearchLoader<MapBackedParams, Record> detailedRecordSearchSqlLoader() {
        // Same ids, but loaded as rich records through idsToRecordsConverter.
        return new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty, new ResultConvertingPageSearchLoader<>(documentIdSearchSqlLoader(), idsToRecordsConverter()));
    }

    @Bean
    public Field007DefinitionsLoader field007DefinitionsLoader() {
        // Category, code and label tables are read through three JPA providers.
        var bean = new Field007DefinitionsLoader(
                new JpaAllValuesProvider<>(new SimpleJpaRepository<>(Field007DocumentCategoryEntity.class, entityManager)),
                new JpaAllValuesProvider<>(new SimpleJpaRepository<>(Field007CodeEntity.class, entityManager)),
                new JpaAllValuesProvider<>(new SimpleJpaRepository<>(Field007LabelEntity.class, entityManager)));
        // Registers a cleaner for the Spring cache field007definitions under the name
        // Field007Definitions, so that cache can be cleared by that name.
        cacheService.registerSpringCacheCleaner(Field007Definitions.class.getSimpleName(), "field007definitions");
        return bean;
    }

    @Bean
    public Field008DefinitionsLoader field008DefinitionsLoader() {
        // Only the codes come from the database. Labels, document types and the three single
        // values are static form data, and acceptable values come from the injected datatype
        // loader.
        var bean = new Field008DefinitionsLoader(
                acceptableValuesProviderLoader,
                new JpaAllValuesProvider<>(new SimpleJpaRepository<>(Field008CodeEntity.class, entityManager)),
                StaticAllValuesProvider.of(Field008EditFormData.getLabelEntities()),
                StaticAllValuesProvider.of(Field008EditFormData.getDocumentTypeEntities()),
                StaticProvider.of(Field008EditFormData.getPublicationStatus()),
                StaticProvider.of(Field008EditFormData.getModifiedRecord()),
                StaticProvider.of(Field008EditFormData.getCatalogingSource())
        );
        // Cleaner for cache field008definitions, registered under Field008Definitions.
        cacheService.registerSpringCacheCleaner(Field008Definitions.class.getSimpleName(), "field008definitions");
        return bean;
    }

    @Bean
    public AuthorityField008DefinitionsLoader authorityField008DefinitionsLoader() {
        // Every part comes from static form data. The arguments are positional, so their order
        // must follow the constructor's parameters.
        var bean = new AuthorityField008DefinitionsLoader(
                StaticProvider.of(AuthorityField008EditFormData.getDirectOrIndirectGeographicSubdivision()),
                StaticProvider.of(AuthorityField008EditFormData.getRomanizationScheme()),
                StaticProvider.of(AuthorityField008EditFormData.getLanguageOfCatalog()),
                StaticProvider.of(AuthorityField008EditFormData.getKindOfRecord()),
                StaticProvider.of(AuthorityField008EditFormData.getDescriptiveCatalogingRules()),
                StaticProvider.of(AuthorityField008EditFormData.getSubjectHeadingSystemThesaurus()),

                StaticProvider.of(AuthorityField008EditFormData.getTypeOfSeries()),
                StaticProvider.of(AuthorityField008EditFormData.getNumberedOrUnnumberedSeries()),

                StaticProvider.of(AuthorityField008EditFormData.getHeadingUseMainOrAddedEntry()),
                StaticProvider.of(AuthorityField008EditFormData.getHeadingUseSubjectAddedEntry()),
                StaticProvider.of(AuthorityField008EditFormData.getHeadingUseSeriesAddedEntry()),
                StaticProvider.of(AuthorityField008EditFormData.getTypeOfSubjectSubdivision()),
                StaticProvider.of(AuthorityField008EditFormData.getTypeOfGovernmentAgency()),
                StaticProvider.of(AuthorityField008EditFormData.getReferenceEvaluation()),

                StaticProvider.of(AuthorityField008EditFormData.getRecordUpdateInProcess()),
                StaticProvider.of(AuthorityField008EditFormData.getUndifferentiatedPersonalName()),
                StaticProvider.of(AuthorityField008EditFormData.getLevelOfEstablishment()),
                StaticProvider.of(AuthorityField008EditFormData.getModifiedRecord()),
                StaticProvider.of(AuthorityField008EditFormData.getCatalogingSource())
        );
        // Cleaner for cache authorityField008definitions, registered under
        // AuthorityField008Definitions.
        cacheService.registerSpringCacheCleaner(AuthorityField008Definitions.class.getSimpleName(), "authorityField008definitions");
        return bean;
    }

    @Bean
    public ContextualProvider<Department, Converter<UUID, @NonNull String>> recordIdToRecordDetailUrlConverterProvider() {
        // For a department, takes its server URL from serverUrlProvider and builds from it a
        // converter from a record UUID to a record detail URL.
        return serverUrlProvider.andThen(PortaroUrls::getUuidToRecordDetailUrlConverter);
    }

    @Bean
    public AuthenticatedAcceptableValuesResolver<RecordHoldingCreationRequest, Department> assignableDepartmentsAuthenticatedContextualProvider() {
        // Adapts the record-based resolver below so it can answer for holding creation requests.
        return new RecordHoldingCreationRequest.AssignableDepartmentsAuthenticatedContextualProvider(assignableRecordDepartmentsAuthenticatedContextualProvider());
    }

    @Bean
    public AuthenticatedAcceptableValuesResolver<Record, Department> assignableRecordDepartmentsAuthenticatedContextualProvider() {
        // Works out which departments a record can be assigned to, from its existing holdings and
        // the departments the loader below makes visible.
        return new AssignableRecordDepartmentsAuthenticatedContextualProvider(recordHoldingLoader, assignableDepartmentsLoader());
    }

    /**
     * Default field values of the custom settings (section DEFVAL), read anew on each call.
     */
    @Bean
    public AllValuesProvider<IdentifiedValue<DefaultFieldValueId, @NotBlank String>> defaultFieldValueLoader(@NonNull CustomSettingLoader customSettingLoader,
                                                                                                           @NonNull ByIdLoadable<Department, Integer> departmentLoader) {
        // Spring supplies both parameters when it creates this bean, rather than through fields.
        var settingsLoader = new CustomSettingLoadingAllDefaultFieldValuesLoader(customSettingLoader);
        var converter = new CustomSettingToDefaultFieldValueConverter(departmentLoader, fondLoader);
        // Each call reloads all settings and converts each one. The converter resolves departments
        // and fonds, and toList returns an unmodifiable list.
        return () -> settingsLoader.getAll().stream().map(converter::convert).toList();
    }

    /**
     * Custom setting default values first, then the default indicator values.
     */
    @Bean
    public DefaultFieldValueResolver defaultFieldValueResolver(@NonNull ByIdLoadable<Department, Integer> departmentLoader,
                                                               @NonNull AllValuesProvider<IdentifiedValue<DefaultFieldValueId, @NotBlank String>> defaultFieldValueLoader) {
        // The custom setting resolver is given a department factory built from departmentLoader,
        // through which it resolves the department hierarchy.
        return new CompositeDefaultFieldValueResolver(List.of(
                new CustomSettingDefaultFieldValueResolver(defaultFieldValueLoader, HierarchyFinderDepartmentedFactory.ofDepartment(departmentLoader)),
                new IndicatorDefaultFieldValueResolver(indicatorTypeLoader)));
    }

    @Bean
    public ContextualVisibleDepartmentsLoader assignableDepartmentsLoader() {
        // Visible departments come from the context hierarchy, limited by the
        // HOLDING_ASSIGNABLE_FROM_CONTEXTS setting and by the departments the user may edit.
        return ContextualVisibleDepartmentsLoader.ofSettingsKey(
                contextHierarchyLoader,
                settingLoader,
                RecordSettingKeys.HOLDING_ASSIGNABLE_FROM_CONTEXTS,
                editableDepartmentsAuthenticatedContextualProvider
        );
    }

    @Bean
    public AuthenticatedContextualFunction<Record, Department, List<RecordHolding>> visibleRecordHoldingsResolver() {
        // Uses the same assignable departments bean as the holding assignment resolvers, so
        // visibility and assignability follow one rule.
        return new VisibleRecordHoldingResolver(assignableDepartmentsLoader(), recordHoldingLoader);
    }

    // Runs once the Spring Boot application is ready, after all beans exist. Calls such as
    // recordLoader() therefore return the finished shared beans.
    @EventListener(ApplicationReadyEvent.class)
    public void registerModule() {
        // For an indicator type id string, parses it into a FieldTypeId, loads the indicator type
        // and returns its fallbacking codebook as the acceptable values.
        Function<String, AllValuesProvider<? extends LabeledIdentified<?>>> acceptableIndicatorsByTypeIdLoader = indicatorTypeIdString -> {
            FieldTypeId fieldTypeId = FieldTypeId.parse(indicatorTypeIdString);
            var indicatorType = indicatorTypeLoader.getById(fieldTypeId);
            return indicatorType.toFallbackingCodebook();
        };
        // The prefix is stripped before lookup: a datatype named Indicator_ followed by s passes s
        // to the function. The same function serves the allowed and the full registry.
        allowedDatatypeToAllValuesProviderMap.registerPrefixedPrefixRemoving("Indicator_", acceptableIndicatorsByTypeIdLoader);
        allDatatypeToAllValuesProviderMap.registerPrefixedPrefixRemoving("Indicator_", acceptableIndicatorsByTypeIdLoader);


        // Each registration teaches the shared converter registry one type. It adds string round
        // trips for field ids, field type ids and record-scoped field type ids, plus lookups by
        // string, integer or UUID id. The record pair also gets a JSON form through
        // RecordHeaderResponse.
        converterRegisterer
                .registerForStringSerializedAndSeserializedObject(FieldId.class, new FieldId.FieldIdToStringConverter(), new FieldId.StringToFieldIdConverter())
                .registerForStringSerializedAndSeserializedObject(FieldTypeId.class, new FieldTypeId.FieldTypeIdToStringConverter(), new FieldTypeId.StringToFieldTypeIdConverter())
                .registerForStringSerializedAndSeserializedObject(RecordIdFieldTypeId.class, new RecordIdFieldTypeId.RecordIdFieldTypeIdToStringConverter(), new RecordIdFieldTypeId.StringToRecordIdFieldTypeIdConverter(recordFondPairsLoader))
                .registerForStringId(FieldType.class, new FieldTypeLoaderByStringIdAdapter(fieldTypeLoader))
                .registerForIntegerId(RecordOperationType.class, recordOperationTypeLoader)
                // JSON reads an operation type by its number or, as the export form writes its operation types back, by its object's id
                .registerForStringId(RecordOperationType.class, id -> recordOperationTypeLoader.getById(Integer.valueOf(id)))
                .registerForIntegerId(RecordStatus.class, recordStatusLoader)
                .registerForUuidId(RecordIdFondPair.class, recordFondPairsLoader)
                .registerToJsonSerializedObject(RecordIdFondPair.class, RecordHeaderResponse.class, new RecordHeaderResponse.RecordIdFondPairToHeaderResponseConverter())
                .registerForUuidIdWithCustomFromStringConversion(Record.class, recordLoader(), new IdToObjectConverter<>(recordStringIdPrefixDispatchingLoader()))
                .registerForUuidIdWithCustomFromStringConversion(RecordDescriptor.class, recordLoader(), new IdToObjectConverter<>(recordStringIdPrefixDispatchingLoader()));

        // Permissions are registered last, after the converters.
        registerPermissions();
    }

    private void registerPermissions() {
        // Filter taken through filterLoader, which the single-record show permission matches
        // against the current request.
        var recordAccessFilter = new LazyFilter<WebAccess<Record>>(3, filterLoader);
        // Record headers and record lists are allowed for every caller.
        permissionRegistry.add(RecordSecurityActions.RECORD_HEADERS_SHOW, PermissionResolver.allowing());
        permissionRegistry.add(RecordSecurityActions.RECORDS_SHOW, PermissionResolver.allowing());
        // Showing one record depends on the web access filter and the current request, reached
        // through the injected request proxy.
        permissionRegistry.add(RecordSecurityActions.RECORD_SHOW, permissionFactory.webAccessFilter(recordAccessFilter, httpServletRequest));
        // Both parts must allow. The file-manage permission is looked up lazily and applied
        // without the record. The second part returns pointless with a message for a deleted
        // record and allows any other.
        permissionRegistry.add(RecordSecurityActions.FILES_MANAGE_OF_RECORD,
                PermissionResolver.and(
                        PermissionResolver.withoutSubject(permissionRegistry.getLazy(FileSecurityActions.FILES_MANAGE)),
                        (UserAuthentication auth, Department ctx, Record record) ->
                                record.isDeleted() ? PermissionResult.pointless(Texts.ofNative("Record is already deleted")) : PermissionResult.allow()
                )
        );
        // Searching record operations uses the edit permission.
        permissionRegistry.add(RecordSecurityActions.RECORD_OPERATION_SEARCH, permissionFactory.edit());
        // Request search is limited to current, authenticated, active users who hold ROLE_ADMIN.
        permissionRegistry.add(RecordSecurityActions.RECORD_REQUEST_SEARCH, permissionFactory.currentEvidedAuthenticActiveWithAnyOfRoles("ROLE_ADMIN"));
        // Showing operations of a record uses the same edit permission as the operation search.
        permissionRegistry.add(RecordSecurityActions.RECORD_OPERATIONS_SHOW_OF_RECORD, permissionFactory.edit());
        // Revisions of a record are limited to ROLE_ADMIN.
        permissionRegistry.add(RecordSecurityActions.RECORD_REVISIONS_SHOW_OF_RECORD, permissionFactory.currentEvidedAuthenticActiveWithAnyOfRoles("ROLE_ADMIN"));
        // Record information is limited to ROLE_ADMIN.
        permissionRegistry.add(RecordSecurityActions.RECORD_INFORMATION_SHOW_OF_RECORD, permissionFactory.currentEvidedAuthenticActiveWithAnyOfRoles("ROLE_ADMIN"));
        // Utility actions on a fond are limited to ROLE_ADMIN.
        permissionRegistry.add(RecordSecurityActions.RECORD_UTILITY_ACTION_OF_FOND, permissionFactory.currentEvidedAuthenticActiveWithAnyOfRoles("ROLE_ADMIN"));
        // For a record, the subject is reduced to its fond and checked against the fond-level
        // utility permission. Because that permission is fetched lazily, the record rule follows
        // whatever is registered for the fond.
        permissionRegistry.add(RecordSecurityActions.RECORD_UTILITY_ACTION_OF_RECORD, PermissionResolver.adaptingSubject(RecordIdFondPair::fond, permissionRegistry.getLazy(RecordSecurityActions.RECORD_UTILITY_ACTION_OF_FOND)));
    }

}
