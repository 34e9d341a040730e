/*
 * Wires the startup beans: build version, a single-connection initialization data source, custom
 * settings, licence resolution, HTTP clients and the link to the appserver. Bean methods call one
 * another, and Spring routes those calls to one shared singleton per bean. Through these calls
 * databaseProperties() is built from appserver properties fetched over rest(), and that client
 * depends on httpFactory() and the user agent. Reading settings or the licence key from the
 * database therefore needs the appserver to answer first. Once the application is ready, a
 * listener logs the resolved versions, database, appserver and licence.
 */
package cz.sollania.portaro.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.appserver.Appserver;
import cz.sollania.portaro.appserver.BasicAppserverService;
import cz.sollania.portaro.appserver.mapping.BasicMappingAppserverService;
import cz.sollania.portaro.appserver.properties.AppserverAppserverPropertiesLoader;
import cz.sollania.portaro.appserver.properties.AppserverProperties;
import cz.sollania.portaro.appserver.properties.AppserverPropertiesLoader;
import cz.sollania.portaro.appserver.properties.MultiTryingAppserverPropertiesLoader;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.FallbackingProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.ValidatingProvider;
import cz.sollania.portaro.commons.webclient.HttpFactory;
import cz.sollania.portaro.core.application.VcsBackedPortaroVersion;
import cz.sollania.portaro.core.application.VcsPortaroVersion;
import cz.sollania.portaro.database.DbSpecifics;
import cz.sollania.portaro.database.DbSpecificsPostgresql;
import cz.sollania.portaro.database.IntegerValueDatabaseLoader;
import cz.sollania.portaro.database.PostgresDateRangeCodec;
import cz.sollania.portaro.database.PostgresDatetimeCodec;
import cz.sollania.portaro.database.PostgresDbObjectExtractor;
import cz.sollania.portaro.database.PostgresNoTimezonedDatetimeRangeCodec;
import cz.sollania.portaro.database.PostgresTimezonedDatetimeRangeCodec;
import cz.sollania.portaro.databaseproperties.DataSourceFactory;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.databaseproperties.ForceableConnectionDefinitionProvider;
import cz.sollania.portaro.httpclient.JacksonModifyingRestOperationsFactory;
import cz.sollania.portaro.httpclient.RestOperationsFactory;
import cz.sollania.portaro.licence.BusinessVersion;
import cz.sollania.portaro.licence.Licence;
import cz.sollania.portaro.licence.LicenceKeyDecoder;
import cz.sollania.portaro.licence.LicenceKeyDecodingLicenceKeyExpiredPredicate;
import cz.sollania.portaro.licence.LicenceKeyDecodingLicenceProvider;
import cz.sollania.portaro.licence.LicenceKeyExpiredException;
import cz.sollania.portaro.licence.LicenceServerFetchingLicenceKeyProvider;
import cz.sollania.portaro.licence.jwt.Auth0JwtLicenceKeyDecoder;
import cz.sollania.portaro.logging.TraceIdRepository;
import cz.sollania.portaro.logging.UuidMdcTraceIdRepository;
import cz.sollania.portaro.setting.AllCustomSettingLoaderEnvironmentVariables;
import cz.sollania.portaro.setting.CompositeSimplifiedCustomSettingValueLoader;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.IniNotSetException;
import cz.sollania.portaro.setting.JdbcSimplifiedCustomSettingValueLoader;
import cz.sollania.portaro.setting.SimplifiedCustomSettingValueLoader;
import cz.sollania.portaro.setting.SimplifiedCustomSettingValueLoaderByAllProvider;
import cz.sollania.portaro.sql.generator.DbSpecificsFactory;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.time.Duration;
import java.time.ZoneId;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.hc.client5.http.classic.HttpClient;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.context.support.PropertySourcesPlaceholderConfigurer;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.web.client.RestTemplate;

import static cz.sollania.portaro.CoreConstants.CZECH_TIME_ZONE_ID;
import static cz.sollania.portaro.CoreConstants.ROOT_DEPARTMENT;
import static cz.sollania.portaro.app.CatalogConstants.PORTARO_USER_AGENT_TEMPLATE;
import static cz.sollania.portaro.commons.util.ObjectUtil.nullIfZero;
import static cz.sollania.portaro.commons.util.StringUtil.hasLength;
import static cz.sollania.portaro.commons.util.StringUtil.notEmptyString;

@Configuration
@Slf4j
@SuppressWarnings("java:S1874")
public class InitializationConfig {

    /**
     * Git build metadata. These five values are combined only in portaroVersion(), which feeds the
     * user agent, the startup log lines and currentVersionProvider().
     */
    @Value("${git.build.version}")
    String versionId;

    @Value("${git.commit.time}")
    String versionDateString;

    @Value("${git.commit.id.abbrev}")
    String commitAbbrev;

    @Value("${git.branch}")
    String versionBranch;

    @Value("${git.commit.message.short}")
    String versionLastCommitMessage;

    /**
     * Proxy settings, applied by httpFactory() only when the URL is non-empty. The auth flag and
     * credentials are passed along with it unchanged.
     */
    @Value("${http.proxy.url}")
    String httpProxyUrl;

    @Value("${http.proxy.auth}")
    boolean httpProxyAuth;

    @Value("${http.proxy.username}")
    String httpProxyUsername;

    @Value("${http.proxy.password}")
    String httpProxyPassword;

    @Value("${appserver.url}")
    private String appserverUrl;

    /**
     * Passed to MultiTryingAppserverPropertiesLoader as the number of attempts and the wait
     * between them while the appserver is not yet reachable.
     */
    @Value("${portaro.startupAttemptsPeriod}")
    private Duration startupAttemptsPeriod;

    @Value("${portaro.startupAttemptsCount}")
    private int startupAttemptsCount;

    @Value("${database.username}")
    private String databaseUsername;

    @Value("${database.password}")
    private String databasePassword;

    /**
     * Optional overrides for the connection definition that the appserver reports. An empty string
     * or a port of 0 means no override, because notEmptyString and nullIfZero turn them into null
     * before they reach ForceableConnectionDefinitionProvider.
     */
    @Value("${database.type}")
    private String forcedDatabaseType;

    @Value("${database.host}")
    private String forcedDatabaseHost;

    @Value("${database.port}")
    private int forcedDatabasePort;

    @Value("${database.file}")
    private String forcedDatabaseFile;

    /**
     * Read by customSettingValuesProvider() to collect settings from environment variables and
     * system properties.
     */
    @NonNull
    private final ConfigurableEnvironment environment;

    public InitializationConfig(@NonNull ConfigurableEnvironment environment) {
        this.environment = environment;
    }

    @Bean(name = "propertyConfigInDev")
    public static PropertySourcesPlaceholderConfigurer propertyConfigInDev() {
        return new PropertySourcesPlaceholderConfigurer();
    }


    /**
     * Version of the running build, as opposed to licenceVersionProvider(), which reports the
     * version granted by the licence. Both are printed by logInitializationInfo().
     */
    @Bean
    public Provider<@NonNull BusinessVersion> currentVersionProvider() {
        return portaroVersion()::getBusinessVersion;
    }

    /**
     * Maps the decoded licence to its version. Because initLicenceProvider() is cached, this call
     * does not decode the key a second time.
     */
    @Bean
    public Provider<@NonNull BusinessVersion> licenceVersionProvider() {
        return initLicenceProvider()
                .andThen(Licence::licenceVersion);
    }

    /**
     * The serial code is looked up for the department id from realRootDepartmentIdProvider(). The
     * lookup throws instead of returning null when the setting is absent. The licence server fetch
     * uses this value.
     */
    @Bean
    public Provider<@NonNull String> initRootSerialCodeProvider() {
        return initSimplifiedCustomSettingValueLoader()
                .getProvider(SettingKeys.SERIAL_CODE, realRootDepartmentIdProvider())
                .throwingWhenNull();
    }

    @Bean
    public DbSpecificsFactory dbSpecificsFactory() {
        // The supplier builds a new PostgreSQL specifics object on each create call. Only the
        // range codec without a time zone is given databaseColumnsTimeZoneProvider(), so that
        // zoneless column values can be read in that zone.
        return new DbSpecificsFactory(() -> new DbSpecificsPostgresql(
                new PostgresDbObjectExtractor(
                        PostgresDatetimeCodec.of(),
                        PostgresDateRangeCodec.of(),
                        PostgresNoTimezonedDatetimeRangeCodec.of(databaseColumnsTimeZoneProvider()),
                        PostgresTimezonedDatetimeRangeCodec.of()
                ),
                PostgresDatetimeCodec.of(),
                PostgresDateRangeCodec.of(),
                PostgresTimezonedDatetimeRangeCodec.of()
        ));
    }

    @Bean
    public DbSpecifics dbSpecifics() {
        // Needs databaseProperties(), so creating this bean triggers the appserver properties
        // fetch.
        return dbSpecificsFactory().create(databaseProperties());
    }

    @Bean
    public DataSource initDataSource() {
        // single-connection pool used only during initialization
        return DataSourceFactory.createDataSource("portaro-init-pool", databaseProperties(), databaseColumnsTimeZoneProvider().get(), (cfg) -> {
            cfg.setMaximumPoolSize(1);
        });
    }

    /**
     * Builds settings from environment variables prefixed PORTARO_INI__ and system properties
     * prefixed ini. Each of these values is assigned to ROOT_DEPARTMENT.
     */
    @Bean
    public AllValuesProvider<CustomSetting<String>> customSettingValuesProvider() {
        return AllCustomSettingLoaderEnvironmentVariables.ofEnvironmentVariablesAndSystemProperties(environment, "PORTARO_INI__", "ini.", StaticProvider.of(ROOT_DEPARTMENT));
    }


    @Bean
    public SimplifiedCustomSettingValueLoader initSimplifiedCustomSettingValueLoader() {
        // Combines the environment and system-property loader with a JDBC loader that runs over
        // the single-connection initialization data source.
        return new CompositeSimplifiedCustomSettingValueLoader(
                new SimplifiedCustomSettingValueLoaderByAllProvider(customSettingValuesProvider()),
                new JdbcSimplifiedCustomSettingValueLoader(new JdbcTemplate(initDataSource()), dbSpecifics())
        );
    }

    @Bean
    public Provider<@NonNull Licence> initLicenceProvider() {
        // Decodes whatever key initJwtLicenceKeyProvider() yields. The cached() wrapper means the
        // key source, which may be the licence server, is consulted again only if the cache does
        // not hold a value.
        var provider = new LicenceKeyDecodingLicenceProvider(initJwtLicenceKeyProvider(), licenceKeyDecoder());
        return provider.cached();
    }

    @Bean
    public Provider<@NonNull String> initJwtLicenceKeyProvider() {

        // The key is taken from the settings for the real root department. The lookup throws
        // rather than returning null when no key is set, and that exception is what triggers the
        // fallback below.
        Provider<@NonNull String> fromIniProvider = initSimplifiedCustomSettingValueLoader()
                .getProvider(SettingKeys.LICENCE_KEY, realRootDepartmentIdProvider())
                .throwingWhenNull();

        // The predicate decodes the key to test whether it has expired. When it has,
        // ValidatingProvider throws LicenceKeyExpiredException, which is also a fallback trigger.
        Predicate<@NonNull String> keyExpired = new LicenceKeyDecodingLicenceKeyExpiredPredicate(licenceKeyDecoder());
        var validatingFromIniProvider = ValidatingProvider.invalidWhen(fromIniProvider, keyExpired,expiredJwt -> new LicenceKeyExpiredException());

        // Fetches the key remotely over rest(). The request carries the root serial code and an
        // API key, and both are read from settings with the same throw-when-unset rule.
        Provider<@NonNull String> fromLicenceServerProvider = new LicenceServerFetchingLicenceKeyProvider(
                rest(),
                initRootSerialCodeProvider(),
                initSimplifiedCustomSettingValueLoader()
                        .getProvider(SettingKeys.SOLLANIA_API_KEY, realRootDepartmentIdProvider())
                        .throwingWhenNull()
        );

        // key from settings, falls back to the licence server when unset or expired
        var composed = new FallbackingProvider<>(validatingFromIniProvider, fromLicenceServerProvider)
                .fallbackOnException(IniNotSetException.class)
                .fallbackOnException(LicenceKeyExpiredException.class);

        // No other exception type triggers the fallback: a decoding or database failure in the
        // settings path propagates unchanged.
        return composed;

    }

    @Bean
    public LicenceKeyDecoder licenceKeyDecoder() {
        // The decoder checks keys against a public key built into the decoder class. The same
        // instance serves both the expiry predicate and the licence provider.
        return Auth0JwtLicenceKeyDecoder.ofInternalPublicKey();
    }


    @Bean
    public Provider<@NonNull Integer> realRootDepartmentIdProvider() {
        // Selects id_pujc from def_pujc for the row whose fk_nadr is null. The result is cached,
        // so the query runs once even though several setting lookups pass this provider.
        return IntegerValueDatabaseLoader.ofQuery(new NamedParameterJdbcTemplate(initDataSource()), queryFactory(), "def_pujc", "id_pujc", where -> where.isNull("fk_nadr")).cached();
    }


    @Bean
    public HttpFactory httpFactory() {
        // The user agent is read once here and fixed into the factory. It is not recomputed on
        // each request.
        HttpFactory bean = new HttpFactory(userAgentProvider().get());
        if (hasLength(httpProxyUrl)) {
            // The appserver URL is passed as the single entry of the list argument of withProxy.
            bean.withProxy(httpProxyUrl, httpProxyAuth, httpProxyUsername, httpProxyPassword, List.of(appserverUrl));
        }
        return bean;
    }

    @Bean
    public TraceIdRepository traceIdRepository() {
        return new UuidMdcTraceIdRepository();
    }

    @Bean
    public String httpProxyUrl() {
        return httpProxyUrl;
    }


    @Bean
    public VcsPortaroVersion portaroVersion() {
        // Parses the raw git strings into a version object. That object supplies the business
        // version, the human-readable string and the commit details.
        return VcsBackedPortaroVersion.createFromGitVersionStrings(versionId, commitAbbrev, versionDateString, versionBranch, versionLastCommitMessage);
    }


    @Bean
    public Provider<@NonNull String> userAgentProvider() {
        // The lambda builds the string from the template on each call, filling the version
        // parameter from the shared portaroVersion() bean.
        return () ->
                PORTARO_USER_AGENT_TEMPLATE
                        .withParameter("version", portaroVersion().getValue())
                        .build();
    }


    @Bean
    public Appserver appserver() {
        return new Appserver(appserverUrl);
    }


    @Bean
    public AppserverPropertiesLoader appserverPropertiesLoader() {
        // Both the low-level service and the properties loader use the XML mapper to read
        // appserver responses.
        var mappingService = new BasicMappingAppserverService(new BasicAppserverService(appserver().url(), rest(), xmlMapper()));
        return new AppserverAppserverPropertiesLoader(xmlMapper(), mappingService, appserverUrl);
    }


    @Bean
    public Provider<@NonNull ZoneId> defaultTimeZoneProvider() {
        // This zone and the one in databaseColumnsTimeZoneProvider() are separate beans. They
        // currently return the same constant, but they can be changed independently.
        return StaticProvider.of(CZECH_TIME_ZONE_ID);
    }


    @Bean
    public Provider<@NonNull ZoneId> databaseColumnsTimeZoneProvider() {
        return StaticProvider.of(CZECH_TIME_ZONE_ID);
    }


    @Bean
    public Provider<AppserverProperties> appserverPropertiesProvider() {
        // Retries the base loader up to startupAttemptsCount times, waiting startupAttemptsPeriod
        // between attempts. This lets startup wait for an appserver that is still coming up.
        AppserverPropertiesLoader appserverPropertiesLoader = new MultiTryingAppserverPropertiesLoader(appserverPropertiesLoader(), startupAttemptsCount, startupAttemptsPeriod);
        Provider<AppserverProperties> appserverPropertiesProvider = () -> {
            AppserverProperties appserverProperties = appserverPropertiesLoader.get();
            if (log.isInfoEnabled()) {
                log.info("Initializing Portaro {} - AS {} {}", portaroVersion().getHumanReadableString(), appserverUrl, appserverProperties.version());
            }
            return appserverProperties;
        };
        // Caching ensures that the fetch and its info log line happen once. After that, the driver
        // and URL providers derived below reuse the same properties.
        return appserverPropertiesProvider.cached();
    }

    @Bean
    public Provider<String> appserverPropertiesDatabaseDriverProvider() {
        return appserverPropertiesProvider()
                .andThen(AppserverProperties::databaseDriver);
    }

    @Bean
    public Provider<String> appserverPropertiesDatabaseUrlProvider() {
        return appserverPropertiesProvider()
                .andThen(AppserverProperties::databaseUrl);
    }


    @Bean
    public DatabaseProperties databaseProperties() {
        // Starts from the driver and URL that the appserver reports, then applies any forced
        // parts. For example, database.port=5433 overrides only the port, while database.port=0
        // keeps the reported one.
        ForceableConnectionDefinitionProvider connectionDefinitionProvider = new ForceableConnectionDefinitionProvider(
                appserverPropertiesDatabaseDriverProvider(),
                appserverPropertiesDatabaseUrlProvider()
        )
                .withForcedType(notEmptyString(forcedDatabaseType))
                .withForcedHost(notEmptyString(forcedDatabaseHost))
                .withForcedPort(nullIfZero(forcedDatabasePort))
                .withForcedFile(notEmptyString(forcedDatabaseFile));

        // The credentials always come from this application's own properties and never from the
        // appserver.
        DatabaseProperties dbProperties = connectionDefinitionProvider.createDatabaseProperties(databaseUsername, databasePassword);
        if (log.isInfoEnabled()) {
            log.info("Initializing Portaro {} - DB {}", portaroVersion().getHumanReadableString(), dbProperties.getUrl());
        }
        return dbProperties;
    }


    @Bean
    public QueryFactory queryFactory() {
        // Builds the SQL generator for the database described by databaseProperties(), so that
        // realRootDepartmentIdProvider() can generate its lookup query.
        return QueryFactory.of(databaseProperties(), dbSpecificsFactory());
    }


    @Bean
    public ObjectMapper objectMapper() {
        return ObjectMapperFactory.createGenericJsonMapper();
    }

    @Bean
    public ObjectMapper xmlMapper() {
        return ObjectMapperFactory.createGenericXmlMapper();
    }


    @Bean
    public RestTemplate rest() {
        // General-purpose client. It converts both JSON and XML through the two mappers and
        // propagates trace ids from traceIdRepository().
        return new JacksonModifyingRestOperationsFactory(objectMapper(), xmlMapper())
                .rest(httpClient(), traceIdRepository());
    }

    /**
     * Registered under two names so that injection by either name receives this client. Unlike
     * rest(), it is built without the Jackson mappers.
     */
    @Bean({"appserverFileDataRest", "fileDataRest"})
    public RestTemplate appserverFileDataRest() {
        return new RestOperationsFactory().rest(appserverFileDataHttpClient(), traceIdRepository());
    }

    @Bean
    public RestTemplate foreignFileDataRest() {
        return new RestOperationsFactory().rest(fileDataHttpClient(), traceIdRepository());
    }

    @Bean
    public HttpClient httpClient() {
        // These three clients are built separately from the same factory, so each one shares the
        // user agent and proxy settings.
        return httpFactory().httpClientBuilder()
                .build();
    }

    @Bean
    public HttpClient appserverFileDataHttpClient() {
        return httpFactory().httpClientBuilder()
                .build();
    }

    @Bean
    public HttpClient fileDataHttpClient() {
        return httpFactory().httpClientBuilder()
                .build();
    }

    @EventListener(ApplicationReadyEvent.class)
    public void logInitializationInfo() {
        // The whole report is skipped when info logging is off, so in that case the licence is not
        // touched here.
        if (log.isInfoEnabled()) {
            VcsPortaroVersion buildVersion = portaroVersion();
            cz.sollania.portaro.licence.BusinessVersion currentVersion = currentVersionProvider().get();
            Licence licence;
            try {
                // Decoding, the licence server fetch or a settings lookup may throw at this point.
                // Any RuntimeException ends the report after a single warning line.
                licence = initLicenceProvider().get();
            } catch (RuntimeException e) {
                // Without a readable licence the start goes on; the modules it gates stay off.
                log.warn("Portaro {} started without a valid licence: {}", buildVersion.getValue(), e.toString());
                return;
            }
            BusinessVersion licenceVersion = licenceVersionProvider().get();

            log.info("============================================================================================================================================");
            log.info("Portaro {} successfully started with licence {}", buildVersion.getValue(), currentVersion.getValue());
            log.info("--------------------------------------------------------------------------------------------------------------------------------------------");
            log.info("Database          {}", databaseProperties().getUrl());
            log.info("Appserver         {}", appserver().url());
            log.info("Build             {}", buildVersion.getHumanReadableString());
            log.info("Commit            {} ({})", buildVersion.getCommitAbbrev(), buildVersion.getLastCommitMessage());
            log.info("Current version   {}", currentVersion.getValue());
            log.info("Licence version   {}", licenceVersion.getValue());
            // The suffix is appended only when the licence allows localhost.
            log.info("        url       {}", licence.rootUrl() + (licence.localhostAllowed() ? " (with http://localhost allowed)" : ""));
            log.info("        modules   {}", licence.streamEnabledModules().map(cz.sollania.portaro.licence.Module::getName).collect(Collectors.joining(",")));
            log.info("        testing   {}", licence.testing());
            log.info("        mainten   {}", licence.maintenanceExpirationDate());
            log.info("============================================================================================================================================");
        }
    }


}
