/*
 * Registers Spring Boot Actuator monitoring beans: health indicators for four data sources, the
 * running application, memory, the appserver and disk space, plus info contributors for licence,
 * tags, instance, appserver and installation details. It also adds an in-memory HTTP exchange
 * store and the log file and heap dump endpoints. All collaborators arrive through the constructor
 * and are only read inside the bean methods. Most are passed on as providers rather than as
 * resolved values.
 */
package cz.sollania.portaro.config.modules;

import cz.sollania.portaro.appserver.Appserver;
import cz.sollania.portaro.appserver.properties.AppserverPropertiesLoader;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.StaticContextualDelegatingProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.licence.BusinessVersion;
import cz.sollania.portaro.licence.Licence;
import cz.sollania.portaro.monitoring.health.AppserverHealthIndicator;
import cz.sollania.portaro.monitoring.health.AppserverHealthMonitor;
import cz.sollania.portaro.monitoring.health.MemoryHealthIndicator;
import cz.sollania.portaro.monitoring.health.RunHealthIndicator;
import cz.sollania.portaro.monitoring.info.AppserverInfoContributor;
import cz.sollania.portaro.monitoring.info.InstallationInfoContributor;
import cz.sollania.portaro.monitoring.info.InstanceInfoContributor;
import cz.sollania.portaro.monitoring.info.LicenceInfoContributor;
import cz.sollania.portaro.monitoring.info.TagsInfoContributor;
import cz.sollania.portaro.setting.SettingLoader;

import java.beans.ConstructorProperties;
import java.io.File;
import java.util.Date;
import java.util.function.Supplier;

import javax.sql.DataSource;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.actuate.jdbc.DataSourceHealthIndicator;
import org.springframework.boot.actuate.logging.LogFileWebEndpoint;
import org.springframework.boot.actuate.management.HeapDumpWebEndpoint;
import org.springframework.boot.actuate.system.DiskSpaceHealthIndicator;
import org.springframework.boot.actuate.web.exchanges.HttpExchangeRepository;
import org.springframework.boot.actuate.web.exchanges.InMemoryHttpExchangeRepository;
import org.springframework.boot.logging.LogFile;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.unit.DataSize;

import static cz.sollania.portaro.config.SettingKeys.APPSERVER_ENABLED;
import static cz.sollania.portaro.config.SettingKeys.LICENCE_KEY;

@Configuration
@Slf4j
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"instanceName", "appserverPropertiesLoader", "appserver", "rootSerialCodeProvider", "systemInstitutionProvider",
        "rootDepartmentProvider", "rootServerUrlProvider", "startTime", "currentVersionProvider", "licenceVersionProvider", "settingLoader", "applicationContext", "appserverHealthMonitor",
        "licenceProvider", "dataSource", "notAutocommitDataSource", "fileStreamAutoCommittingDataSource", "notCriticalDataSource", "databaseProductNameProvider"}))
public class MonitoringConfig {

    // Passed with startTime to the instance info contributor.
    @NonNull
    private final String instanceName;
    @NonNull
    private final AppserverPropertiesLoader appserverPropertiesLoader;
    @NonNull
    private final Appserver appserver;
    @NonNull
    private final Provider<@NonNull String> rootSerialCodeProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull SystemInstitution> systemInstitutionProvider;
    @NonNull
    private final Provider<@NonNull Department> rootDepartmentProvider;
    // May yield null or a non-blank string; shared by the run health indicator and the
    // installation contributor.
    @NonNull
    private final Provider<@NullableNotBlank String> rootServerUrlProvider;
    @NonNull
    private final Date startTime;
    @NonNull
    private final Provider<@NonNull BusinessVersion> currentVersionProvider;
    @NonNull
    private final Provider<@NonNull BusinessVersion> licenceVersionProvider;
    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final ApplicationContext applicationContext;
    @NonNull
    private final AppserverHealthMonitor appserverHealthMonitor;
    // Shared by the licence and tags info contributors.
    @NonNull
    private final Supplier<@NonNull Licence> licenceProvider;
    // Each of the four data sources below gets its own health indicator bean.
    @NonNull
    @Qualifier("dataSource")
    private final DataSource dataSource;
    @NonNull
    private final DataSource notAutocommitDataSource;
    @NonNull
    @Qualifier("fileStreamAutoCommittingDataSource")
    private final DataSource fileStreamAutoCommittingDataSource;
    @NonNull
    @Qualifier("notCriticalDataSource")
    private final DataSource notCriticalDataSource;
    @NonNull
    private final Provider<@NonNull String> databaseProductNameProvider;

    // Actuator names a health contributor after its bean name with the "HealthIndicator" suffix
    // removed, so these four report as dataSource, notAutocommitDataSource,
    // fileStreamAutoCommittingDataSource and notCriticalDataSource.
    @Bean
    public DataSourceHealthIndicator dataSourceHealthIndicator() {
        return new DataSourceHealthIndicator(dataSource);
    }

    @Bean
    public DataSourceHealthIndicator notAutocommitDataSourceHealthIndicator() {
        return new DataSourceHealthIndicator(notAutocommitDataSource);
    }

    @Bean
    public DataSourceHealthIndicator fileStreamAutoCommittingDataSourceHealthIndicator() {
        return new DataSourceHealthIndicator(fileStreamAutoCommittingDataSource);
    }

    @Bean
    public DataSourceHealthIndicator notCriticalDataSourceHealthIndicator() {
        return new DataSourceHealthIndicator(notCriticalDataSource);
    }

    // The bean name makes this indicator report under the key "portaro".
    @Bean
    public RunHealthIndicator portaroHealthIndicator() {
        return new RunHealthIndicator(rootServerUrlProvider);
    }

    @Bean
    public MemoryHealthIndicator memoryHealthIndicator() {
        return new MemoryHealthIndicator();
    }

    @Bean
    public AppserverHealthIndicator appserverHealthIndicator() {
        // The appserver URL is read once, when the bean is created. The enabled flag is passed as
        // a provider of the root-level setting.
        return new AppserverHealthIndicator(appserver.url(), appserverHealthMonitor, settingLoader.getOnRootProvider(APPSERVER_ENABLED));
    }

    @Bean
    public DiskSpaceHealthIndicator diskSpaceHealthIndicator() {
        // Checks the partition holding the process working directory. It reports down once usable
        // space there drops below 100 MB.
        return new DiskSpaceHealthIndicator(new File("."), DataSize.ofMegabytes(100));
    }

    @Bean
    public HttpExchangeRepository httpExchangeRepository() {
        final InMemoryHttpExchangeRepository bean = new InMemoryHttpExchangeRepository();
        // Keeps only the 300 most recent exchanges; older entries are discarded as new ones
        // arrive.
        bean.setCapacity(300);
        return bean;
    }

    @Bean
    public LicenceInfoContributor licenceInfoContributor() {
        return new LicenceInfoContributor(licenceProvider);
    }

    @Bean
    public TagsInfoContributor tagsInfoContributor() {
        // Combines the current version, the licence and the database product name into one
        // contributor.
        return new TagsInfoContributor(currentVersionProvider, licenceProvider, databaseProductNameProvider);
    }

    // The bean is registered as appInfoContributor, not under a name derived from its class.
    @Bean
    public InstanceInfoContributor appInfoContributor() {
        return new InstanceInfoContributor(instanceName, startTime);
    }

    @Bean
    public AppserverInfoContributor appserverInfoContributor() {
        // As in the appserver health indicator, the URL is fixed when the bean is created.
        return new AppserverInfoContributor(appserver.url(), appserverPropertiesLoader);
    }

    @Bean
    public InstallationInfoContributor installationInfoContributor() {
        // The institution provider takes a Department context, so it is wrapped together with
        // rootDepartmentProvider. The licence key is passed as a provider of the root-level
        // setting.
        return new InstallationInfoContributor(
                new StaticContextualDelegatingProvider<>(systemInstitutionProvider, rootDepartmentProvider), currentVersionProvider, licenceVersionProvider,
                rootSerialCodeProvider, settingLoader.getOnRootProvider(LICENCE_KEY), rootServerUrlProvider, rootDepartmentProvider
        );
    }

    @Bean
    public LogFileWebEndpoint logFileWebEndpoint() {
        // The log file location comes from the environment's logging properties. The external-file
        // argument is null, so only that location is used.
        return new LogFileWebEndpoint(LogFile.get(applicationContext.getEnvironment()), null);
    }

    @Bean
    public HeapDumpWebEndpoint heapDumpWebEndpoint() {
        // Exposes a heap dump of the running JVM through the actuator heap dump endpoint.
        return new HeapDumpWebEndpoint();
    }

}
