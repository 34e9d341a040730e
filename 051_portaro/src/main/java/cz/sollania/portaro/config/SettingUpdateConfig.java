/*
 * Assembles the write path for custom settings, with matching saver and deleter chains. Each chain
 * converts a CustomSetting to its entity and writes through a flushing JPA layer over one shared
 * repository. A pre-hook runs the transaction authenticator, and a transaction template wraps that
 * hook and the write. The outer layer hands three cleaners to the cache-cleaning wrapper: the
 * CustomSetting cache, the setting loader and the appserver settings refresher. Bean methods call
 * each other inside this @Configuration class, so Spring returns the same repository,
 * authenticator and refresher instances to both chains.
 */
package cz.sollania.portaro.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.appserver.config.AppserverConfigService;
import cz.sollania.portaro.appserver.config.AppserverCustomSettingsRefresher;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.commons.cache.CacheCleaningDeleter;
import cz.sollania.portaro.commons.cache.CacheCleaningSaver;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.GenericHookableDeleter;
import cz.sollania.portaro.commons.object.repo.GenericHookableSaver;
import cz.sollania.portaro.commons.object.repo.PreConvertingDeleter;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.TransactionalDeleter;
import cz.sollania.portaro.commons.object.repo.TransactionalSaver;
import cz.sollania.portaro.database.FlushingJpaDeleter;
import cz.sollania.portaro.database.FlushingJpaSaver;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.setting.ConditionalTransactionAuthenticator;
import cz.sollania.portaro.setting.CustomSetting;
import cz.sollania.portaro.setting.CustomSettingEntity;
import cz.sollania.portaro.setting.CustomSettingToEntityConverter;
import cz.sollania.portaro.setting.RelogUserProcedureTransactionAuthenticator;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.setting.TransactionAuthenticator;
import cz.sollania.portaro.tx.TransactionTemplateFactory;

import jakarta.persistence.EntityManager;

import java.util.List;
import java.util.UUID;

import javax.sql.DataSource;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.JdbcTemplate;

@Configuration
@RequiredArgsConstructor
@Slf4j
public class SettingUpdateConfig {

    @NonNull
    private final SettingLoader settingLoader;

    @NonNull
    private final EntityManager entityManager;

    @NonNull
    private final TransactionTemplateFactory defaultTransactionTemplateFactory;

    @NonNull
    private final DataSource notAutocommitDataSource;

    @NonNull
    private final ObjectMapper xmlMapper;

    @NonNull
    private final MappingAppserverService mappingAppserver;

    @NonNull
    private final Provider<Integer> portaroUserIdProvider;

    @NonNull
    private final CacheService cacheService;

    @NonNull
    private final DatabaseProperties databaseProperties;

    /**
     * The authenticator is conditional, and the database type is read inside a lambda, so the
     * check happens when the condition is consulted, not when the bean is built. Only the type
     * string "firebird" (case-sensitive) enables the relog-user procedure. That procedure runs
     * through a JdbcTemplate on the non-autocommit data source with the Portaro user id provider.
     */
    @Bean
    public Runnable saveTransactionAuthenticator() {
        TransactionAuthenticator transactionAuthenticator = new ConditionalTransactionAuthenticator(
                () -> databaseProperties.getType().equals("firebird"),
                new RelogUserProcedureTransactionAuthenticator(new JdbcTemplate(notAutocommitDataSource), portaroUserIdProvider)
        );
        // A method reference turns authenticate into a plain Runnable, the shape the saver's
        // pre-hook accepts directly.
        return transactionAuthenticator::authenticate;
    }

    /**
     * The repository is built by hand over the injected EntityManager, so it has only the generic
     * CRUD methods of SimpleJpaRepository and no derived queries.
     */
    @Bean
    public JpaRepository<CustomSettingEntity, UUID> customSettingJpaRepository() {
        return new SimpleJpaRepository<>(CustomSettingEntity.class, entityManager);
    }

    @Bean
    public AppserverConfigService appserverConfigService() {
        // Whether the appserver is used comes from the APPSERVER_ENABLED setting read on the root
        // level, not per department.
        return new AppserverConfigService(xmlMapper, mappingAppserver, settingLoader.getOnRootProvider(SettingKeys.APPSERVER_ENABLED));
    }

    @Bean
    public AppserverCustomSettingsRefresher appserverCustomSettingsRefresher() {
        // The refresher is limited to the "ini_file" list. The bean is whatever
        // afterTransactionCommit() returns, and that same object is registered as a cleaner in
        // both chains below.
        return new AppserverCustomSettingsRefresher(xmlMapper, mappingAppserver, settingLoader.getOnRootProvider(SettingKeys.APPSERVER_ENABLED), List.of("ini_file"))
                .afterTransactionCommit();
    }

    @Bean
    public Saver<CustomSetting<String>, CustomSettingEntity> customSettingSaver() {
        // The layers wrap from the inside out: the JPA save flushes, the converter maps
        // CustomSetting to CustomSettingEntity before it, and the hookable saver runs pre-hooks
        // before converting.
        val saver = new GenericHookableSaver<CustomSetting<String>, CustomSettingEntity>(
                new PreConvertingSaver<>(
                        new CustomSettingToEntityConverter(),
                        new FlushingJpaSaver<>(customSettingJpaRepository())
                )
        );
        // The hook is added before the transactional wrapper is built, so authentication and the
        // write both run within the same transaction template call.
        saver.addPreHook(saveTransactionAuthenticator());
        // get() is called once here, so this chain keeps its own template instance for its whole
        // lifetime.
        val transactionalSaver = new TransactionalSaver<>(saver, defaultTransactionTemplateFactory.get());
        // The setting loader itself is one of the cleaners, next to the named cache cleaner and
        // the appserver refresher.
        return CacheCleaningSaver.fromGenericCleaners(
                transactionalSaver,
                List.of(
                        cacheService.createCleanerFor(CustomSetting.class.getSimpleName()),
                        settingLoader,
                        appserverCustomSettingsRefresher()
                )
        );
    }

    @Bean
    public Deleter<CustomSetting<String>> customSettingDeleter() {
        // The type arguments go on the inner PreConvertingDeleter because the outer constructor
        // uses the diamond and infers them from it.
        val deleter = new GenericHookableDeleter<>(
                new PreConvertingDeleter<CustomSetting<String>, CustomSettingEntity>(
                        new CustomSettingToEntityConverter(),
                        new FlushingJpaDeleter<>(customSettingJpaRepository())
                )
        );
        // Deleter pre-hooks are functions that return their argument, so this lambda runs the
        // shared authenticator and passes the setting through unchanged.
        deleter.addPreHook(customSetting -> { saveTransactionAuthenticator().run(); return customSetting; });
        // The order mirrors the saver: the hook and the delete sit inside the transaction, and
        // cache cleaning wraps the whole transaction.
        val transactionalDeleter = new TransactionalDeleter<>(deleter, defaultTransactionTemplateFactory.get());
        return new CacheCleaningDeleter<>(
                transactionalDeleter,
                List.of(
                        cacheService.createCleanerFor(CustomSetting.class.getSimpleName()),
                        settingLoader,
                        appserverCustomSettingsRefresher()
                )
        );
    }

}
