/*
 * Spring wiring for the statistics REST controllers and the SQL-backed loaders behind them, plus
 * registration of the permission that guards statistics. Each controller gets a loader and a
 * lambda that builds its MapBackedParams from the current auth and context. The public,
 * landing-page and overall controllers use a CompositeStatsLoader that maps each stat key to one
 * loader method through StatsLoaderConverterAdapter. Loaders come from the bean methods below, so
 * calls between them go through the Spring configuration proxy and reuse one singleton. Cache
 * cleaners are registered with CacheService when the beans are created.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.TimeGranularity;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadableByIdLoaderAdapter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.exemplar.acquisitionway.AcquisitionWay;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.exemplar.thematicgroup.ThematicGroup;
import cz.sollania.portaro.foreigndatabase.ForeignDatabase;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.location.DepartmentLocationRelationLoader;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordSettingKeys;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.sec.CurrentAuthFondsLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.stats.CachingStatsLoader;
import cz.sollania.portaro.stats.CompositeStatsLoader;
import cz.sollania.portaro.stats.ParamsWithResult;
import cz.sollania.portaro.stats.StatsConstants;
import cz.sollania.portaro.stats.StatsLoader;
import cz.sollania.portaro.stats.StatsLoaderConverterAdapter;
import cz.sollania.portaro.stats.access.AccessStatsLoader;
import cz.sollania.portaro.stats.access.SpringDbAccessStatsLoader;
import cz.sollania.portaro.stats.data.DiscSpaceConsumptionStatProvider;
import cz.sollania.portaro.stats.data.PublicStatsLoader;
import cz.sollania.portaro.stats.data.SpringDbPublicStatsLoader;
import cz.sollania.portaro.stats.model.MultipleCountsStat;
import cz.sollania.portaro.stats.overall.OverallStatsLoader;
import cz.sollania.portaro.stats.overall.SpringDbOverallStatsLoader;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.view.web.rest.stats.AccessStatsApiController;
import cz.sollania.portaro.view.web.rest.stats.LandingPageStatsApiController;
import cz.sollania.portaro.view.web.rest.stats.OverallStatsApiController;
import cz.sollania.portaro.view.web.rest.stats.PublicStatsApiController;
import cz.sollania.portaro.view.web.rest.stats.ZStatsApiController;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Lombok builds one constructor with the fields in declaration order, and the
 * ConstructorProperties names are matched to parameters by position, so a new field must be added
 * to this list at the same position as its declaration.
 */
@Configuration
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({
        "queryFactory",
        "notCriticalJdbcTemplate",
        "actionSaver",
        "settingLoader",
        "cacheService",
        "permissionRegistry",
        "permissionFactory",
        "departmentLocationRelationLoader",
        "departmentAccessor",
        "recordStatusesByIdsLoader",
        "thematicGroupLoader",
        "exemplarStatusLoader",
        "fondLoader",
        "acquisitionWayLoader",
        "foreignDatabaseLoader",
        "currentAuthEditableDepartmentsLoader",
        "currentAuthShowableFondsLoader"
}))
public class StatsConfig {

    @NonNull
    private final QueryFactory queryFactory;

    // Shared by every SQL loader and provider below; none of them take another JDBC template.
    @NonNull
    private final NamedParameterJdbcOperations notCriticalJdbcTemplate;

    @NonNull
    private final ActionSaver actionSaver;

    @NonNull
    private final SettingLoader settingLoader;

    @NonNull
    private final CacheService cacheService;

    @NonNull
    private final PermissionRegistry permissionRegistry;

    @NonNull
    private final PermissionFactory permissionFactory;

    @NonNull
    private final DepartmentLocationRelationLoader departmentLocationRelationLoader;

    @NonNull
    private final DepartmentAccessor departmentAccessor;

    // Turns the forbidden-record-status setting (a list of ids) into RecordStatus objects in one
    // call, unlike the exemplar statuses, which are loaded through a by-id loader.
    @NonNull
    private final AllByIdsLoadable<RecordStatus, Integer> recordStatusesByIdsLoader;

    @NonNull
    private final ByIdLoadable<ThematicGroup, String> thematicGroupLoader;

    // Only loads one status per id, so the params lambdas wrap it in
    // AllByIdsLoadableByIdLoaderAdapter to resolve a whole id list.
    @NonNull
    private final ByIdLoadable<ExemplarStatus, Integer> exemplarStatusLoader;

    @NonNull
    private final ByIdLoadable<Fond, Integer> fondLoader;

    @NonNull
    private final ByIdLoadable<AcquisitionWay, String> acquisitionWayLoader;

    @NonNull
    private final ByIdLoadable<ForeignDatabase, Integer> foreignDatabaseLoader;

    // Passed only to the overall stats controller; the other controllers limit data by department
    // subtree and showable fonds instead.
    @NonNull
    private final CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;

    // Supplies the ROOT_FOND param, limiting public and landing-page counts to the fonds the
    // current auth may see.
    @NonNull
    private final CurrentAuthFondsLoader currentAuthShowableFondsLoader;

    @Bean
    public AccessStatsApiController accessStatsApiController() {
        // accessStatsLoader() goes through the configuration proxy, so this controller shares the
        // singleton loader bean rather than creating another one.
        return new AccessStatsApiController(accessStatsLoader());
    }

    @Bean
    public PublicStatsApiController publicStatsApiController() {
        // Each stat key is resolved lazily: publicStatsLoader() runs inside the lambda on each
        // load and returns the same bean, and the params are cast to MapBackedParams, which the
        // params lambda below always builds. The disc-space entry ignores its params entirely.
        return new PublicStatsApiController(
                actionSaver,
                new CompositeStatsLoader()
                        .addStat("registeredReadersCount", new StatsLoaderConverterAdapter(params ->
                                publicStatsLoader().getRegisteredReadersCount((MapBackedParams) params)))
                        .addStat("documentsCount", new StatsLoaderConverterAdapter(params ->
                                publicStatsLoader().getDocumentsCount((MapBackedParams) params)))
                        .addStat("exemplarsCount", new StatsLoaderConverterAdapter(params ->
                                publicStatsLoader().getExemplarsCount((MapBackedParams) params)))
                        .addStat("documentsAndExemplarsCountsByFonds", new StatsLoaderConverterAdapter(params ->
                                publicStatsLoader().getDocumentsAndExemplarsCountsByFonds((MapBackedParams) params)))
                        .addStat("activeLoansCount", new StatsLoaderConverterAdapter(params ->
                                publicStatsLoader().getLoanRealizationsCount((MapBackedParams) params)))
                        .addStat("activeELoansCount", new StatsLoaderConverterAdapter(params ->
                                publicStatsLoader().getELoanRealizationsCount((MapBackedParams) params)))
                        .addStat("movementsCounts", new StatsLoaderConverterAdapter(params ->
                                publicStatsLoader().getMovementsCounts((MapBackedParams) params)))
                        .addStat("searchTypesCounts", new StatsLoaderConverterAdapter(params ->
                                publicStatsLoader().getSearchTypesCounts((MapBackedParams) params)))
                        .addStat("entersAndLoginsCounts", new StatsLoaderConverterAdapter(params ->
                                publicStatsLoader().getEntersAndLoginsCounts((MapBackedParams) params)))
                        .addStat("enterTypesCounts", new StatsLoaderConverterAdapter(params ->
                                publicStatsLoader().getEnterTypesCounts((MapBackedParams) params)))
                        .addStat("documentsByDatabasesCounts", new StatsLoaderConverterAdapter(params ->
                                publicStatsLoader().getDocumentsByDatabasesCounts((MapBackedParams) params)))
                        .addStat("discSpaceConsumptionStatProvider", new StatsLoaderConverterAdapter(ignore ->
                                discSpaceConsumptionStatProvider().get())),
                (currentAuth, ctx) -> MapBackedParams.build(params -> {
                    // Resolved as a chain: the departmented setting yields a list of ids for the
                    // context's department, then the ids are loaded as RecordStatus objects; the
                    // result is excluded from record counts.
                    List<RecordStatus> forbiddenRecordStatuses = settingLoader.<List<Integer>>getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORD_STATUSES)
                            .andThen(recordStatusesByIdsLoader::getAllByIds)
                            .getOn(ctx);
                    // SUBTREE takes the context department together with all departments below it,
                    // so a parent department's stats include its children.
                    params.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.SUBTREE));
                    params.set(CoreSearchParams.INCLUDE_DRAFT, false);
                    params.set(CoreSearchParams.INCLUDE_DELETED, false);
                    params.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);
                    params.set(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx));
                    params.set(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS, forbiddenRecordStatuses);
                    // The exemplar-status setting is also departmented; its ids are resolved one
                    // at a time by the adapter around the by-id loader, and a new adapter is made
                    // on every build.
                    params.set(ExemplarConstants.SearchParams.EXEMPLAR_STATUS, settingLoader.<List<Integer>>getDepartmentedProvider(SettingKeys.EXEMPLAR_STATUSES)
                            .andThen(ids -> new AllByIdsLoadableByIdLoaderAdapter<>(exemplarStatusLoader).getAllByIds(ids))
                            .getOn(ctx));
                    // The central-index flag is read per department like the other settings, so
                    // departments can differ in whether it applies.
                    params.set(CoreSearchParams.CENTRAL_INDEX_ENABLED, settingLoader.<Boolean>getDepartmentedProvider(SettingKeys.CENTRAL_INDEX_ENABLED).getOn(ctx));
                    // Instant.now() is read each time the params are built, so the period moves
                    // with the clock; the range covers the calendar month containing now, taken in
                    // the Czech time zone.
                    NotEmptyBoundedDatetimeRange period = DatetimeRange.ofMonth(Instant.now(), true, CoreConstants.CZECH_TIME_ZONE_ID);
                    // The start is inclusive and the end exclusive, so a record stamped exactly at
                    // the first instant of the next month is left out.
                    params.set(CoreSearchParams.FROM_DATE, period.inclusiveFromDate());
                    params.set(CoreSearchParams.TO_DATE, period.exclusiveToDate());
                    // DAY granularity asks time-series stats such as movements for one bucket per
                    // day of the month.
                    params.set(StatsConstants.SearchParams.TIME_GRANULARITY, TimeGranularity.DAY);
                })
        );
    }

    // Serves the landing page only, with a narrower set of stats than the public controller,
    // including newDocumentsCount, which the public controller does not have.
    @Bean
    public StatsLoader<MapBackedParams> cachingLandingPageStatsLoader() {
        // CachingStatsLoader wraps the composite and stores results under the name
        // landing-page-stats, so repeated landing-page loads can skip the SQL until the cache is
        // cleared.
        CachingStatsLoader<MapBackedParams> statsLoader = new CachingStatsLoader<>(new CompositeStatsLoader()
                .addStat("registeredReadersCount", new StatsLoaderConverterAdapter(params ->
                        publicStatsLoader().getRegisteredReadersCount((MapBackedParams) params)))
                .addStat("documentsCount", new StatsLoaderConverterAdapter(params ->
                        publicStatsLoader().getDocumentsCount((MapBackedParams) params)))
                .addStat("newDocumentsCount", new StatsLoaderConverterAdapter(params ->
                        publicStatsLoader().getNewDocumentsCount((MapBackedParams) params)))
                .addStat("activeLoansCount", new StatsLoaderConverterAdapter(params ->
                        publicStatsLoader().getLoanRealizationsCount((MapBackedParams) params))),
                "landing-page-stats"
        );

        // Registered under the ParamsWithResult simple name so that a clear for that key empties
        // this loader's cache.
        cacheService.registerCleaner(ParamsWithResult.class.getSimpleName(), statsLoader);
        // The Spring cache named stats is cleared under the same key, so one clear request resets
        // both caches together.
        cacheService.registerSpringCacheCleaner(ParamsWithResult.class.getSimpleName(), "stats");

        // Called by landingPageStatsApiController() through the proxy, so the cleaners above are
        // registered once, when the bean is created.
        return statsLoader;
    }

    @Bean
    public LandingPageStatsApiController landingPageStatsApiController() {
        // The params repeat the public controller's filters, but the time window is different and
        // no TIME_GRANULARITY is set.
        return new LandingPageStatsApiController(
                cachingLandingPageStatsLoader(),
                (currentAuth, ctx) -> MapBackedParams.build(params -> {
                    List<RecordStatus> forbiddenRecordStatuses = settingLoader.<List<Integer>>getDepartmentedProvider(RecordSettingKeys.FORBIDDEN_RECORD_STATUSES)
                            .andThen(recordStatusesByIdsLoader::getAllByIds)
                            .getOn(ctx);
                    params.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.SUBTREE));
                    params.set(CoreSearchParams.INCLUDE_DRAFT, false);
                    params.set(CoreSearchParams.INCLUDE_DELETED, false);
                    params.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);
                    params.set(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx));
                    params.set(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS, forbiddenRecordStatuses);
                    params.set(ExemplarConstants.SearchParams.EXEMPLAR_STATUS, settingLoader.<List<Integer>>getDepartmentedProvider(SettingKeys.EXEMPLAR_STATUSES)
                            .andThen(ids -> new AllByIdsLoadableByIdLoaderAdapter<>(exemplarStatusLoader).getAllByIds(ids))
                            .getOn(ctx));
                    params.set(CoreSearchParams.CENTRAL_INDEX_ENABLED, settingLoader.<Boolean>getDepartmentedProvider(SettingKeys.CENTRAL_INDEX_ENABLED).getOn(ctx));
                    // The window starts one month back at midnight in the Czech zone: at 10:30 on
                    // the 15th it starts at 00:00 on the 15th of the previous month. minusMonths
                    // clamps to the last valid day, so the 31st becomes the 30th or the end of
                    // February.
                    ZonedDateTime nowMinusMonthTruncatedToDays = Instant.now().atZone(CoreConstants.CZECH_TIME_ZONE_ID).minusMonths(1).truncatedTo(ChronoUnit.DAYS);
                    // No TO_DATE is set, so the range is open-ended up to whatever the loader
                    // treats as the present.
                    params.set(CoreSearchParams.FROM_DATE, nowMinusMonthTruncatedToDays.toInstant());
                })
        );
    }

    @Bean
    public ZStatsApiController zStatsApiController() {
        // Uses the same PublicStatsLoader bean as the public controller but with no composite or
        // params builder, leaving params to the controller.
        return new ZStatsApiController(publicStatsLoader());
    }

    @Bean
    public PublicStatsLoader publicStatsLoader() {
        // fondLoader and foreignDatabaseLoader let the loader turn the ids in per-fond and
        // per-database counts into objects.
        SpringDbPublicStatsLoader statsLoader = new SpringDbPublicStatsLoader(notCriticalJdbcTemplate, queryFactory,
                fondLoader, foreignDatabaseLoader);
        // The loader registers itself as a cache cleaner, so clearing caches through CacheService
        // also resets whatever this loader holds.
        cacheService.registerCleaner(statsLoader);

        return statsLoader;
    }

    @Bean
    public OverallStatsApiController overallStatsApiController() {
        // Unlike the public controller, this composite is typed to MapBackedParams; its entries
        // all delegate to the same OverallStatsLoader bean, split into exemplar increases and
        // decreases grouped by acquisition way, fond and thematic group.
        return new OverallStatsApiController(
                actionSaver,
                new CompositeStatsLoader<MapBackedParams>()
                        .addStat("stats", new StatsLoaderConverterAdapter(params ->
                                overallStatsLoader().get((MapBackedParams) params)))
                        .addStat("exemplarIncreasesByAcquisitionWays", new StatsLoaderConverterAdapter(params ->
                                overallStatsLoader().getExemplarIncreasesByAcqWaysStats((MapBackedParams) params)))
                        .addStat("exemplarIncreasesByFonds", new StatsLoaderConverterAdapter(params ->
                                overallStatsLoader().getExemplarIncreasesByFondsStats((MapBackedParams) params)))
                        .addStat("exemplarIncreasesByThematicGroups", new StatsLoaderConverterAdapter(params ->
                                overallStatsLoader().getExemplarIncreasesByThematicGroupStats((MapBackedParams) params)))
                        .addStat("exemplarDecreasesByAcquisitionWays", new StatsLoaderConverterAdapter(params ->
                                overallStatsLoader().getExemplarDecreasesByAcqWaysStats((MapBackedParams) params)))
                        .addStat("exemplarDecreasesByFonds", new StatsLoaderConverterAdapter(params ->
                                overallStatsLoader().getExemplarDecreasesByFondsStats((MapBackedParams) params)))
                        .addStat("exemplarDecreasesByThematicGroups", new StatsLoaderConverterAdapter(params ->
                                overallStatsLoader().getExemplarDecreasesByThematicGroupStats((MapBackedParams) params))),
                (currentAuth, ctx) -> MapBackedParams.build(params -> {
                    // Only department and period are set here; the overall stats do not apply the
                    // fond, status and draft filters used for public stats.
                    params.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx,  HierarchyLoadScope.SUBTREE));
                    // The period is the calendar year containing now in the Czech zone, inclusive
                    // start and exclusive end, recomputed on each build.
                    NotEmptyBoundedDatetimeRange period = DatetimeRange.ofYear(Instant.now(), true, CoreConstants.CZECH_TIME_ZONE_ID);
                    params.set(CoreSearchParams.FROM_DATE, period.inclusiveFromDate());
                    params.set(CoreSearchParams.TO_DATE, period.exclusiveToDate());
                }),
                departmentLocationRelationLoader,
                currentAuthEditableDepartmentsLoader,
                departmentAccessor
        );
    }

    @Bean
    public OverallStatsLoader overallStatsLoader() {
        // Gets the by-id loaders for fonds, acquisition ways and thematic groups to resolve the
        // grouping keys of the increase and decrease stats, and the department accessor for
        // department data.
        return new SpringDbOverallStatsLoader(
                notCriticalJdbcTemplate,
                queryFactory,
                fondLoader,
                acquisitionWayLoader,
                thematicGroupLoader,
                departmentAccessor
        );
    }

    @Bean
    public AccessStatsLoader accessStatsLoader() {
        // Needs only the template and query factory; it resolves no entities by id.
        return new SpringDbAccessStatsLoader(notCriticalJdbcTemplate, queryFactory);
    }

    @Bean
    public Provider<MultipleCountsStat<Long>> discSpaceConsumptionStatProvider() {
        // Exposed as a Provider because it takes no search params; the public composite calls
        // get() and drops the params it was given.
        return new DiscSpaceConsumptionStatProvider(notCriticalJdbcTemplate, queryFactory);
    }

    // Runs once the application is fully started, after all beans exist, so the registry and
    // permission factory are ready.
    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // STATS_SHOW is granted when either resolver allows it: an evided, authentic user with
        // edit rights under a catalog licence or under a loan licence.
        permissionRegistry.add(
                SecurityActions.STATS_SHOW,
                PermissionResolver.or(
                        permissionFactory.currentEvidedAuthenticEditWithCatalogLicence(),
                        permissionFactory.currentEvidedAuthenticEditWithLoanLicence()
                )
        );
    }

}
