/*
 * Wires the location side of placement management into Spring: a cached codebook of locations read
 * through JPA, a JDBC loader for department–location relations, and the savers and deleters that
 * change them. Calls between the @Bean methods go through the @Configuration proxy, so each call
 * returns the one container-held instance; the location codebook, for example, is shared by the
 * relation loader, the relation converter and the id converters. The location saver and the
 * location deleter clear the same cache key that the codebook fills. The deleter and the relation
 * saver are layered as a pre-hook running saveTransactionAuthenticator, then a transaction, then
 * the inner store.
 */
package cz.sollania.portaro.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.appserver.config.AppserverCustomSettingsRefresher;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.commons.cache.CacheCleaningDeleter;
import cz.sollania.portaro.commons.cache.CacheCleaningSaver;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.StringToIntegerConverter;
import cz.sollania.portaro.commons.object.IdSettable;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadableByIdLoaderAdapter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.GenericHookableDeleter;
import cz.sollania.portaro.commons.object.repo.GenericHookableSaver;
import cz.sollania.portaro.commons.object.repo.PostConvertingSaver;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.TransactionalDeleter;
import cz.sollania.portaro.commons.object.repo.TransactionalSaver;
import cz.sollania.portaro.database.FlushingMultiJpaSaver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.location.DepartmentLocationRelation;
import cz.sollania.portaro.location.DepartmentLocationRelationDeleter;
import cz.sollania.portaro.location.DepartmentLocationRelationEntity;
import cz.sollania.portaro.location.DepartmentLocationRelationFromEntityConverter;
import cz.sollania.portaro.location.DepartmentLocationRelationLoader;
import cz.sollania.portaro.location.DepartmentLocationRelationToEntityConverter;
import cz.sollania.portaro.location.EntityToLocationConverter;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.location.LocationDeleter;
import cz.sollania.portaro.location.LocationEntity;
import cz.sollania.portaro.location.LocationToEntityConverter;
import cz.sollania.portaro.location.LocationWithDepartments;
import cz.sollania.portaro.location.LocationWithDepartmentsDelegatingSaver;
import cz.sollania.portaro.location.ReadableLocationsContextualProvider;
import cz.sollania.portaro.location.SpringDbDepartmentLocationRelationLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.tx.TransactionTemplateFactory;

import jakarta.persistence.EntityManager;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Configuration
@RequiredArgsConstructor
public class PlacementConfig {

	@NonNull
	private final NamedParameterJdbcOperations jdbcTemplate;
	@NonNull
	private final QueryFactory queryFactory;
	@NonNull
	private final CacheService cacheService;
	@NonNull
	private final ByIdLoadable<Department, Integer> departmentLoader;
	@NonNull
	private final DepartmentAccessor departmentAccessor;
	@NonNull
	private final SaverBuilderFactory saverBuilderFactory;
	@NonNull
	private final ConverterRegisterer converterRegisterer;
	@NonNull
	private final TransactionTemplateFactory defaultTransactionTemplateFactory;
	@NonNull
	private final EntityManager entityManager;
	/**
	 * Used by both deleters, while the relation loader reads through jdbcTemplate.
	 */
	@NonNull
	private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
	@NonNull
	private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
	@NonNull
	private final ObjectMapper xmlMapper;
	@NonNull
	private final MappingAppserverService mappingAppserver;
	@NonNull
	private final SettingLoader settingLoader;
	
	/**
	 * Loads every LocationEntity through JPA sorted by its order property, converts each to a
	 * Location and caches the result statically under the key "Location"; locationSaver and
	 * locationDeleter clear that same key, so the three names must stay equal.
	 */
	@Bean
	public Codebook<Location, Integer> locationLoader() {
		return codebookLoaderBuilderFactory.create()
				.providedByJpa(LocationEntity.class, "order")
				.convertedEachBy(new EntityToLocationConverter())
				.staticCached(Location.class.getSimpleName())
				.build();
	}
	
	/**
	 * Registered under two bean names, so code asking for either the readable or the allowed
	 * provider gets this single instance, built from departmentAccessor and the relation loader.
	 */
	@Bean({"readableLocationsContextualProvider", "allowedLocationsContextualProvider"})
	public ContextualProvider<Department, List<Location>> readableLocationsContextualProvider() {
		return new ReadableLocationsContextualProvider(departmentAccessor, departmentLocationRelationLoader());
	}
	
	/**
	 * Relations are read with plain JDBC; the two adapters let the loader resolve many department
	 * and location ids at once from by-id loaders, the location side going through the cached
	 * codebook.
	 */
	@Bean
	public DepartmentLocationRelationLoader departmentLocationRelationLoader() {
		return new SpringDbDepartmentLocationRelationLoader(jdbcTemplate,
				queryFactory,
				new AllByIdsLoadableByIdLoaderAdapter<>(departmentLoader),
				new AllByIdsLoadableByIdLoaderAdapter<>(locationLoader()));
	}
	
	/**
	 * Converts a Location to a LocationEntity before storing, sets the id through
	 * IdSettable::setId after converting it from a String to an Integer, then clears the Location
	 * cache so the codebook reloads.
	 */
	@Bean
	public Saver<Location, Location> locationSaver() {
		return saverBuilderFactory.<Location, Integer>saver()
				.intermediateConverting(new LocationToEntityConverter())
				.idSetting(LocationEntity.class, new StringToIntegerConverter(), IdSettable::setId)
				.withClearedCacheName(Location.class.getSimpleName())
				.build();
	}
	
	/**
	 * Because the bean is a singleton, the saveTransactionAuthenticator passed by
	 * locationWithDepartmentsSaver is only used if that call is the one that creates it.
	 */
	@Bean
	public DepartmentLocationRelationDeleter departmentLocationRelationDeleter(@NonNull Runnable saveTransactionAuthenticator) {
		return new DepartmentLocationRelationDeleter(queryFactory, notAutoCommittingJdbcTemplate, saveTransactionAuthenticator);
	}
	
	/**
	 * Layers from the outside: cache cleaning, whose cleaner is the appserver refresher, then one
	 * transaction around the delegating saver, which gets the relation deleter, the location saver
	 * and the relation saver.
	 */
	@Bean
	public Saver<LocationWithDepartments, LocationWithDepartments> locationWithDepartmentsSaver(@NonNull Runnable saveTransactionAuthenticator) {
		return CacheCleaningSaver.fromGenericCleaner(new TransactionalSaver<>(
				new LocationWithDepartmentsDelegatingSaver(departmentLocationRelationDeleter(saveTransactionAuthenticator),
						locationSaver(),
						departmentLocationRelationSaver(saveTransactionAuthenticator)),
				defaultTransactionTemplateFactory.get()),
				appserverLocationsRefresher());
	}
	
	/**
	 * A list of relations is converted to entities, all are saved through a SimpleJpaRepository
	 * and flushed, and the saved entities are converted back with the department and location
	 * loaders. The transaction wraps this pipeline, and saveTransactionAuthenticator is registered
	 * as a pre-hook on the outermost layer, outside that transaction.
	 */
	@Bean
	public Saver<List<DepartmentLocationRelation>, List<DepartmentLocationRelation>> departmentLocationRelationSaver(@NonNull Runnable saveTransactionAuthenticator) {
		return new GenericHookableSaver<>(
				new TransactionalSaver<>(new PostConvertingSaver<>(new PreConvertingSaver<>(
						new DepartmentLocationRelationToEntityConverter(),
						new FlushingMultiJpaSaver<>(new SimpleJpaRepository<>(DepartmentLocationRelationEntity.class, entityManager))),
						new DepartmentLocationRelationFromEntityConverter(new AllByIdsLoadableByIdLoaderAdapter<>(departmentLoader), locationLoader())
						),
				defaultTransactionTemplateFactory.get()))
				.addPreHook(saveTransactionAuthenticator);
	}

	/**
	 * Gives the refresher the XML mapper, the appserver mapping service, the root-level
	 * APPSERVER_ENABLED setting and the two listed setting names, then switches it to its
	 * afterTransactionCommit form; that returned object is the bean.
	 */
	@Bean
	public AppserverCustomSettingsRefresher appserverLocationsRefresher() {
		return new AppserverCustomSettingsRefresher(xmlMapper,
				mappingAppserver,
				settingLoader.getOnRootProvider(SettingKeys.APPSERVER_ENABLED),
				List.of("def_lokace", "def_pujc_lok")).afterTransactionCommit();
	}
	
	@Bean
	public Deleter<Location> locationDeleter(@NonNull Runnable saveTransactionAuthenticator) {
		// Layers from the outside: pre-hook with saveTransactionAuthenticator, cleaning of the
		// Location cache, a transaction, and the JDBC-based LocationDeleter on the
		// not-auto-committing template.
		GenericHookableDeleter<Location> saver = new GenericHookableDeleter<>(new CacheCleaningDeleter<>(new TransactionalDeleter<>(
				new LocationDeleter(notAutoCommittingJdbcTemplate, queryFactory),
				defaultTransactionTemplateFactory.get()),
				cacheService.createCleanerFor(Location.class.getSimpleName())));
		saver.addPreHook(saveTransactionAuthenticator);
		return saver;
	}
	
	/**
	 * Runs once the application is ready, after all beans exist, so the codebook is fully built
	 * before any converter is registered.
	 */
	@EventListener(ApplicationReadyEvent.class)
	public void registerConverters() {
		// The string form parses the id and looks it up in the same codebook: "12" becomes
		// getById(12), while text that is not an integer makes Integer.valueOf throw
		// NumberFormatException.
		converterRegisterer.registerForIntegerId(Location.class, locationLoader())
				// JSON reads a location by its number or, as the exemplar form writes it back, by its object's id
				.registerForStringId(Location.class, id -> locationLoader().getById(Integer.valueOf(id)));
	}
	
}
