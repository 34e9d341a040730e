/*
 * Builds the Spring beans that load, search and save library records, their details, holdings and
 * record operations. Two root settings decide at run time which loaders do the work: the
 * record-field loader is chosen between a new and a legacy loader, and the record detail loader
 * between that field-based path and a chunked appserver MARC XML loader. The rich, kinded,
 * document and authority loaders are thin adapters layered over one shared detail loader. Saving
 * runs through a security wrapper and an after-save notifier that queues work into a
 * database-backed scheduler queue. Edit-level and operation-type caches are tied together by the
 * RecordOperationType simple name.
 */
package cz.sollania.portaro.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.cache.DynamicCache;
import cz.sollania.portaro.commons.date.DateRangeToStringConverter;
import cz.sollania.portaro.commons.date.DatetimeRangeToTimezonedStringConverter;
import cz.sollania.portaro.commons.date.InstantToStringConverter;
import cz.sollania.portaro.commons.date.StringToDateRangeConverter;
import cz.sollania.portaro.commons.date.TimezonedStringToDatetimeRangeConverter;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.OrBooleanProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadableByAllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ChunkingAllByIdsLoader;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.SwitchingAllByIdsLoader;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.marcxml.MarcConstants;
import cz.sollania.portaro.record.AfterSaveNotifierRecordSaver;
import cz.sollania.portaro.record.AppserverRecordSaver;
import cz.sollania.portaro.record.DelegatingRichRecordsByIdsLoader;
import cz.sollania.portaro.record.DependentRecordFieldDbProcInvalidator;
import cz.sollania.portaro.record.InternalRecordLoader;
import cz.sollania.portaro.record.KindedDelegatingRecordsByIdsLoader;
import cz.sollania.portaro.record.KindedInternalRecordLoader;
import cz.sollania.portaro.record.KindedRecordLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordEntity;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordLoadCommonConfig;
import cz.sollania.portaro.record.RecordSaver;
import cz.sollania.portaro.record.RecordSettingKeys;
import cz.sollania.portaro.record.RichRecordLoader;
import cz.sollania.portaro.record.SecuredRecordSaver;
import cz.sollania.portaro.record.authority.RecordLoaderDelegatingAuthorityLoader;
import cz.sollania.portaro.record.detail.AppserverRecordDetailLoader;
import cz.sollania.portaro.record.detail.IdentifiedFieldContainer;
import cz.sollania.portaro.record.detail.appservermarc.MarcXmlToDetailConverterImpl;
import cz.sollania.portaro.record.detail.appservermarc.StringBuilderDetailToMarcXmlConverter;
import cz.sollania.portaro.record.document.DocumentLoader;
import cz.sollania.portaro.record.document.RecordDelegatingDocumentLoader;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.holding.AppserverRecordHoldingUpserter;
import cz.sollania.portaro.record.holding.AuthorityHoldingDepartmentReplacingRecordHoldingUpserter;
import cz.sollania.portaro.record.holding.ExternalRecordSavingRecordHoldingUpserter;
import cz.sollania.portaro.record.holding.RecordHoldingLoader;
import cz.sollania.portaro.record.holding.RecordHoldingUpserter;
import cz.sollania.portaro.record.load.RecordFieldEntity;
import cz.sollania.portaro.record.load.RecordFieldsLoader;
import cz.sollania.portaro.record.load.RecordFieldsLoadingRecordDetailLoader;
import cz.sollania.portaro.record.load.SwitchableRecordFieldsLoader;
import cz.sollania.portaro.record.operation.CachingRecordEditLevelProvider;
import cz.sollania.portaro.record.operation.EntitiesToRecordOperationsConverter;
import cz.sollania.portaro.record.operation.EntityToRecordOperationTypeConverter;
import cz.sollania.portaro.record.operation.RecordOperation;
import cz.sollania.portaro.record.operation.RecordOperationEntity;
import cz.sollania.portaro.record.operation.RecordOperationSearchDelegatingRecordEditLevelProvider;
import cz.sollania.portaro.record.operation.RecordOperationToEntityConverter;
import cz.sollania.portaro.record.operation.RecordOperationType;
import cz.sollania.portaro.record.operation.RecordOperationTypeEntity;
import cz.sollania.portaro.record.operation.SpringDbRecordOperationEntitySearchLoader;
import cz.sollania.portaro.scheduler.DatabaseQueue;
import cz.sollania.portaro.scheduler.DbSchedulerQueue;
import cz.sollania.portaro.scheduler.DynamicTaskRegistrar;
import cz.sollania.portaro.scheduler.LazyScheduler;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.ParameterizedSearchLoaderImpl;
import cz.sollania.portaro.search.ParametersConvertingPageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.ResultConvertingPageSearchLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.UserLoader;

import jakarta.persistence.EntityManager;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.time.ZoneId;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.val;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.convert.converter.Converter;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Configuration
@Import({RecordLoadCommonConfig.class})
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"appserverXmlMapper", "mappingAppserver", "jdbcTemplate", "queryFactory", "modelBeanBuilder", "departmentLoader", "fondLoader", "codebookLoaderBuilderFactory", "securityManager", "settingLoader", "databaseColumnsTimeZoneProvider", "basicUserLoader", "userLoader", "subkindToEnabledFondsExpander", "enabledIncludableFondsExpander", "realRootDepartmentProvider", "recordHoldingLoader", "saverBuilderFactory", "cacheService", "fieldTypesByFondLoader", "recordFieldStringToInstantConverter", "recordFieldStringToDateRangeConverter", "recordFieldStringToDatetimeRangeConverter", "legacyRecordFieldsLoader", "newRecordFieldsLoader", "internalRecordAllByIdsLoader", "kindedInternalRecordAllByIdsLoader", "recordCache", "lazyScheduler", "taskRegistrar", "notAutoCommittingJdbcTemplate", "entityManager"})))
public class RecordLoadConfig {
    // Lombok's @NonNull adds a null check to the generated constructor for each marked field, so a
    // missing dependency fails with NullPointerException when the context starts rather than at
    // first use.
    @NonNull
    private final ObjectMapper appserverXmlMapper;
    @NonNull
    private final MappingAppserverService mappingAppserver;
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final ModelBeanBuilder modelBeanBuilder;
    @NonNull
    private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull
    private final Codebook<Fond, Integer> fondLoader;
    @NonNull
    private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull
    private final SettingLoader settingLoader;
    // Zone used by the InstantToStringConverter in recordSaver when writing instants into MARC
    // XML.
    @NonNull
    private final Provider<@NonNull ZoneId> databaseColumnsTimeZoneProvider;

    @NonNull
    private final AllByIdsLoadable<BasicUser, Integer> basicUserLoader;
    @NonNull
    private final UserLoader userLoader;
    @NonNull
    private final Function<String, List<Fond>> subkindToEnabledFondsExpander;
    @NonNull
    private final Function<Fond, List<Fond>> enabledIncludableFondsExpander;

    @NonNull
    private final Provider<Department> realRootDepartmentProvider;
    @NonNull
    private final RecordHoldingLoader recordHoldingLoader;

    @NonNull
    private final SaverBuilderFactory saverBuilderFactory;
    @NonNull
    private final CacheService cacheService;

    @NonNull
    private final FieldTypesByFondLoader fieldTypesByFondLoader;

    @NonNull
    private final Converter<@NonNull String, @NonNull Instant> recordFieldStringToInstantConverter;
    @NonNull
    private final StringToDateRangeConverter recordFieldStringToDateRangeConverter;
    @NonNull
    private final TimezonedStringToDatetimeRangeConverter recordFieldStringToDatetimeRangeConverter;
    // This loader and newRecordFieldsLoader are never used directly; recordFieldsLoader picks one
    // of them per call by a setting.
    @NonNull
    private final RecordFieldsLoader legacyRecordFieldsLoader;
    @NonNull
    private final RecordFieldsLoader newRecordFieldsLoader;
    // Supplies the base records that DelegatingRichRecordsByIdsLoader combines with details from
    // recordDetailLoader.
    @NonNull
    private final InternalRecordLoader internalRecordAllByIdsLoader;
    @NonNull
    private final KindedInternalRecordLoader kindedInternalRecordAllByIdsLoader;
    // Passed to the appserver saver together with the edit-level provider, so both are handed to
    // it on every save.
    @NonNull
    private final DynamicCache<Record> recordCache;

    @NonNull
    private final LazyScheduler lazyScheduler;
    @NonNull
    private final DynamicTaskRegistrar taskRegistrar;

    @NonNull
    private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
    @NonNull
    private final EntityManager entityManager;

    @Bean
    public Provider<@NonNull Boolean> recordDetailPortaroLoadEnabled() {
        // Root-level setting that switches recordDetailLoader between the field-based loader and
        // the chunked appserver loader.
        return settingLoader.getOnRootProvider(RecordSettingKeys.PORTARO_DETAIL_LOAD_ENABLED);
    }

    @Bean
    public Provider<@NonNull Boolean> recordDetailPortaroRecordFieldLoadEnabled() {
        // Root-level setting read by SwitchableRecordFieldsLoader on each use, so changing it
        // takes effect without rebuilding beans.
        return settingLoader.getOnRootProvider(RecordSettingKeys.PORTARO_DETAIL_RECORD_FIELD_LOAD_ENABLED);
    }

    @Bean
    public IdAndIdsLoadable<RecordEntity, UUID> recordEntityLoader() {
        return modelBeanBuilder.allByIdsLoader(RecordEntity.class);
    }

    @Bean
    public RecordFieldsLoader recordFieldsLoader() {
        // The provider comes first and the two loaders after it, new before legacy; this order is
        // the constructor's contract and swapping the loaders would reverse which one the setting
        // selects.
        return new SwitchableRecordFieldsLoader(
                recordDetailPortaroRecordFieldLoadEnabled(),
                newRecordFieldsLoader,
                legacyRecordFieldsLoader
        );
    }

    @Bean
    public AllByIdsLoadable<IdentifiedFieldContainer, Record> recordDetailLoader() {
        // Parses appserver MARC XML into field containers, using the field types per fond and the
        // three string converters to read instant, date-range and timezoned datetime-range values.
        val detailFromMarcXmlConstructor = new MarcXmlToDetailConverterImpl(
                false,
                fieldTypesByFondLoader,
                recordFieldStringToInstantConverter,
                recordFieldStringToDateRangeConverter,
                recordFieldStringToDatetimeRangeConverter,
                fondLoader
        );

        // Loads details from the appserver and converts them with the MARC XML converter above.
        val bean = new AppserverRecordDetailLoader(
                mappingAppserver,
                false,
                detailFromMarcXmlConstructor,
                fondLoader
        );

        // Splits a large id set into appserver calls of at most 50 records; for example 120
        // records become three calls of 50, 50 and 20.
        val chunking = ChunkingAllByIdsLoader.of(bean, Identified::getId, BasicIdentified::getId).withChunkSize(50);

        // Built on recordFieldsLoader(), so the field-based path is itself switched by a second
        // setting, giving two independent switches on the way to a record's detail.
        val portaroRecordDetailLoader = new RecordFieldsLoadingRecordDetailLoader(recordFieldsLoader());

        // The setting provider is read by SwitchingAllByIdsLoader, which picks between the
        // field-based loader and the chunked appserver loader.
        return new SwitchingAllByIdsLoader<>(recordDetailPortaroLoadEnabled(), portaroRecordDetailLoader, chunking);
    }

    @Bean
    public RichRecordLoader richRecordLoader() {
        // Differs from nonDetailedRichRecordLoader only in the final flag; both share the same
        // detail loader and internal record loader.
        return new DelegatingRichRecordsByIdsLoader(recordDetailLoader(), internalRecordAllByIdsLoader, true);
    }

    @Bean
    public IdAndIdsLoadable<Record, UUID> nonDetailedRichRecordLoader() {
        return new DelegatingRichRecordsByIdsLoader(recordDetailLoader(), internalRecordAllByIdsLoader, false);
    }

    @Bean
    public KindedRecordLoader kindedRichRecordLoader() {
        // Kinded variant that starts from the kinded internal loader and enriches with the same
        // detail loader.
        return new KindedDelegatingRecordsByIdsLoader(kindedInternalRecordAllByIdsLoader, recordDetailLoader());
    }

    @Bean
    public IdAndIdsLoadable<Record, Integer> authorityByKindedIdLoader() {
        // Adapts the kinded loader's all-by-ids method into a loader that also answers by single
        // id; the three beans below differ only in which method reference they wrap.
        return new ByIdLoadableByAllByIdsLoadable<>(kindedRichRecordLoader()::getDetailedAuthoritiesByKindedIds, Record.class);
    }

    @Bean
    public IdAndIdsLoadable<Record, Integer> nonDetailedAuthorityByKindedIdLoader() {
        return new ByIdLoadableByAllByIdsLoadable<>(kindedRichRecordLoader()::getAuthoritiesByKindedIds, Record.class);
    }

    @Bean
    public IdAndIdsLoadable<Record, Integer> nonDetailedDocumentByKindedIdLoader() {
        return new ByIdLoadableByAllByIdsLoadable<>(kindedRichRecordLoader()::getDocumentsByKindedIds, Record.class);
    }

    @Bean
    public IdAndIdsLoadable<Record, Integer> documentByKindedIdLoader() {
        return new ByIdLoadableByAllByIdsLoadable<>(kindedRichRecordLoader()::getDetailedDocumentsByKindedIds, Record.class);
    }

    @Bean
    public IdAndIdsLoadable<Record, UUID> nonDetailedDocumentLoader() {
        // Wraps the rich record loader with the flag false and then adds by-id access, while
        // detailedDocumentLoader below passes true and is exposed as a plain DocumentLoader.
        val documentLoader = new RecordDelegatingDocumentLoader(richRecordLoader(), false);
        return new ByIdLoadableByAllByIdsLoadable<>(documentLoader, Record.class);
    }

    @Bean
    public DocumentLoader detailedDocumentLoader() {
        return new RecordDelegatingDocumentLoader(richRecordLoader(), true);
    }

    @Bean
    public IdAndIdsLoadable<Record, UUID> authorityLoader() {
        // Authority loader over the rich record loader; recordSaver receives it as one of its
        // dependencies.
        return new RecordLoaderDelegatingAuthorityLoader(richRecordLoader());
    }

    @Bean
    public Converter<List<RecordOperationEntity>, List<? extends RecordOperation>> entitiesToRecordOperationsConverter() {
        // Turns operation entities into operations by resolving their type, department, record and
        // user through these four loaders; records come from the non-detailed loader.
        return new EntitiesToRecordOperationsConverter(
                recordOperationTypeLoader(),
                departmentLoader,
                nonDetailedRichRecordLoader(),
                basicUserLoader
        );
    }

    @Bean
    public ParameterizedSearchLoader<MapBackedParams, RecordOperation> recordOperationSearchLoader() {
        // Runs the raw SQL search for operation entities, built through queryFactory.
        val pureSearchLoader = new SpringDbRecordOperationEntitySearchLoader(jdbcTemplate, queryFactory);

        // Before searching, a subkind parameter is expanded into its enabled fonds and a root fond
        // into its enabled includable fonds, and both results are written to the OPERATED_FOND
        // parameter.
        val paramsConvertingSearchLoader = new ParametersConvertingPageSearchLoader<MapBackedParams, RecordOperationEntity, RangePaging>(pureSearchLoader)
                .withExpandingParam(RecordConstants.SearchParams.OPERATED_SUBKIND, RecordConstants.SearchParams.OPERATED_FOND, subkindToEnabledFondsExpander)
                .withExpandingParam(RecordConstants.SearchParams.OPERATED_ROOT_FOND, RecordConstants.SearchParams.OPERATED_FOND, enabledIncludableFondsExpander)
                ;

        // Each search starts from an empty MapBackedParams, and every page of entities is
        // converted into operations by the converter above.
        return new ParameterizedSearchLoaderImpl<>(
                MapBackedParams::createEmpty,
                new ResultConvertingPageSearchLoader<>(paramsConvertingSearchLoader, entitiesToRecordOperationsConverter())
                );
    }

    @Bean
    public CachingRecordEditLevelProvider recordEditLevelProvider() {
        // Works out a user's edit level by searching record operations and resolving their types
        // and users.
        val bean = new RecordOperationSearchDelegatingRecordEditLevelProvider(
                recordOperationSearchLoader(),
                recordOperationTypeLoader(),
                userLoader
        );

        // The returned bean type is the caching wrapper, so anything injecting
        // CachingRecordEditLevelProvider gets this cached view.
        val cached = new CachingRecordEditLevelProvider(bean);

        // Registered under RecordOperationType's simple name, the same name
        // recordOperationTypeLoader uses for its static cache, which ties the "recordEditLevel"
        // cache to that key.
        cacheService.registerSpringCacheCleaner(RecordOperationType.class.getSimpleName(), "recordEditLevel");

        return cached;
    }

    @Bean
    public RecordHoldingUpserter recordHoldingUpserter() {
        // Innermost holding upserter, which writes to the appserver and records the change through
        // the operation type loader and operation saver.
        val bean = new AppserverRecordHoldingUpserter(
                appserverXmlMapper,
                mappingAppserver,
                recordHoldingLoader,
                recordOperationTypeLoader(),
                recordOperationSaver()
        );

        // Sits between the outer saving layer and the appserver upserter and receives the real
        // root department provider.
        val authorityHoldingDepartmentReplacing = new AuthorityHoldingDepartmentReplacingRecordHoldingUpserter(bean, realRootDepartmentProvider);

        // Outermost layer, given recordSaver(), so a holding upsert can also save a record through
        // the full secured and notifying save chain.
        return new ExternalRecordSavingRecordHoldingUpserter(recordSaver(), authorityHoldingDepartmentReplacing);
    }

    @Bean
    public OrBooleanProvider recordProcessingEnabledProvider() {
        // Created with no arguments and passed to the after-save notifier in recordSaver, which
        // receives whatever this provider yields at save time.
        return new OrBooleanProvider();
    }

    @Bean
    public RecordSaver recordSaver() {
        // Writes records to the appserver as MARC XML; instants are formatted in the database
        // column zone while date ranges and datetime ranges use the internal formats.
        val pure = new AppserverRecordSaver(
                mappingAppserver,
                new StringBuilderDetailToMarcXmlConverter(
                        new InstantToStringConverter(databaseColumnsTimeZoneProvider, MarcConstants.MARCXML_INSTANT_FORMATTER),
                        DateRangeToStringConverter.ofInternalFormat(),
                        DatetimeRangeToTimezonedStringConverter.ofInternalFormat()
                ),
                authorityLoader(),
                List.of(recordCache, recordEditLevelProvider()),
                recordEntityLoader(),
                dbProcInvalidator()
        );

        // Call order on save is notifier, then security check, then appserver write, so nothing is
        // queued unless the secured save returns normally.
        return new AfterSaveNotifierRecordSaver(new SecuredRecordSaver(pure, securityManager), recordDatabaseQueue(), recordProcessingEnabledProvider());
    }

    @Bean
    public SimpleJpaRepository<RecordFieldEntity, UUID> recordFieldEntityRepository() {
        // Plain JPA repository over record field entities, bound to the injected EntityManager.
        return new SimpleJpaRepository<>(RecordFieldEntity.class, entityManager);
    }

    @Bean
    public DependentRecordFieldDbProcInvalidator dbProcInvalidator() {
        // Runs on the non-auto-committing JDBC template, unlike the search loaders, which use the
        // ordinary jdbcTemplate.
        return new DependentRecordFieldDbProcInvalidator(notAutoCommittingJdbcTemplate, queryFactory);
    }

    @Bean
    public DatabaseQueue<RecordIdFondPair> recordDatabaseQueue() {
        // Queue of record id and fond pairs backed by the lazy scheduler and registered tasks; the
        // after-save notifier in recordSaver writes to it.
        return new DbSchedulerQueue(lazyScheduler, taskRegistrar);
    }

    @Bean
    public Codebook<RecordOperationType, Integer> recordOperationTypeLoader() {
        // Operation types are read through JPA, converted one by one from entities, then held in a
        // static cache named after RecordOperationType.
        return codebookLoaderBuilderFactory.<RecordOperationType, Integer>create()
                .providedByJpa(RecordOperationTypeEntity.class)
                .convertedEachBy(new EntityToRecordOperationTypeConverter())
                .staticCached(RecordOperationType.class.getSimpleName())
                .build();
    }

    @Bean
    public Saver<RecordOperation, RecordOperation> recordOperationSaver() {
        // Saves operations keyed by UUID, converting each into its entity form before the write.
        return saverBuilderFactory.<RecordOperation, UUID>saver()
                .intermediateConverting(new RecordOperationToEntityConverter())
                .build();
    }
}
