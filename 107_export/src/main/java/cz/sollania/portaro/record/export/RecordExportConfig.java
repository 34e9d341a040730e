/*
 * Wires the record-export feature as Spring beans. Export definitions are read through JPA as
 * RecordExportFilterEntity rows and converted to RecordExport objects by parsing comma-separated
 * id lists. They are kept in a static cache that saving, and a registered department cleaner,
 * clear. The MARC mapping pipeline runs a filtered basic converter and then a composite enhancer,
 * which only receives the file-adding enhancer once the application is ready. Export listeners log
 * to a table and evict exported records from a cache. Transferred batches are saved in their own
 * transaction and loaded through a Spring Data repository.
 */
package cz.sollania.portaro.record.export;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.IdToObjectConverter;
import cz.sollania.portaro.commons.convert.StringToAnyListConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerToAnyConverter;
import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.object.IdSettable;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.ProviderByIdProvider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.filter.ConjunctionObjectFilter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.CustomGetterAllByIdsBrowsingByIdLoadable;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.TransactionalSaver;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.date.InstantToStringConverter;
import cz.sollania.portaro.commons.date.DateRangeToStringConverter;
import cz.sollania.portaro.commons.date.DatetimeRangeToTimezonedStringConverter;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.config.CodebookLoaderBuilderFactory;
import cz.sollania.portaro.config.SaverBuilderFactory;
import cz.sollania.portaro.database.FlushingJpaSaver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.export.FileUrlGenerator;
import cz.sollania.portaro.object.TypedDepartmentedObjectModifier;
import cz.sollania.portaro.record.detail.LessThan1000RecordFieldFilter;
import cz.sollania.portaro.record.export.batch.EntityLoaderDelegatingTransferredBatchTransferLoader;
import cz.sollania.portaro.record.export.batch.EntityToTransferredBatchConverter;
import cz.sollania.portaro.record.export.batch.TransferredBatch;
import cz.sollania.portaro.record.export.batch.TransferredBatchEntity;
import cz.sollania.portaro.record.export.batch.TransferredBatchEntityLoader;
import cz.sollania.portaro.record.export.batch.TransferredBatchLoader;
import cz.sollania.portaro.record.export.batch.TransferredBatchToEntityConverter;
import cz.sollania.portaro.record.export.listener.CacheDeletingRecordExportListener;
import cz.sollania.portaro.record.export.listener.CompositeRecordExportListener;
import cz.sollania.portaro.record.export.listener.ExceptionCatchingRecordExportListener;
import cz.sollania.portaro.record.export.listener.RecordExportListener;
import cz.sollania.portaro.record.export.listener.TableWriteLoggingRecordExportListener;
import cz.sollania.portaro.record.export.marc.BasicRecordsToMarcDtosConverter;
import cz.sollania.portaro.record.export.marc.CompositeMarcRecordsEnhancer;
import cz.sollania.portaro.record.export.marc.EnhancingRecordsToMarcRecordsMapper;
import cz.sollania.portaro.record.export.marc.FilesAddingMarcRecordsEnhancer;
import cz.sollania.portaro.record.export.marc.MarcRecordsEnhancer;
import cz.sollania.portaro.record.export.marc.MultipleDatafieldsMarcGenerator;
import cz.sollania.portaro.record.export.marc.RecordsToMarcRecordsMapper;
import cz.sollania.portaro.record.export.marc.SimpleConverterRecordsToMarcRecordsMapper;
import cz.sollania.portaro.record.export.marc.StaticMultipleDatafieldsMarcGenerator;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.operation.RecordOperationType;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.setting.SettingLoader;

import jakarta.persistence.EntityManager;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;
import static cz.sollania.portaro.commons.CommonsConstants.UTC_ZONE_PROVIDER;
import static cz.sollania.portaro.marcxml.MarcConstants.MARCXML_INSTANT_FORMATTER;

@Slf4j
@Configuration
@Lazy
@RequiredArgsConstructor
public class RecordExportConfig {

    public static String KINDED_ID_PLACEHOLDER = "kindedId";
    public static String RECORD_ID_PLACEHOLDER = "recordId";

    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final ContextualProvider<Department, @NullableNotBlank String> serverUrlProvider;
    @NonNull
    private final DmlAppserverService dmlAppserverService;
    @NonNull
    private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull
    private final ByIdLoadable<RecordOperationType, Integer> recordOperationTypeLoader;
    @NonNull
    private final Codebook<Fond, Integer> fondLoader;
    @NonNull
    private final EntityManager entityManager;
    @NonNull
    private final TransactionTemplateFactory defaultTransactionTemplateFactory;
    @NonNull
    private final RepositoryFactorySupport jpaRepositoryFactory;
    @NonNull
    private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
    @NonNull
    private final SaverBuilderFactory saverBuilderFactory;
    /**
     * Evicted by the cache-deleting export listener after an export is reported.
     */
    @NonNull
    private final CacheDeletableById exportedRecordCache;
    @NonNull
    private final PageSearchLoader<MapBackedParams, IdentifiedFile, RangePaging> fileSearchLoader;
    @NonNull
    private final Provider<Department> rootDepartmentProvider;
    @NonNull
    private final PermissionRegistry permissionRegistry;
    @NonNull
    private final PermissionFactory permissionFactory;
    @NonNull
    private final CacheService cacheService;

    @Bean
    public Provider<@NonNull RecordExport> defaultRecordExportProvider() {
        // Resolves the export whose OAI set id is the literal "default", going through the OAI-set
        // lookup and therefore through the cached codebook.
        return ProviderByIdProvider.ofStaticId(recordExportByOaiSetIdLoader(), "default");
    }

    @Bean
    public RecordsToMarcRecordsMapper recordsToMarcRecordsMapper() {
        // Instants are written in UTC with the MARCXML formatter, and date and datetime ranges in
        // the internal format. A field is passed on only when both filters of the conjunction
        // accept it.
        val basicConverter = new BasicRecordsToMarcDtosConverter(
                new InstantToStringConverter(UTC_ZONE_PROVIDER, MARCXML_INSTANT_FORMATTER),
                DateRangeToStringConverter.ofInternalFormat(),
                DatetimeRangeToTimezonedStringConverter.ofInternalFormat(),
                new ConjunctionObjectFilter<>(
                new LessThan1000RecordFieldFilter(),
                new ExportableFieldRecordFieldFilter()
        ));
        // The simple mapper does the plain conversion, and the enhancing mapper then hands the
        // result to the composite enhancer. That composite is empty until
        // registerMarcRecordsEnhancer runs, so mapping before application ready adds no file
        // fields.
        val simpleMapper = new SimpleConverterRecordsToMarcRecordsMapper(basicConverter);
        return new EnhancingRecordsToMarcRecordsMapper(simpleMapper, compositeMarcRecordsEnhancer());
    }

    @Bean
    public CompositeMarcRecordsEnhancer compositeMarcRecordsEnhancer() {
        // Starts with no enhancers; the file-adding enhancer is added on ApplicationReadyEvent to
        // this same singleton instance.
        return new CompositeMarcRecordsEnhancer();
    }

    @Bean
    public Converter<RecordExportFilterEntity, RecordExport> entityToRecordExportConverter() {
        // The three list converters are passed as operation types, fonds, then departments,
        // matching the converter's argument order. Each splits a string on commas, parses each
        // item as an integer and loads the object by that id, so "1,5" becomes the two fonds with
        // ids 1 and 5. A null item maps to null and throwWhenNull then raises an error, so a list
        // is never silently shortened.
        return new EntityToRecordExportConverter(
                StringToAnyListConverter
                        .create(
                                StringToIntegerToAnyConverter.nullConvertingToNull(new IdToObjectConverter(recordOperationTypeLoader))
                                        .throwWhenNull(),
                                ","
                        )
                        .throwWhenNull(),
                StringToAnyListConverter
                        .create(
                                StringToIntegerToAnyConverter.nullConvertingToNull(new IdToObjectConverter(fondLoader))
                                        .throwWhenNull(),
                                ","
                        )
                        .throwWhenNull(),
                StringToAnyListConverter
                        .create(
                                StringToIntegerToAnyConverter.nullConvertingToNull(new IdToObjectConverter(departmentLoader))
                                        .throwWhenNull(),
                                ","
                        )
                        .throwWhenNull()
        );
    }

    @Bean
    public Codebook<RecordExport, UUID> recordExportLoader() {
        // The exports hold their root departments, so a department edit clears them too.
        cacheService.registerCleaner(Department.class.getSimpleName(), cacheService.createCleanerFor(RecordExport.class.getSimpleName()));
        // Each load reads the entities through JPA, converts each one, and keeps the result in a
        // static cache named after RecordExport. The saver clears that same cache name, and so
        // does the department cleaner registered above.
        return codebookLoaderBuilderFactory.create()
                .providedByJpa(RecordExportFilterEntity.class)
                .convertedEachBy(entityToRecordExportConverter())
                .staticCached(RecordExport.class.getSimpleName())
                .build();
    }

    @Bean
    public ByIdLoadable<RecordExport, String> recordExportByOaiSetIdLoader() {
        // Finds an export by OAI set id by going through all exports from the cached codebook and
        // comparing getOaiSetId, so lookups do not query the database directly.
        return new CustomGetterAllByIdsBrowsingByIdLoadable<>(RecordExport.class, RecordExport::getOaiSetId, recordExportLoader());
    }

    @Bean
    public Saver<RecordExport, RecordExport> recordExportSaver() {
        // Before saving, an export is turned into entities by a converter that uses the root
        // department provider. The id is set on RecordExportFilterEntity through a string-to-UUID
        // conversion. After a save the RecordExport cache is cleared, so the next load reads fresh
        // data.
        return saverBuilderFactory
                .<RecordExport, UUID>saver()
                .idSetting(RecordExportFilterEntity.class, StringToUuidConverter.INSTANCE, IdSettable::setId)
                .intermediateConverting(new RecordExportToSavedEntitiesConverter(rootDepartmentProvider))
                .withClearedCacheName(RecordExport.class.getSimpleName())
                .build();
    }

    @Bean
    public RecordExportApiController recordExportApiController() {
        // Reads and writes through the same loader and saver singletons, so a save through the API
        // clears the cache that its later reads use.
        return new RecordExportApiController(recordExportSaver(), recordExportLoader());
    }

    @Bean
    public TypedDepartmentedObjectModifier<RecordExportRequest> recordExportRequestDefaulter() {
        return new RecordExportRequestDefaulter();
    }

    @Bean
    public RecordExportListener recordExportListener() {
        // The table-logging listener is wrapped in the exception catcher, so a failure while
        // writing the log table is caught there instead of reaching the composite. The
        // cache-deleting listener has no such wrapper.
        return new CompositeRecordExportListener(List.of(
                new ExceptionCatchingRecordExportListener(new TableWriteLoggingRecordExportListener(dmlAppserverService)),
                new CacheDeletingRecordExportListener(exportedRecordCache)
        ));
    }

    @Bean
    public MarcRecordsEnhancer filesAddingMarcRecordsEnhancer() {
        // The settings provider is departmented, so whether attachments are added is decided per
        // department by ATTACHMENTS_IN_MARC_EXPORT_ENABLED.
        return new FilesAddingMarcRecordsEnhancer(fileSearchLoader, fileDatafieldsMarcGenerator())
                .enabledOnlyIf(settingLoader.getDepartmentedProvider(RecordExportSettingKeys.ATTACHMENTS_IN_MARC_EXPORT_ENABLED));
    }

    /**
     * Builds one 856 datafield per attached file: subfield u carries the file URL on the
     * department's server, subfield y the file category name (left out for a file without
     * category). Nullable generators leave a subfield out when their value is null.
     */
    private MultipleDatafieldsMarcGenerator<IdentifiedFile> fileDatafieldsMarcGenerator() {
        // Each generator returning null makes its subfield disappear. The URL generator instead
        // throws when the department's server URL is missing, because of throwingWhenNull.
        return new StaticMultipleDatafieldsMarcGenerator<IdentifiedFile>(StaticProvider.of("856"))
                .withNullableSubfieldGenerator("u", new FileUrlGenerator(serverUrlProvider.throwingWhenNull()))
                .withNullableSubfieldGenerator("y", file -> file.getCategory() == null ? null : file.getCategory().getName());
    }

    @Bean
    public Saver<TransferredBatch, TransferredBatchEntity> isolatedTransferredBatchSaver() {
        // The batch is converted to an entity and saved through a flushing repository save. The
        // save runs under REQUIRES_NEW propagation, so it commits in its own transaction: a
        // rollback of the caller does not undo it, and flushing makes database errors appear
        // inside this call.
        return new TransactionalSaver<>(
                new PreConvertingSaver<>(
                        new TransferredBatchToEntityConverter(),
                        new FlushingJpaSaver<>(new SimpleJpaRepository<>(TransferredBatchEntity.class, entityManager))
                ),
                defaultTransactionTemplateFactory.withRequiresNewPropagation().get()
        );
    }

    @Bean
    public TransferredBatchLoader transferredBatchLoader() {
        // Spring Data builds the implementation of the repository interface. Entities it returns
        // are converted to TransferredBatch by the delegating loader.
        final TransferredBatchEntityLoader entityLoader = jpaRepositoryFactory.getRepository(TransferredBatchEntityLoader.class);
        return new EntityLoaderDelegatingTransferredBatchTransferLoader(entityLoader, new EntityToTransferredBatchConverter());
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // SHOW and EDIT get the same rule: an admin, or a librarian with service privileges on an
        // editable department. Both are registered only once the context is fully started.
        permissionRegistry.add(RecordExportSecurityActions.SHOW, permissionFactory.adminOrLibrarianWithServicePrivilegesOnEditableDep());
        permissionRegistry.add(RecordExportSecurityActions.EDIT, permissionFactory.adminOrLibrarianWithServicePrivilegesOnEditableDep());
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerMarcRecordsEnhancer() {
        // Both calls go through the configuration proxy, so the enhancer is added to the very
        // composite the mapper already holds, and the mapper picks up file datafields from then
        // on.
        compositeMarcRecordsEnhancer().add(filesAddingMarcRecordsEnhancer());
    }

}
