/*
 * Wires Z-server support into the application: Z-server definitions are loaded from the database
 * through a cached codebook, turned into datasources, filtered per department by settings, and
 * queried through the mapping appserver with MARC XML results converted into records. Searches are
 * built by an anonymous matching factory that fills department, fond and datasource defaults, then
 * wrapped in a size- and time-bounded cache added to the shared composite cache manager. Beans are
 * only produced by the factory methods. Once the application is ready, registerModule plugs the
 * loader, search factory and dataset providers into the shared registries, so they are live only
 * after that event.
 */
package cz.sollania.portaro.config;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.RemovalCause;
import com.github.benmanes.caffeine.cache.RemovalListener;

import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.cache.FallbackableCompositeCacheManager;
import cz.sollania.portaro.commons.contextual.CompositeAllValuesContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.FilteredAndSortedAllValuesContextualProvider;
import cz.sollania.portaro.commons.convert.AllSavingNoopListConverter;
import cz.sollania.portaro.commons.convert.ListToModifiedListConverter;
import cz.sollania.portaro.commons.date.StringToDateRangeConverter;
import cz.sollania.portaro.commons.date.TimezonedStringToDatetimeRangeConverter;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.CompositeAddableAllValuesProvider;
import cz.sollania.portaro.commons.object.ConvertingAllValuesProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.datatype.DatatypedAcceptableValuesRegistry;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordFactory;
import cz.sollania.portaro.record.datasource.Datasource;
import cz.sollania.portaro.record.detail.appservermarc.MarcXmlToDetailConverterImpl;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.fond.BestSuitableFondResolver;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.search.ConvertingStandardSearch;
import cz.sollania.portaro.record.search.factory.SearchFactoryResolverMatcherByDatasourceGroup;
import cz.sollania.portaro.record.sec.CurrentAuthFondsLoader;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.DetailLevel;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.search.factory.SearchFactory;
import cz.sollania.portaro.search.factory.SearchFactoryCaching;
import cz.sollania.portaro.search.factory.SearchFactoryMatching;
import cz.sollania.portaro.search.factory.SearchFactoryResolver;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.z.ParametersConvertingZServerService;
import cz.sollania.portaro.search.z.RestrictionToZServerQueryConverter;
import cz.sollania.portaro.search.z.SpringDbZServerLoader;
import cz.sollania.portaro.search.z.ZServer;
import cz.sollania.portaro.search.z.ZServerConstants;
import cz.sollania.portaro.search.z.ZServerDatasource;
import cz.sollania.portaro.search.z.ZServerQueryBuilder;
import cz.sollania.portaro.search.z.ZServerQueryFieldLoaderInMemory;
import cz.sollania.portaro.search.z.ZServerRecord;
import cz.sollania.portaro.search.z.ZServerRecordsToRecordsConverter;
import cz.sollania.portaro.search.z.ZServerSearch;
import cz.sollania.portaro.search.z.ZServerService;
import cz.sollania.portaro.search.z.ZServerServiceAppserver;
import cz.sollania.portaro.search.z.ZServerToZServerDatasetConverter;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.cache.Cache;
import org.springframework.cache.caffeine.CaffeineCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.util.Assert;

@AllArgsConstructor (onConstructor = @__(@ConstructorProperties({
		"codebookLoaderBuilderFactory",
		"jdbcTemplate",
		"queryFactory",
		"converterRegisterer",
		"settingLoader",
		"fondLoader",
		"enabledFondsProvider",
		"allDatatypeToAllValuesProviderMap",
		"mappingAppserver",
		"fieldTypesByFondLoader",
		"recordFactory",
		"departmentAccessor",
		"enabledIncludableFondsExpander",
		"subkindToEnabledFondsExpander",
		"currentAuthShowableFondsLoader",
		"cacheManager",
		"externalRecordRepository",
		"allDatasetsProvider",
		"allowedDatasetsProvider",
		"currentAuthEditableFondsLoader",
		"searchFactoryResolver",
		"bestSuitableFondResolver",
		"recordFieldStringToInstantConverter",
		"recordFieldStringToDateRangeConverter",
		"recordFieldStringToDatetimeRangeConverter"
})))
@Slf4j
@Configuration
public class ZServerConfig {
	
	@NonNull
	private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
	
	@NonNull
	private final NamedParameterJdbcOperations jdbcTemplate;	
	
	@NonNull
	private final QueryFactory queryFactory;

	@NonNull
	private final ConverterRegisterer converterRegisterer;

	@NonNull
	private final SettingLoader settingLoader;

	@NonNull
	private final ByIdLoadable<Fond, Integer> fondLoader;
	
	@NonNull
	private final AllValuesProvider<Fond> enabledFondsProvider;
	
	@NonNull
	private final DatatypedAcceptableValuesRegistry allDatatypeToAllValuesProviderMap;
	
	@NonNull
	private final MappingAppserverService mappingAppserver;

	@NonNull
	private final FieldTypesByFondLoader fieldTypesByFondLoader;

	@NonNull
	private final RecordFactory recordFactory;

	@NonNull
	private final HierarchyLoader<Department> departmentAccessor;

	// Maps one fond to the list of enabled fonds it includes; used to turn a ROOT_FOND search
	// parameter into FOND values.
	@NonNull
	private final Function<Fond, List<Fond>> enabledIncludableFondsExpander;

	// Maps a subkind string to its enabled fonds; used to turn a SUBKIND search parameter into
	// FOND values.
	@NonNull
	private final Function<String, List<Fond>> subkindToEnabledFondsExpander;

	// Supplies the fonds the current user may see; used both for the default ROOT_FOND and for the
	// intersecting constraint on it.
	@NonNull
	private final CurrentAuthFondsLoader currentAuthShowableFondsLoader;

	// Shared composite cache manager; zServerSearchFactory adds its own "search" cache manager to
	// it.
	@NonNull
	private final FallbackableCompositeCacheManager cacheManager;

	@NonNull
	private final Saver<Record, Record> externalRecordRepository;

	// Shared registry of all datasources; Z-server datasources are added to it in registerModule.
	@NonNull
    private final CompositeAddableAllValuesProvider<Datasource> allDatasetsProvider;

	// Per-department registry of allowed datasources; the search factory picks its datasource from
	// it and registerModule adds the Z-server part.
	@NonNull
    private final CompositeAllValuesContextualProvider<Department, Datasource> allowedDatasetsProvider;

	@NonNull
	private final CurrentAuthFondsLoader currentAuthEditableFondsLoader;

	@NonNull
	private final SearchFactoryResolver searchFactoryResolver;

	@NonNull
	private final BestSuitableFondResolver bestSuitableFondResolver;

	@NonNull
	private final Converter<@NonNull String, @NonNull Instant> recordFieldStringToInstantConverter;

	@NonNull
	private final StringToDateRangeConverter recordFieldStringToDateRangeConverter;

	@NonNull
	private final TimezonedStringToDatetimeRangeConverter recordFieldStringToDatetimeRangeConverter;

	// Because this class is a Spring @Configuration, repeated calls to zServerLoader() from other
	// bean methods return the same singleton bean, not a new loader.
	@Bean
	public Codebook<ZServer, Integer> zServerLoader() {
		// Reads Z-servers through SpringDbZServerLoader, resolving their fonds with the fond
		// loader and enabled-fonds provider, and caches the result statically under the name
		// "ZServer".
		return codebookLoaderBuilderFactory.create()
				.providedBy(new SpringDbZServerLoader(
						this.jdbcTemplate,
						this.queryFactory,
						this.fondLoader,
						this.enabledFondsProvider
				))
				.staticCached(ZServer.class.getSimpleName())
				.build();
	}

	@Bean
	public ContextualProvider<Department, List<ZServer>> allowedZServersDepartmentedProvider() {
		// Each department sees only the Z-servers enabled by the ENABLED_ZSERVERS setting; the
		// SHOW_ALL_ZSERVERS setting can switch that department to the full list.
		return new FilteredAndSortedAllValuesContextualProvider<>(
				zServerLoader(),
				settingLoader.getDepartmentedProvider(SettingKeys.ENABLED_ZSERVERS)
		).withConditionallyShowAll(settingLoader.getDepartmentedProvider(SettingKeys.SHOW_ALL_ZSERVERS));
	}

	@Bean
	public AllValuesProvider<ZServerDatasource> allZServerDatasetsProvider() {
		// Converts every Z-server from the loader into a ZServerDatasource, one to one.
		return ConvertingAllValuesProvider.byItemConverter(zServerLoader(), new ZServerToZServerDatasetConverter());
	}

	@Bean
	public ContextualProvider<Department, List<ZServerDatasource>> allowedZServerDatasetsProvider() {
		ContextualProvider<Department, List<ZServer>> provider = allowedZServersDepartmentedProvider();
		ListToModifiedListConverter<ZServer, ZServerDatasource> converter = new ListToModifiedListConverter<>(new ZServerToZServerDatasetConverter());
		// Applies the same item conversion to each department's filtered Z-server list, so allowed
		// datasets follow the department settings.
		return provider.andThen(converter::convert);
	}

	@Bean
	public ZServerService zServerService() {
		// Builds the query from a restriction via restrictionToZServerQueryConverter, sends it
		// through the mapping appserver, and converts the MARC XML answer into record details.
		ZServerServiceAppserver pureService = new ZServerServiceAppserver(
				this.mappingAppserver, zServerLoader(),
				new ZServerQueryBuilder(this.restrictionToZServerQueryConverter()),
				new MarcXmlToDetailConverterImpl(true, this.fieldTypesByFondLoader, this.recordFieldStringToInstantConverter, this.recordFieldStringToDateRangeConverter, this.recordFieldStringToDatetimeRangeConverter, this.fondLoader),
				this.bestSuitableFondResolver
		);
		// Before the inner service runs, SUBKIND and ROOT_FOND parameters are expanded into FOND
		// values through the two injected expander functions.
		return new ParametersConvertingZServerService(pureService)
				.withExpandingParam(CoreSearchParams.SUBKIND, RecordConstants.SearchParams.FOND, this.subkindToEnabledFondsExpander)
				.withExpandingParam(RecordConstants.SearchParams.ROOT_FOND, RecordConstants.SearchParams.FOND, this.enabledIncludableFondsExpander)
				;
	}

	@Bean
	public SearchFactory<RangePaging> zServerSearchFactory() {
		// The factory is selected through a matcher on the datasource group built from the string
		// "external-".
		SearchFactory<RangePaging> zServerSearchFactory = new SearchFactoryMatching<RangePaging>(
				new SearchFactoryResolverMatcherByDatasourceGroup("external-")) {
					@Override
					public AbstractStandardSearch<MapBackedParams, Record, RangePaging> createSearch(@NonNull MapBackedParams customParams, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull DetailLevel detailLevel) {
						// Any detail level other than FULL throws IllegalStateException before any
						// parameters are built.
						Assert.state(detailLevel == DetailLevel.FULL, "Only full detail level is supported for zserver search");
						// These defaults are computed lazily inside the builder for each search,
						// so they reflect the context department and user at search creation time.
						MapBackedParams defaultDynamicParams = MapBackedParams.build(p -> {
							// The department default is the whole family of the context
							// department, not only the department itself.
							p.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.FAMILY));
							p.set(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx));
							// ROOT_FOND must be set above before this runs, because the second
							// filter reads it from p. With no non-null DATASOURCE_GROUP parameter
							// every allowed datasource passes the first filter; otherwise only
							// datasources of that group pass. The first one in provider order that
							// supports any of the root fonds is taken, and an
							// ItemNotFoundException is thrown if none qualifies.
							Datasource firstSupportedDatasource = allowedDatasetsProvider.getOn(ctx).stream()
									.filter(dsrc -> !customParams.hasNotNull(RecordConstants.SearchParams.DATASOURCE_GROUP) || dsrc.isOfGroup(customParams.get(RecordConstants.SearchParams.DATASOURCE_GROUP)))
									.filter(dsrc -> dsrc.supportsAnyOfFonds(p.get(RecordConstants.SearchParams.ROOT_FOND)))
									.findFirst().orElseThrow(() -> new ItemNotFoundException(Datasource.class, p, Texts.ofNative("No datasource (z-server) supporting/allowed this search parameters")));
							p.set(RecordConstants.SearchParams.DATASOURCE, firstSupportedDatasource);
						});
						// Editable fonds are fetched once per search and handed to the record
						// converter.
						List<Fond> userEditableFonds = currentAuthEditableFondsLoader.getAllByAuth(currentAuth, ctx);
						// Found Z-server records are first turned into records using the editable
						// fonds, then passed through AllSavingNoopListConverter bound to the
						// external record repository.
						Converter<List<ZServerRecord>, List<Record>> zServerRecordsToRecordsConverter = new ZServerRecordsToRecordsConverter(recordFactory, userEditableFonds).andThen(new AllSavingNoopListConverter<>(externalRecordRepository));
						// The root fonds actually searched are intersected with the fonds the user
						// may see, and the dynamic defaults apply where the caller gave no value.
						return ConvertingStandardSearch.of(
								new ZServerSearch(zServerService()),
								zServerRecordsToRecordsConverter
						)
								.pageSizeChangeable(true)
								.withIntersectingConstraintParam(RecordConstants.SearchParams.ROOT_FOND, currentAuthShowableFondsLoader.getAllByAuth(currentAuth, ctx))
								.withDefaultDynamicParams(defaultDynamicParams);
					}
				};
		// A separate Caffeine cache manager owns the "search" cache so its limits and removal
		// listener apply only to Z-server searches.
		CaffeineCacheManager zServerSearchCaching = new CaffeineCacheManager("search");
		// At most 100 searches are kept, each for 10 minutes after being written; inserting a
		// 101st causes a size eviction of one entry.
		zServerSearchCaching.setCaffeine(Caffeine.newBuilder()
				.maximumSize(100)
				.expireAfterWrite(10, TimeUnit.MINUTES)
				.removalListener((RemovalListener<Object, Object>) (key, value, cause) -> {
					// A search removed for any reason except replacement (expiry, size, explicit
					// removal, collection) is closed; a replaced entry is left open.
					if (cause != RemovalCause.REPLACED) {
						((Search) Objects.requireNonNull(value)).close();
					}
				}));
		// The new manager must be registered before the lookup below, which goes through the
		// composite manager and fails with NullPointerException if no "search" cache is found.
		this.cacheManager.addCacheManager(zServerSearchCaching);
		Cache searchCache = Objects.requireNonNull(cacheManager.getCache("search"));
		// The matching factory is wrapped so created searches are stored in and served from the
		// "search" cache.
		zServerSearchFactory = new SearchFactoryCaching(searchCache, zServerSearchFactory);
		return zServerSearchFactory;
	}

	@Bean
	public Converter<Restriction<? extends SearchField>, String> restrictionToZServerQueryConverter() {
		// Restrictions are rendered into Z-server query strings, with field definitions resolved
		// from an in-memory loader.
		return new RestrictionToZServerQueryConverter(new ZServerQueryFieldLoaderInMemory());
	}

	// Runs on ApplicationReadyEvent, so Z-server beans join the shared registries only once the
	// context is fully started.
	@EventListener (ApplicationReadyEvent.class)
	public void registerModule() {
		// Makes Z-servers available as acceptable values for the Z_SERVER datatype and convertible
		// from integer ids.
		this.allDatatypeToAllValuesProviderMap.registerEquals(ZServerConstants.Datatype.Z_SERVER, this.zServerLoader());
		this.converterRegisterer.registerForIntegerId(ZServer.class, this.zServerLoader());
		// Adds the cached search factory to the resolver with the value 2000, then contributes
		// Z-server datasets to both the global and the per-department datasource registries.
		this.searchFactoryResolver.with(zServerSearchFactory(), 2000);
		this.allDatasetsProvider.withProvider(allZServerDatasetsProvider());
		this.allowedDatasetsProvider.add(allowedZServerDatasetsProvider());
	}

}
