/*
 * Spring configuration that builds the database connection pools, the JDBC templates over them,
 * the appserver clients, the health indicators and the Caffeine cache managers. Creating the
 * dataSource bean first runs updateResources, which closes the injected initDataSource, opens a
 * short-lived update pool and applies the database update providers in a fixed order. It then
 * marks databaseStructureHealthIndicator up or down. The other three pools are declared @DependsOn
 * dataSource, so they open only after that update step has finished or failed. Bean methods here
 * call one another, and in a @Configuration class those calls go through Spring's proxy and return
 * the container's single instance instead of building a new object.
 */
package cz.sollania.portaro.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import cz.sollania.portaro.ExternalLogFields;
import cz.sollania.portaro.alert.Alert;
import cz.sollania.portaro.appserver.Appserver;
import cz.sollania.portaro.appserver.AppserverAuthorizerByKey;
import cz.sollania.portaro.appserver.AppserverFileDataStreamer;
import cz.sollania.portaro.appserver.AppserverService;
import cz.sollania.portaro.appserver.AppserverXmlMapperFactory;
import cz.sollania.portaro.appserver.AuthorizedAppserverService;
import cz.sollania.portaro.appserver.BasicAppserverService;
import cz.sollania.portaro.appserver.CircuitBreakingAppserverService;
import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.MappingAppserverDmlAppserverService;
import cz.sollania.portaro.appserver.mapping.BasicMappingAppserverService;
import cz.sollania.portaro.appserver.properties.AppserverPropertiesLoader;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.cache.FallbackableCompositeCacheManager;
import cz.sollania.portaro.commons.cache.StaticCacheFactory;
import cz.sollania.portaro.commons.io.FileDataStreamerSpecificFileDataStreamer;
import cz.sollania.portaro.commons.object.CompositeAddableAllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.commons.webclient.HttpClientWebFileDataStreamer;
import cz.sollania.portaro.commons.webclient.RestRemoteFileDataStreamer;
import cz.sollania.portaro.database.DatabaseProductNameProvider;
import cz.sollania.portaro.databaseproperties.DataSourceFactory;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.file.SpringDbFileDataStreamer;
import cz.sollania.portaro.licence.BusinessVersion;
import cz.sollania.portaro.licence.EnumeratedBusinessVersion;
import cz.sollania.portaro.licence.valcode.CipheredValidationCodeLicenceKeyDecoder;
import cz.sollania.portaro.licence.valcode.DecipheredValidationCodeLicenceKeyDecoder;
import cz.sollania.portaro.monitoring.health.AppserverHealthMonitor;
import cz.sollania.portaro.monitoring.health.AppserverPropertiesLoaderAppserverHealthMonitor;
import cz.sollania.portaro.monitoring.health.StaticSettableHealthIndicator;
import cz.sollania.portaro.resourcesupdate.DbFileUpdateFactory;
import cz.sollania.portaro.resourcesupdate.Portaro13UpdatesProvider;
import cz.sollania.portaro.resourcesupdate.Portaro20UpdatesProvider;
import cz.sollania.portaro.resourcesupdate.Portaro21UpdatesProvider;
import cz.sollania.portaro.resourcesupdate.ResourceUpdateDisabledException;
import cz.sollania.portaro.resourcesupdate.ResourcesUpdaterImpl;
import cz.sollania.portaro.resourcesupdate.UpdateFactory;
import cz.sollania.portaro.resourcesupdate.V23UpdatesProvider;
import cz.sollania.portaro.resourcesupdate.migrationto20.Migration13To20UpdatesProvider;
import cz.sollania.portaro.search.CacheMode;
import cz.sollania.portaro.sql.generator.DbSpecificsFactory;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.io.Closeable;
import java.io.IOException;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.sql.DataSource;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.caffeine.CaffeineCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.web.client.RestTemplate;

@Configuration
@RequiredArgsConstructor
@Slf4j
public class DataSourceConfig {

	@Value("${portaro.instance.name}")
	private String instanceName;

	@Value("${appserver.apiSecret}")
	private String appserverApiSecret;

	/**
	 * Used only when the database type is exactly "firebird"; see dbUpdateDatabaseProperties.
	 */
	@Value("${database.firebirdDbUpdateUsername}")
	private String firebirdDbUpdateUsername;

	@Value("${database.firebirdDbUpdatePassword}")
	private String firebirdDbUpdatePassword;

	/**
	 * When true, a failure in updateResources is rethrown, so creating the dataSource bean fails;
	 * when false, the error is logged and the pools are still built.
	 */
	@Value("${portaro.resources-update.strict}")
	private boolean strictResourceUpdates;

	/**
	 * Passed unchanged to every ResourcesUpdaterImpl created in updateResources.
	 */
	@Value("${portaro.resources-update.enabled}")
	private boolean resourceUpdatesEnabled;

	@NonNull
	private final RestTemplate rest;

	@NonNull
	private final Provider<@NonNull ZoneId> databaseColumnsTimeZoneProvider;

	@NonNull
	private final DatabaseProperties databaseProperties;

	@NonNull
	private final Appserver appserver;

	@NonNull
	private final AppserverPropertiesLoader appserverPropertiesLoader;

	@NonNull
	private final ObjectMapper xmlMapper;

	@NonNull
	private final Provider<@NonNull BusinessVersion> licenceVersionProvider;
	
	/**
	 * Closed at the start of updateResources, before the update pool is opened.
	 */
	@NonNull
	private final Closeable initDataSource;

	@NonNull
	private final DbSpecificsFactory dbSpecificsFactory;

	@Bean
	public String instanceName() {
		return instanceName;
	}

	@Bean
	public ExternalLogFields externalLogFields() {
		return new ExternalLogFields(new HashMap<>());
	}

	/**
	 * Holds the moment the container created this bean.
	 */
	@Bean
	public Date startTime() {

		return new Date();
	}

	@Bean
	public CompositeAddableAllValuesProvider<Alert> globalAlertsProvider() {

		return CompositeAddableAllValuesProvider.ofEmpty();
	}
	
	@Bean
	public AppserverHealthMonitor appserverHealthMonitor(){
		
		return new AppserverPropertiesLoaderAppserverHealthMonitor(appserverPropertiesLoader);
	}

	/**
	 * Every call to the appserver through this bean passes the circuit breaker, which consults
	 * appserverHealthMonitor.
	 */
	@Bean
	public AppserverService basicAppserverService() {

		final BasicAppserverService delegate = new BasicAppserverService(
				appserver.url(),
				rest,
				xmlMapper);

		return new CircuitBreakingAppserverService(delegate, appserverHealthMonitor());
	}
	
	@Bean
	public AppserverService authorizedAppserverService() {
		
		// The authorizer reaches the appserver through a mapping wrapper over the same
		// circuit-breaking service that the authorized service below delegates to, so
		// authorization calls also go through the breaker.
		final AppserverAuthorizerByKey authorizer = new AppserverAuthorizerByKey(xmlMapper, new BasicMappingAppserverService(basicAppserverService()), appserverApiSecret);
		return new AuthorizedAppserverService(basicAppserverService(), authorizer);
		
	}

	/**
	 * All three indicators start as unknown. In this class only databaseStructureHealthIndicator
	 * is changed, by updateResources.
	 */
	@Bean
	public StaticSettableHealthIndicator databaseStructureHealthIndicator(){
		
		return StaticSettableHealthIndicator.initiallyUnknown();
	}
	
	@Bean
	public StaticSettableHealthIndicator fieldTypeHealthIndicator(){
		
		return StaticSettableHealthIndicator.initiallyUnknown();
	}
	
	@Bean
	public StaticSettableHealthIndicator filesystemStructureHealthIndicator(){
		
		return StaticSettableHealthIndicator.initiallyUnknown();
	}

	@Bean
	@DependsOn("externalLogFields")
	public DataSource dataSource() {

		updateResources();

		return createStandardDataSource("portaro-critical-pool", cfg -> cfg.setAutoCommit(true));
	}

	@Primary
	@Bean
	@DependsOn("dataSource")
	public DataSource notAutocommitDataSource() {

		return createStandardDataSource("portaro-critical-non-autocommit-pool", cfg -> cfg.setAutoCommit(false));
	}

	@Bean
	@DependsOn("dataSource")
	public DataSource fileStreamAutoCommittingDataSource() {

		return createStandardDataSource("portaro-file-stream-pool", cfg -> cfg.setAutoCommit(true));
	}

	@Bean
	@DependsOn("dataSource")
	public DataSource notCriticalDataSource() {

		return createStandardDataSource("portaro-non-critical-pool", cfg -> cfg.setAutoCommit(true));
	}

	/**
	 * Each call opens a new Hikari pool with the given name. The column time zone is read from its
	 * provider at that moment, and the configurer sets only the autocommit mode on top of
	 * DataSourceFactory's settings.
	 */
	private HikariDataSource createStandardDataSource(String poolName, Consumer<HikariConfig> configurer) {
		return DataSourceFactory.createDataSource(poolName, databaseProperties, databaseColumnsTimeZoneProvider.get(), configurer);
	}

	/**
	 * Brings the database structure up to date through the version-gated providers below, using a
	 * dedicated pool that is closed before the method returns.
	 */
	private void updateResources() {
		final TimeMeter tm = TimeMeter.start();

		// If the licence provider throws, the version stays V2_3, so every assertAtLeast below
		// passes and all update steps run.
		BusinessVersion licenceVersion = EnumeratedBusinessVersion.V2_3;

		try {
			licenceVersion = licenceVersionProvider.get();
		} catch (Exception e) {
			log.error("Error while resolving licence version, fallbacking to {}", licenceVersion, e);
		}

		try {
			// The init pool is closed before the update pool opens. A failure to close is only
			// logged and does not stop the update.
			initDataSource.close();
		} catch (IOException e) {
			log.error("Error while closing initDataSource", e);
		}

		// Try-with-resources closes the update pool on every exit path. The pool uses the update
		// credentials, and the no-op configurer keeps the factory defaults.
		try (HikariDataSource dataSource = DataSourceFactory.createDbUpdateDataSource(dbUpdateDatabaseProperties(), databaseColumnsTimeZoneProvider.get(), __ -> {})) {

			final JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
			// One hour
			jdbcTemplate.setQueryTimeout(Math.toIntExact(TimeUnit.HOURS.toSeconds(1)));

			final NamedParameterJdbcTemplate namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(jdbcTemplate);

			// dbUpdateDatabaseProperties() is called as a bean method here and below, so each call
			// returns the same container instance.
			final QueryFactory queryFactory = QueryFactory.of(dbUpdateDatabaseProperties(), dbSpecificsFactory);

			final String databaseType = dbUpdateDatabaseProperties().getType();

			final String customFolderPath = "!!!DEPRECATED!!!";

			// Update steps that need the appserver go through the authorized, circuit-breaking
			// service.
			DmlAppserverService dmlAppserverService = new MappingAppserverDmlAppserverService(
				new BasicMappingAppserverService(authorizedAppserverService()));

			final AppserverFileDataStreamer appserverRemoteStreamer = AppserverFileDataStreamer.ofOriginalData(appserver.url(), rest);
			// File data can be streamed from the database, from the appserver or from a web URL.
			final SpringDbFileDataStreamer fileDataStreamer = SpringDbFileDataStreamer.ofOriginalData(namedParameterJdbcTemplate, queryFactory,
				new FileDataStreamerSpecificFileDataStreamer(appserverRemoteStreamer),
				new HttpClientWebFileDataStreamer(new RestRemoteFileDataStreamer(rest)));

			final UpdateFactory updateFactory = new UpdateFactory(jdbcTemplate, databaseType, new DatabaseProductNameProvider(jdbcTemplate));

			final DbFileUpdateFactory dbFileUpdateFactory = new DbFileUpdateFactory(updateFactory, jdbcTemplate, dmlAppserverService, fileDataStreamer);

			// Each step first checks the licence version and then runs one updater. If a check or
			// an update throws, the later steps are skipped and the catch blocks below decide the
			// outcome. For example, with a V2_0 licence the first three steps could run before the
			// V2_1 check stops the chain.
			licenceVersion.assertAtLeast(EnumeratedBusinessVersion.V1_3);
			final Portaro13UpdatesProvider v13Updates = new Portaro13UpdatesProvider(updateFactory, jdbcTemplate, customFolderPath, dbFileUpdateFactory);
			// Each updater gets its own key name and the enabled flag.
			final ResourcesUpdaterImpl v13Updater = new ResourcesUpdaterImpl("version_opac", jdbcTemplate, v13Updates, resourceUpdatesEnabled);
			v13Updater.update();

			licenceVersion.assertAtLeast(EnumeratedBusinessVersion.V2_0);
			// The migration gets a predicate. It decodes a ciphered validation code and tests
			// whether the licence version inside it is at least V2_0.
			final Migration13To20UpdatesProvider v13To20Updates = new Migration13To20UpdatesProvider(updateFactory, jdbcTemplate,
				validationCodeCipher -> new CipheredValidationCodeLicenceKeyDecoder(
					new DecipheredValidationCodeLicenceKeyDecoder()).decode(validationCodeCipher).licenceVersion().isAtLeast(EnumeratedBusinessVersion.V2_0));
			final ResourcesUpdaterImpl v13To20Updater = new ResourcesUpdaterImpl("version_mig_2_0", jdbcTemplate, v13To20Updates, resourceUpdatesEnabled);
			v13To20Updater.update();

			licenceVersion.assertAtLeast(EnumeratedBusinessVersion.V2_0);
			final Portaro20UpdatesProvider v20Updates = new Portaro20UpdatesProvider(updateFactory, dbFileUpdateFactory);
			final ResourcesUpdaterImpl v20Updater = new ResourcesUpdaterImpl("version_opac_2_0", jdbcTemplate, v20Updates, resourceUpdatesEnabled);
			v20Updater.update();

			licenceVersion.assertAtLeast(EnumeratedBusinessVersion.V2_1);
			final Portaro21UpdatesProvider v21Updates = new Portaro21UpdatesProvider(updateFactory, dbFileUpdateFactory);
			final ResourcesUpdaterImpl v21Updater = new ResourcesUpdaterImpl("version_opac_2_1", jdbcTemplate, v21Updates, resourceUpdatesEnabled);
			v21Updater.update();

			licenceVersion.assertAtLeast(EnumeratedBusinessVersion.V2_3);
			final V23UpdatesProvider v23Updates = new V23UpdatesProvider(updateFactory, dbFileUpdateFactory);
			final ResourcesUpdaterImpl v23Updater = new ResourcesUpdaterImpl("v2_3", jdbcTemplate, v23Updates, resourceUpdatesEnabled);
			v23Updater.update();

			// Reached only after every step has completed, so the indicator goes up only on a full
			// run.
			dataSource.close();
			
			databaseStructureHealthIndicator().setUp();

		} catch (ResourceUpdateDisabledException e) {
			throw e;
		} catch (Exception e) {

			// Any other failure marks the indicator down with its cause. It is then rethrown or
			// only logged, depending on strictResourceUpdates.
			databaseStructureHealthIndicator().setDown(e);
			
			if (strictResourceUpdates) {
				log.error("Error while update (strict resources update flag is enabled, rethrowing exception)", e);
				throw e;
			}

			log.error("Error while update", e);
		}

		// Logged only when the method did not rethrow.
		log.debug("Structures update took {}", tm.elapsedTimeString());

	}

	/**
	 * The type check is a case-sensitive equals on "firebird". For any other type the shared
	 * databaseProperties object is returned as it is, so the update runs with the normal
	 * credentials.
	 */
	@Bean
	public DatabaseProperties dbUpdateDatabaseProperties() {
		if (!databaseProperties.getType().equals("firebird"))
			return databaseProperties;

		// dla firebirda aktualizacje wykonuje osobny użytkownik
		return databaseProperties.withUsername(firebirdDbUpdateUsername).withPassword(firebirdDbUpdatePassword);
	}
	
	@Bean
	public ObjectMapper appserverXmlMapper(){
		
		return AppserverXmlMapperFactory.createAppserverXmlMapper(false);
	}
	
	@Bean
	public NamedParameterJdbcOperations autoCommittingJdbcTemplate() {
		
		// getJdbcOperations() is cast to JdbcTemplate because that is what
		// NamedParameterJdbcTemplate creates around a DataSource. Queries time out after 35
		// seconds, and at most 20,000 rows are read from any result.
		final NamedParameterJdbcOperations jdbcTemplate =  new NamedParameterJdbcTemplate(dataSource());
		((JdbcTemplate) jdbcTemplate.getJdbcOperations()).setQueryTimeout(35);
		((JdbcTemplate) jdbcTemplate.getJdbcOperations()).setMaxRows(20_000);

		return jdbcTemplate;
	}

	@Bean
	public NamedParameterJdbcOperations notAutoCommittingJdbcTemplate() {

		final NamedParameterJdbcOperations jdbcTemplate =  new NamedParameterJdbcTemplate(notAutocommitDataSource());
		((JdbcTemplate) jdbcTemplate.getJdbcOperations()).setQueryTimeout(35);
		((JdbcTemplate) jdbcTemplate.getJdbcOperations()).setMaxRows(20_000);

		return jdbcTemplate;
	}

	/**
	 * Returns the same autocommit template bean under a second name.
	 */
	@Bean
	public NamedParameterJdbcOperations jdbcTemplate() {

		return autoCommittingJdbcTemplate();
	}

	@Bean
	public NamedParameterJdbcOperations fileStreamAutoCommittingJdbcTemplate(){

		final NamedParameterJdbcOperations template = new NamedParameterJdbcTemplate(fileStreamAutoCommittingDataSource());
		((JdbcTemplate) template.getJdbcOperations()).setQueryTimeout(35);
		((JdbcTemplate) template.getJdbcOperations()).setMaxRows(200);
		
		return template;
	}

	@Bean
	public NamedParameterJdbcOperations notCriticalJdbcTemplate(){

		final NamedParameterJdbcOperations template = new NamedParameterJdbcTemplate(notCriticalDataSource());
		((JdbcTemplate) template.getJdbcOperations()).setQueryTimeout(35);
		((JdbcTemplate) template.getJdbcOperations()).setMaxRows(20_000);
		
		return template;
	}

	@Bean
	public Provider<@NonNull String> databaseProductNameProvider() {

		// Built on dataSource(), so the product name is read only after the update step. The
		// cached wrapper reuses that value.
		return new DatabaseProductNameProvider(new JdbcTemplate(dataSource())).cached();
	}

	@Bean
	public CacheService cacheService() {

		return new CacheService(cacheManager());
	}

	/**
	 * Primary cache manager that combines the unnamed, on-demand manager with the three named
	 * ones. CaffeineCacheManagers created with names are fixed to those names, so only the unnamed
	 * one can create other caches on demand.
	 */
	@Primary
	@Bean
	public FallbackableCompositeCacheManager cacheManager() {

		return new FallbackableCompositeCacheManager(noExpiringCacheManager())
			.addCacheManager(tenMinutesExpiringCacheManager())
			.addCacheManager(fewSecondsExpiringCacheManager())
			.addCacheManager(longTermCacheManager());
	}

	@Bean
	public CaffeineCacheManager noExpiringCacheManager() {
		final CaffeineCacheManager fallbackCacheManager = new CaffeineCacheManager();
		// No size or time limit is set, so entries stay until evicted some other way. Statistics
		// are recorded as in every manager here.
		fallbackCacheManager.setCaffeine(Caffeine.newBuilder().recordStats());
		return fallbackCacheManager;
	}

	@Bean
	public CaffeineCacheManager longTermCacheManager() {
		final CaffeineCacheManager longTermCaching = new CaffeineCacheManager("rawableSearchLongTerm");
		// Holds at most 1000 entries, each kept for CacheMode.LONGTERM's duration after it is
		// written.
		longTermCaching.setCaffeine(Caffeine.newBuilder().maximumSize(1000L).expireAfterWrite(CacheMode.LONGTERM.getDuration()).recordStats());
		return longTermCaching;
	}

	@Bean
	public CaffeineCacheManager tenMinutesExpiringCacheManager() {
		final CaffeineCacheManager tenMinutesExpiringCaching = new CaffeineCacheManager(
			"departmentsByRequestUrl",
			"templateDescriptors",
			"recordEditLevel",
			"showableEditorFonds",
			"editableEditorFonds",
			"userEditableDepartments",
			"userReadableDepartments",
			"filterByRootId",
			"userRelations"
		);
		// Each named cache holds up to 1000 entries, and each entry expires 10 minutes after it is
		// written.
		tenMinutesExpiringCaching.setCaffeine(Caffeine.newBuilder().maximumSize(1000L).expireAfterWrite(10, TimeUnit.MINUTES).recordStats());
		return tenMinutesExpiringCaching;
	}

	@Bean
	public CaffeineCacheManager fewSecondsExpiringCacheManager() {
		final CaffeineCacheManager fewSecondsExpiringCaching = new CaffeineCacheManager(
			"searchedUsersByParams",
			"searchedUsersCountByParams",
			"searchedItemsByParams",
			"searchedItemsCountByParams"
		);
		// Search results and counts expire 60 seconds after they are written, with at most 100
		// entries per cache.
		fewSecondsExpiringCaching.setCaffeine(Caffeine.newBuilder().maximumSize(100L).expireAfterWrite(60, TimeUnit.SECONDS).recordStats());
		return fewSecondsExpiringCaching;
	}

	@Bean
	public StaticCacheFactory staticCacheFactory(){
		
		return new StaticCacheFactory.FullCacheReturningFactory();
	}

}
