/*
 * Spring configuration that builds and wires the inventory-taking feature. It covers loading,
 * searching, saving and deleting inventories, captures and matches, and the background execution
 * and discardion processes with their status managers. Because the class is a @Configuration,
 * calls between its @Bean methods return the container's single instance, so the controllers,
 * executor, updater, closer, remover and discarder all share one inventory saver and one pair of
 * process managers. After the application is ready, three listeners register exporters and export
 * buttons, id-to-object converters, and permission rules for each inventory security action.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.batch.CacheCleaningChunkLoader;
import cz.sollania.portaro.batch.ChunkLoader;
import cz.sollania.portaro.commons.async.AsyncProcessStatus;
import cz.sollania.portaro.commons.async.AsyncProcessesManager;
import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.cache.CacheDeleter;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.StaticContextualDelegatingProvider;
import cz.sollania.portaro.commons.convert.FallbackingConverter;
import cz.sollania.portaro.commons.convert.IdToObjectConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerToAnyConverter;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.IdSettable;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.Sequence;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdOptLoadableRepository;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.InMemoryRepository;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.TransactionalSaver;
import cz.sollania.portaro.database.FlushingJpaSaver;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.database.IntegerValueDatabaseLoader;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarDescriptor;
import cz.sollania.portaro.exemplar.ExemplarSettingKeys;
import cz.sollania.portaro.exemplar.discard.ExemplarDiscarder;
import cz.sollania.portaro.exemplar.exchangesetitem.SpringDbExchangeSetItemEntityLoader;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.exemplar.thematicgroup.ThematicGroup;
import cz.sollania.portaro.export.ChunkLoadingDelegatingExporter;
import cz.sollania.portaro.export.ChunkLoadingDelegatingToStringExporter;
import cz.sollania.portaro.export.CompositeExportDescriptorLoader;
import cz.sollania.portaro.export.CsvFileExporter;
import cz.sollania.portaro.export.Exporter;
import cz.sollania.portaro.export.ExporterResolver;
import cz.sollania.portaro.export.FilteringChunkLoader;
import cz.sollania.portaro.export.SearchedItemsExporter;
import cz.sollania.portaro.export.StaticExportDescriptorLoader;
import cz.sollania.portaro.export.TemplatedExporter;
import cz.sollania.portaro.export.XlsFileExporterByCsvExporter;
import cz.sollania.portaro.inventory.InventoryConstants;
import cz.sollania.portaro.inventory.InventorySecurityActions;
import cz.sollania.portaro.view.web.rest.inventory.CaptureApiController;
import cz.sollania.portaro.inventory.api.InventoryApiController;
import cz.sollania.portaro.inventory.api.InventoryPageApiController;
import cz.sollania.portaro.inventory.api.MatchApiController;
import cz.sollania.portaro.inventory.Capture;
import cz.sollania.portaro.inventory.CaptureByInventoryDeleter;
import cz.sollania.portaro.inventory.CaptureEntity;
import cz.sollania.portaro.inventory.CaptureFromDtoConverter;
import cz.sollania.portaro.inventory.CaptureToEntityConverter;
import cz.sollania.portaro.inventory.CaptureWay;
import cz.sollania.portaro.inventory.SpringDbCaptureSearchLoader;
import cz.sollania.portaro.inventory.InventoryExemplarDiscarder;
import cz.sollania.portaro.inventory.InventoryExemplarDiscardionRequest;
import cz.sollania.portaro.inventory.InventoryProcessExecutor;
import cz.sollania.portaro.inventory.MatchFinder;
import cz.sollania.portaro.inventory.QuantumLoansChangesSumByExemplarLoader;
import cz.sollania.portaro.inventory.EntitiesToInventoriesConverter;
import cz.sollania.portaro.inventory.Inventory;
import cz.sollania.portaro.inventory.InventoryCloser;
import cz.sollania.portaro.inventory.InventoryCreator;
import cz.sollania.portaro.inventory.InventoryEntity;
import cz.sollania.portaro.inventory.InventoryRemover;
import cz.sollania.portaro.inventory.InventoryState;
import cz.sollania.portaro.inventory.InventoryToEntityConverter;
import cz.sollania.portaro.inventory.InventoryUpdater;
import cz.sollania.portaro.inventory.SpringDbInventoryIdSearchLoader;
import cz.sollania.portaro.inventory.EntitiesToMatchesConverter;
import cz.sollania.portaro.inventory.Match;
import cz.sollania.portaro.inventory.MatchByInventoryDeleter;
import cz.sollania.portaro.inventory.MatchEditor;
import cz.sollania.portaro.inventory.MatchEntity;
import cz.sollania.portaro.inventory.MatchState;
import cz.sollania.portaro.inventory.MatchToEntityConverter;
import cz.sollania.portaro.inventory.SpringDbMatchIdSearchLoader;
import cz.sollania.portaro.licence.FeatureEnabledProvider;
import cz.sollania.portaro.licence.FeatureManager;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanQuantityLoader;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.location.LocationImpl;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.ParametersConvertingPageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.batch.BySearchLoaderRangePagingChunkLoader;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.user.BasicUser;

import jakarta.persistence.EntityManager;

import java.beans.ConstructorProperties;
import java.time.ZoneId;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "jdbcTemplate",
        "queryFactory",
        "databaseProperties",
        "entityManager",
        "modelBeanBuilder",
        "saverBuilderFactory",
        "permissionRegistry",
        "permissionFactory",
        "basicUserLoader",
        "fondLoader",
        "locationLoader",
        "departmentLoader",
        "loanCategoryLoader",
        "thematicGroupLoader",
        "exemplarStatusLoader",
        "exemplarDescriptorLoader",
        "nonDetailedDocumentByKindedIdLoader",
        "nonDetailedDocumentLoader",
        "exemplarLoader",
        "converterRegisterer",
        "defaultTimeZoneProvider",
        "exemplarBarCodeValidatorProvider",
        "realRootDepartmentProvider",
        "exemplarSearchLoader",
        "nonDetailedLoanSearchLoader",
        "loanQuantityLoader",
        "executorService",
        "exemplarDiscarder",
        "settingLoader",
        "discardNumberSequenceAuthenticatedContextualProvider",
        "featureManager",
        "exporterResolver",
        "staticExportDescriptorLoader",
        "templateEngine",
        "exportDescriptorLoader",
        "recordCache",
        "enabledIncludableFondsExpander",
        "defaultTransactionTemplateFactory"
})))
@Configuration
public class InventoryConfig {

    // Runs the SQL built by queryFactory for the id search loaders, the capture search loader,
    // both by-inventory deleters, the match finder and the creator's id sequence.
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final DatabaseProperties databaseProperties;
    // Backs the JPA repository inside inventorySaver; no other bean here uses it directly.
    @NonNull private final EntityManager entityManager;
    @NonNull private final ModelBeanBuilder modelBeanBuilder;
    @NonNull private final SaverBuilderFactory saverBuilderFactory;
    @NonNull private final PermissionRegistry permissionRegistry;
    @NonNull private final PermissionFactory permissionFactory;
    // Used by the inventory loader to resolve user ids, such as an inventory's creator.
    @NonNull private final AllByIdsLoadable<BasicUser, Integer> basicUserLoader;
    @NonNull private final ByIdLoadable<Fond, Integer> fondLoader;
    @NonNull private final ByIdLoadable<Location, Integer> locationLoader;
    @NonNull private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull private final ByIdLoadable<LoanCategory, String> loanCategoryLoader;
    @NonNull private final ByIdLoadable<ThematicGroup, String> thematicGroupLoader;
    @NonNull private final Codebook<ExemplarStatus, Integer> exemplarStatusLoader;
    @NonNull private final ByIdLoadable<? extends ExemplarDescriptor, Integer> exemplarDescriptorLoader;
    // Loads records by integer id for match conversion, while nonDetailedDocumentLoader loads them
    // by UUID for captures and the process executor.
    @NonNull private final IdAndIdsLoadable<Record, Integer> nonDetailedDocumentByKindedIdLoader;
    @NonNull private final IdAndIdsLoadable<Record, UUID> nonDetailedDocumentLoader;
    @NonNull private final IdAndIdsLoadable<Exemplar, Integer> exemplarLoader;
    @NonNull private final ConverterRegisterer converterRegisterer;
    @NonNull private final Provider<@NonNull ZoneId> defaultTimeZoneProvider;
    // Department-keyed barcode validators. The capture search loader pairs this with
    // realRootDepartmentProvider instead of using any request context.
    @NonNull private final ContextualProvider<Department, BarCodeValidator> exemplarBarCodeValidatorProvider;
    @NonNull private final Provider<Department> realRootDepartmentProvider;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Loan> nonDetailedLoanSearchLoader;
    @NonNull private final LoanQuantityLoader loanQuantityLoader;
    @NonNull private final ExecutorService executorService;
    @NonNull private final ExemplarDiscarder exemplarDiscarder;
    @NonNull private final SettingLoader settingLoader;
    // Gives the discard number sequences for a department; the discardion request defaulter takes
    // the id of the first entry.
    @NonNull private final AuthenticatedContextualProvider<Department, List<LabeledIdentified<String>>> discardNumberSequenceAuthenticatedContextualProvider;
    @NonNull private final FeatureManager featureManager;
    @NonNull private final ExporterResolver exporterResolver;
    @NonNull private final StaticExportDescriptorLoader staticExportDescriptorLoader;
    @NonNull private final TemplateEngine templateEngine;
    @NonNull private final CompositeExportDescriptorLoader exportDescriptorLoader;
    // Cleared per match record during match exports and chunked loading, so exported matches show
    // current record data.
    @NonNull private final CacheDeleter<Record> recordCache;
    // Turns a root fond into the list of fonds searched in its place when the inventory id search
    // gets a ROOT_FOND parameter.
    @NonNull private final Function<Fond, List<Fond>> enabledIncludableFondsExpander;
    // Supplies the transaction template that wraps every inventory save.
    @NonNull private final TransactionTemplateFactory defaultTransactionTemplateFactory;

    // Receives the same execution and discardion managers as the updater, executor, remover and
    // closer, so status checks made through the controller see the processes they start.
    @Bean
    public InventoryApiController inventoryApiController() {
        return new InventoryApiController(
                inventoryLoader(),
                inventoryCreator(),
                inventoryUpdater(),
                inventoryProcessExecutor(),
                inventoryRemover(),
                inventoryCloser(),
                inventoryExemplarDiscarder(),
                executionProcessesManager(),
                discardionProcessesManager()
        );
    }

    // Gated by the same "exports" feature flag that registerExports checks before it registers any
    // exporter.
    @Bean
    InventoryPageApiController inventoryPageApiController() {
        return new InventoryPageApiController(
                new FeatureEnabledProvider(featureManager, "exports"),
                exportDescriptorLoader
        );
    }

    // Captures are saved through captureSaver; exemplars and records are looked up so a capture
    // can be resolved against them.
    @Bean
    public CaptureApiController captureApiController() {
        return new CaptureApiController(
                captureSaver(),
                exemplarLoader,
                nonDetailedDocumentLoader
        );
    }

    @Bean
    public MatchApiController matchApiController() {
        return new MatchApiController(
                matchEditor()
        );
    }

    // Converts a Capture to a CaptureEntity before saving. The id setting is given CaptureEntity,
    // a string-to-integer converter and IdSettable::setId. The cache named by the entity's simple
    // name, "CaptureEntity", is cleared on save.
    @Bean
    Saver<Capture, Capture> captureSaver() {
        return saverBuilderFactory.<Capture, Integer>saver()
                .intermediateConverting(new CaptureToEntityConverter())
                .idSetting(CaptureEntity.class, new StringToIntegerConverter(), IdSettable::setId)
                .withClearedCacheName(CaptureEntity.class.getSimpleName())
                .build();
    }

    // Converts InventoryEntity rows to Inventory objects, resolving creators, fonds, departments
    // and locations. Locations go through the fallbacking converter, so a location id that no
    // longer resolves yields a placeholder location rather than failing the whole load.
    @Bean
    public IdAndIdsLoadable<Inventory, Integer> inventoryLoader() {
        EntitiesToInventoriesConverter entitiesToInventoriesConverter = new EntitiesToInventoriesConverter(basicUserLoader, fondLoader, departmentLoader, deprecatedIdFormatFallbackingStringIdToLocationConverter());
        return modelBeanBuilder
                .allByIdsLoader(InventoryEntity.class, entitiesToInventoriesConverter)
                .build();
    }

    // Deletes inventories physically (hard delete) after converting them back to entities;
    // InventoryRemover also clears their matches and captures.
    @Bean
    public Deleter<Inventory> inventoryDeleter() {
        return modelBeanBuilder
                .hibernateHardDeleter(InventoryEntity.class, new InventoryToEntityConverter())
                .build();
    }

    // Outer fallback: if the inner converter fails with a conversion exception, a placeholder
    // LocationImpl is built. Its id is the negated next Sequence number and the raw string serves
    // as both its name and code. A new object is built on every call, since this is not a bean.
    @NonNull
    private FallbackingConverter<String,Location> deprecatedIdFormatFallbackingStringIdToLocationConverter() {
        return FallbackingConverter.onConversionException(itemNotFoundFallbackingStringIdToLocationConverter(), value -> new LocationImpl(-Sequence.getNextNumber(), (String)value, (String)value, 0));
    }

    // Inner converter: the string is parsed strictly as an integer and looked up in
    // locationLoader. When the loader throws ItemNotFoundException, the parsed id is kept and a
    // placeholder is built. For example, "17" with no location 17 yields LocationImpl(17,
    // "unknown-17", "17", 0).
    @NonNull
    private FallbackingConverter<String,Location> itemNotFoundFallbackingStringIdToLocationConverter() {
        return FallbackingConverter.onException(
                StringToIntegerToAnyConverter.strict(new IdToObjectConverter(locationLoader)),
                ItemNotFoundException.class, StringToIntegerToAnyConverter.strict(value -> new LocationImpl(
                        (Integer)value,
                        "unknown-%s".formatted((Integer)value),
                        String.valueOf((Integer) value),
                        0)
                )
        );
    }

    // The raw SQL id search is wrapped so that a ROOT_FOND parameter is expanded by
    // enabledIncludableFondsExpander into the FOND parameter before the query runs. The builder
    // supplies MapBackedParams::createEmpty as the params factory.
    @Bean
    public ParameterizedSearchLoader<MapBackedParams, Integer> inventoryIdSearchLoader() {
        PageSearchLoader<MapBackedParams, Integer, RangePaging> pureSearchLoader = new SpringDbInventoryIdSearchLoader(jdbcTemplate, queryFactory);
        ParametersConvertingPageSearchLoader<MapBackedParams, Integer, RangePaging> paramsConvertingSearchLoader =
                new ParametersConvertingPageSearchLoader<>(pureSearchLoader)
                        .withExpandingParam(RecordConstants.SearchParams.ROOT_FOND, RecordConstants.SearchParams.FOND, enabledIncludableFondsExpander);
        return modelBeanBuilder
                .idSearchLoader(MapBackedParams::createEmpty, paramsConvertingSearchLoader)
                .build();
    }

    // Two-step search: matching inventory ids come from inventoryIdSearchLoader, and full objects
    // are then loaded by those ids through inventoryLoader.
    @Bean
    public ParameterizedSearchLoader<MapBackedParams, Inventory> inventorySearchLoader() {
        return modelBeanBuilder
                .modelSearchLoaderByIdSearchLoader(MapBackedParams::createEmpty, inventoryIdSearchLoader(), inventoryLoader())
                .build();
    }

    // Removes all captures of one inventory with direct SQL; used by InventoryRemover.
    @Bean
    public CaptureByInventoryDeleter captureByInventoryDeleter() {
        return new CaptureByInventoryDeleter(queryFactory, jdbcTemplate);
    }

    // Hard-deletes a single capture through its entity; used by MatchEditor.
    @Bean
    public Deleter<Capture> captureDeleter() {
        return modelBeanBuilder
                .hibernateHardDeleter(CaptureEntity.class, new CaptureToEntityConverter())
                .build();
    }

    // Loads capture rows by SQL and converts each DTO into a Capture with CaptureWay.CODEBOOK,
    // resolving the inventory and exemplar descriptor. The barcode validator comes from the
    // department-keyed provider paired with the real root department provider.
    @Bean
    public ParameterizedSearchLoader<MapBackedParams, Capture> captureSearchLoader() {
        PageSearchLoader<MapBackedParams, Capture, RangePaging> modelSearchLoader = new SpringDbCaptureSearchLoader(
                jdbcTemplate,
                queryFactory,
                new CaptureFromDtoConverter(inventoryLoader(), exemplarDescriptorLoader, CaptureWay.CODEBOOK),
                new StaticContextualDelegatingProvider<>(
                        exemplarBarCodeValidatorProvider,
                        realRootDepartmentProvider
                )
        );
        return modelBeanBuilder
                .searchLoader(MapBackedParams::createEmpty, modelSearchLoader)
                .build();
    }

    // Builds Match objects from MatchEntity rows. Every codebook reference gets a fallback for
    // ItemNotFoundException, so matches still load when their target has been removed. A missing
    // loan category or thematic group becomes an object whose id and name are both the stored
    // string. A missing exemplar status, say "5", becomes ExemplarStatus(5, "unknown-5", false,
    // false).
    @Bean
    public IdAndIdsLoadable<Match, UUID> matchLoader() {
        EntitiesToMatchesConverter entitiesToMatchesConverter = new EntitiesToMatchesConverter(inventoryLoader(),
                matchStateLoader(),
                nonDetailedDocumentByKindedIdLoader,
                exemplarLoader,
                deprecatedIdFormatFallbackingStringIdToLocationConverter(),
                FallbackingConverter.onException(
                        new IdToObjectConverter(loanCategoryLoader),
                        ItemNotFoundException.class,
                        value -> new LoanCategory((String) value, (String) value, 0, false, false, false, false, false)
                ),
                FallbackingConverter.onException(
                        new IdToObjectConverter(thematicGroupLoader),
                        ItemNotFoundException.class,
                        value -> new ThematicGroup((String) value, (String) value, 0)
                ),
                FallbackingConverter.onException(
                        StringToIntegerToAnyConverter.strict(new IdToObjectConverter(exemplarStatusLoader)),
                        ItemNotFoundException.class,
                        StringToIntegerToAnyConverter.strict(value -> new ExemplarStatus((Integer) value, "unknown-%s".formatted(((Integer) value)), false, false))
                )
        );
        return modelBeanBuilder
                .allByIdsLoader(MatchEntity.class, entitiesToMatchesConverter)
                .build();
    }

    // Id-only match search by SQL, with no fond expansion, unlike the inventory id search.
    @Bean
    public ParameterizedSearchLoader<MapBackedParams, UUID> matchIdSearchLoader() {
        SpringDbMatchIdSearchLoader modelIdSearchLoader = new SpringDbMatchIdSearchLoader(jdbcTemplate, queryFactory);
        return modelBeanBuilder
                .idSearchLoader(MapBackedParams::createEmpty, modelIdSearchLoader)
                .build();
    }

    // Same two-step pattern as inventorySearchLoader: UUIDs are found first, then the matches are
    // loaded through matchLoader.
    @Bean
    public ParameterizedSearchLoader<MapBackedParams, Match> matchSearchLoader() {
        return modelBeanBuilder
                .modelSearchLoaderByIdSearchLoader(MapBackedParams::createEmpty, matchIdSearchLoader(), matchLoader())
                .build();
    }

    // Static codebook exposed as a bean so registerConverters can map integer ids to MatchState.
    @Bean
    public Codebook<MatchState, Integer> matchStateLoader() {
        return MatchState.CODEBOOK;
    }

    // Unlike captureSaver there is no id setting step, since match ids are UUIDs; the
    // "MatchEntity" cache is cleared on save.
    @Bean
    public Saver<Match, Match> matchSaver() {
        return saverBuilderFactory.<Match, UUID>saver()
                .intermediateConverting(new MatchToEntityConverter())
                .withClearedCacheName(MatchEntity.class.getSimpleName())
                .build();
    }

    @Bean
    public MatchByInventoryDeleter matchByInventoryDeleter() {
        return new MatchByInventoryDeleter(queryFactory, jdbcTemplate);
    }

    // Queries matches by SQL and loads them through matchLoader; shared by MatchEditor and the
    // process executor.
    @Bean
    public MatchFinder matchFinder() {
        return new MatchFinder(jdbcTemplate, queryFactory, matchLoader());
    }

    // Edits matches by combining capture saving, lookup and deletion with match saving and
    // exemplar search.
    @Bean
    public MatchEditor matchEditor() {
        return new MatchEditor(
                captureSaver(),
                matchSaver(),
                exemplarLoader,
                captureSearchLoader(),
                captureDeleter(),
                matchFinder(),
                exemplarSearchLoader
        );
    }

    // Static codebook exposed so registerConverters can map string ids to InventoryState.
    @Bean
    public Codebook<InventoryState, String> inventoryStateLoader() {
        return InventoryState.CODEBOOK;
    }

    // Shared by the creator, updater, process executor and closer, so all inventory writes go
    // through the same transactional, flushing path.
    @Bean
    public Saver<Inventory, InventoryEntity> inventorySaver() {
        // Converts an inventory to its entity and saves it through JPA with a flush, so database
        // errors surface during the save call. The returned value is the entity, not the
        // Inventory.
        // Each save runs in its own transaction, which the JPA saver needs.
        return new TransactionalSaver<>(new PreConvertingSaver<>(
                new InventoryToEntityConverter(),
                new FlushingJpaSaver<>(new SimpleJpaRepository<>(InventoryEntity.class, entityManager))
        ), defaultTransactionTemplateFactory.get());
    }

    // New inventory ids come from a database sequence loader that is given two sequence names plus
    // the database properties. The contextual wrapper ignores any context, so each creation draws
    // the next sequence value. Creation times use the default time zone.
    @Bean
    public InventoryCreator inventoryCreator() {
        return new InventoryCreator(
                ContextIgnoringContextualProvider.of(
                        IntegerValueDatabaseLoader.ofSequenceValueDbDependent(
                                "seq_id_hl_revi",
                                "hl_revi_id_revi_seq",
                        jdbcTemplate, queryFactory, databaseProperties
                )),
                inventorySaver(),
                defaultTimeZoneProvider
        );
    }

    // Gets both process managers so an update can take running execution or discardion into
    // account.
    @Bean
    public InventoryUpdater inventoryUpdater() {
        return new InventoryUpdater(
                inventorySaver(),
                executionProcessesManager(),
                discardionProcessesManager()
        );
    }

    // Walks the searched exemplars in chunks of 100 through the range-paging chunk loader and
    // compares them against captures. It sums loan quantity changes per exemplar and includes
    // exchange set items. It writes matches and inventory state and reports progress into
    // executionProcessStatusRepository, the same repository executionProcessesManager reads. Work
    // runs on the shared executorService, and recordCache is handed over for clearing records.
    @Bean
    public InventoryProcessExecutor inventoryProcessExecutor() {
        return new InventoryProcessExecutor(
                exemplarSearchLoader,
                new BySearchLoaderRangePagingChunkLoader<>(exemplarSearchLoader, 100),
                exemplarStatusLoader,
                matchByInventoryDeleter(),
                nonDetailedDocumentLoader,
                captureSearchLoader(),
                new QuantumLoansChangesSumByExemplarLoader(
                        nonDetailedLoanSearchLoader,
                        loanQuantityLoader
                ),
                new SpringDbExchangeSetItemEntityLoader(jdbcTemplate, queryFactory),
                matchSaver(),
                matchFinder(),
                inventorySaver(),
                executionProcessStatusRepository(),
                executorService,
                defaultTimeZoneProvider,
                executionProcessesManager(),
                discardionProcessesManager(),
                recordCache
        );
    }

    // Removes an inventory together with its matches and captures, using the by-inventory deleters
    // for the latter two.
    @Bean
    public InventoryRemover inventoryRemover() {
        return new InventoryRemover(
                inventoryDeleter(),
                matchByInventoryDeleter(),
                captureByInventoryDeleter(),
                executionProcessesManager(),
                discardionProcessesManager()
        );
    }

    // Holds status entries of execution runs keyed by integer id. It must stay the single instance
    // that both the executor writes to and executionProcessesManager wraps.
    @Bean
    public ByIdOptLoadableRepository<AsyncProcessStatus<Integer>, Integer> executionProcessStatusRepository() {
        return InMemoryRepository.ofIdentified();
    }

    @Bean
    public AsyncProcessesManager<Integer> executionProcessesManager() {
        return new AsyncProcessesManager<>(executionProcessStatusRepository());
    }

    // Kept separate from the execution repository so discardion statuses never mix with execution
    // statuses, even for the same integer id.
    @Bean
    public ByIdOptLoadableRepository<AsyncProcessStatus<Integer>, Integer> discardionProcessStatusRepository() {
        return InMemoryRepository.ofIdentified();
    }

    @Bean
    public AsyncProcessesManager<Integer> discardionProcessesManager() {
        return new AsyncProcessesManager<>(discardionProcessStatusRepository());
    }

    // Stamps closing with the default time zone and consults both managers.
    @Bean
    public InventoryCloser inventoryCloser() {
        return new InventoryCloser(
                inventorySaver(),
                defaultTimeZoneProvider,
                executionProcessesManager(),
                discardionProcessesManager()
        );
    }

    // Discards exemplars for not-found matches in background work on executorService and reports
    // into discardionProcessStatusRepository. The department-level setting
    // INVENTORY_DISCARD_ONLY_TWICE_NOT_FOUND is read per department through the settings provider.
    @Bean
    public InventoryExemplarDiscarder inventoryExemplarDiscarder() {
        return new InventoryExemplarDiscarder(
                exemplarDiscarder,
                matchSaver(),
                exemplarLoader,
                matchSearchLoader(),
                settingLoader.getDepartmentedProvider(ExemplarSettingKeys.INVENTORY_DISCARD_ONLY_TWICE_NOT_FOUND),
                executorService,
                discardionProcessStatusRepository(),
                executionProcessesManager(),
                discardionProcessesManager()
        );
    }

    // Fills a discardion request's discard number with the id of the first sequence available to
    // the current user and context. If the provider returns an empty list, List.getFirst throws
    // NoSuchElementException and the request is not defaulted.
    @Bean
    public TypedAuthenticatedContextualObjectModifier<InventoryExemplarDiscardionRequest> inventoryExemplarDiscardionRequestDefaulter() {
        return (request, ctx, currentAuth) -> request.withDiscardNumber(discardNumberSequenceAuthenticatedContextualProvider.getOn(currentAuth, ctx).getFirst().getId());
    }

    // Pages through matchSearchLoader 100 at a time and passes each loaded match to
    // matchCacheDeletable, which drops its record from the record cache.
    @Bean
    public ChunkLoader<Match, MapBackedParams, RangePaging> matchCacheCleaningChunkLoader() {
        return new CacheCleaningChunkLoader<>(
                new BySearchLoaderRangePagingChunkLoader<>(matchSearchLoader(), 100),
                matchCacheDeletable()
        );
    }

    // Restricts the chunk loading to one inventory by setting the INVENTORY search parameter to a
    // single-element list holding that inventory's id.
    @Bean
    public FilteringChunkLoader<Inventory, Match> matchByInventoryFilteringChunkLoader() {
        return new FilteringChunkLoader<>(
                matchCacheCleaningChunkLoader(),
                (inventory, params) -> params.set(InventoryConstants.SearchParams.INVENTORY, List.of(inventory.getId()))
        );
    }

    // Deletes the match's record from the record cache, not the match itself; used by the chunk
    // loader and both searched-match exporters.
    @Bean
    public CacheDeleter<Match> matchCacheDeletable() {
        return match -> recordCache.deleteFromCache(match.record());
    }

    // Runs once the application is ready. Exporters are registered under string keys ending in ":"
    // only when the "exports" feature is enabled. The XLS exporters are built on top of the CSV
    // exporter, so both share the same template and column output.
    @EventListener(value = ApplicationReadyEvent.class)
    public void registerExports() {
        if (featureManager.isEnabled("exports")) {
            Exporter<List<Match>> matchesCsvExporter = new CsvFileExporter<>("matches.csv", InventoryConstants.Template.TEMPLATE_INVENTORY_MATCHES_CSV, Match.class, "matches", templateEngine);
            exporterResolver.addStatic("matches-csv:", matchesCsvExporter);
            Exporter<List<Match>> matchesXlsExporter = new XlsFileExporterByCsvExporter("matches.xls", matchesCsvExporter);
            exporterResolver.addStatic("matches-xls:", matchesXlsExporter);
            // The "searched" exporters take an unlimited result list from a search and clear each
            // match's record from the cache.
            Exporter<?> searchedLoansCsvExporter = SearchedItemsExporter.ofUnlimited(matchesCsvExporter)
                    .withCacheDeleter(matchCacheDeletable());
            exporterResolver.addStatic("searched-matches-csv:", searchedLoansCsvExporter);
            Exporter<?> searchedLoansXlsExporter = SearchedItemsExporter.ofUnlimited(matchesXlsExporter)
                    .withCacheDeleter(matchCacheDeletable());
            exporterResolver.addStatic("searched-matches-xls:", searchedLoansXlsExporter);
            // Per-inventory exporters load all matches of the given inventory through the
            // filtering chunk loader, then hand them to the CSV or XLS exporter.
            Exporter<Inventory> inventoryCsvExporter = new ChunkLoadingDelegatingExporter<>(matchesCsvExporter, Inventory.class, matchByInventoryFilteringChunkLoader());
            exporterResolver.addStatic("inventory-matches-csv:", inventoryCsvExporter);
            Exporter<Inventory> inventoryXlsExporter = new ChunkLoadingDelegatingExporter<>(matchesXlsExporter, Inventory.class, matchByInventoryFilteringChunkLoader());
            exporterResolver.addStatic("inventory-matches-xls:", inventoryXlsExporter);
            // The print export renders matches through an HTML template to a string rather than to
            // a file.
            TemplatedExporter<Match> matchesPrintExporter = new TemplatedExporter<>("matches.html", Match.class, "matches", InventoryConstants.Template.TEMPLATE_INVENTORY_MATCHES_PRINT, templateEngine);
            Exporter<Inventory> inventoryPrintExporter = new ChunkLoadingDelegatingToStringExporter<>(matchesPrintExporter, Inventory.class, matchByInventoryFilteringChunkLoader());
            exporterResolver.addStatic("inventory-matches-print:", inventoryPrintExporter);
        }

        // Export descriptors are added whatever the feature state; each ties a subject, format and
        // action triple to an exporter key and a localized button label.
        staticExportDescriptorLoader
                .with(List.of("inventory", "csv", "download"), "inventory-matches-csv:", Texts.ofMessageCoded("export.CsvButton"))
                .with(List.of("inventory", "xls", "download"), "inventory-matches-xls:", Texts.ofMessageCoded("export.XlsButton"))
                .with(List.of("inventory", "html", "print"), "inventory-matches-print:", Texts.ofMessageCoded("commons.tisk"))
                .with(List.of("searched-matches", "csv", "download"), "searched-matches-csv:", Texts.ofMessageCoded("export.CsvButton"))
                .with(List.of("searched-matches", "xls", "download"), "searched-matches-xls:", Texts.ofMessageCoded("export.XlsButton"));
    }

    // Registers how ids in requests become objects. Inventory accepts an integer id, and also a
    // string id that is parsed with Integer.valueOf, so a non-numeric string such as "abc" fails
    // with NumberFormatException. Match uses its UUID, and the two state codebooks use their
    // integer and string ids.
    @EventListener(value = ApplicationReadyEvent.class)
    public void registerConverters() {
        converterRegisterer
                .registerForIntegerId(Inventory.class, inventoryLoader())
                // JSON reads an inventory by its number or, as the discardion form writes it back, by its object's id
                .registerForStringId(Inventory.class, id -> inventoryLoader().getById(Integer.valueOf(id)))
                .registerForUuidId(Match.class, matchLoader())
                .registerForIntegerId(MatchState.class, matchStateLoader())
                .registerForStringId(InventoryState.class, inventoryStateLoader());
    }

    // Registers one rule per inventory action at application ready. Each rule combines a specific
    // edit action code with the general edit permission. Edit, delete, close and starting or
    // stopping execution or discardion additionally require that the user created the inventory.
    @EventListener(value = ApplicationReadyEvent.class)
    public void registerPermissions() {

        // Grants only when the inventory's creator equals the active user of the authentication;
        // otherwise it denies with a native "User is not the owner" text.
        PermissionResolver<Inventory> userIsOwner = (auth, ctx, inventory) -> PermissionResult.ifCan(
                inventory.getCreator().equals(auth.getActiveUser()),
                auth,
                () -> Texts.ofNative("User is not the owner")
        );

        // Listing inventories needs only the general edit permission, with no specific action
        // code.
        permissionRegistry.add(InventorySecurityActions.INVENTORIES_SHOW, permissionFactory.edit());
        permissionRegistry.add(InventorySecurityActions.INVENTORY_SHOW, PermissionResolver.and(
                permissionFactory.editAction(2412),
                permissionFactory.edit()
        ));
        permissionRegistry.add(InventorySecurityActions.INVENTORY_CREATE, PermissionResolver.and(
                permissionFactory.editAction(2401),
                permissionFactory.edit()
        ));
        permissionRegistry.add(InventorySecurityActions.INVENTORY_EDIT, PermissionResolver.and(
                permissionFactory.editAction(2408),
                permissionFactory.edit(),
                userIsOwner
        ));
        permissionRegistry.add(InventorySecurityActions.INVENTORY_DELETE, PermissionResolver.and(
                permissionFactory.editAction(2409),
                permissionFactory.edit(),
                userIsOwner
        ));
        permissionRegistry.add(InventorySecurityActions.INVENTORY_CLOSE, PermissionResolver.and(
                permissionFactory.editAction(2407),
                permissionFactory.edit(),
                userIsOwner
        ));
        permissionRegistry.add(InventorySecurityActions.START_INVENTORY_EXECUTION, PermissionResolver.and(
                permissionFactory.editAction(2403),
                permissionFactory.edit(),
                userIsOwner
        ));
        // Stopping execution uses the same action code as starting it, so anyone who may start a
        // run may also stop it.
        permissionRegistry.add(InventorySecurityActions.STOP_INVENTORY_EXECUTION, PermissionResolver.and(
                permissionFactory.editAction(2403),
                permissionFactory.edit(),
                userIsOwner
        ));
        permissionRegistry.add(InventorySecurityActions.START_INVENTORY_DISCARDION, PermissionResolver.and(
                permissionFactory.editAction(2404),
                permissionFactory.edit(),
                userIsOwner
        ));
        // Stopping discardion likewise shares its action code with starting discardion.
        permissionRegistry.add(InventorySecurityActions.STOP_INVENTORY_DISCARDION, PermissionResolver.and(
                permissionFactory.editAction(2404),
                permissionFactory.edit(),
                userIsOwner
        ));
        // A manual match fix also requires the INVENTORY_EDIT rule to pass for the match's
        // inventory. The lazy lookup reads the rule from the registry when it is evaluated rather
        // than when this rule is built.
        permissionRegistry.add(InventorySecurityActions.MATCH_MANUAL_FIX, PermissionResolver.and(
                permissionFactory.editAction(2411),
                PermissionResolver.adaptingSubject(Match::inventory, permissionRegistry.getLazy(InventorySecurityActions.INVENTORY_EDIT)),
                permissionFactory.edit()
        ));
        // Viewing and creating captures require no ownership, so users other than the creator may
        // capture items for an inventory.
        permissionRegistry.add(InventorySecurityActions.INVENTORY_CAPTURES_SHOW, PermissionResolver.and(
                permissionFactory.editAction(2405),
                permissionFactory.edit()
        ));
        permissionRegistry.add(InventorySecurityActions.INVENTORY_CAPTURE_CREATE, PermissionResolver.and(
                permissionFactory.editAction(2402),
                permissionFactory.edit()
        ));
    }
}
