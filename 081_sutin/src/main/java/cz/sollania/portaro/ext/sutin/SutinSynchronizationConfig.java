/*
 * Builds the Spring beans for the Sutin integration: a user synchronizer, loaders that read from
 * an external database configured per department, record editation creators and fillers, and the
 * company and property loader-and-saver beans that SutinApiController uses. User synchronization
 * runs sutinSystemSynchronizer, which wraps departmentedSutinDataSynchronizer; that bean loads
 * users through sutinUserLoader, saves them and raises an event. Because the class is a proxied
 * @Configuration, every bean method called from another bean method returns the same singleton, so
 * the creators and fillers share one SutinRecordDataLoader, SutinDateUtils and set of fond
 * providers. The synchronizer is registered only once the application is ready.
 */
package cz.sollania.portaro.ext.sutin;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.object.CachedProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.ProviderByIdProvider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.provider.SingleMatchingProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.AdhocQueryer;
import cz.sollania.portaro.databaseproperties.AutodetectedDatabaseConnectionSettingsContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.department.DepartmentEntity;
import cz.sollania.portaro.erp.LinkedRecordSearchLoader;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.exemplar.imprt.DocumentWithExemplarSaver;
import cz.sollania.portaro.ext.sutin.api.SutinApiController;
import cz.sollania.portaro.ext.sutin.recordeditation.CompanyDataRecordEditationFiller;
import cz.sollania.portaro.ext.sutin.recordeditation.CompanyRecordEditationCreator;
import cz.sollania.portaro.ext.sutin.recordeditation.EmploymentStatusRecordEditationCreator;
import cz.sollania.portaro.ext.sutin.recordeditation.EmploymentStatusRecordEditationFiller;
import cz.sollania.portaro.ext.sutin.recordeditation.JobFileRecordEditationCreator;
import cz.sollania.portaro.ext.sutin.recordeditation.JobFileRecordEditationFiller;
import cz.sollania.portaro.ext.sutin.recordeditation.MonthAttendanceRecordEditationCreator;
import cz.sollania.portaro.ext.sutin.recordeditation.MonthAttendanceRecordEditationFiller;
import cz.sollania.portaro.ext.sutin.recordeditation.PersonCatalogLinkRecordEditationFiller;
import cz.sollania.portaro.ext.sutin.recordeditation.PersonDataRecordEditationFiller;
import cz.sollania.portaro.ext.sutin.recordeditation.PropertyCatalogLinkRecordEditationFiller;
import cz.sollania.portaro.ext.sutin.recordeditation.PropertyDataRecordEditationFiller;
import cz.sollania.portaro.ext.sutin.recordeditation.PropertyRecordEditationCreator;
import cz.sollania.portaro.ext.sutin.recordeditation.SalaryRecordEditationCreator;
import cz.sollania.portaro.ext.sutin.recordeditation.SalaryRecordEditationFiller;
import cz.sollania.portaro.ext.sutin.recordeditation.SutinUserRecordEditationCreator;
import cz.sollania.portaro.ext.sutin.recordeditation.WorkCatalogLinkRecordEditationCreator;
import cz.sollania.portaro.ext.synchronizer.AlreadyRunningCheckingBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.AuthIsolatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.AuthenticatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.BulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.DepartmentsBrowsingBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.EventSavingAuthenticatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemSynchronizerRegistry;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserLoader;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserSaver;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemsKeys;
import cz.sollania.portaro.ext.synchronizer.LoadingAndSavingAuthenticatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.filters.NoopForeignSystemUserFilter;
import cz.sollania.portaro.ext.synchronizer.matcher.ExternalIdSyncedUsersEqualFunction;
import cz.sollania.portaro.ext.synchronizer.matcher.MatchSyncedUsersComparatorFunction;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.loan.lending.LendingService;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.RecordNameResolver;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordEditationHelper;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondInheritanceLoader;
import cz.sollania.portaro.record.fond.FondType;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.DbSpecificsFactory;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Configuration
@RequiredArgsConstructor
public class SutinSynchronizationConfig {

  /**
   * Passed as the feature label to the enabled asserter in sutinAdhodQuerier.
   */
  public static final String FEATURE_NAME = "SutinV1";
  /**
   * Used only by sutinRecordDataLoader, where it is paired with a read-only transaction template.
   */
  @NonNull
  private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
  @NonNull
  private final QueryFactory queryFactory;
  @NonNull
  private final SettingLoader settingLoader;
  @NonNull
  private final ForeignSystemUserSaver foreignSystemUserSaver;
  @NonNull
  private final ForeignSystemSynchronizerRegistry<LabeledIdentified<?>> foreignSystemSynchronizerRegistry;
  @NonNull
  private final ParameterizedSearchLoader<MapBackedParams, User> nonCachedUserSearchLoader;
  @NonNull
  private final HierarchyLoader<Department> contextHierarchyLoader;
  @NonNull
  private final Codebook<Department, Integer> departmentLoader;
  @NonNull
  private final DepartmentAccessor departmentAccessor;
  @NonNull
  private final ByIdLoadable<Record, UUID> recordLoader;
  @NonNull
  private final AuthenticationHolder authenticationHolder;
  @NonNull
  private final Provider<@NonNull User> portaroUserProvider;
  @NonNull
  private final ExecutorService executorService;
  @NonNull
  private final Eventer eventer;
  @NonNull
  private final Codebook<Fond, Integer> fondLoader;
  @NonNull
  private final RecordEditationFactory recordEditationFactory;
  @NonNull
  private final RecordEditationHelper recordEditationHelper;
  @NonNull
  private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;
  @NonNull
  private final PhoneNumberValidator phoneNumberValidator;
  /**
   * Its get() is called once, when sutinRecordDataLoader is built, so that loader keeps a single
   * template for its whole life.
   */
  @NonNull
  private final TransactionTemplateFactory readonlyTransactionTemplateFactory;
  @NonNull
  private final LendingService directLendingService;
  @NonNull
  private final ParameterizedSearchLoader<MapBackedParams, BasicUser> basicUserSearchLoader;
  @NonNull
  private final DocumentWithExemplarSaver documentWithExemplarSaver;
  @NonNull
  private final RecordNameResolver recordNameResolver;
  /**
   * May yield null; personRecordSaver wraps it with throwingWhenNull, so a missing fond raises an
   * exception when used instead of passing null on.
   */
  @NonNull
  private final Provider<@Nullable Fond> userPersonAuthorityFondProvider;
  /**
   * Passed to the filler beans alongside recordLoader.
   */
  @NonNull
  private final CacheDeletableById recordCache;
  /**
   * Passed raw to sutinUserLoader and, wrapped with throwingWhenNull, to the employment status
   * creator.
   */
  @NonNull
  private final Provider<@NonNull Fond> employmentStatusFondProvider;
  @NonNull
  private final Provider<@NonNull Fond> jobFileFondProvider;
  @NonNull
  private final Provider<@NonNull Fond> salaryRootFondProvider;
  @NonNull
  private final Provider<@NonNull Fond> monthlySalaryFondProvider;
  @NonNull
  private final Provider<@NonNull Fond> hourlySalaryFondProvider;
  @NonNull
  private final LinkedRecordSearchLoader personWorkCatalogLinkByUserIdSearchLoader;
  @NonNull
  private final LinkedRecordSearchLoader propertyWorkCatalogLinkByRecordIdSearchLoader;
  @NonNull
  private final Provider<@NonNull Fond> personWorkCatalogLinkFondProvider;
  @NonNull
  private final Provider<@NonNull Fond> propertyWorkCatalogLinkFondProvider;
  @NonNull
  private final Provider<@NonNull Fond> workPositionFondProvider;
  @NonNull
  private final Provider<@NonNull Fond> divisionFondProvider;
  /**
   * Turns a list of record ids into records in one call; sutinCompanyByDivisionElementIdLoader
   * uses it to load all department records in one batch.
   */
  @NonNull
  private final Converter<List<UUID>, List<? extends Record>> idsToRecordsConverter;
  @NonNull
  private final Saver<Department, DepartmentEntity> departmentSaver;
  @NonNull
  private final CustomSettingLoader customSettingLoader;
  @NonNull
  private final Saver<CustomSetting<String>, ?> customSettingSaver;
  /**
   * Unlike the other nullable fond provider, this one reaches CompanyRecordEditationCreator
   * unwrapped, so that creator can receive null.
   */
  @NonNull
  private final Provider<@Nullable Fond> departmentFondProvider;
  @NonNull
  private final Provider<@NonNull Fond> monthAttendanceFondProvider;
  @NonNull
  private final FondInheritanceLoader enabledFondInheritanceLoader;
  @NonNull
  private final DbSpecificsFactory dbSpecificsFactory;

  /**
   * Nests three layers, outermost first: the already-running check, then a walk over the contexts
   * where SUTIN_ENABLED equals true, then an auth-isolated wrapper that runs
   * departmentedSutinDataSynchronizer using portaroUserProvider and the shared executor. A call
   * therefore passes the running check before any department is visited.
   */
  @Bean
  public BulkSynchronizer<User> sutinSystemSynchronizer() {
    return new AlreadyRunningCheckingBulkSynchronizer(
        new DepartmentsBrowsingBulkSynchronizer(
            settingLoader.getStaticValueMatchingContextsProvider(SutinSettingKeys.SUTIN_ENABLED, true),
            new AuthIsolatedContextualBulkSynchronizer(
                departmentedSutinDataSynchronizer(), authenticationHolder, portaroUserProvider, executorService)
        )
    );
  }

  /**
   * The inner synchronizer loads users with sutinUserLoader and hands them to
   * foreignSystemUserSaver through a no-op filter. The outer wrapper passes it the eventer and the
   * event name "sutin-sync-update".
   */
  @Bean
  public AuthenticatedContextualBulkSynchronizer<User> departmentedSutinDataSynchronizer() {
    AuthenticatedContextualBulkSynchronizer<User> returned = new LoadingAndSavingAuthenticatedContextualBulkSynchronizer(
        sutinUserLoader(), foreignSystemUserSaver, new NoopForeignSystemUserFilter());

    return new EventSavingAuthenticatedContextualBulkSynchronizer(returned, eventer, "sutin-sync-update");
  }

  /**
   * Incoming and existing users are matched by a comparator that holds one equality function,
   * which compares User::getSyncId. Matching therefore depends only on the sync id. The loader
   * also receives one creator per related record kind, each with the fond provider for that kind.
   */
  @Bean
  public ForeignSystemUserLoader sutinUserLoader() {
    return new SutinUserLoader(nonCachedUserSearchLoader, sutinDataLoader(), sutinRecordDataLoader(), contextHierarchyLoader, departmentLoader,
        new MatchSyncedUsersComparatorFunction(List.of(
            new ExternalIdSyncedUsersEqualFunction<>(User::getSyncId)
        )), eventer, authenticationHolder,
        personRecordSaver(), readerCategoryLoader, phoneNumberValidator, idsToRecordsConverter,
        employmentStatusFondProvider, sutinEmploymentStatusRecordEditationCreator(),
        jobFileFondProvider, sutinJobFileRecordEditationCreator(),
        salaryRootFondProvider, sutinSalaryEditationCreator(),
        personWorkCatalogLinkByUserIdSearchLoader, sutinWorkCatalogLinkRecordEditationCreator(),
        monthAttendanceFondProvider, sutinMonthAttendanceEditationCreator(),
        importRootDepartmentProvider(), unknownDepartmentCatchallProvider(), sutinDateUtils());
  }

  /**
   * The data loader shared by every filler and by the company and property beans; all callers get
   * this same instance.
   */
  @Bean
  public SutinRecordDataLoader sutinRecordDataLoader() {
    return new SutinRecordDataLoader(notAutoCommittingJdbcTemplate, queryFactory,
        readonlyTransactionTemplateFactory.get(), fondLoader, enabledFondInheritanceLoader);
  }

  /**
   * The filler resolves company records through sutinCompanyByDivisionElementIdLoader. It uses the
   * company, work position and division fond providers to pick the fonds of linked records.
   */
  @Bean
  public EmploymentStatusRecordEditationCreator sutinEmploymentStatusRecordEditationCreator() {
    return new EmploymentStatusRecordEditationCreator(
        new EmploymentStatusRecordEditationFiller(
            sutinRecordDataLoader(),
            recordLoader,
            recordEditationHelper,
            recordCache,
            companyFondProvider(),
            workPositionFondProvider,
            divisionFondProvider,
            sutinDateUtils(),
            sutinCompanyByDivisionElementIdLoader()
        ),
        employmentStatusFondProvider.throwingWhenNull(),
        recordEditationFactory
    );
  }

  @Bean
  public JobFileRecordEditationCreator sutinJobFileRecordEditationCreator() {
    return new JobFileRecordEditationCreator(
        new JobFileRecordEditationFiller(
            recordEditationHelper,
            sutinDateUtils()
        ),
        jobFileFondProvider.throwingWhenNull(),
        recordEditationFactory
    );
  }

  /**
   * Takes two fond providers, monthly and hourly. sutinUserLoader is given salaryRootFondProvider
   * separately.
   */
  @Bean
  public SalaryRecordEditationCreator sutinSalaryEditationCreator() {
    return new SalaryRecordEditationCreator(
        new SalaryRecordEditationFiller(
            recordEditationHelper,
            sutinDateUtils()
        ),
        monthlySalaryFondProvider.throwingWhenNull(),
        hourlySalaryFondProvider.throwingWhenNull(),
        recordEditationFactory
    );
  }

  /**
   * One creator serves two link kinds, with a person filler and a property filler built from the
   * same dependencies. The same singleton is used by sutinUserLoader and by
   * sutinPropertyLoaderAndSaver.
   */
  @Bean
  public WorkCatalogLinkRecordEditationCreator sutinWorkCatalogLinkRecordEditationCreator() {
    return new WorkCatalogLinkRecordEditationCreator(
        new PersonCatalogLinkRecordEditationFiller(
            sutinRecordDataLoader(),
            recordLoader,
            recordCache,
            recordEditationHelper,
            sutinDateUtils()
        ),
        new PropertyCatalogLinkRecordEditationFiller(
            sutinRecordDataLoader(),
            recordLoader,
            recordCache,
            recordEditationHelper,
            sutinDateUtils()
        ),
        personWorkCatalogLinkFondProvider.throwingWhenNull(),
        propertyWorkCatalogLinkFondProvider.throwingWhenNull(),
        recordEditationFactory
    );
  }

  /**
   * The only filler here that receives nothing but recordEditationHelper.
   */
  @Bean
  public MonthAttendanceRecordEditationCreator sutinMonthAttendanceEditationCreator() {
    return new MonthAttendanceRecordEditationCreator(
        new MonthAttendanceRecordEditationFiller(recordEditationHelper),
        monthAttendanceFondProvider.throwingWhenNull(),
        recordEditationFactory
    );
  }

  @Bean
  public StaticProvider<@NonNull ZoneId> sutinTimeZoneIdProvider() {
    return StaticProvider.of(CoreConstants.CZECH_TIME_ZONE_ID);
  }

  /**
   * Each call resolves department-level settings. The enabled asserter maps the SUTIN_ENABLED
   * value through the identity function. The connection string, user and password providers each
   * throw when their setting is null, so a department with a missing setting fails when the
   * connection settings are requested.
   */
  @Bean
  public AdhocQueryer<Department> sutinAdhodQuerier() {
    return AdhocQueryer.create(
        sutinTimeZoneIdProvider(),
        settingLoader.getDepartmentedProvider(SutinSettingKeys.SUTIN_ENABLED)
            .toEnabledAsserter(value -> value, FEATURE_NAME, null),
        new AutodetectedDatabaseConnectionSettingsContextualProvider(
            settingLoader.getDepartmentedProvider(SutinSettingKeys.SUTIN_DB_CONNECTION_STRING).throwingWhenNull(),
            settingLoader.getDepartmentedProvider(SutinSettingKeys.SUTIN_DB_USER).throwingWhenNull(),
            settingLoader.getDepartmentedProvider(SutinSettingKeys.SUTIN_DB_PASSWORD).throwingWhenNull()
        ),
        dbSpecificsFactory
    );
  }

  /**
   * Reads from the external database only through the ad-hoc querier, so it picks up the
   * per-department connection settings and the enabled check.
   */
  @Bean
  public SutinDataLoader sutinDataLoader() {
    return new SutinDataLoader(sutinAdhodQuerier());
  }

  /**
   * Wraps personDataRecordEditationFiller and also gets recordLoader.
   */
  @Bean
  public SutinUserRecordEditationCreator personRecordSaver() {
    return new SutinUserRecordEditationCreator(
        personDataRecordEditationFiller(),
        userPersonAuthorityFondProvider.throwingWhenNull(),
        recordEditationFactory,
        recordLoader
    );
  }

  @Bean
  public PersonDataRecordEditationFiller personDataRecordEditationFiller() {
    return new PersonDataRecordEditationFiller(recordEditationHelper);
  }

  /**
   * Receives three fond providers: department (may yield null), company and center, the last two
   * both throwing when no fond is found.
   */
  @Bean
  public CompanyRecordEditationCreator companyEditationCreator() {
    return new CompanyRecordEditationCreator(
        companyDataRecordEditationFiller(),
        departmentFondProvider,
        companyFondProvider(),
        centerFondProvider(),
        recordEditationFactory,
        recordLoader
    );
  }

  @Bean
  public CompanyDataRecordEditationFiller companyDataRecordEditationFiller() {
    return new CompanyDataRecordEditationFiller(
        recordEditationHelper,
        sutinRecordDataLoader(),
        recordLoader,
        recordCache
    );
  }

  /**
   * Combines the external loader, the record data loader, the company creator and the department
   * beans with the custom setting loader and saver.
   */
  @Bean
  public SutinCompanyLoaderAndSaver sutinCompanyLoaderAndSaver() {
    return new SutinCompanyLoaderAndSaver(
        sutinDataLoader(),
        sutinRecordDataLoader(),
        companyEditationCreator(),
        departmentAccessor, departmentLoader, departmentSaver,
        customSettingLoader,
        customSettingSaver
    );
  }

  /**
   * Picks the fond whose type matches COMPANY from fondLoader and throws if none is found. There
   * is no .cached() here, so each get goes back through the matching.
   */
  @Bean
  public Provider<@NonNull Fond> companyFondProvider() {
    return SingleMatchingProvider.of(fondLoader, FondType.COMPANY::matches).throwingWhenNull();
  }

  @Bean
  public Provider<@NonNull Fond> centerFondProvider() {
    // center fond is identified by a fixed fond id
    return ProviderByIdProvider.ofStaticId(fondLoader, 59).throwingWhenNull().cached();
  }

  @Bean
  public Provider<@NonNull Fond> propertyFondProvider() {
    return SingleMatchingProvider.of(fondLoader, FondType.PROPERTY::matches).throwingWhenNull();
  }

  @Bean
  public Provider<@NonNull Fond> propertyGroupFondProvider() {
    return SingleMatchingProvider.of(fondLoader, FondType.PROPERTY_GROUP::matches).throwingWhenNull();
  }

  /**
   * Gets the whole fondLoader instead of one fixed fond provider.
   */
  @Bean
  public PropertyRecordEditationCreator propertyEditationCreator() {
    return new PropertyRecordEditationCreator(
        propertyDataRecordEditationFiller(),
        fondLoader,
        recordEditationFactory,
        recordLoader
    );
  }

  @Bean
  public PropertyDataRecordEditationFiller propertyDataRecordEditationFiller() {
    return new PropertyDataRecordEditationFiller(
        recordLoader,
        recordEditationHelper
    );
  }

  /**
   * Uses propertyGroupFondProvider, not propertyFondProvider.
   */
  @Bean
  public SutinPropertyMapper sutinPropertyMapper() {
    return new SutinPropertyMapper(
        sutinRecordDataLoader(), departmentAccessor, propertyGroupFondProvider()
    );
  }

  /**
   * Reuses the work catalog link creator that sutinUserLoader also holds, together with the
   * property link search loader.
   */
  @Bean
  public SutinPropertyLoaderAndSaver sutinPropertyLoaderAndSaver() {
    return new SutinPropertyLoaderAndSaver(
        sutinDataLoader(), sutinPropertyMapper(),
        propertyEditationCreator(),
        departmentAccessor, directLendingService, basicUserSearchLoader, documentWithExemplarSaver,
        recordNameResolver,
        propertyWorkCatalogLinkByRecordIdSearchLoader, sutinWorkCatalogLinkRecordEditationCreator()
    );
  }

  /**
   * The zone is given here as a literal IANA id.
   */
  @Bean
  public SutinDateUtils sutinDateUtils() {
    return new SutinDateUtils(recordEditationHelper, ZoneId.of("Europe/Prague"));
  }

  /**
   * The auth isolator is built inline rather than as a bean, so it belongs to this controller
   * only.
   */
  @Bean
  public SutinApiController sutinApiController() {
    return new SutinApiController(
        sutinCompanyLoaderAndSaver(), sutinPropertyLoaderAndSaver(),
        companyDepartmentLinker(),
        new SideThreadAuthenticationIsolator(authenticationHolder, portaroUserProvider, executorService)
    );
  }

  @Bean
  public CompanyDepartmentLinker companyDepartmentLinker() {
    return new CompanyDepartmentLinker(
        departmentSaver
    );
  }

  /**
   * Returns a lookup from a department sync id to that department's record; an id with no entry
   * gives null, because HashMap.get returns null for absent keys.
   */
  @Bean
  public Function<@NonNull String, @Nullable Record> sutinCompanyByDivisionElementIdLoader() {
    // lazily built and cached map from department sync id to the department's record
    CachedProvider<HashMap<String, Record>> departmentMappingProvider = Provider.of(() -> {
      // First, collects the record ids of all departments so they can be loaded in one batch.
      List<UUID> deptUuids = ListUtil.convert(departmentLoader.getAll(), Department::getRid, false, false,
          true);
      // Only checked when assertions are enabled with -ea; otherwise a null list reaches the
      // converter.
      assert deptUuids != null;
      // Throws right away if the converter returns null rather than failing later in the loop.
      List<? extends Record> deptRecords = Objects.requireNonNull(idsToRecordsConverter.convert(deptUuids));

      HashMap<String, Record> syncIdToRecordMap = new HashMap<>();
      // Reads all departments a second time to pair each one with its loaded record.
      for (Department dept : departmentLoader.getAll()) {
        // Skips departments lacking a record id or a sync id. Example: A(rid=u1, syncId "D7") and
        // B(rid=null) give the map {"D7" to the record u1}. If two departments share a sync id,
        // the later put replaces the earlier.
        if (dept.getRid() != null && dept.getSyncId() != null) {
          // Throws if the loaded records do not hold exactly one record with this department's id.
          syncIdToRecordMap.put(dept.getSyncId(), ListUtil.getSingleMatchingOrThrow(deptRecords,
              record -> record.getId().equals(dept.getRid()), "Department record",
              dept.getRid()));
        }
      }

      return syncIdToRecordMap;
    }).cached();

    // The first call builds the map; later calls reuse the cached map, so departments added after
    // that are not found.
    return elementId -> departmentMappingProvider.get().get(elementId);
  }

  /**
   * Loads department id 1 on the first get and caches it, so later changes to that department are
   * not seen.
   */
  @Bean
  public Provider<@NonNull Department> importRootDepartmentProvider() {
    return Provider.of(() -> departmentLoader.getById(1)).cached();
  }

  /**
   * Same lazy, cached loading, here for department id 163.
   */
  @Bean
  public Provider<@NonNull Department> unknownDepartmentCatchallProvider() {
    return Provider.of(() -> departmentLoader.getById(163)).cached();
  }

  /**
   * Runs after the context is fully started. Calling the bean method through the proxy registers
   * the existing singleton under the Sutin key rather than a new instance.
   */
  @EventListener(ApplicationReadyEvent.class)
  public void registerConverters() {
    foreignSystemSynchronizerRegistry.register(ForeignSystemsKeys.SUTIN_SYNCHRONIZATION_MAP_KEY, sutinSystemSynchronizer());
  }

}
