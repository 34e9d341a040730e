/*
 * Builds the Spring beans that store, search, export and secure record collections, their items,
 * categories and owner links. It does so by stacking database loaders, savers, deleters and search
 * loaders into searchable repositories. For a session whose user may not yet persist favourites,
 * session-scoped switchable beans first serve per-session in-memory stores. They switch to the
 * database sources either at creation or after interactive login, and the item repository then
 * also hands its in-memory items to persistent storage. Controllers, inserters, removers and
 * permission rules reach storage through these beans. Once the application is ready, three
 * listeners register id converters, permission rules with a search-parameter factory, and
 * exporters with their descriptors.
 */
package cz.sollania.portaro.config;

import com.google.common.cache.CacheBuilder;

import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.auth.listen.AuthenticationSuccessMultipleListener;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.ListToModifiedListExtendingConverter;
import cz.sollania.portaro.commons.convert.PrefixRemovingStringToEConverter;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.FilteredAllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.ProviderByIdProvider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadableByAllValuesProviderAdapter;
import cz.sollania.portaro.commons.object.repo.AllProvidingRepository;
import cz.sollania.portaro.commons.object.repo.BulkSaver;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadableByAllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdsLoadableRepository;
import cz.sollania.portaro.commons.object.repo.CacheProxyRepository;
import cz.sollania.portaro.commons.object.repo.ChunkingAllByIdsLoader;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.CompositeRepository;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.InMemoryBulkSaver;
import cz.sollania.portaro.commons.object.repo.InMemoryRepository;
import cz.sollania.portaro.commons.object.repo.LimitedSizeRepository;
import cz.sollania.portaro.commons.object.repo.PriorityDualRepository;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.SwitchableDataSourceSaver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.event.SelectableEventer;
import cz.sollania.portaro.exemplar.ExemplarLoader;
import cz.sollania.portaro.export.CompositeExportDescriptorLoader;
import cz.sollania.portaro.export.Exporter;
import cz.sollania.portaro.export.ExporterResolver;
import cz.sollania.portaro.export.MultipleItemsExporterBySingleItemExporter;
import cz.sollania.portaro.export.XlsFileExporterByCsvExporter;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;
import cz.sollania.portaro.formconfig.valueeditor.AuthenticatedAcceptableValuesResolver;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.licence.FeatureEnabledProvider;
import cz.sollania.portaro.licence.FeatureManager;
import cz.sollania.portaro.loan.LoanSetting;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.collection.DefaultRecordCollectionContainQuery;
import cz.sollania.portaro.record.collection.RecordCollectionConstants;
import cz.sollania.portaro.record.collection.RecordCollectionContainQuery;
import cz.sollania.portaro.record.collection.RecordCollectionCreator;
import cz.sollania.portaro.record.collection.RecordCollectionItemInserter;
import cz.sollania.portaro.record.collection.RecordCollectionItemOrderProvider;
import cz.sollania.portaro.record.collection.RecordCollectionItemRemover;
import cz.sollania.portaro.record.collection.RecordCollectionOrderProvider;
import cz.sollania.portaro.record.collection.RecordCollectionRemover;
import cz.sollania.portaro.record.collection.RecordCollectionSecurityActions;
import cz.sollania.portaro.record.collection.RecordCollectionUpdater;
import cz.sollania.portaro.record.collection.UserFavouritesCollectionByUserLoader;
import cz.sollania.portaro.record.collection.api.RecordCollectionCreationRequest;
import cz.sollania.portaro.record.collection.api.RecordCollectionEditationRequest;
import cz.sollania.portaro.record.collection.api.RecordCollectionInsertRequest;
import cz.sollania.portaro.record.collection.api.RecordCollectionPageApiController;
import cz.sollania.portaro.record.collection.api.RecordCollectionTemplatedBodyMailSendRequest;
import cz.sollania.portaro.record.collection.api.RecordCollectionsApiController;
import cz.sollania.portaro.record.collection.api.ToViewableRecordCollectionConverter;
import cz.sollania.portaro.record.collection.export.RecordCollectionAdapterExporter;
import cz.sollania.portaro.record.collection.export.RecordCollectionTemplatedExporter;
import cz.sollania.portaro.record.collection.hierarchy.RecordCollectionHierarchyTreeLoader;
import cz.sollania.portaro.record.collection.index.DefaultRecordCollectionsIndexer;
import cz.sollania.portaro.record.collection.index.RecordCollectionsIndexer;
import cz.sollania.portaro.record.collection.index.RecordIdCollectionIdPair;
import cz.sollania.portaro.record.collection.index.SpringDbRecordCollectionIdByRecordIdSearchLoader;
import cz.sollania.portaro.record.collection.recordcollection.InMemoryRecordCollectionSearchLoader;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollectionEntity;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollectionToEntityConverter;
import cz.sollania.portaro.record.collection.recordcollection.SpringDbRecordCollectionIdSearchLoader;
import cz.sollania.portaro.record.collection.recordcollectioncategory.EntitiesToRecordCollectionCategoriesConverter;
import cz.sollania.portaro.record.collection.recordcollectioncategory.RecordCollectionCategory;
import cz.sollania.portaro.record.collection.recordcollectioncategory.RecordCollectionCategoryEntity;
import cz.sollania.portaro.record.collection.recordcollectionitem.EntitiesToRecordCollectionItemsConverter;
import cz.sollania.portaro.record.collection.recordcollectionitem.InMemoryRecordCollectionItemSearchLoader;
import cz.sollania.portaro.record.collection.recordcollectionitem.RecordCollectionItem;
import cz.sollania.portaro.record.collection.recordcollectionitem.RecordCollectionItemEntity;
import cz.sollania.portaro.record.collection.recordcollectionitem.RecordCollectionItemToEntityConverter;
import cz.sollania.portaro.record.collection.recordcollectionitem.SpringDbRecordCollectionItemIdSearchLoader;
import cz.sollania.portaro.record.collection.treelist.RecordCollectionAcceptableEditorOption;
import cz.sollania.portaro.record.collection.treelist.RecordCollectionsToTreeListConverter;
import cz.sollania.portaro.record.collection.treelist.TreeListToRecordCollectionAcceptableEditorOptionsConverter;
import cz.sollania.portaro.record.collection.userrecordcollection.EntitiesToUserRecordCollectionsConverter;
import cz.sollania.portaro.record.collection.userrecordcollection.SpringDbUserRecordCollectionIdSearchLoader;
import cz.sollania.portaro.record.collection.userrecordcollection.UserRecordCollection;
import cz.sollania.portaro.record.collection.userrecordcollection.UserRecordCollectionEntity;
import cz.sollania.portaro.record.collection.userrecordcollection.UserRecordCollectionToEntityConverter;
import cz.sollania.portaro.record.collection.utils.InMemoryFirstRecordCollectionProvider;
import cz.sollania.portaro.record.collection.utils.OptimizedRecordCollectionLoader;
import cz.sollania.portaro.record.collection.utils.PersistentFirstRecordCollectionProvider;
import cz.sollania.portaro.record.collection.utils.RecordCollectionDualSearchLoader;
import cz.sollania.portaro.record.collection.utils.RecordCollectionFavouritesSearchPredicate;
import cz.sollania.portaro.record.collection.utils.RecordCollectionItemDualSearchLoader;
import cz.sollania.portaro.record.collection.utils.RecordCollectionItemToPersistentStorageMover;
import cz.sollania.portaro.record.collection.utils.RecordCollectionUserCollectionEntitiesByCollectionIdSearchLoader;
import cz.sollania.portaro.record.collection.utils.RecordCollectionsSubtree;
import cz.sollania.portaro.record.collection.utils.RecordCollectionsTreeMaxDepthGuard;
import cz.sollania.portaro.record.collection.utils.SecuritySearchParamsProvider;
import cz.sollania.portaro.record.collection.utils.ShowableRecordCollectionsSearchParameter;
import cz.sollania.portaro.record.export.csv.CsvFileRecordsExporter;
import cz.sollania.portaro.search.CompositeSearchableRepository;
import cz.sollania.portaro.search.FirstItemCreatingSearchableRepository;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.ResultConvertingPageSearchLoader;
import cz.sollania.portaro.search.SearchableRepository;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.search.SwitchableDataSourceSearchLoader;
import cz.sollania.portaro.search.SwitchableDataSourceSearchableRepository;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.template.BasicTemplateDescriptor;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.template.TemplateDescriptorLoader;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.TemplateLoadingExportDescriptorLoader;
import cz.sollania.portaro.template.Templates;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.user.contact.Email;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.web.context.WebApplicationContext;

@Configuration
@RequiredArgsConstructor
public class RecordCollectionConfig {

  @NonNull
  private final ConverterRegisterer converterRegisterer;
  @NonNull
  private final NamedParameterJdbcOperations jdbcTemplate;

  @NonNull
  private final QueryFactory queryFactory;

  @NonNull
  private final SaverBuilderFactory saverBuilderFactory;

  @NonNull
  private final ModelBeanBuilder modelBeanBuilder;

  @NonNull
  private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;

  @NonNull
  private final SettingLoader settingLoader;

  @NonNull
  private final IdAndIdsLoadable<BasicUser, Integer> basicUserLoader;

  @NonNull
  private final AllValuesProvider<Department> departmentLoader;

  @NonNull
  private final IdAndIdsLoadable<cz.sollania.portaro.record.Record, UUID> richRecordLoader;

  /**
   * Shared listener that session-scoped beans below add callbacks to. Each callback runs on
   * interactive authentication success and switches that one session's bean to its permanent
   * source. Every session whose bean cannot switch at creation adds one more callback here.
   */
  @NonNull
  private final AuthenticationSuccessMultipleListener interactiveAuthenticationSuccessEventListener;

  @NonNull
  private final cz.sollania.portaro.security.SecurityManager securityManager;

  @NonNull
  private final AuthenticationHolder authenticationHolder;

  @NonNull
  private final Provider<Department> currentDepartmentProvider;

  @NonNull
  private final Eventer eventer;

  @NonNull
  private final PermissionRegistry permissionRegistry;

  @NonNull
  private final PermissionFactory permissionFactory;

  @NonNull
  private final ActionSaver actionSaver;

  @NonNull
  private final Translator<Department> translator;

  @NonNull
  private final ContactManager contactManager;

  @NonNull
  private final TemplateDescriptorLoader templateDescriptorLoader;

  @NonNull
  private final MailService mailService;

  @NonNull
  private final TemplateEngine templateEngine;

  @NonNull
  private final ExemplarLoader exemplarLoader;

  /**
   * Two converters of the same type. This paragraph-items one goes to the collection page
   * controller and to the print exporter in registerExports. The without-exports one goes to the
   * collections API controller.
   */
  @NonNull
  private final ViewableItemsTypedConverter<cz.sollania.portaro.record.Record, ViewableRecord> recordsToViewableRecordParagraphItemsConverter;

  @NonNull
  private final ViewableItemsTypedConverter<cz.sollania.portaro.record.Record, ViewableRecord> recordsToViewableRecordItemsWithoutExportsConverter;

  @NonNull
  private final FeatureManager featureManager;

  @NonNull
  private final ExporterResolver exporterResolver;

  @NonNull
  private final TemplateLoadingExportDescriptorLoader templateLoadingExportDescriptorLoader;

  @NonNull
  private final CsvFileRecordsExporter recordsCsvExporter;

  @NonNull
  private final XlsFileExporterByCsvExporter<List<Record>> documentsXlsExporter;

  @NonNull
  private final MultipleItemsExporterBySingleItemExporter<Record> documentsRisExporter;

  /**
   * Maps a template path to an exporter of record lists. registerExports wraps each exporter it
   * returns in a collection adapter, behind the doc prefix.
   */
  @NonNull
  private final Function<String, Exporter<List<Record>>> documentsDocExporterByPathLoader;

  @NonNull
  private final ContextualProvider<Department, LoanSetting> loanSettingProvider;

  @NonNull
  private final CompositeExportDescriptorLoader exportDescriptorLoader;

  @NonNull
  private final HierarchyLoader<Department> departmentAccessor;

  @NonNull
  private final AllByIdsLoadable<Event, UUID> eventLoader;

  /**
   * Passed first to SelectableEventer and to the in-memory favourites provider. The full eventer
   * is passed second to SelectableEventer and is used directly by the creator and the updater.
   */
  @NonNull
  private final Eventer onlyCreatingEventer;

  /**
   * Gives, per department, a converter from a record UUID to a detail URL. It is shared by the
   * page controller and the print exporter.
   */
  @NonNull
  private final ContextualProvider<Department, Converter<UUID, @NonNull String>> recordIdToRecordDetailUrlConverterProvider;

  @Bean
  public RecordCollectionsApiController recordCollectionApiController() {
    // Gets the session-switching collection and item repositories, the switching bulk saver and
    // the switching entity search loader. Its reads and writes therefore follow whichever storage
    // the current session uses. Events are looked up one by one through an adapter over the bulk
    // eventLoader.
    return new RecordCollectionsApiController(
        recordCollectionSearchableRepository(),
        recordCollectionItemSearchableRepository(),
        recordCollectionItemInserter(),
        recordCollectionItemRemover(),
        switchableDataSourceRecordCollectionItemEntitySearchLoader(),
        recordCollectionCreator(),
        recordCollectionRemover(),
        recordCollectionUpdater(),
        securitySearchParamsProvider(),
        toViewableRecordCollectionConverter(),
        recordCollectionPrivateCategoryProvider(),
        recordCollectionFavouritesCategoryProvider(),
        recordCollectionPublicCategoriesAllValuesProvider(),
        new ByIdLoadableByAllByIdsLoadable(eventLoader, Event.class),
        recordCollectionHierarchyTreeLoader(),
        recordCollectionItemBulkSaver(),
        recordsToViewableRecordItemsWithoutExportsConverter
    );
  }

  @Bean
  public RecordCollectionPageApiController recordCollectionPageApiController() {
    // Resolves records per department through recordsByCollectionIdLoaderDepartmentedProvider. A
    // FeatureEnabledProvider tells it whether the "exports" feature is on, which is the same flag
    // that gates exporter registration in registerExports.
    return new RecordCollectionPageApiController(
        mailService,
        templateEngine,
        translator,
        recordsByCollectionIdLoaderDepartmentedProvider(),
        exemplarLoader,
        recordsToViewableRecordParagraphItemsConverter,
        actionSaver,
        loanSettingProvider,
        new FeatureEnabledProvider(featureManager, "exports"),
        exportDescriptorLoader,
        recordIdToRecordDetailUrlConverterProvider,
        securityManager
    );
  }

  @Bean
  IdAndIdsLoadable<RecordCollection, UUID> optimizedRecordCollectionLoader() {
    // Assembles full collections from four sources. Owner links come from a database search by
    // collection id. Departments and categories are resolved by id through adapters over their
    // all-values providers, and users come from basicUserLoader.
    return new OptimizedRecordCollectionLoader(
        new RecordCollectionUserCollectionEntitiesByCollectionIdSearchLoader(jdbcTemplate, queryFactory),
        new AllByIdsLoadableByAllValuesProviderAdapter<>(departmentLoader),
        new AllByIdsLoadableByAllValuesProviderAdapter<>(recordCollectionCategoryLoader()),
        basicUserLoader
    );
  }

  @Bean
  public ParameterizedSearchLoader<MapBackedParams, RecordCollection> optimizedRecordCollectionSearchLoader() {
    // Two-step search: recordCollectionIdSearchLoader finds matching ids, then the cached
    // repository loads them with a chunk size of 250. For example, 600 ids become loads of 250,
    // 250 and 100.
    return modelBeanBuilder.modelSearchLoaderByIdSearchLoader(
        MapBackedParams::createEmpty,
        recordCollectionIdSearchLoader(),
        ChunkingAllByIdsLoader.ofIdentified(optimizedRecordCollectionRepository()).withChunkSize(250)
    ).build();
  }

  @Bean
  public ParameterizedSearchLoader<MapBackedParams, UUID> recordCollectionIdSearchLoader() {
    // Database id search with range paging. MapBackedParams::createEmpty supplies the params
    // object that callers' parameters fill.
    PageSearchLoader<MapBackedParams, UUID, RangePaging> modelIdSearchLoader = new SpringDbRecordCollectionIdSearchLoader(jdbcTemplate, queryFactory);
    return modelBeanBuilder.idSearchLoader(MapBackedParams::createEmpty, modelIdSearchLoader).build();
  }

  @Bean
  public Saver<RecordCollection, RecordCollection> recordCollectionSaver() {
    // Converts a collection to RecordCollectionEntity before saving and names the cache, under
    // that entity's simple class name, that the built saver clears.
    return saverBuilderFactory.<RecordCollection, UUID>saver()
        .intermediateConverting(new RecordCollectionToEntityConverter())
        .withClearedCacheName(RecordCollectionEntity.class.getSimpleName())
        .build();
  }

  @Bean
  public Deleter<RecordCollection> recordCollectionDeleter() {
    // Hard-deletes through Hibernate, turning the collection into an entity with the same
    // converter that the saver uses.
    return modelBeanBuilder.hibernateHardDeleter(RecordCollectionEntity.class, new RecordCollectionToEntityConverter()).build();
  }

  @Bean
  public ByIdsLoadableRepository<RecordCollection, UUID> optimizedRecordCollectionRepository() {
    // Loading, saving and deleting are each delegated to a separate bean. The loader is the
    // optimized one that resolves departments, categories and users in bulk.
    CompositeRepository<RecordCollection, UUID> repository = new CompositeRepository<>(
        optimizedRecordCollectionLoader(),
        recordCollectionSaver(),
        recordCollectionDeleter()
    );
    // In Guava, expireAfterWrite drops an entry 15 minutes after it was written, and maximumSize
    // makes the cache evict entries once it would hold more than 4000 collections.
    CacheBuilder<Object, Object> cacheBuilder = CacheBuilder.newBuilder()
        .expireAfterWrite(Duration.ofMinutes(15))
        .maximumSize(4000);
    return new CacheProxyRepository<>(repository, cacheBuilder.build());
  }

  @Bean
  public SearchableRepository<MapBackedParams, RecordCollection, UUID> basicPersistentRecordCollectionSearchableRepository() {
    // Database collections with no automatic favourites creation. The creator, the order provider,
    // the depth guard, the dual in-session stack and
    // persistentRecordCollectionSearchableRepository all build on this bean.
    return new CompositeSearchableRepository<>(
        optimizedRecordCollectionRepository(),
        optimizedRecordCollectionSearchLoader()
    );
  }

  @Bean
  public SearchableRepository<MapBackedParams, RecordCollection, UUID> persistentRecordCollectionSearchableRepository() {
    // Adds a FirstItemCreatingSearchableRepository over the basic database repository. Its
    // provider creates a favourites collection through recordCollectionCreator, for the current
    // user and department and with the department's default locale. The predicate recognises
    // favourites searches by the favourites category.
    return new FirstItemCreatingSearchableRepository<>(
        basicPersistentRecordCollectionSearchableRepository(),
        new PersistentFirstRecordCollectionProvider(
            recordCollectionCreator(),
            authenticationHolder,
            currentDepartmentProvider,
            translator,
            settingLoader.getDepartmentedProvider(CoreSettingKeys.DEFAULT_LOCALE),
            recordCollectionFavouritesCategoryProvider()
        ),
        new RecordCollectionFavouritesSearchPredicate(recordCollectionFavouritesCategoryProvider())
    );
  }

  @Bean
  public ParameterizedSearchLoader<MapBackedParams, RecordIdCollectionIdPair> recordCollectionIdByRecordIdSearchLoader() {
    // Searches the database for record-id and collection-id pairs, given the public categories
    // provider. recordCollectionsIndexer is built on this bean.
    PageSearchLoader<MapBackedParams, RecordIdCollectionIdPair, RangePaging> modelIdSearchLoader = new SpringDbRecordCollectionIdByRecordIdSearchLoader(
        jdbcTemplate,
        queryFactory,
        recordCollectionPublicCategoriesAllValuesProvider()
    );
    return modelBeanBuilder.idSearchLoader(MapBackedParams::createEmpty, modelIdSearchLoader).build();
  }

  @Bean
  @Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.TARGET_CLASS)
  public InMemoryRepository<RecordCollection, UUID> inMemoryRecordCollectionRepository() {
    // Gives each HTTP session its own in-memory collection store. The class-based scoped proxy
    // lets singleton beans hold this store and still reach the calling session's instance on every
    // call.
    return InMemoryRepository.ofIdentified();
  }

  @Bean
  public SearchableRepository<MapBackedParams, RecordCollection, UUID> inMemoryRecordCollectionSearchableRepository() {
    // Although this bean is a singleton, sourceRepo is the session proxy. Its searches and its
    // favourites provider therefore always act on the calling session's collections. Any
    // favourites collection that the provider creates lives only in that session's memory, and is
    // reported through onlyCreatingEventer.
    InMemoryRepository<RecordCollection, UUID> sourceRepo = inMemoryRecordCollectionRepository();

    ParameterizedSearchLoader<MapBackedParams, RecordCollection> sourceSearchLoader =
        modelBeanBuilder.searchLoader(MapBackedParams::createEmpty, new InMemoryRecordCollectionSearchLoader(inMemoryRecordCollectionRepository())).build();

    return new FirstItemCreatingSearchableRepository(
        new CompositeSearchableRepository(sourceRepo, sourceSearchLoader),
        new InMemoryFirstRecordCollectionProvider(sourceRepo, authenticationHolder, currentDepartmentProvider, recordCollectionFavouritesCategoryProvider(), onlyCreatingEventer),
        new RecordCollectionFavouritesSearchPredicate(recordCollectionFavouritesCategoryProvider())
    );
  }

  // the user collections are displayed before user logs in
  //   though at that point user favourite collection does not exist and user is not yet known
  //   thus creates in-memory collection which is later persisted
  @Bean
  @Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.INTERFACES)
  public SearchableRepository<MapBackedParams, RecordCollection, UUID> recordCollectionSearchableRepository() {
    // Until the switch, lookups go to a dual repository that lists the in-memory store first and
    // the basic database repository second, and searches merge the two. After the switch, only the
    // database repository with favourites creation is used. The supplier checks FAVOURITES_PERSIST
    // for the current authentication and department.
    SwitchableDataSourceSearchableRepository<MapBackedParams, RecordCollection, UUID> bean = new SwitchableDataSourceSearchableRepository<>(
        new CompositeSearchableRepository<>(
            new PriorityDualRepository<>(
                inMemoryRecordCollectionSearchableRepository(),
                basicPersistentRecordCollectionSearchableRepository()
            ),
            new RecordCollectionDualSearchLoader(
                inMemoryRecordCollectionSearchableRepository(),
                basicPersistentRecordCollectionSearchableRepository()
            )
        ),
        persistentRecordCollectionSearchableRepository(),
        () -> securityManager.can(
            RecordCollectionSecurityActions.FAVOURITES_PERSIST,
            authenticationHolder.getCurrentAuth(),
            currentDepartmentProvider.get()
        )
    );

    // If canBeSwitched reports false when this session's bean is built, switching waits for the
    // next interactive login. Otherwise the session starts on the database at once.
    if (!bean.canBeSwitched()) {
      interactiveAuthenticationSuccessEventListener.registerListener(
          event -> bean.switchToPermanentDataSource()
      );
    } else {
      bean.switchToPermanentDataSource();
    }

    return bean;
  }

  @Bean
  public IdAndIdsLoadable<RecordCollectionItem, UUID> recordCollectionItemLoader() {
    // Loads item entities by id and converts them to items, attaching full records through
    // richRecordLoader.
    EntitiesToRecordCollectionItemsConverter entitiesToRecordCollectionItemsConverter = new EntitiesToRecordCollectionItemsConverter(richRecordLoader);
    return modelBeanBuilder.allByIdsLoader(RecordCollectionItemEntity.class, entitiesToRecordCollectionItemsConverter).build();
  }


  @Bean
  public ParameterizedSearchLoader<MapBackedParams, UUID> recordCollectionItemIdSearchLoader() {
    // Database id search for collection items, with range paging and empty default params.
    PageSearchLoader<MapBackedParams, UUID, RangePaging> modelIdSearchLoader = new SpringDbRecordCollectionItemIdSearchLoader(jdbcTemplate, queryFactory);
    return modelBeanBuilder.idSearchLoader(MapBackedParams::createEmpty, modelIdSearchLoader).build();
  }

  @Bean
  public ParameterizedSearchLoader<MapBackedParams, RecordCollectionItem> recordCollectionItemSearchLoader() {
    // Searches item ids first, then loads the items in chunks of 250. For example, 251 ids become
    // two loads, of 250 and 1.
    return modelBeanBuilder.modelSearchLoaderByIdSearchLoader(
        MapBackedParams::createEmpty,
        recordCollectionItemIdSearchLoader(),
        ChunkingAllByIdsLoader.ofIdentified(recordCollectionItemLoader()).withChunkSize(250)
    ).build();
  }

  @Bean
  public Saver<RecordCollectionItem, RecordCollectionItem> recordCollectionItemSaver() {
    // Converts an item to RecordCollectionItemEntity for saving and names the cache, under that
    // entity's simple class name, that the built saver clears.
    return saverBuilderFactory.<RecordCollectionItem, UUID>saver()
        .intermediateConverting(new RecordCollectionItemToEntityConverter())
        .withClearedCacheName(RecordCollectionItemEntity.class.getSimpleName())
        .build();
  }

  @Bean
  public Saver<List<RecordCollectionItem>, List<RecordCollectionItem>> persistentRecordCollectionItemBulkSaver() {
    // Bulk variant: the item list travels as a BulkSaver.BulkContainer, each item is converted
    // with the same entity converter as the single saver, and the inner saver's result is the list
    // of saved UUIDs. It clears the same cache name as the single-item saver.
    return new BulkSaver<>(
        saverBuilderFactory.<BulkSaver.BulkContainer<RecordCollectionItem, UUID>, List<UUID>>saver()
            .intermediateConverting(BulkSaver.converter(new RecordCollectionItemToEntityConverter()))
            .withClearedCacheName(RecordCollectionItemEntity.class.getSimpleName())
            .build()
    );
  }

  @Bean
  public Deleter<RecordCollectionItem> recordCollectionItemDeleter() {
    // Hard-deletes an item through Hibernate, using the item entity converter.
    return modelBeanBuilder.hibernateHardDeleter(RecordCollectionItemEntity.class, new RecordCollectionItemToEntityConverter()).build();
  }

  @Bean
  public SearchableRepository<MapBackedParams, RecordCollectionItem, UUID> persistentRecordCollectionItemSearchableRepository() {
    // Database-only item repository. The remover, the mover, and the switchable item repository
    // after its switch all use it.
    CompositeRepository<RecordCollectionItem, UUID> repo = new CompositeRepository<>(
        recordCollectionItemLoader(),
        recordCollectionItemSaver(),
        recordCollectionItemDeleter()
    );
    return new CompositeSearchableRepository<>(
        repo,
        recordCollectionItemSearchLoader()
    );
  }

  @Bean
  @Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.TARGET_CLASS)
  public AllProvidingRepository<RecordCollectionItem, UUID> inMemoryRecordCollectionItemRepository() {
    // Per-session in-memory item store, limited to 50 entries by LimitedSizeRepository. This
    // bounds what a session can gather before it moves to the database.
    return new LimitedSizeRepository<>(InMemoryRepository.ofIdentified(), 50);
  }

  @Bean
  @Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.INTERFACES)
  public Saver<List<RecordCollectionItem>, List<RecordCollectionItem>> inMemoryRecordCollectionItemBulkSaver() {
    // Bulk saver into the calling session's in-memory item store. It is the source used before
    // recordCollectionItemBulkSaver switches.
    return new InMemoryBulkSaver<>(inMemoryRecordCollectionItemRepository());
  }

  private ParameterizedSearchLoader<MapBackedParams, RecordCollectionItem> inMemoryRecordCollectionItemSearchLoader() {
    // Reads the session's in-memory items together with its in-memory collections. The dual item
    // search loader and the mover each get their own instance.
    return modelBeanBuilder.searchLoader(
        MapBackedParams::createEmpty,
        new InMemoryRecordCollectionItemSearchLoader(
            inMemoryRecordCollectionItemRepository(),
            inMemoryRecordCollectionRepository()
        )
    ).build();
  }

  @Bean
  @Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.INTERFACES)
  public SearchableRepository<MapBackedParams, RecordCollectionItem, UUID> recordCollectionItemSearchableRepository() {
    // Before the switch, items are looked up in memory first and then in the database, and
    // searches merge both sources. After the switch, only the database item repository is used.
    // The permission supplier is the same FAVOURITES_PERSIST check used by the collection
    // repository.
    SwitchableDataSourceSearchableRepository<MapBackedParams, RecordCollectionItem, UUID> bean = new SwitchableDataSourceSearchableRepository<>(
        new CompositeSearchableRepository<>(
            new PriorityDualRepository<>(
                inMemoryRecordCollectionItemRepository(),
                persistentRecordCollectionItemSearchableRepository()
            ),
            new RecordCollectionItemDualSearchLoader(
                inMemoryRecordCollectionItemSearchLoader(),
                persistentRecordCollectionItemSearchableRepository()
            )
        ),
        persistentRecordCollectionItemSearchableRepository(),
        () -> securityManager.can(
            RecordCollectionSecurityActions.FAVOURITES_PERSIST,
            authenticationHolder.getCurrentAuth(),
            currentDepartmentProvider.get()
        )
    );

    // Built once per session. It gets the user's favourites collection loader, the entity search
    // loader and the order provider to place items, the in-memory loader and store to read from,
    // and the database repository to write to. It reads authentication when move() runs.
    RecordCollectionItemToPersistentStorageMover toPersistentStorageMover = new RecordCollectionItemToPersistentStorageMover(
        userFavouritesCollectionByUserLoader(),
        recordCollectionItemEntitySearchLoader(),
        recordCollectionItemOrderProvider(),
        authenticationHolder,
        inMemoryRecordCollectionItemSearchLoader(),
        inMemoryRecordCollectionItemRepository(),
        persistentRecordCollectionItemSearchableRepository()
    );

    // Both branches call move() directly after switchToPermanentDataSource(). Items gathered in
    // memory are therefore passed to persistent storage at the same moment the session starts
    // reading from the database.
    if (!bean.canBeSwitched()) {
      interactiveAuthenticationSuccessEventListener.registerListener(
          event -> {
            bean.switchToPermanentDataSource();
            toPersistentStorageMover.move();
          }
      );
    } else {
      bean.switchToPermanentDataSource();
      toPersistentStorageMover.move();
    }

    return bean;
  }

  @Bean
  @Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.INTERFACES)
  Saver<List<RecordCollectionItem>, List<RecordCollectionItem>> recordCollectionItemBulkSaver() {
    // Before the switch, bulk saves write to this session's in-memory store. After it, they go to
    // the database bulk saver, under the same FAVOURITES_PERSIST check.
    SwitchableDataSourceSaver<List<RecordCollectionItem>> bean = new SwitchableDataSourceSaver<>(
        inMemoryRecordCollectionItemBulkSaver(),
        persistentRecordCollectionItemBulkSaver(),
        () -> securityManager.can(
            RecordCollectionSecurityActions.FAVOURITES_PERSIST,
            authenticationHolder.getCurrentAuth(),
            currentDepartmentProvider.get()
        )
    );

    // Same deferral rule as the repositories: the switch happens now when canBeSwitched reports
    // true, otherwise on interactive login.
    if (!bean.canBeSwitched()) {
      interactiveAuthenticationSuccessEventListener.registerListener(
          event -> bean.switchToPermanentDataSource()
      );
    } else {
      bean.switchToPermanentDataSource();
    }

    return bean;
  }

  @Bean
  public IdAndIdsLoadable<RecordCollectionItemEntity, UUID> recordCollectionItemEntityLoader() {
    // Loads raw item entities by id, with no conversion to model items.
    return modelBeanBuilder.allByIdsLoader(RecordCollectionItemEntity.class);
  }

  @Bean
  public ParameterizedSearchLoader<MapBackedParams, RecordCollectionItemEntity> recordCollectionItemEntitySearchLoader() {
    // Entity search that reuses the item id search and loads entities in chunks of 250.
    return modelBeanBuilder.modelSearchLoaderByIdSearchLoader(
        MapBackedParams::createEmpty,
        recordCollectionItemIdSearchLoader(),
        ChunkingAllByIdsLoader.ofIdentified(recordCollectionItemEntityLoader()).withChunkSize(250)
    ).build();
  }

  @Bean
  public ParameterizedSearchLoader<MapBackedParams, RecordCollectionItemEntity> inMemoryRecordCollectionItemEntitySearchLoader() {
    // Converts in-memory items to entities with the same converter used for saving. In-memory and
    // database searches then yield the same entity type and can be merged below.
    PageSearchLoader<MapBackedParams, RecordCollectionItemEntity, RangePaging> modelSearchLoader =
        new ResultConvertingPageSearchLoader<>(
            new InMemoryRecordCollectionItemSearchLoader(
                inMemoryRecordCollectionItemRepository(),
                inMemoryRecordCollectionRepository()
            ),
            new ListToModifiedListExtendingConverter(new RecordCollectionItemToEntityConverter())
        );
    return modelBeanBuilder.searchLoader(MapBackedParams::createEmpty, modelSearchLoader).build();
  }

  @Bean
  @Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.INTERFACES)
  public ParameterizedSearchLoader<MapBackedParams, RecordCollectionItemEntity> switchableDataSourceRecordCollectionItemEntitySearchLoader() {
    // Before the switch, entity searches merge in-memory and database results. After it, only the
    // database is searched. recordCollectionItemOrderProvider and the API controller read through
    // this bean, so item order follows the session's current source.
    SwitchableDataSourceSearchLoader<RecordCollectionItemEntity> bean = new SwitchableDataSourceSearchLoader<>(
        new RecordCollectionItemDualSearchLoader(
            inMemoryRecordCollectionItemEntitySearchLoader(),
            recordCollectionItemEntitySearchLoader()
        ),
        recordCollectionItemEntitySearchLoader(),
        () -> securityManager.can(
            RecordCollectionSecurityActions.FAVOURITES_PERSIST,
            authenticationHolder.getCurrentAuth(),
            currentDepartmentProvider.get()
        )
    );

    if (!bean.canBeSwitched()) {
      interactiveAuthenticationSuccessEventListener.registerListener(
          event -> bean.switchToPermanentDataSource()
      );
    } else {
      bean.switchToPermanentDataSource();
    }

    return bean;
  }

  @Bean
  public IdAndIdsLoadable<UserRecordCollection, UUID> userRecordCollectionLoader() {
    // Loads owner-link entities by id and converts them, resolving users through basicUserLoader.
    return modelBeanBuilder.allByIdsLoader(UserRecordCollectionEntity.class, new EntitiesToUserRecordCollectionsConverter(basicUserLoader)).build();
  }

  @Bean
  public Saver<UserRecordCollection, UserRecordCollection> userRecordCollectionSaver() {
    // Converts owner links to UserRecordCollectionEntity and names that entity's cache to clear on
    // save.
    return saverBuilderFactory.<UserRecordCollection, UUID>saver()
        .intermediateConverting(new UserRecordCollectionToEntityConverter())
        .withClearedCacheName(UserRecordCollectionEntity.class.getSimpleName())
        .build();
  }

  @Bean
  public Deleter<UserRecordCollection> userRecordCollectionDeleter() {
    // Hard-deletes owner links. recordCollectionRemover uses it.
    return modelBeanBuilder.hibernateHardDeleter(UserRecordCollectionEntity.class, new UserRecordCollectionToEntityConverter()).build();
  }

  @Bean
  public ParameterizedSearchLoader<MapBackedParams, UUID> userRecordCollectionIdSearchLoader() {
    // Database id search for owner links, with range paging.
    PageSearchLoader<MapBackedParams, UUID, RangePaging> modelIdSearchLoader = new SpringDbUserRecordCollectionIdSearchLoader(jdbcTemplate, queryFactory);
    return modelBeanBuilder.idSearchLoader(MapBackedParams::createEmpty, modelIdSearchLoader).build();
  }

  @Bean
  public ParameterizedSearchLoader<MapBackedParams, UserRecordCollection> userRecordCollectionSearchLoader() {
    // Searches owner-link ids, then loads the links in chunks of 250. recordCollectionRemover uses
    // it to find the links to delete.
    return modelBeanBuilder.modelSearchLoaderByIdSearchLoader(
        MapBackedParams::createEmpty,
        userRecordCollectionIdSearchLoader(),
        ChunkingAllByIdsLoader.ofIdentified(userRecordCollectionLoader()).withChunkSize(250)
    ).build();
  }

  @Bean
  @Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.INTERFACES)
  public Eventer selectableEventer() {
    // onlyCreatingEventer is the first argument and eventer the second. Unlike the beans above,
    // this one checks FAVOURITES_PERSIST itself. When the check passes it calls
    // selectSecondaryEventer now, otherwise it defers that call to interactive login.
    SelectableEventer bean = new SelectableEventer(
        onlyCreatingEventer,
        eventer
    );

    if (securityManager.can(
        RecordCollectionSecurityActions.FAVOURITES_PERSIST,
        authenticationHolder.getCurrentAuth(),
        currentDepartmentProvider.get()
    )) {
      bean.selectSecondaryEventer();
    } else {
      interactiveAuthenticationSuccessEventListener.registerListener(
          event -> bean.selectSecondaryEventer()
      );
    }

    return bean;
  }

  @Bean
  public ToViewableRecordCollectionConverter toViewableRecordCollectionConverter() {
    // Gets the session-switching collection repository, so viewable collections are built from the
    // same source that the session reads.
    return new ToViewableRecordCollectionConverter(securityManager, recordCollectionSearchableRepository());
  }

  @Bean
  public RecordCollectionsIndexer recordCollectionsIndexer() {
    // Indexes record-to-collection membership from the pair search, which is limited to public
    // categories.
    return new DefaultRecordCollectionsIndexer(recordCollectionIdByRecordIdSearchLoader());
  }

  @Bean
  public Codebook<RecordCollectionCategory, UUID> recordCollectionCategoryLoader() {
    // Category codebook read through JPA, converted from entities and statically cached under the
    // RecordCollectionCategory name. Every category provider below picks from it or filters it.
    return codebookLoaderBuilderFactory.create()
        .providedByJpa(RecordCollectionCategoryEntity.class)
        .converted(new EntitiesToRecordCollectionCategoriesConverter())
        .staticCached(RecordCollectionCategory.class.getSimpleName())
        .build();
  }

  @Bean
  public Provider<RecordCollectionCategory> recordCollectionFavouritesCategoryProvider() {
    // Looks up the category with the fixed favourites id in the codebook.
    return ProviderByIdProvider.ofStaticId(recordCollectionCategoryLoader(), RecordCollectionCategory.FAVOURITES_CATEGORY_ID);
  }

  @Bean
  public Provider<RecordCollectionCategory> recordCollectionPrivateCategoryProvider() {
    // Looks up the category with the fixed private id in the codebook.
    return ProviderByIdProvider.ofStaticId(recordCollectionCategoryLoader(), RecordCollectionCategory.PRIVATE_CATEGORY_ID);
  }

  @Bean
  public AllValuesProvider<RecordCollectionCategory> recordCollectionPublicCategoriesAllValuesProvider() {
    // Keeps only categories that are neither favourites nor private. registerPermissions uses the
    // same test to decide whether a collection is public.
    return new FilteredAllValuesProvider<>(recordCollectionCategoryLoader(), category -> !category.isFavouriteOrPrivateCategory());
  }

  @Bean
  public AllValuesProvider<RecordCollectionCategory> recordCollectionCategoryAllWithoutFavouritesProvider() {
    // Keeps private and public categories but drops favourites. The creation and editing resolvers
    // and the user part of the insertable list never offer the favourites category.
    return new FilteredAllValuesProvider<>(recordCollectionCategoryLoader(), category -> !category.isFavouritesCategory());
  }

  @Bean
  public AcceptableValuesResolver<RecordCollectionCreationRequest, RecordCollectionCategory> recordCollectionCreationRequestRecordCategoryProvider() {
    return new RecordCollectionCreationRequest.RecordCollectionCreationRequestRecordCategoryProvider(recordCollectionCategoryAllWithoutFavouritesProvider());
  }

  @Bean
  public AcceptableValuesResolver<RecordCollectionEditationRequest, RecordCollectionCategory> recordCollectionEditationRequestRecordCategoryProvider() {
    return new RecordCollectionEditationRequest.RecordCollectionEditationRequestRecordCategoryProvider(recordCollectionCategoryAllWithoutFavouritesProvider());
  }

  @Bean
  public TypedAuthenticatedContextualObjectModifier<RecordCollectionCreationRequest> recordCollectionCreationRequestDefaulter() {
    // Fills creation requests with the private category as the default category.
    return new RecordCollectionCreationRequest.RecordCollectionCreationRequestDefaulter(recordCollectionPrivateCategoryProvider());
  }

  @Bean
  public RecordCollectionItemOrderProvider recordCollectionItemOrderProvider() {
    // Computes item order from the switchable entity search, so the numbers reflect in-memory
    // items before the switch and database items after it.
    return new RecordCollectionItemOrderProvider(switchableDataSourceRecordCollectionItemEntitySearchLoader());
  }

  @Bean
  RecordCollectionOrderProvider recordCollectionOrderProvider() {
    // Computes collection order from the database repository only.
    return new RecordCollectionOrderProvider(basicPersistentRecordCollectionSearchableRepository());
  }

  @Bean
  public RecordCollectionItemInserter recordCollectionItemInserter() {
    // Inserts through the session-switching item and collection repositories and reports through
    // selectableEventer. Before login, events therefore go to the creating-only eventer.
    return new RecordCollectionItemInserter(recordCollectionItemSearchableRepository(), recordCollectionItemOrderProvider(), recordCollectionSearchableRepository(), selectableEventer());
  }

  @Bean
  public RecordCollectionItemRemover recordCollectionItemRemover() {
    return new RecordCollectionItemRemover(recordCollectionItemSearchableRepository(), recordCollectionSearchableRepository(), selectableEventer());
  }

  @Bean
  public RecordCollectionsTreeMaxDepthGuard recordCollectionsTreeMaxDepthGuard() {
    // Checks tree depth against database collections only.
    return new RecordCollectionsTreeMaxDepthGuard(basicPersistentRecordCollectionSearchableRepository());
  }

  @Bean
  RecordCollectionCreator recordCollectionCreator() {
    // Writes directly to the basic database repository and saves owner links with
    // userRecordCollectionSaver. PersistentFirstRecordCollectionProvider calls this creator to
    // make favourites collections.
    return new RecordCollectionCreator(basicPersistentRecordCollectionSearchableRepository(), userRecordCollectionSaver(), eventer, recordCollectionOrderProvider(), recordCollectionsTreeMaxDepthGuard());
  }

  @Bean
  RecordCollectionRemover recordCollectionRemover() {
    // Works only against database repositories. It deletes owner links found through
    // userRecordCollectionSearchLoader together with collections and items.
    return new RecordCollectionRemover(persistentRecordCollectionSearchableRepository(), persistentRecordCollectionItemSearchableRepository(), userRecordCollectionDeleter(), userRecordCollectionSearchLoader());
  }

  @Bean
  RecordCollectionUpdater recordCollectionUpdater() {
    // Updates through the session-switching repository, while order and depth checks use database
    // data.
    return new RecordCollectionUpdater(recordCollectionSearchableRepository(), recordCollectionOrderProvider(), recordCollectionsTreeMaxDepthGuard(), eventer);
  }

  @Bean
  public UserFavouritesCollectionByUserLoader userFavouritesCollectionByUserLoader() {
    // Finds a user's favourites collection through the session-switching repository. The mover
    // uses it after the switch.
    return new UserFavouritesCollectionByUserLoader(recordCollectionSearchableRepository(), recordCollectionFavouritesCategoryProvider());
  }

  @Bean
  public AuthenticatedAcceptableValuesResolver<RecordCollectionEditationRequest, RecordCollection> availableParentCollectionsByUserProvider() {
    // Offers parent collections from the session-switching repository, limited to categories other
    // than favourites.
    return new RecordCollectionEditationRequest.AvailableParentCollectionsByUserProvider(
        recordCollectionCategoryAllWithoutFavouritesProvider(),
        recordCollectionSearchableRepository()
    );
  }

  @Bean
  public AllValuesProvider<RecordCollection> insertableRecordCollectionsProvider() {
    // Evaluated again on every getAll(), with authentication read at that time. It runs two
    // searches: one for collections owned by the active user in any category except favourites,
    // one for collections in public categories. The joined list is then narrowed by
    // RECORD_COLLECTION_INSERT for the current auth and department.
    return () -> {
      StaticParamsModifier userCollsParams = StaticParamsModifier.of(
          RecordCollectionConstants.SearchParams.RECORD_COLLECTION_OWNER,
          List.of(authenticationHolder.getCurrentAuth().getActiveUser().getId()),
          RecordCollectionConstants.SearchParams.RECORD_COLLECTION_CATEGORY,
          recordCollectionCategoryAllWithoutFavouritesProvider().getAll()
      );
      List<RecordCollection> usersCollections = recordCollectionSearchableRepository().getContent(RangePaging.forAll(), userCollsParams);
      StaticParamsModifier publicCollsParams = StaticParamsModifier.of(
          RecordCollectionConstants.SearchParams.RECORD_COLLECTION_CATEGORY,
          recordCollectionPublicCategoriesAllValuesProvider().getAll()
      );
      List<RecordCollection> publicCollections = recordCollectionSearchableRepository().getContent(RangePaging.forAll(), publicCollsParams);
      // The union may contain a collection from both searches, for example a public collection
      // owned by the user. The security filter then runs for each element of the union.
      return ListUtil.filter(
          ListUtil.union(usersCollections, publicCollections),
          collection -> securityManager.can(
              RecordCollectionSecurityActions.RECORD_COLLECTION_INSERT,
              authenticationHolder.getCurrentAuth(),
              currentDepartmentProvider.get(),
              collection
          )
      );
    };
  }

  @Bean
  public Function<Record, List<RecordCollection>> insertableRecordCollectionsByRecordResolver() {
    // Starts from the insertable collections and removes those returned by a search on RECORD for
    // the record's id. For example, if A, B and C are insertable and only A already holds the
    // record, the result is B and C.
    return record -> {
      List<RecordCollection> allCollections = insertableRecordCollectionsProvider().getAll();
      StaticParamsModifier params = StaticParamsModifier.of(
          RecordCollectionConstants.SearchParams.RECORD,
          List.of(record.getId())
      );
      List<RecordCollection> collectionsContainingRecord = recordCollectionSearchableRepository().getContent(RangePaging.forAll(), params);
      return ListUtil.removeAll(allCollections, collectionsContainingRecord);
    };
  }

  @Bean
  public AllValuesProvider<RecordCollectionAcceptableEditorOption> recordCollectionsBulkInsertableCollectionsProvider() {
    // Builds a tree list from the insertable collections and turns it into editor options. Both
    // converters are created afresh on every call.
    return () -> {
      RecordCollectionsToTreeListConverter recordCollectionsToTreeListConverter = new RecordCollectionsToTreeListConverter();
      TreeListToRecordCollectionAcceptableEditorOptionsConverter treeListToRecordCollectionNodeConverter = new TreeListToRecordCollectionAcceptableEditorOptionsConverter();
      return treeListToRecordCollectionNodeConverter.convert(
          recordCollectionsToTreeListConverter.convert(insertableRecordCollectionsProvider().getAll())
      );
    };
  }

  @Bean
  public AcceptableValuesResolver<RecordCollectionInsertRequest, RecordCollectionAcceptableEditorOption> recordCollectionsSingleRecordInsertableCollectionsResolver() {
    // Does the same as the bulk provider, but first excludes collections that already hold the
    // request's record. The department argument is unused.
    return (RecordCollectionInsertRequest request, Department ctx) -> {
      RecordCollectionsToTreeListConverter recordCollectionsToTreeListConverter = new RecordCollectionsToTreeListConverter();
      TreeListToRecordCollectionAcceptableEditorOptionsConverter treeListToRecordCollectionNodeConverter = new TreeListToRecordCollectionAcceptableEditorOptionsConverter();
      return treeListToRecordCollectionNodeConverter.convert(
          recordCollectionsToTreeListConverter.convert(insertableRecordCollectionsByRecordResolver().apply(request.record()))
      );
    };
  }

  @Bean
  public RecordCollectionContainQuery recordCollectionPersistentStorageContainQuery() {
    // Containment queries use the database repository with favourites creation, not the
    // session-switching one.
    return new DefaultRecordCollectionContainQuery(persistentRecordCollectionSearchableRepository());
  }

  @Bean
  public RecordCollectionHierarchyTreeLoader recordCollectionHierarchyTreeLoader() {
    // Loads hierarchy trees through the session-switching repository. The security params provider
    // narrows them to what the user may see.
    return new RecordCollectionHierarchyTreeLoader(
        recordCollectionSearchableRepository(),
        securitySearchParamsProvider(),
        recordCollectionPrivateCategoryProvider(),
        recordCollectionPublicCategoriesAllValuesProvider()
    );
  }

  @Bean
  public ContextualProvider<Department, ByIdLoadable<List<Record>, UUID>> recordsByCollectionIdLoaderDepartmentedProvider() {
    // For a department, returns a loader that maps a collection id to the records of all items
    // under that collection, found through RECORD_COLLECTION_ANCESTOR and limited by a
    // showable-collections parameter. The parameter is built for the current active user. The
    // private and favourites categories form its private list, and the filtered public categories
    // its public list. Its factory is only registered in registerPermissions, on
    // ApplicationReadyEvent.
    return department -> id -> {
      UUID collectionId = id;
      StaticParamsModifier params = StaticParamsModifier.of(
          RecordCollectionConstants.SearchParams.RECORD_COLLECTION_ANCESTOR,
          collectionId,
          RecordCollectionConstants.SearchParams.SHOWABLE_RECORD_COLLECTIONS_SEARCH_PARAMETER,
          securitySearchParamsProvider().<ShowableRecordCollectionsSearchParameter>getParameter(RecordCollectionConstants.SearchParams.SHOWABLE_RECORD_COLLECTIONS_SEARCH_PARAMETER)
              .create(
                  authenticationHolder.getCurrentAuth().getActiveUser(),
                  department,
                  List.of(
                      recordCollectionPrivateCategoryProvider().get(),
                      recordCollectionFavouritesCategoryProvider().get()
                  ),
                  recordCollectionPublicCategoriesAllValuesProvider().getAll()
              )
      );
      // Searches the session-switching item repository, so before login the records come from
      // in-memory items as well as the database.
      List<RecordCollectionItem> collectionItems = recordCollectionItemSearchableRepository().getContent(RangePaging.forAll(), params);
      return ListUtil.convert(
          collectionItems,
          RecordCollectionItem::getRecord
      );
    };
  }

  @Bean
  public TypedAuthenticatedContextualObjectModifier<RecordCollectionTemplatedBodyMailSendRequest> recordCollectionTemplatedBodyMailSendRequestDefaulter() {
    // Fills only fields left null, in this order: recipient email, subject, template. Values
    // already present are kept. Each with-method returns the updated request, which is why
    // formObject is reassigned each time.
    return (RecordCollectionTemplatedBodyMailSendRequest formObject, Department department, UserAuthentication currentAuth) -> {
      if (formObject.recipientEmail() == null) {
        BasicUser activeUser = currentAuth.getActiveUser();
        // If ContactManager has no email for the active user, the Optional is empty and the
        // recipient stays null.
        Optional<String> email = contactManager.getEmail(activeUser).map(Email::value);
        if (email.isPresent()) {
          formObject = formObject.withRecipientEmail(email.get());
        }
      }
      if (formObject.subject() == null) {
        // The subject is the message code, localized for the department in that department's
        // default locale setting.
        Locale locale = settingLoader.getDepartmentedProvider(CoreSettingKeys.DEFAULT_LOCALE).getOn(department);
        formObject = formObject.withSubject(
            Texts.ofMessageCoded("recordCollections.recordCollectionMailSubject")
                .localize(translator, department, locale)
        );
      }
      if (formObject.template() == null) {
        formObject = formObject.withTemplate(Templates.TEMPLATE_RECORD_COLLECTION_MAIL);
      }
      return formObject;
    };
  }

  @Bean
  public AcceptableValuesResolver<RecordCollectionTemplatedBodyMailSendRequest, TemplateDescriptor> recordCollectionTemplatedBodyMailSendRequestAcceptableTemplatesResolver() {
    // Offers every template of the record-collection mail type, whatever the request or
    // department.
    return (RecordCollectionTemplatedBodyMailSendRequest request, Department ctx) -> templateDescriptorLoader.getAllByType(Templates.TEMPLATE_RECORD_COLLECTION_MAIL.getType());
  }

  @Bean
  SecuritySearchParamsProvider securitySearchParamsProvider() {
    // Starts empty. registerPermissions registers the showable-collections parameter factory in
    // it.
    return new SecuritySearchParamsProvider();
  }

  @EventListener(ApplicationReadyEvent.class)
  public void registerConverters() {
    // Lets request ids in UUID form be turned into objects. Collections and items go through the
    // session-switching repositories, and categories through the codebook.
    converterRegisterer.registerForUuidId(RecordCollection.class, recordCollectionSearchableRepository());
    converterRegisterer.registerForUuidId(RecordCollectionItem.class, recordCollectionItemSearchableRepository());
    converterRegisterer.registerForUuidId(RecordCollectionCategory.class, recordCollectionCategoryLoader());
  }

  @EventListener(ApplicationReadyEvent.class)
  public void registerPermissions() {
    // SUBTREE and FAMILY are scopes given to departmentAccessor. The rules below test creation,
    // insert, edit and delete against the subtree, and showing content against the family.
    ContextualProvider<Department, List<Department>> departmentWithSubdepartments = department -> departmentAccessor.getAllByScope(department, HierarchyLoadScope.SUBTREE);
    ContextualProvider<Department, List<Department>> departmentsDepartmentFamily = department -> departmentAccessor.getAllByScope(department, HierarchyLoadScope.FAMILY);
    // A collection counts as public when its category is neither favourites nor private. Ownership
    // is equality of the collection's owner with the given user.
    Function<RecordCollection, Boolean> isPublicCollection = recordCollection -> !recordCollection.getRecordCollectionCategory().isFavouriteOrPrivateCategory();
    BiFunction<BasicUser, RecordCollection, Boolean> isOwnerOfCollection = (user, recordCollection) -> recordCollection.getOwner().equals(user);

    permissionRegistry.add(
        RecordCollectionSecurityActions.RECORD_COLLECTIONS_SHOW_USERS_COLLECTIONS,
        permissionFactory.currentIsSubjectUser()
    );

    permissionRegistry.add(
        RecordCollectionSecurityActions.RECORD_COLLECTION_CREATE_SUBCOLLECTION,
        (UserAuthentication auth, Department ctx, RecordCollection recordCollection) -> {
          // Edit is checked with no subject object. A forbidden result is returned unchanged;
          // otherwise only the owner, working in the collection's own department, may add a
          // subcollection.
          PermissionResult edit = permissionFactory.edit().can(auth, ctx, null);
          if (edit.forbidden()) {
            return edit;
          }
          if (isOwnerOfCollection.apply(auth.getActiveUser(), recordCollection) && ctx.equals(recordCollection.getDepartment())) {
            return PermissionResult.allow();
          }
          return PermissionResult.cannot(auth);
        }
    );

    permissionRegistry.add(
        RecordCollectionSecurityActions.RECORD_COLLECTION_CREATE,
        (UserAuthentication auth, Department ctx, RecordCollectionCreationRequest creationRequest) -> {
          // The checks run in order: the creator must be the active user, edit must not be
          // forbidden, and the requested department must lie in ctx's subtree. A request without a
          // parent passes the last check through orElse(true). For example, a request by its own
          // creator for a department outside ctx's subtree is still refused.
          if (!auth.getActiveUser().equals(creationRequest.creator())) {
            return PermissionResult.cannot(auth);
          }
          PermissionResult edit = permissionFactory.edit().can(auth, ctx, null);
          if (edit.forbidden()) {
            return PermissionResult.cannot(auth);
          }
          if (!departmentWithSubdepartments.getOn(ctx).contains(creationRequest.department())) {
            return PermissionResult.cannot(auth);
          }
          if (Optional.ofNullable(creationRequest.parentCollection()).map(
              parentCollection -> isOwnerOfCollection.apply(creationRequest.creator(), parentCollection) && creationRequest.department().equals(parentCollection.getDepartment())
          ).orElse(true)) {
            return PermissionResult.allow();
          }
          return PermissionResult.cannot(auth);
        }
    );

    // a collection's content is shown if the collection is public or owned by the user, and belongs to the department's family
    permissionRegistry.add(
        RecordCollectionSecurityActions.RECORD_COLLECTION_SHOW_CONTENT,
        (UserAuthentication auth, Department ctx, RecordCollection recordCollection) -> {
          // Both branches require the collection's department to be in ctx's family. A public
          // collection from a department outside that family is refused even to its owner.
          if (isPublicCollection.apply(recordCollection) && departmentsDepartmentFamily.getOn(ctx).contains(recordCollection.getDepartment())) {
            return PermissionResult.allow();
          }
          if (isOwnerOfCollection.apply(auth.getActiveUser(), recordCollection) && departmentsDepartmentFamily.getOn(ctx).contains(recordCollection.getDepartment())) {
            return PermissionResult.allow();
          }
          return PermissionResult.cannot(auth);
        }
    );
    // Both category lists pass through ListUtil.requireNotEmpty. The department is widened to its
    // family, matching the family test in the show-content rule.
    securitySearchParamsProvider().register(
        RecordCollectionConstants.SearchParams.SHOWABLE_RECORD_COLLECTIONS_SEARCH_PARAMETER,
        (user, department, privateCategories, publicCategories) -> new ShowableRecordCollectionsSearchParameter(
            user,
            ListUtil.requireNotEmpty(privateCategories),
            ListUtil.requireNotEmpty(publicCategories),
            departmentsDepartmentFamily.getOn(department)
        )
    );

    permissionRegistry.add(
        RecordCollectionSecurityActions.RECORD_COLLECTION_INSERT,
        (UserAuthentication auth, Department ctx, RecordCollection recordCollection) -> {
          // The owner of a private or favourites collection may insert regardless of department.
          // Any other case needs the collection's department in ctx's subtree, plus ownership or
          // an allowed edit result, which is stricter than "not forbidden".
          if (!isPublicCollection.apply(recordCollection) && isOwnerOfCollection.apply(auth.getActiveUser(), recordCollection)) {
            return PermissionResult.allow();
          }
          if (departmentWithSubdepartments.getOn(ctx).contains(recordCollection.getDepartment())
              && (isOwnerOfCollection.apply(auth.getActiveUser(), recordCollection) || permissionFactory.edit().can(auth, ctx, null).allowed())) {
            return PermissionResult.allow();
          }
          return PermissionResult.cannot(auth);
        }
    );

    permissionRegistry.add(
        RecordCollectionSecurityActions.RECORD_COLLECTION_EDIT,
        (UserAuthentication auth, Department ctx, RecordCollection recordCollection) -> {
          // A public collection in ctx's subtree may be edited with edit permission, and the owner
          // may edit any collection of theirs, in any department.
          if (isPublicCollection.apply(recordCollection) && permissionFactory.edit().can(auth, ctx, null).allowed() && departmentWithSubdepartments.getOn(ctx).contains(recordCollection.getDepartment())) {
            return PermissionResult.allow();
          }
          if (isOwnerOfCollection.apply(auth.getActiveUser(), recordCollection)) {
            return PermissionResult.allow();
          }
          return PermissionResult.cannot(auth);
        }
    );

    permissionRegistry.add(
        RecordCollectionSecurityActions.RECORD_COLLECTION_DELETE,
        (UserAuthentication auth, Department ctx, RecordCollection recordCollection) -> {
          // The admin role may delete a public collection in ctx's subtree. Otherwise every
          // collection that the session-switching repository finds under
          // RECORD_COLLECTION_ANCESTOR must be owned by the user. allMatch is true when that
          // search returns nothing.
          if (isPublicCollection.apply(recordCollection) && auth.getRole().contains("ROLE_ADMIN") && departmentWithSubdepartments.getOn(ctx).contains(recordCollection.getDepartment())) {
            return PermissionResult.allow();
          }
          List<RecordCollection> recordCollectionsToBeRemoved = recordCollectionSearchableRepository()
              .getContent(RangePaging.forAll(), StaticParamsModifier.of(RecordCollectionConstants.SearchParams.RECORD_COLLECTION_ANCESTOR, recordCollection.getId()));
          if (recordCollectionsToBeRemoved.stream().allMatch(collection -> isOwnerOfCollection.apply(auth.getActiveUser(), collection))) {
            return PermissionResult.allow();
          }
          return PermissionResult.cannot(auth);
        }
    );

    // if a user can delete all collections in subtree he can delete that subtree
    permissionRegistry.add(
        RecordCollectionSecurityActions.RECORD_COLLECTION_SUBTREE_DELETE,
        (UserAuthentication auth, Department ctx, RecordCollectionsSubtree subtree) -> {
          // Each collection of the subtree passes either the admin rule or the ownership rule on
          // its own. Mixed subtrees pass when every member meets one of them, and an empty subtree
          // passes because allMatch is true.
          if (subtree.getRecordCollections().stream().allMatch(
              collection ->
                  (isPublicCollection.apply(collection) && auth.getRole().contains("ROLE_ADMIN") && departmentWithSubdepartments.getOn(ctx).contains(collection.getDepartment()))
                      ||
                      isOwnerOfCollection.apply(auth.getActiveUser(), collection)

          )) {
            return PermissionResult.allow();
          }
          return PermissionResult.cannot(auth);
        }
    );

    // persisting favourites to DB (including RecordCollectionItem) is allowed only for evided users
    permissionRegistry.add(
        RecordCollectionSecurityActions.FAVOURITES_PERSIST,
        (UserAuthentication auth, Department ctx, Void unused) -> {
          // This rule gates every switchable bean above. While it refuses, a session stays on
          // in-memory storage until it is checked again at interactive login.
          if (auth.getActiveUser().isEvided()) {
            return PermissionResult.allow();
          }
          return PermissionResult.cannot(auth);
        }
    );

    // Combines two resolvers: a deleted record yields a pointless result carrying the native text,
    // and edit permission is required as well.
    permissionRegistry.add(
        RecordCollectionSecurityActions.COLLECTIONS_INSERT_RECORD,
        PermissionResolver.and(
            (UserAuthentication auth, Department ctx, Record record) -> !record.isDeleted() ? PermissionResult.allow() : PermissionResult.pointless(Texts.ofNative("Record is deleted")),
            permissionFactory.edit()
        )
    );
  }

  @EventListener(ApplicationReadyEvent.class)
  public void registerExports() {
    // Exporters are registered only when the exports feature is enabled. The descriptors at the
    // end of the method are registered either way.
    if (featureManager.isEnabled("exports")) {
      // For each template path, builds a templated print exporter over "records.html". The path is
      // parsed into a template descriptor, and records are loaded per collection and department.
      Function<String, Exporter<?>> printRecordCollectionExporterByPathLoader =
          templatePath -> new RecordCollectionTemplatedExporter<>(
              "records.html",
              BasicTemplateDescriptor.parse(templatePath),
              templateEngine,
              translator,
              recordsByCollectionIdLoaderDepartmentedProvider(),
              recordIdToRecordDetailUrlConverterProvider,
              recordsToViewableRecordParagraphItemsConverter
          );

      // Keys starting with the print prefix have it removed, and the rest becomes the template
      // path. For example, "record-collection-records-print:collections/list" yields
      // "collections/list".
      exporterResolver.addFactory(
          "record-collection-records-print:",
          new PrefixRemovingStringToEConverter<>("record-collection-records-print:", printRecordCollectionExporterByPathLoader)
      );

      // Adapts the list-of-records CSV exporter to a collection by loading the collection's
      // records per department first.
      Exporter<RecordCollection> recordCollectionCsvExporter = new RecordCollectionAdapterExporter<>(recordsCsvExporter, recordsByCollectionIdLoaderDepartmentedProvider());
      exporterResolver.addStatic(
          "record-collection-records-csv:",
          recordCollectionCsvExporter
      );

      // Adapts the XLS exporter, which is built on a CSV exporter, to collections in the same way.
      Exporter<RecordCollection> recordCollectionXlsExporter = new RecordCollectionAdapterExporter<>(documentsXlsExporter, recordsByCollectionIdLoaderDepartmentedProvider());

      exporterResolver.addStatic(
          "record-collection-records-xls:",
          recordCollectionXlsExporter
      );

      // Builds a doc exporter per template path and adapts it to collections. It is registered as
      // a factory because, like print, it depends on the path after the prefix.
      Function<String, Exporter<RecordCollection>> recordCollectionDocExporterByPathLoader = templatePath -> new RecordCollectionAdapterExporter<>(
          documentsDocExporterByPathLoader.apply(templatePath),
          recordsByCollectionIdLoaderDepartmentedProvider()
      );
      exporterResolver.addFactory(
          "record-collection-records-doc:",
          new PrefixRemovingStringToEConverter<>("record-collection-records-doc:", recordCollectionDocExporterByPathLoader)
      );

      // Adapts the single-item RIS exporter, already lifted to record lists, to collections.
      Exporter<RecordCollection> recordCollectionRisExporterByPathLoader = new RecordCollectionAdapterExporter<>(documentsRisExporter, recordsByCollectionIdLoaderDepartmentedProvider());
      exporterResolver.addStatic(
          "record-collection-records-ris:",
          recordCollectionRisExporterByPathLoader
      );
    }

    // Each descriptor's prefix string must match the key registered above for its export to
    // resolve. The CSV and XLS descriptors share the records-CSV template type.
    templateLoadingExportDescriptorLoader
        .registerTemplated(List.of("record-collection-records", "html", "print"), "record-collection-records-print:", Templates.TEMPLATE_RECORD_COLLECTION_PRINT.getType())
        .registerTemplated(List.of("record-collection-records", "csv", "download"), "record-collection-records-csv:", Templates.TEMPLATE_RECORDS_CSV.getType(), Texts.ofMessageCoded("export.CsvButton"))
        .registerTemplated(List.of("record-collection-records", "xls", "download"), "record-collection-records-xls:", Templates.TEMPLATE_RECORDS_CSV.getType(), Texts.ofMessageCoded("export.XlsButton"))
        .registerTemplated(List.of("record-collection-records", "doc", "download"), "record-collection-records-doc:", Templates.TEMPLATE_DOCUMENTS_DOC.getType(), Texts.ofMessageCoded("export.DocButton"))
        .registerTemplated(List.of("record-collection-records", "ris", "download"), "record-collection-records-ris:", Templates.TEMPLATE_DOCUMENT_RIS.getType(), Texts.ofMessageCoded("export.RisButton"));
  }


}
