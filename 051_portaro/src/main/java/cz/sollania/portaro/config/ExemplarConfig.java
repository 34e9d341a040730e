/*
 * Wires the exemplar part of the catalogue as Spring beans. It builds volume, exemplar, regal-map,
 * discardion and sequence loaders and savers over JDBC, JPA and the appserver DML service, wrapped
 * in decorators for sorting, caching, transactions, validation and security. A search stack turns
 * parameter maps into pages of exemplar ids and then into full exemplars. Record-level predicates,
 * counters, loaders and a deleter build on that search stack for three department hierarchy
 * scopes. Once the application is ready, two listeners register CSV and XLS exporters, JSON id
 * converters, search fields and the exemplar permission rules in the shared permission registry.
 */
package cz.sollania.portaro.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.app.CatalogConstants;
import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.barcode.BarCodeValidatorContextualProvider;
import cz.sollania.portaro.commons.barcode.BarCodeType;
import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.barcode.BarCodeValidatorByBarCodeTypeProvider;
import cz.sollania.portaro.commons.barcode.ValidLengthBarCodeValidator;
import cz.sollania.portaro.commons.cache.CacheDeleter;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.cache.DynamicCache;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualConsumer;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.StaticContextualDelegatingProvider;
import cz.sollania.portaro.commons.convert.ListToModifiedListConverter;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.ProviderByIdProvider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadableByAllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ChunkingAllByIdsLoader;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.GenericHookableSaver;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.SoftDeleterBySaver;
import cz.sollania.portaro.commons.object.repo.TransactionalIdAndIdsLoadable;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.web.StaticLink;
import cz.sollania.portaro.database.FlushingJpaSaver;
import cz.sollania.portaro.database.IntegerValueDatabaseLoader;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.AccessNumberSequenceItemLoaderDelegating;
import cz.sollania.portaro.exemplar.ContextualRecordCanHaveExemplarsPredicate;
import cz.sollania.portaro.exemplar.DepartmentedRecordExemplarsCountResolver;
import cz.sollania.portaro.exemplar.DepartmentedRecordExemplarsDeleter;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.exemplar.ExemplarDescriptor;
import cz.sollania.portaro.exemplar.ExemplarListSorter;
import cz.sollania.portaro.exemplar.ExemplarLoader;
import cz.sollania.portaro.exemplar.ExemplarProxy;
import cz.sollania.portaro.exemplar.ExemplarRowMapper;
import cz.sollania.portaro.exemplar.ExemplarSecurityActions;
import cz.sollania.portaro.exemplar.ExemplarSequenceItemLoader;
import cz.sollania.portaro.exemplar.ExemplarSettingKeys;
import cz.sollania.portaro.exemplar.ExemplarWithDocumentAndDiscardion;
import cz.sollania.portaro.exemplar.MultiPropertyExemplarComparator;
import cz.sollania.portaro.exemplar.SearchingDepartmentedRecordExemplarsLoader;
import cz.sollania.portaro.exemplar.SignatureSequenceItemLoaderDelegating;
import cz.sollania.portaro.exemplar.SortingExemplarLoader;
import cz.sollania.portaro.exemplar.SpringDbExemplarAllByIdsLoader;
import cz.sollania.portaro.exemplar.SpringDbExemplarIdSearchLoader;
import cz.sollania.portaro.exemplar.SpringDbExemplarLoader;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceItem;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceLoader;
import cz.sollania.portaro.exemplar.accessnumber.SpringDbAccessNumberSequenceLoader;
import cz.sollania.portaro.exemplar.account.Account;
import cz.sollania.portaro.exemplar.acquisitionway.AcquisitionWayLoader;
import cz.sollania.portaro.exemplar.customvalue.CustomValue;
import cz.sollania.portaro.exemplar.delete.ExemplarDeleter;
import cz.sollania.portaro.exemplar.delete.ExemplarDeleterAppserver;
import cz.sollania.portaro.exemplar.delete.SecuredExemplarDeleter;
import cz.sollania.portaro.exemplar.discard.AppserverExemplarDiscarder;
import cz.sollania.portaro.exemplar.discard.DiscardNumberSequence;
import cz.sollania.portaro.exemplar.discard.DiscardNumberSequenceItem;
import cz.sollania.portaro.exemplar.discard.DiscardNumberSequenceItemLoader;
import cz.sollania.portaro.exemplar.discard.Discardion;
import cz.sollania.portaro.exemplar.discard.DiscardionEntity;
import cz.sollania.portaro.exemplar.discard.EntityToDiscardionConverter;
import cz.sollania.portaro.exemplar.discard.ExemplarDiscarder;
import cz.sollania.portaro.exemplar.discard.FromDiscardionsDiscardNumberSequenceItemLoader;
import cz.sollania.portaro.exemplar.discard.FromSequenceDiscardNumberSequenceItemLoader;
import cz.sollania.portaro.exemplar.discard.SpringDbDiscardNumberSequenceLoader;
import cz.sollania.portaro.exemplar.edit.AppserverExemplarSaver;
import cz.sollania.portaro.exemplar.edit.BarCodeTrimmingExemplarSaverProxy;
import cz.sollania.portaro.exemplar.edit.BindingEntity;
import cz.sollania.portaro.exemplar.edit.EditedExemplar;
import cz.sollania.portaro.exemplar.edit.ExemplarEntity;
import cz.sollania.portaro.exemplar.edit.ExemplarEntityRepository;
import cz.sollania.portaro.exemplar.edit.ExemplarNextOrderByRecordIdProvider;
import cz.sollania.portaro.exemplar.edit.ExemplarSaverFondChangingProxy;
import cz.sollania.portaro.exemplar.edit.ExemplarValidator;
import cz.sollania.portaro.exemplar.edit.IssueEntity;
import cz.sollania.portaro.exemplar.edit.JpaExemplarSaver;
import cz.sollania.portaro.exemplar.edit.SecuredExemplarSaver;
import cz.sollania.portaro.exemplar.edit.UniqueIdentifiersCheckingExemplarSaver;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatusLoader;
import cz.sollania.portaro.exemplar.export.ExportedExemplarsLoader;
import cz.sollania.portaro.exemplar.loancategory.LoanCategoryLoader;
import cz.sollania.portaro.exemplar.regal.RegalMap;
import cz.sollania.portaro.exemplar.regal.RegalMapSaver;
import cz.sollania.portaro.exemplar.regal.RegalService;
import cz.sollania.portaro.exemplar.regal.SpringDbRegalMapLoader;
import cz.sollania.portaro.exemplar.regal.SpringDbRegalMapSaver;
import cz.sollania.portaro.exemplar.regal.TransactionalRegalMapSaver;
import cz.sollania.portaro.exemplar.replacementway.ReplacementWay;
import cz.sollania.portaro.exemplar.restore.ExemplarDiscardionRestorer;
import cz.sollania.portaro.exemplar.restore.ExemplarDiscardionRestorerAppserver;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceFactory;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceItem;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceLoader;
import cz.sollania.portaro.exemplar.signature.SpringDbSignatureSequenceLoader;
import cz.sollania.portaro.exemplar.thematicgroup.ThematicGroup;
import cz.sollania.portaro.exemplar.view.ExemplarToExemplarWithDocumentAndDiscardionViewableItemsConverter;
import cz.sollania.portaro.exemplar.volume.SpringDbVolumeLoader;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.exemplar.volume.VolumeCreator;
import cz.sollania.portaro.exemplar.volume.VolumeEntity;
import cz.sollania.portaro.exemplar.volume.VolumeLoader;
import cz.sollania.portaro.exemplar.volume.VolumeToEntityConverter;
import cz.sollania.portaro.exemplar.volume.VolumeUpdater;
import cz.sollania.portaro.exemplar.volumenumber.SpringDbVolumeNumberSequenceItemLoader;
import cz.sollania.portaro.exemplar.volumenumber.VolumeNumberSequenceItemLoader;
import cz.sollania.portaro.export.CacheDeletingExporter;
import cz.sollania.portaro.export.CsvFileExporter;
import cz.sollania.portaro.export.Exporter;
import cz.sollania.portaro.export.ExporterResolver;
import cz.sollania.portaro.export.SearchedItemsExporter;
import cz.sollania.portaro.export.StaticExportDescriptorLoader;
import cz.sollania.portaro.export.SubjectConvertingExporter;
import cz.sollania.portaro.export.TableGeneratorXlsFileExporter;
import cz.sollania.portaro.finance.Currency;
import cz.sollania.portaro.grid.TableGenerator;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.licence.FeatureManager;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordSaver;
import cz.sollania.portaro.record.deletion.RecordDeletionCommand;
import cz.sollania.portaro.record.export.ExportedDepartmentSearchHelper;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.operation.RecordOperation;
import cz.sollania.portaro.record.operation.RecordOperationType;
import cz.sollania.portaro.search.ContextualCountPredicateGtZeroResolver;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.ParameterizedSearchLoaderImpl;
import cz.sollania.portaro.search.ParametersConvertingPageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.ResultConvertingPageSearchLoader;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.search.field.StaticSearchFields;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.sequence.SequenceItem;
import cz.sollania.portaro.sequence.SequenceLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.Templates;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.view.web.rest.exemplar.VolumeCheckingExemplarsDeleter;

import jakarta.persistence.EntityManager;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@RequiredArgsConstructor
@Configuration
public class ExemplarConfig {

    /**
     * Auto-committing JDBC access used by most of the plain loaders and savers below.
     */
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    /**
     * Used where a read must share an outer transaction: the sequence value readers behind new
     * volume and exemplar ids, and the all-by-ids exemplar loader, which runs inside a read-only
     * transaction template.
     */
    @NonNull
    private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    /**
     * Used only by exemplarAllByIdsLoader, to wrap the chunked batch loads in one read-only
     * transaction.
     */
    @NonNull
    private final TransactionTemplateFactory readonlyTransactionTemplateFactory;
    /**
     * Supplies the cache cleaner for the regal-map codebook; the cleaner and the codebook must use
     * the same cache name.
     */
    @NonNull
    private final CacheService cacheService;
    @NonNull
    private final ByIdLoadable<Location, Integer> locationLoader;
    @NonNull
    private final ExemplarStatusLoader exemplarStatusLoader;
    @NonNull
    private final ByIdLoadable<Account, String> accountLoader;
    @NonNull
    private final LoanCategoryLoader loanCategoryLoader;
    @NonNull
    private final AcquisitionWayLoader acquisitionWayLoader;
    @NonNull
    private final Codebook<CustomValue, String> customValueLoader;
    @NonNull
    private final Codebook<ReplacementWay, String> replacementWayLoader;
    @NonNull
    private final ByIdLoadable<ThematicGroup, String> thematicGroupLoader;
    @NonNull
    private final MappingAppserverService mappingAppserver;
    @NonNull
    private final DmlAppserverService dmlAppserverService;
    @NonNull
    private final ConverterRegisterer converterRegisterer;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final PermissionRegistry permissionRegistry;
    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull
    private final PermissionFactory permissionFactory;
    @NonNull
    private final ByIdLoadable<Fond, Integer> fondLoader;
    /**
     * Passed to both exemplar saver chains as the fond that ExemplarSaverFondChangingProxy works
     * with when the record's fond is in
     * CatalogConstants.FONDS_FOR_CONVERT_TO_DEFAULT_AFTER_FIRST_EXEMPLAR_CREATION.
     */
    @NonNull
    private final Provider<@NonNull Fond> defaultDocumentFondProvider;
    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final ContextualProvider<Department, @NullableNotBlank String> serverUrlProvider;
    @NonNull
    private final TemplateEngine templateEngine;
    @NonNull
    private final Translator<Department> translator;
    @NonNull
    private final ByIdLoadable<Department, Integer> departmentLoader;
    /**
     * Given only to the row mapper; the barcode validator for id searches uses
     * realRootDepartmentProvider instead.
     */
    @NonNull
    private final Provider<Department> rootDepartmentProvider;
    @NonNull
    private final DepartmentAccessor departmentAccessor;
    /**
     * Passed through to the export loader for the department part of exported exemplar searches.
     */
    @NonNull
    private final ExportedDepartmentSearchHelper exportedDepartmentSearchHelper;
    @NonNull
    private final ByIdLoadable<cz.sollania.portaro.record.Record, UUID> recordLoader;
    /**
     * Used only during XLS export, to load the documents of exported exemplars in chunks.
     */
    @NonNull
    private final AllByIdsLoadable<cz.sollania.portaro.record.Record, UUID> nonDetailedDocumentLoader;
    @NonNull
    private final RecordSaver recordSaver;
    /**
     * Shared record cache; entries are removed by exemplarCacheDeletable and by the XLS export
     * converter, keyed by record id.
     */
    @NonNull
    private final DynamicCache<cz.sollania.portaro.record.Record> recordCache;
    @NonNull
    private final ByIdLoadable<RecordOperationType, Integer> recordOperationTypeLoader;
    /**
     * Used by the appserver-based saver, discarder and restorer to produce record operation
     * writes; the JPA saver receives recordOperationSaver instead.
     */
    @NonNull
    private final TableWriteGenerator<RecordOperation> recordOperationTableWriteGenerator;
    @NonNull
    private final FeatureManager featureManager;
    @NonNull
    private final ExporterResolver exporterResolver;
    @NonNull
    private final StaticExportDescriptorLoader staticExportDescriptorLoader;
    @NonNull
    private final ModelBeanBuilder modelBeanBuilder;
    @NonNull
    private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
    @NonNull
    private final ObjectMapper appserverXmlMapper;
    @NonNull
    private final BarCodeValidatorByBarCodeTypeProvider barCodeValidatorByBarCodeTypeProvider;
    /**
     * Gives the department that the id search loader's barcode validator is bound to.
     */
    @NonNull
    private final Provider<Department> realRootDepartmentProvider;
    @NonNull
    private final ByIdLoadable<Currency, String> currencyLoader;
    /**
     * Maps one fond to the list that replaces it in the FOND search parameter when a search gives
     * ROOT_FOND.
     */
    @NonNull
    private final Function<Fond, List<Fond>> enabledIncludableFondsExpander;
    @NonNull
    private final EntityManager entityManager;
    /**
     * Registered as a pre-hook on the volume saver, so it runs as part of every volume save,
     * including soft deletes and saves made by VolumeCreator and VolumeUpdater.
     */
    @NonNull
    private final Runnable saveTransactionAuthenticator;
    /**
     * JPA-side writer of record operations, given only to basicJpaExemplarSaver.
     */
    @NonNull
    private final Saver<RecordOperation, RecordOperation> recordOperationSaver;
    /**
     * Decides which database sequence name basicJpaExemplarSaver reads new exemplar ids from.
     */
    @NonNull
    private final DatabaseProperties databaseProperties;
    /**
     * Creates the Spring Data ExemplarEntityRepository on demand for exemplarEntityRepository().
     */
    @NonNull
    private final RepositoryFactorySupport jpaRepositoryFactory;
    /**
     * Source of the read-write transaction templates for VolumeCreator, VolumeUpdater and the
     * regal map saver.
     */
    @NonNull
    private final TransactionTemplateFactory defaultTransactionTemplateFactory;

    /**
     * Plain JDBC volume reads; also the loader behind both Volume JSON converters in
     * registerModule.
     */
    @Bean
    public VolumeLoader volumeLoader() {
        return new SpringDbVolumeLoader(jdbcTemplate, queryFactory);
    }

    /**
     * Saving a volume runs the pre-hooks, then converts the Volume model into a VolumeEntity with
     * VolumeToEntityConverter, then stores it through a SimpleJpaRepository built on the shared
     * EntityManager and flushed right away. The saved entity type, not the model, is what the
     * saver returns.
     */
    @Bean
    public Saver<Volume, VolumeEntity> volumeSaver() {
        GenericHookableSaver<Volume, VolumeEntity> saver = new GenericHookableSaver<>(
                new PreConvertingSaver<>(new VolumeToEntityConverter(),
                            new FlushingJpaSaver<>(new SimpleJpaRepository<>(VolumeEntity.class, entityManager))));
        // Without this hook the volume write would run without the authentication step that
        // saveTransactionAuthenticator provides to the save transaction.
        saver.addPreHook(saveTransactionAuthenticator);
        return saver;
    }

    /**
     * Deleting a volume goes through VolumeCheckingExemplarsDeleter, which is handed
     * exemplarLoader() so it can consult exemplars; the actual removal is a SoftDeleterBySaver
     * over volumeSaver(), so a deletion reaches the database only as a save through the same
     * converter, flush and pre-hook chain.
     */
    @Bean
    public Deleter<Volume> volumeDeleter() {
        return new VolumeCheckingExemplarsDeleter(
                new SoftDeleterBySaver<>(volumeSaver()),
                exemplarLoader());
    }

    /**
     * New volumes get their id from the database sequence seq_id_volume, read through the
     * non-auto-committing template so the read joins the creator's transaction.
     * ContextIgnoringContextualProvider lets that plain value loader serve where a contextual
     * provider is required, ignoring whatever context is passed.
     */
    @Bean
    public VolumeCreator volumeCreator() {
        return new VolumeCreator(
                ContextIgnoringContextualProvider.of(
                        IntegerValueDatabaseLoader.ofSequenceValue("seq_id_volume", notAutoCommittingJdbcTemplate, queryFactory)),
                volumeSaver(),
                defaultTransactionTemplateFactory.get());
    }

    /**
     * Shares volumeSaver() with creation and deletion, so all volume writes pass the same hook and
     * conversion.
     */
    @Bean
    public VolumeUpdater volumeUpdater() {
        return new VolumeUpdater(volumeSaver(), defaultTransactionTemplateFactory.get());
    }

    /**
     * Maps one exemplar row to an Exemplar, resolving the stored ids of location, department,
     * thematic group, loan category, status, acquisition way, account, fond, custom value and
     * currency through the injected loaders. The same mapper instance serves both the
     * single-exemplar loader and the batch all-by-ids loader, so a column change affects both.
     */
    @Bean
    public RowMapper<Exemplar> exemplarRowMapper() {
        return new ExemplarRowMapper(locationLoader, departmentLoader, rootDepartmentProvider, thematicGroupLoader, loanCategoryLoader, exemplarStatusLoader,
                acquisitionWayLoader, accountLoader, fondLoader, customValueLoader, currencyLoader);
    }

    /**
     * Single and batch reads are built from the JDBC loader, which itself reuses
     * exemplarAllByIdsLoader() and the row mapper; the result is wrapped in SortingExemplarLoader
     * so that lists it returns come out ordered by exemplarListSorter().
     */
    @Bean
    public ExemplarLoader exemplarLoader() {
        SpringDbExemplarLoader bean = new SpringDbExemplarLoader(jdbcTemplate, queryFactory, exemplarAllByIdsLoader(),
                exemplarRowMapper());
        return new SortingExemplarLoader(bean, exemplarListSorter());
    }

    /**
     * Exposes the same loader under the descriptor type, so code asking only for descriptors
     * shares the sorted, single exemplar loader.
     */
    @Bean
    public ByIdLoadable<? extends ExemplarDescriptor, Integer> exemplarDescriptorLoader() {
        return exemplarLoader();
    }

    /**
     * Builds three comparators from root-level settings, each a list of exemplar property names:
     * one for plain exemplars, one for bindings and one for issues. ExemplarListSorter holds all
     * three, so changing any of those settings changes the order used by every loader and exporter
     * that takes this sorter.
     */
    @Bean
    public ExemplarListSorter exemplarListSorter() {
        Comparator<Exemplar> exemplarComparator = new MultiPropertyExemplarComparator(settingLoader
                .getOnRootProvidedList(SettingKeys.EXEMPLAR_SORT_PROPS));
        Comparator<Exemplar> bindingComparator = new MultiPropertyExemplarComparator(settingLoader
                .getOnRootProvidedList(SettingKeys.BINDING_SORT_PROPS));
        Comparator<Exemplar> issueComparator = new MultiPropertyExemplarComparator(settingLoader
                .getOnRootProvidedList(SettingKeys.ISSUE_SORT_PROPS));
        return new ExemplarListSorter(exemplarComparator, bindingComparator, issueComparator);
    }

    /**
     * Export of exemplars combines the full search loader, the shared sorter, the
     * exported-department search helper, the per-department list of exportable status ids, the
     * status loader and the security manager.
     */
    @Bean
    public ExportedExemplarsLoader exportedExemplarsLoader() {
        return new ExportedExemplarsLoader(
                exemplarSearchLoader(),
                exemplarListSorter(),
                this.exportedDepartmentSearchHelper,
                settingLoader.getDepartmentedProvider(ExemplarSettingKeys.EXEMPLAR_STATUSES_EXPORT).throwingWhenNull()
                        .invalidWhen(Collection::isEmpty),
                exemplarStatusLoader,
                securityManager);
    }

    /**
     * Regal maps are read by JDBC and kept in a static codebook cache named by the simple class
     * name of RegalMap.
     */
    @Bean
    public Codebook<RegalMap, String> regalMapLoader() {
        return codebookLoaderBuilderFactory.create()
                .providedBy(new SpringDbRegalMapLoader(jdbcTemplate, queryFactory))
                .staticCached(RegalMap.class.getSimpleName())
                .build();
    }

    /**
     * The JDBC saver is handed a cleaner for the cache named by the same simple class name used in
     * regalMapLoader(); if the two names ever differ, saved maps would keep being served from the
     * old cached codebook. The whole save runs inside a template from the default transaction
     * factory.
     */
    @Bean
    public RegalMapSaver regalMapSaver() {
        return new TransactionalRegalMapSaver(
                new SpringDbRegalMapSaver(jdbcTemplate, queryFactory, List.of(cacheService.createCleanerFor(RegalMap.class.getSimpleName()))),
                defaultTransactionTemplateFactory.get());
    }

    /**
     * Combines the cached regal maps with the root-level REGAL_MAP_PROPERTY setting.
     */
    @Bean
    public RegalService regalService() {
        return new RegalService(regalMapLoader(), settingLoader.getOnRootProvider(SettingKeys.REGAL_MAP_PROPERTY));
    }

    /**
     * The exemplar status with the fixed id 0 is resolved from the status loader through
     * ProviderByIdProvider and handed to the appserver deleter together with the complete
     * exemplarSaver() chain and the appserver XML mapper. SecuredExemplarDeleter with the security
     * manager is the outermost layer, so callers never reach the appserver deleter directly.
     */
    @Bean
    public ExemplarDeleter exemplarDeleter() {
        Provider<ExemplarStatus> deletableExemplarStatusProvider = ProviderByIdProvider
                .ofStaticId(exemplarStatusLoader, 0);
        return new SecuredExemplarDeleter(
                new ExemplarDeleterAppserver(mappingAppserver, deletableExemplarStatusProvider, exemplarSaver(), appserverXmlMapper),
                securityManager);
    }

    /**
     * Discarding works through the appserver DML service with the exemplar status of fixed id 11,
     * record operation types and writes, the record loader and the sequence-based discard number
     * loader; the discardion-based discard number loader defined below is not used here.
     */
    @Bean
    public ExemplarDiscarder exemplarDiscarder() {
        Provider<ExemplarStatus> discardedExemplarStatusProvider = ProviderByIdProvider
                .ofStaticId(exemplarStatusLoader, 11);
        return new AppserverExemplarDiscarder(dmlAppserverService, exemplarLoader(), discardedExemplarStatusProvider,
                recordOperationTypeLoader, recordOperationTableWriteGenerator, recordLoader, fromSequenceDiscardNumberSequenceItemLoader());
    }

    /**
     * Restoring mirrors the discarder's wiring with the exemplar status of fixed id 7, but takes
     * no discard number loader.
     */
    @Bean
    public ExemplarDiscardionRestorer exemplarDiscardionRestorer() {
        Provider<ExemplarStatus> restoredExemplarStatusProvider = ProviderByIdProvider
                .ofStaticId(exemplarStatusLoader, 7);
        return new ExemplarDiscardionRestorerAppserver(dmlAppserverService, exemplarLoader(), restoredExemplarStatusProvider,
                recordOperationTypeLoader, recordOperationTableWriteGenerator, recordLoader);
    }

    /**
     * Wrappers are listed from inner to outer: UniqueIdentifiersCheckingExemplarSaver over the
     * appserver saver with exemplarValidator(), then the fond-changing proxy, then barcode
     * trimming with the per-department barcode validators, and SecuredExemplarSaver with the
     * security manager outermost. A call enters the security layer first and reaches
     * pureExemplarSaver last. This chain is also the saver used by exemplarDeleter().
     */
    @Bean
    public Saver<EditedExemplar, Exemplar> exemplarSaver() {
        ExemplarSaverFondChangingProxy exemplarSaverFondChangingProxy = new ExemplarSaverFondChangingProxy(
                new UniqueIdentifiersCheckingExemplarSaver(pureExemplarSaver(), exemplarValidator()),
                CatalogConstants.FONDS_FOR_CONVERT_TO_DEFAULT_AFTER_FIRST_EXEMPLAR_CREATION,
                defaultDocumentFondProvider,
                this.recordLoader,
                recordSaver);
        BarCodeTrimmingExemplarSaverProxy barCodeTrimmingExemplarSaverProxy = new BarCodeTrimmingExemplarSaverProxy(
                exemplarSaverFondChangingProxy,
                exemplarBarCodeValidatorProvider());
        return new SecuredExemplarSaver(barCodeTrimmingExemplarSaverProxy, securityManager);
    }

    /**
     * Identical to exemplarSaver() except that the innermost saver is basicJpaExemplarSaver(); any
     * change to the order or set of wrappers has to be made in both methods to keep the two write
     * paths consistent.
     */
    @Bean
    public Saver<EditedExemplar, Exemplar> jpaExemplarSaver() {
        ExemplarSaverFondChangingProxy exemplarSaverFondChangingProxy = new ExemplarSaverFondChangingProxy(
                new UniqueIdentifiersCheckingExemplarSaver(basicJpaExemplarSaver(), exemplarValidator()),
                CatalogConstants.FONDS_FOR_CONVERT_TO_DEFAULT_AFTER_FIRST_EXEMPLAR_CREATION,
                defaultDocumentFondProvider,
                this.recordLoader,
                recordSaver);
        BarCodeTrimmingExemplarSaverProxy barCodeTrimmingExemplarSaverProxy = new BarCodeTrimmingExemplarSaverProxy(
                exemplarSaverFondChangingProxy,
                exemplarBarCodeValidatorProvider());
        return new SecuredExemplarSaver(barCodeTrimmingExemplarSaverProxy, securityManager);
    }

    /**
     * Writes exemplars through the appserver DML service, getting access numbers and signatures
     * from the sequence item loaders and their sequence loaders and recording the change as a
     * record operation via the table write generator.
     */
    @Bean
    public AppserverExemplarSaver pureExemplarSaver() {
        return new AppserverExemplarSaver(dmlAppserverService,
                accessNumberSequenceItemLoader(), signatureSequenceItemLoader(), signatureSequenceLoader(), accessNumberSequenceLoader(),
                recordOperationTypeLoader, recordOperationTableWriteGenerator, recordLoader);
    }

    /**
     * Gives the next exemplar order number for a record, looked up by the record's UUID through
     * the exemplar entity repository.
     */
    @Bean
    public ContextualProvider<UUID, Integer> exemplarNextOrderProvider() {
        return new ExemplarNextOrderByRecordIdProvider(exemplarEntityRepository());
    }

    /**
     * Writes exemplars, issues and bindings through three JPA savers that flush at once; exemplar
     * and the two entity savers share the injected EntityManager. New exemplar ids come from one
     * of the two named sequences, chosen by IntegerValueDatabaseLoader according to
     * databaseProperties, and are read through the non-auto-committing template. Numbering and
     * record operations use the same sequence loaders and record loader as the appserver saver,
     * but operations are stored through recordOperationSaver.
     */
    @Bean
    public JpaExemplarSaver basicJpaExemplarSaver() {
        Saver<ExemplarEntity, ExemplarEntity> exemplarEntitySaver = new FlushingJpaSaver<>(exemplarEntityRepository());
        Saver<IssueEntity, IssueEntity> issueEntityleSaver = new FlushingJpaSaver<>(new SimpleJpaRepository<>(IssueEntity.class, entityManager));
        Saver<BindingEntity, BindingEntity> bindingEntityleSaver = new FlushingJpaSaver<>(new SimpleJpaRepository<>(BindingEntity.class, entityManager));

        return new JpaExemplarSaver(exemplarNextOrderProvider(),
                ContextIgnoringContextualProvider.of(IntegerValueDatabaseLoader.ofSequenceValueDbDependent("seq_id_ex", "kat1_5_id_ex_seq",
                        notAutoCommittingJdbcTemplate, queryFactory, databaseProperties)),
                exemplarEntitySaver, issueEntityleSaver, bindingEntityleSaver,
                jdbcTemplate, queryFactory, accessNumberSequenceItemLoader(), signatureSequenceItemLoader(), signatureSequenceLoader(), accessNumberSequenceLoader(),
                recordOperationTypeLoader, recordOperationSaver, recordLoader);
    }

    /**
     * Not a bean: each call asks jpaRepositoryFactory for a repository again, so
     * exemplarNextOrderProvider() and basicJpaExemplarSaver() each obtain their own instance.
     */
    private @NonNull ExemplarEntityRepository exemplarEntityRepository() {
        return jpaRepositoryFactory.getRepository(ExemplarEntityRepository.class);
    }

    /**
     * Checks an exemplar against others found through the full exemplar search; the access number
     * uniqueness scope and title signatures flags are read per department here, with the
     * department taken through departmentAccessor.
     */
    @Bean
    public ExemplarValidator exemplarValidator() {
        return new ExemplarValidator(exemplarSearchLoader(),
                settingLoader.getDepartmentedProvider(SettingKeys.BUILDING_SCOPE_ACCESS_NUMBERS_UNIQUENESS_ENABLED),
                settingLoader.getDepartmentedProvider(SettingKeys.TITLE_SIGNATURES_ENABLED),
                departmentAccessor);
    }

    /**
     * Loads access number sequences by JDBC, resolving their locations through the location
     * loader.
     */
    @Bean
    public AccessNumberSequenceLoader accessNumberSequenceLoader() {
        return new SpringDbAccessNumberSequenceLoader(jdbcTemplate, queryFactory, locationLoader);
    }

    /**
     * Unlike exemplarValidator(), this reads the access number uniqueness setting at the root
     * level, not per department.
     */
    @Bean
    public ExemplarSequenceItemLoader<AccessNumberSequenceItem> accessNumberSequenceItemLoader() {
        return new AccessNumberSequenceItemLoaderDelegating(exemplarSearchLoader(), accessNumberSequenceLoader(),
                settingLoader.getOnRootProvider(SettingKeys.BUILDING_SCOPE_ACCESS_NUMBERS_UNIQUENESS_ENABLED),
                departmentAccessor);
    }

    /**
     * The signature sequence factory takes the root-level title signatures flag, so sequences
     * loaded here follow the root setting.
     */
    @Bean
    public SignatureSequenceLoader signatureSequenceLoader() {
        SignatureSequenceFactory factory = new SignatureSequenceFactory(settingLoader.getOnRootProvider(SettingKeys.TITLE_SIGNATURES_ENABLED));
        return new SpringDbSignatureSequenceLoader(jdbcTemplate, queryFactory, factory);
    }

    /**
     * Resolves signature sequence items using the signature sequences, single exemplar lookups,
     * exemplar search and the same root-level title signatures flag.
     */
    @Bean
    public ExemplarSequenceItemLoader<SignatureSequenceItem> signatureSequenceItemLoader() {
        return new SignatureSequenceItemLoaderDelegating(signatureSequenceLoader(), exemplarLoader(), exemplarSearchLoader(),
                settingLoader.getOnRootProvider(SettingKeys.TITLE_SIGNATURES_ENABLED));
    }

    /**
     * JDBC loader of discard number sequences; both discard number item loaders below read through
     * this one instance.
     */
    @Bean
    public SequenceLoader<DiscardNumberSequence> discardNumberSequenceLoader() {
        return new SpringDbDiscardNumberSequenceLoader(jdbcTemplate, queryFactory);
    }

    /**
     * Takes discard numbers directly from the sequences; this is the loader wired into
     * exemplarDiscarder().
     */
    @Bean
    public DiscardNumberSequenceItemLoader<DiscardNumberSequenceItem> fromSequenceDiscardNumberSequenceItemLoader() {
        return new FromSequenceDiscardNumberSequenceItemLoader(discardNumberSequenceLoader());
    }

    /**
     * Alternative discard number source that also queries the database itself and reads the
     * root-level DISCARD_NUMBERS_WITHIN_BUILDING_ENABLED flag before falling back on the same
     * sequence loader.
     */
    @Bean
    public DiscardNumberSequenceItemLoader<SequenceItem> fromDiscardionsDiscardNumberSequenceItemLoader() {
        return new FromDiscardionsDiscardNumberSequenceItemLoader(jdbcTemplate, queryFactory,
                settingLoader.getOnRootProvider(SettingKeys.DISCARD_NUMBERS_WITHIN_BUILDING_ENABLED), discardNumberSequenceLoader());
    }

    /**
     * JDBC loader of volume number sequence items.
     */
    @Bean
    public VolumeNumberSequenceItemLoader volumeNumberSequenceItemLoader() {
        return new SpringDbVolumeNumberSequenceItemLoader(jdbcTemplate, queryFactory);
    }

    /**
     * Discardions are loaded as DiscardionEntity lists by id and each element is converted to a
     * Discardion by EntityToDiscardionConverter, which resolves the replacement way through its
     * codebook. The same loader later attaches discardions to exemplars in the XLS export.
     */
    @Bean
    public IdAndIdsLoadable<Discardion, Long> discardionLoader() {
        ListToModifiedListConverter<DiscardionEntity, Discardion> entitiesToModelsConverter = new ListToModifiedListConverter<>(
                new EntityToDiscardionConverter(replacementWayLoader));
        return modelBeanBuilder.<Discardion, DiscardionEntity, Long>allByIdsLoader(DiscardionEntity.class, entitiesToModelsConverter).build();
    }

    /**
     * Searches return pages of exemplar ids only. The JDBC loader uses the access number and
     * signature sequence loaders and a barcode validator provider wrapped in
     * StaticContextualDelegatingProvider with realRootDepartmentProvider, which binds barcode
     * validation in searches to that one department.
     */
    @Bean
    public PageSearchLoader<MapBackedParams, Integer, RangePaging> exemplarIdSearchLoader() {
        PageSearchLoader<MapBackedParams, Integer, RangePaging> searchLoader = new SpringDbExemplarIdSearchLoader(
                jdbcTemplate, queryFactory, departmentAccessor, accessNumberSequenceLoader(), signatureSequenceLoader(),
                new StaticContextualDelegatingProvider(exemplarBarCodeValidatorProvider(), this.realRootDepartmentProvider));
        // Before a search runs, a ROOT_FOND parameter is expanded into the FOND parameter by
        // enabledIncludableFondsExpander; for a search with ROOT_FOND set to fond F, the JDBC
        // loader receives FOND set to the list the expander returns for F.
        return new ParametersConvertingPageSearchLoader(searchLoader)
                .withExpandingParam(RecordConstants.SearchParams.ROOT_FOND, RecordConstants.SearchParams.FOND, enabledIncludableFondsExpander);
    }

    /**
     * Full exemplar search: parameters start from an empty MapBackedParams, the id search runs
     * first, and the page of ids is turned into exemplars by exemplarAllByIdsLoader(). Most
     * consumers in this class search through this bean, while the count resolvers use the cheaper
     * id search directly.
     */
    @Bean
    public ParameterizedSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader() {
        return new ParameterizedSearchLoaderImpl<>(MapBackedParams::createEmpty,
                ResultConvertingPageSearchLoader.createConvertingFromIds(exemplarIdSearchLoader(), exemplarAllByIdsLoader()));
    }

    /**
     * Batch loading splits the requested ids into chunks for the JDBC loader, adds single-id
     * loading on top of the batch call, and runs each load inside a read-only transaction. The
     * non-auto-committing template is used so the query belongs to that transaction.
     */
    @Bean
    public IdAndIdsLoadable<Exemplar, Integer> exemplarAllByIdsLoader() {
        SpringDbExemplarAllByIdsLoader allByIdsExemplarsLoader = new SpringDbExemplarAllByIdsLoader(notAutoCommittingJdbcTemplate,
                queryFactory, exemplarRowMapper());
        return new TransactionalIdAndIdsLoadable<>(new ByIdLoadableByAllByIdsLoadable<>(
                ChunkingAllByIdsLoader.ofIdentified(allByIdsExemplarsLoader), Exemplar.class),
                readonlyTransactionTemplateFactory.get());
    }

    /**
     * Evicting an exemplar removes its record, not the exemplar, from recordCache: exporting three
     * exemplars that share one record id clears that one record entry three times.
     */
    @Bean
    public CacheDeleter<Exemplar> exemplarCacheDeletable() {
        return exemplar -> recordCache.deleteFromCacheById(exemplar.getRecordId());
    }

    /**
     * Decides per department whether a record can hold exemplars; the count resolvers below take
     * it as a precondition.
     */
    @Bean
    public ContextualFunction<cz.sollania.portaro.record.Record, Department, Boolean> departmentedRecordCanHaveExemplarsPredicate() {
        return new ContextualRecordCanHaveExemplarsPredicate();
    }

    /**
     * True when the subtree count resolver gives more than zero exemplars for the record.
     */
    @Bean
    public ContextualFunction<cz.sollania.portaro.record.Record, Department, Boolean> subtreeDepartmentedRecordHasExemplarsPredicate() {
        return new ContextualCountPredicateGtZeroResolver(subtreeDepartmentedRecordExemplarsCountResolver());
    }

    /**
     * Same test over the family scope of the department hierarchy.
     */
    @Bean
    public ContextualFunction<cz.sollania.portaro.record.Record, Department, Boolean> familyDepartmentedRecordHasExemplarsPredicate() {
        return new ContextualCountPredicateGtZeroResolver(familyDepartmentedRecordExemplarsCountResolver());
    }

    /**
     * Same test limited to the single department node.
     */
    @Bean
    public ContextualFunction<cz.sollania.portaro.record.Record, Department, Boolean> singleNodeDepartmentedRecordHasExemplarsPredicate() {
        return new ContextualCountPredicateGtZeroResolver(singleNodeDepartmentedRecordExemplarsCountResolver());
    }

    /**
     * Counts a record's exemplars over the department subtree using the id search, so no exemplar
     * rows are mapped; the can-have-exemplars predicate is passed in as well. The three count
     * resolvers differ only in the HierarchyLoadScope value.
     */
    @Bean
    public ItemCustomizableContextualSearchFunction<cz.sollania.portaro.record.Record, Department, Integer> subtreeDepartmentedRecordExemplarsCountResolver() {
        return new DepartmentedRecordExemplarsCountResolver(
                departmentedRecordCanHaveExemplarsPredicate(),
                exemplarIdSearchLoader(),
                departmentAccessor,
                HierarchyLoadScope.SUBTREE);
    }

    /**
     * Family-scope variant of the exemplar counter.
     */
    @Bean
    public ItemCustomizableContextualSearchFunction<cz.sollania.portaro.record.Record, Department, Integer> familyDepartmentedRecordExemplarsCountResolver() {
        return new DepartmentedRecordExemplarsCountResolver(
                departmentedRecordCanHaveExemplarsPredicate(),
                exemplarIdSearchLoader(),
                departmentAccessor,
                HierarchyLoadScope.FAMILY);
    }

    /**
     * Single-node variant of the exemplar counter.
     */
    @Bean
    public ItemCustomizableContextualSearchFunction<cz.sollania.portaro.record.Record, Department, Integer> singleNodeDepartmentedRecordExemplarsCountResolver() {
        return new DepartmentedRecordExemplarsCountResolver(
                departmentedRecordCanHaveExemplarsPredicate(),
                exemplarIdSearchLoader(),
                departmentAccessor,
                HierarchyLoadScope.NODE);
    }

    /**
     * Loads full exemplars of a record over the department subtree via the full search; it feeds
     * the record exemplars deleter below.
     */
    @Bean
    public ItemCustomizableContextualSearchFunction<cz.sollania.portaro.record.Record, Department, List<Exemplar>> subtreeDepartmentedRecordExemplarsLoader() {
        return new SearchingDepartmentedRecordExemplarsLoader(
                exemplarSearchLoader(),
                departmentAccessor,
                HierarchyLoadScope.SUBTREE);
    }

    /**
     * Family-scope variant of the record exemplar loader; no single-node variant is defined here.
     */
    @Bean
    public ItemCustomizableContextualSearchFunction<cz.sollania.portaro.record.Record, Department, List<Exemplar>> familyDepartmentedRecordExemplarsLoader() {
        return new SearchingDepartmentedRecordExemplarsLoader(
                exemplarSearchLoader(),
                departmentAccessor,
                HierarchyLoadScope.FAMILY);
    }

    /**
     * Used when a record is deleted: its exemplars over the department subtree are found with the
     * subtree loader and handed to exemplarDeleter(), with authenticationHolder supplying the
     * current authentication, so the secured delete path applies to them.
     */
    @Bean
    public ContextualConsumer<RecordDeletionCommand, Department> subtreeDepartmentedRecordExemplarsDeleter() {
        return new DepartmentedRecordExemplarsDeleter(
                subtreeDepartmentedRecordExemplarsLoader(),
                exemplarDeleter(),
                authenticationHolder);
    }

    /**
     * Adds a length check for the CUSTOM barcode type, with the maximum length read from the
     * root-level EXEMPLAR_BAR_CODE_MAX_LENGTH setting, to the shared validators by barcode type.
     * Which barcode types are accepted is read per department from EXEMPLAR_BARCODE_TYPES, so the
     * same barcode can pass in one department and fail in another.
     */
    @Bean
    public ContextualProvider<Department, BarCodeValidator> exemplarBarCodeValidatorProvider() {
        return new BarCodeValidatorContextualProvider(
                this.barCodeValidatorByBarCodeTypeProvider.withAdditionalValidator(BarCodeType.CUSTOM,
                        new ValidLengthBarCodeValidator(settingLoader.getOnRootProvider(SettingKeys.EXEMPLAR_BAR_CODE_MAX_LENGTH))),
                settingLoader.getDepartmentedProvider(SettingKeys.EXEMPLAR_BARCODE_TYPES));
    }

    /**
     * Runs once the application has started, after all beans exist, so it can call bean methods
     * and register exporters with the shared resolver.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerExports() {
        if (this.featureManager.isEnabled("exports")) {
            // Renders exemplars into exemplars.csv through the CSV exemplars template, exposing
            // them to the template under the name exemplars.
            CsvFileExporter exporter = new CsvFileExporter("exemplars.csv", Templates.TEMPLATE_EXEMPLARS_CSV,
                    Exemplar.class, "exemplars", this.templateEngine);
            // Exporter keys end with a colon; the descriptors added at the end of this method
            // refer to the searched variants by these exact keys.
            this.exporterResolver.addStatic("exemplars-csv:", exporter);
            // Turns the CSV exporter into one that takes a whole exemplar search without a result
            // limit, evicting each exported exemplar's record from the record cache.
            CacheDeletingExporter<Search<MapBackedParams, Exemplar, RangePaging>, Exemplar> searchedExemplarsCsvExporter =
                    SearchedItemsExporter.ofUnlimited(exporter).withCacheDeleter(exemplarCacheDeletable());
            this.exporterResolver.addStatic("searched-exemplars-csv:", searchedExemplarsCsvExporter);

            // Column order here is the column order of the XLS sheet. Headers built with
            // ofMessageCoded are translated from message codes, while ofNative headers are written
            // as given; price amount and currency both come from the exemplar's price.
            TableGenerator<ExemplarWithDocumentAndDiscardion> tableGenerator = new TableGenerator<ExemplarWithDocumentAndDiscardion>()
                    .withColumn(Texts.ofMessageCoded("exemplar.AccessNumber.abbr"), ExemplarProxy::getAccessNumber)
                    .withColumn(Texts.ofMessageCoded("exemplar.Signature.abbr"), ExemplarProxy::getSignature)
                    .withColumn(Texts.ofMessageCoded("exemplar.BarCode.abbr"), ExemplarProxy::getBarCode)
                    .withColumn(Texts.ofNative("ISBN"), ExemplarWithDocumentAndDiscardion::getDocumentIsbns)
                    .withColumn(Texts.ofMessageCoded("commons.nazevDokumentu"), ExemplarWithDocumentAndDiscardion::getRecord)
                    .withColumn(Texts.ofNative("Autor"), ExemplarWithDocumentAndDiscardion::getDocumentMainAuthors)
                    .withColumn(Texts.ofMessageCoded("department.Department.abbr"), ExemplarProxy::getDepartment)
                    .withColumn(Texts.ofMessageCoded("exemplar.location"), ExemplarProxy::getLocation)
                    .withColumn(Texts.ofMessageCoded("commons.fond"), ExemplarProxy::getFond)
                    .withColumn(Texts.ofNative("Dat.vytv."), ExemplarProxy::getCreationDate)
                    .withColumn(Texts.ofNative("Dat.změny"), ExemplarProxy::getLastModificationDate)
                    .withColumn(Texts.ofNative("Úbyt.č."), ExemplarWithDocumentAndDiscardion::getDiscardionDiscardNumber)
                    .withColumn(Texts.ofNative("Cena"), exemplar -> exemplar.getPrice().amount())
                    .withColumn(Texts.ofNative("Měna"), exemplar -> exemplar.getPrice().currency())
                    .withColumn(Texts.ofNative("Kusů"), ExemplarProxy::getQuantity)
                    .withColumn(Texts.ofNative("URL"), exemplar -> StaticLink.ofWithoutBase(PortaroUrls.getRecordPath(exemplar.getRecordId())));
            // Writes the table into exemplars.xls with a header row, translating headers with the
            // department translator; the server URL provider throws when no URL is configured,
            // rather than writing links without a base.
            Exporter<List<ExemplarWithDocumentAndDiscardion>> exemplarWithDocumentAndDiscardionListExporter =
                    new TableGeneratorXlsFileExporter("exemplars.xls", this.translator, this.serverUrlProvider.throwingWhenNull(),
                    tableGenerator, ExemplarWithDocumentAndDiscardion.class).withHeader();
            // The XLS exporter needs exemplars with their document and discardion, so a
            // List<Exemplar> is first converted by a chunking converter that loads documents
            // through nonDetailedDocumentLoader, clears them from recordCache and attaches
            // discardions from discardionLoader(). The TypeDescriptor tells the converting
            // exporter the source type, a List of Exemplar.
            Exporter<List<Exemplar>> exemplarListExporter = SubjectConvertingExporter.create(exemplarWithDocumentAndDiscardionListExporter,
                    ExemplarToExemplarWithDocumentAndDiscardionViewableItemsConverter
                            .createChunkingAndCacheDeleting(nonDetailedDocumentLoader, recordCache, discardionLoader()),
                    TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(Exemplar.class)));
            // Searched XLS export: unlimited search results go through the converting exporter
            // above, with the same record cache eviction as the CSV variant.
            CacheDeletingExporter<Search<MapBackedParams, Exemplar, RangePaging>, Exemplar> searchedExemplarsXlsExporter =
                    SearchedItemsExporter.ofUnlimited(exemplarListExporter).withCacheDeleter(exemplarCacheDeletable());
            this.exporterResolver.addStatic("searched-exemplars-xls:", searchedExemplarsXlsExporter);
        }

        // Registers the download descriptors for searched exemplars, each pointing at one of the
        // exporter keys added above and labelled by a message-coded button text.
        staticExportDescriptorLoader
                .with(List.of("searched-exemplars", "csv", "download"), "searched-exemplars-csv:", Texts.ofMessageCoded("export.CsvButton"))
                .with(List.of("searched-exemplars", "xls", "download"), "searched-exemplars-xls:", Texts.ofMessageCoded("export.XlsButton"));
    }

    /**
     * Runs once the application is ready and fills shared static registries: search fields, id
     * converters and permission rules.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerModule() {
        // Adds location, document signature and document access number to the shared static set of
        // codebook search fields.
        StaticSearchFields.CODEBOOK
                .add(ExemplarConstants.SearchFields.LOCATION)
                .add(ExemplarConstants.SearchFields.DOCUMENT_SIGNATURE)
                .add(ExemplarConstants.SearchFields.DOCUMENT_ACCESS_NUMBER);

        // Integer ids for Exemplar and ExemplarDescriptor both resolve through the same sorted
        // exemplar loader; regal maps resolve by string id through the cached codebook.
        this.converterRegisterer.registerForIntegerId(Exemplar.class, exemplarLoader())
                // JSON reads an exemplar by its number or, as the discardion form writes it back, by its object's id
                .registerForStringId(Exemplar.class, id -> exemplarLoader().getById(Integer.valueOf(id)))
                .registerForIntegerId(ExemplarDescriptor.class, exemplarDescriptorLoader())
                .registerForStringId(RegalMap.class, regalMapLoader())
                .registerForIntegerId(Volume.class, volumeLoader())
                // JSON reads a volume by its number or, as the volume edit form writes it back, by its object's id
                .registerForStringId(Volume.class, id -> volumeLoader().getById(Integer.valueOf(id)));

        // Both status providers are read per department only when a permission is checked, via
        // getOn with the check's context, so setting changes apply to later checks.
        ContextualProvider<Department, List<Integer>> exemplarStatuses = settingLoader.getDepartmentedProvider(SettingKeys.EXEMPLAR_STATUSES);
        ContextualProvider<Department, List<Integer>> exportableExemplarStatuses = settingLoader.getDepartmentedProvider(ExemplarSettingKeys.EXEMPLAR_STATUSES_EXPORT);
        // Viewing the exemplars page needs only the general edit permission.
        permissionRegistry.add(ExemplarSecurityActions.EXEMPLARS_PAGE_SHOW, this.permissionFactory.edit());
        // Either branch may grant viewing a document's exemplars: the document is exemplarable, or
        // its fond is in the convert-to-default set and the user may create any exemplar.
        // EXEMPLAR_CREATE_ANY is registered further down, so it is fetched through getLazy and
        // resolved at check time; withoutSubject checks it without the document.
        permissionRegistry.add(ExemplarSecurityActions.EXEMPLARS_SHOW_OF_DOCUMENT,
                PermissionResolver.or(
                        (auth, ctx, subject) -> {
                            cz.sollania.portaro.record.Record document = subject;
                            return document.isExemplarable()
                                    ? PermissionResult.allow()
                                    : PermissionResult.pointless(Texts.ofNative("Document is not exemplarable"));
                        },
                        PermissionResolver.and(
                                (auth, ctx, subject) -> {
                                    cz.sollania.portaro.record.Record document = subject;
                                    return CatalogConstants.FONDS_FOR_CONVERT_TO_DEFAULT_AFTER_FIRST_EXEMPLAR_CREATION.contains(document.getFond().getId())
                                            ? PermissionResult.allow()
                                            : PermissionResult.forbid();
                                },
                                PermissionResolver.withoutSubject(permissionRegistry.getLazy(ExemplarSecurityActions.EXEMPLAR_CREATE_ANY)))));
        // Export is granted when the exemplar's status id is in the department's exportable list,
        // or otherwise to users with edit permission. If the setting for the context department
        // lists status ids 2 and 5, an exemplar with status 5 passes without edit rights, while
        // status 3 needs them.
        permissionRegistry.add(ExemplarSecurityActions.EXEMPLAR_EXPORT,
                PermissionResolver.or(
                        (auth, ctx, subject) -> {
                            Exemplar exemplar = subject;
                            return exportableExemplarStatuses.getOn(ctx).contains(exemplar.getStatus().getId())
                                    ? PermissionResult.allow()
                                    : PermissionResult.forbid(Texts.ofNative("Exemplar status is not exportable"));
                        },
                        permissionFactory.edit()));
        // Viewing follows the same pattern with the general exemplar status list, but a status
        // outside it yields a disabled-feature result instead of a plain forbid.
        permissionRegistry.add(ExemplarSecurityActions.EXEMPLAR_SHOW,
                PermissionResolver.or(
                        (auth, ctx, subject) -> {
                            Exemplar exemplar = subject;
                            return exemplarStatuses.getOn(ctx).contains(exemplar.getStatus().getId())
                                    ? PermissionResult.allow()
                                    : PermissionResult.disabledFeature(Texts.ofNative("Exemplar status is not showable"));
                        },
                        permissionFactory.edit()));
        // Creating any exemplar needs an authentic, evided user with edit rights and the
        // catalogue-licensed action code 8101.
        permissionRegistry.add(ExemplarSecurityActions.EXEMPLAR_CREATE_ANY, permissionFactory
                .currentEvidedAuthenticEditWithCatalogLicencedAction(8101));
        // Creating needs all three: the record is exemplarable or in a fond that turns into the
        // default; the chosen department is exemplarable; and the user may create any exemplar
        // (the last two as creating with that department). Each check is given only the part of
        // RecordAndDepartment it needs.
        permissionRegistry.add(ExemplarSecurityActions.EXEMPLAR_CREATE_WITH_RECORD_AND_DEPARTMENT,
                PermissionResolver.and(
                        PermissionResolver.or(
                                PermissionResolver.adaptingSubject(
                                        ExemplarSecurityActions.RecordAndDepartment::record,
                                        (auth, ctx, subject) -> {
                                            cz.sollania.portaro.record.Record record = subject;
                                            return record.isExemplarable()
                                                    ? PermissionResult.allow()
                                                    : PermissionResult.pointless(Texts.ofNative("Document is not exemplarable"));
                                        }),
                                PermissionResolver.adaptingSubject(
                                    ExemplarSecurityActions.RecordAndDepartment::record,
                                    (auth, ctx, subject) -> {
                                        cz.sollania.portaro.record.Record record = subject;
                                        return CatalogConstants.FONDS_FOR_CONVERT_TO_DEFAULT_AFTER_FIRST_EXEMPLAR_CREATION.contains(record.getFond().getId())
                                                ? PermissionResult.allow()
                                                : PermissionResult.forbid();
                                    })),
                        PermissionResolver.adaptingSubject(
                                ExemplarSecurityActions.RecordAndDepartment::department,
                                permissionRegistry.getLazy(ExemplarSecurityActions.EXEMPLAR_CREATE_WITH_DEPARTMENT))));
        // Creating in a department (the exemplar saver's check): the department is exemplarable
        // and the user may create any exemplar.
        permissionRegistry.add(ExemplarSecurityActions.EXEMPLAR_CREATE_WITH_DEPARTMENT,
                PermissionResolver.and(
                        (auth, ctx, subject) -> {
                            // An exemplarable department allows creation; otherwise the check is
                            // reported as pointless, not forbidden.
                            Department department = subject;
                            return department.getExemplarable()
                                    ? PermissionResult.allow()
                                    : PermissionResult.pointless(Texts.ofNative("Department is not exemplarable"));
                        },
                        PermissionResolver.withoutSubject(permissionRegistry.getLazy(ExemplarSecurityActions.EXEMPLAR_CREATE_ANY))));
        // Editing in general needs the catalogue-licensed action code 8102.
        permissionRegistry.add(ExemplarSecurityActions.EXEMPLAR_EDIT_ANY,
                permissionFactory.currentEvidedAuthenticEditWithCatalogLicencedAction(8102));
        // Editing one exemplar needs both the general edit right and edit rights on the exemplar's
        // own department, which is taken from the exemplar through adaptingSubject.
        permissionRegistry.add(ExemplarSecurityActions.EXEMPLAR_EDIT,
                PermissionResolver.and(
                        PermissionResolver.withoutSubject(permissionRegistry.getLazy(ExemplarSecurityActions.EXEMPLAR_EDIT_ANY)),
                        PermissionResolver.adaptingSubject(
                                Exemplar::getDepartment,
                                permissionFactory.editSubjectWithDepartment())));
        // Discarding needs the licensed action code 8105 and edit rights on the exemplar's
        // department.
        permissionRegistry.add(ExemplarSecurityActions.EXEMPLAR_DISCARD, PermissionResolver.and(
                permissionFactory.currentEvidedAuthenticEditWithCatalogLicencedAction(8105),
                PermissionResolver.adaptingSubject(
                        Exemplar::getDepartment,
                        permissionFactory.editSubjectWithDepartment())));
        // Deleting follows the discard rule with action code 8104; the secured deleter checks this
        // action.
        permissionRegistry.add(ExemplarSecurityActions.EXEMPLAR_DELETE, PermissionResolver.and(
                permissionFactory.currentEvidedAuthenticEditWithCatalogLicencedAction(8104),
                PermissionResolver.adaptingSubject(
                        Exemplar::getDepartment,
                        permissionFactory.editSubjectWithDepartment())));
        // Generating exemplar field values needs the licensed action code 8106, checked without a
        // subject.
        permissionRegistry.add(ExemplarSecurityActions.EXEMPLAR_FIELD_GENERATE,
                permissionFactory.currentEvidedAuthenticEditWithCatalogLicencedAction(8106));
        // Seeing all exemplar fields needs only the general edit permission.
        permissionRegistry.add(ExemplarSecurityActions.EXEMPLAR_ALL_FIELDS_SHOW, permissionFactory.edit());
        // Loan category viewing, creating, editing and deleting each map to their own edit action
        // code.
        permissionRegistry.add(ExemplarSecurityActions.LOAN_CATEGORIES_SHOW, permissionFactory.editAction(4420));
        permissionRegistry.add(ExemplarSecurityActions.LOAN_CATEGORY_CREATE, permissionFactory.editAction(4421));
        permissionRegistry.add(ExemplarSecurityActions.LOAN_CATEGORY_EDIT, permissionFactory.editAction(4422));
        permissionRegistry.add(ExemplarSecurityActions.LOAN_CATEGORY_DELETE, permissionFactory.editAction(4423));
        // Restoring a discarded exemplar needs the licensed action code 8301.
        permissionRegistry.add(ExemplarSecurityActions.EXEMPLAR_RESTORE,
                permissionFactory.currentEvidedAuthenticEditWithCatalogLicencedAction(8301));
    }

}
