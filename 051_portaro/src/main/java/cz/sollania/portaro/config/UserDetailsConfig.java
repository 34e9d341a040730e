/*
 * Wires the user preference beans: reading preferences and their definitions from the database,
 * saving and deleting them through JPA, and exposing them through a REST controller. Definitions
 * come from a statically cached codebook, and the preference loader is registered to be cleaned
 * under the same name as that cache. Saving converts a preference to its entity, saves it,
 * converts the result back and runs inside a transaction; the deleter is handed to the saver as
 * well. UserPrefAccessor combines loader, saver and default locale, and the locale resolver and
 * the GDPR permission resolver share it.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.PostConvertingSaver;
import cz.sollania.portaro.commons.object.repo.PreConvertingDeleter;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.TransactionalDeleter;
import cz.sollania.portaro.commons.object.repo.TransactionalSaver;
import cz.sollania.portaro.database.FlushingJpaDeleter;
import cz.sollania.portaro.database.FlushingJpaSaver;
import cz.sollania.portaro.datatype.DatatypableStringConverter;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.form.editor.ValueEditorByDatatypeLoader;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.locale.UserLocaleResolver;
import cz.sollania.portaro.userpreferences.SpringDbUserPreferenceDefinitionLoader;
import cz.sollania.portaro.userpreferences.SpringDbUserPreferenceLoader;
import cz.sollania.portaro.userpreferences.UserPrefAccessor;
import cz.sollania.portaro.userpreferences.UserPreference;
import cz.sollania.portaro.userpreferences.UserPreferenceCreator;
import cz.sollania.portaro.userpreferences.UserPreferenceDefinition;
import cz.sollania.portaro.userpreferences.UserPreferenceEntity;
import cz.sollania.portaro.userpreferences.UserPreferenceFromEntityConverter;
import cz.sollania.portaro.userpreferences.UserPreferenceKeyPermission;
import cz.sollania.portaro.userpreferences.UserPreferenceLoader;
import cz.sollania.portaro.userpreferences.UserPreferenceSaver;
import cz.sollania.portaro.userpreferences.UserPreferenceToEntityConverter;
import cz.sollania.portaro.userpreferences.gdpr.GdprNotSetPermissionResolver;
import cz.sollania.portaro.userpreferences.locale.UserLocaleFromUserPreferenceResolver;
import cz.sollania.portaro.view.web.rest.user.UserPreferenceApiController;

import jakarta.persistence.EntityManager;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * The names are matched to constructor parameters in field declaration order, so a new field needs
 * its name added here at the same position.
 */
@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({ "jdbcTemplate", "queryFactory", "cacheService", "valueEditorByDatatypeLoader", "datatypableStringConverter", "fallbackingScalarDatatypeLoader", "codebookLoaderBuilderFactory", "settingLoader", "defaultTransactionTemplateFactory", "entityManager", "basicUserLoader"})})
@Slf4j
@Configuration
public class UserDetailsConfig {

    private final @NonNull NamedParameterJdbcOperations jdbcTemplate;
    private final @NonNull QueryFactory queryFactory;
    private final @NonNull CacheService cacheService;
    private final @NonNull ValueEditorByDatatypeLoader valueEditorByDatatypeLoader;
    private final @NonNull DatatypableStringConverter datatypableStringConverter;
    private final @NonNull ByIdLoadable<ScalarDatatype,String> fallbackingScalarDatatypeLoader;
    private final @NonNull CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
    private final @NonNull SettingLoader settingLoader;
    private final @NonNull TransactionTemplateFactory defaultTransactionTemplateFactory;
    // Each saver and deleter below builds its own SimpleJpaRepository over this shared
    // EntityManager.
    private final @NonNull EntityManager entityManager;
    // Passed to UserPreferenceFromEntityConverter, which turns a saved entity back into a
    // preference.
    private final @NonNull ByIdLoadable<BasicUser,Integer> basicUserLoader;


    @Bean
    public UserPreferenceApiController userPreferenceApiController() {
        // These @Bean calls go through Spring's proxy, so the controller shares the loader,
        // deleter and creator singletons with the rest of the context.
        return new UserPreferenceApiController(
                userPreferenceLoader(),
                userPreferenceDeleter(),
                userPreferenceCreator());
    }

    @Bean
    public UserLocaleResolver userLocaleResolver() {
        // This resolver and the GDPR resolver both get the one proxied UserPrefAccessor instance.
        return new UserLocaleFromUserPreferenceResolver(userPrefAccessor());
    }

    @Bean
    public PermissionResolver<BasicUser> gdprNotSetPermissionResolver() {
        // Whether the anonymization question dialog is shown is a setting looked up per department
        // through the provider.
        return new GdprNotSetPermissionResolver(userPrefAccessor(),
                settingLoader.getDepartmentedProvider(SettingKeys.SHOW_ANONYMIZATION_QUESTION_DIALOG));
    }

    @Bean
    public UserPreferenceLoader
    userPreferenceLoader() {
        var bean = new SpringDbUserPreferenceLoader(jdbcTemplate, queryFactory, userPreferenceDefinitionLoader(), datatypableStringConverter);
        // The cleaner is registered under the name the definition codebook uses for its static
        // cache, so one clean under that name clears both.
        cacheService.registerCleaner(UserPreferenceDefinition.class.getSimpleName(), bean);
        return bean;
    }

    @Bean
    public Codebook<UserPreferenceDefinition,Integer> userPreferenceDefinitionLoader() {
        // The shared factory builds the codebook. The database loader supplies the definitions,
        // and staticCached keeps them under the UserPreferenceDefinition name.
        return codebookLoaderBuilderFactory.create()
                .providedBy(new SpringDbUserPreferenceDefinitionLoader(jdbcTemplate, queryFactory, datatypableStringConverter,
                        valueEditorByDatatypeLoader, UserPreferenceKeyPermission.CODEBOOK, fallbackingScalarDatatypeLoader))
                .staticCached(UserPreferenceDefinition.class.getSimpleName())
                .build();
    }

    @Bean
    public Saver<UserPreference,UserPreference> userPreferenceSaver() {
        // Reading from the inside out: a preference is converted to a UserPreferenceEntity and
        // saved by FlushingJpaSaver. The returned entity is converted back to a UserPreference,
        // loading the user and definition again. UserPreferenceSaver receives that chain plus the
        // deleter, and TransactionalSaver runs the whole call within a transaction template.
        return new TransactionalSaver<>(
                new UserPreferenceSaver(
                        new PostConvertingSaver<>(
                                new PreConvertingSaver(
                                        new UserPreferenceToEntityConverter(datatypableStringConverter),
                                        new FlushingJpaSaver(new SimpleJpaRepository(UserPreferenceEntity.class, entityManager))),
                                new UserPreferenceFromEntityConverter(basicUserLoader, userPreferenceDefinitionLoader(), datatypableStringConverter)),
                        userPreferenceDeleter()),
                defaultTransactionTemplateFactory.get()
                );
    }

    @Bean
    public UserPreferenceCreator userPreferenceCreator() {
        // The creator gets the saver, a transaction template of its own, the definitions, the
        // string converter and the preference loader. All the beans among these are the proxied
        // singletons.
        return new UserPreferenceCreator(userPreferenceSaver(),
                defaultTransactionTemplateFactory.get(),
                userPreferenceDefinitionLoader(), datatypableStringConverter,
                userPreferenceLoader());
    }

    // Deletion uses the same entity conversion as saving, so it works on the entity form of the
    // preference; it runs in a transaction of its own when called outside the saver's one.
    @Bean
    public Deleter<UserPreference> userPreferenceDeleter() {
        // This entity converter is a separate instance from the saver's, built with the same
        // datatypableStringConverter, so saved and deleted entities are formed the same way.
        return new TransactionalDeleter<>(new PreConvertingDeleter(
                new UserPreferenceToEntityConverter(datatypableStringConverter),
                new FlushingJpaDeleter(new SimpleJpaRepository(UserPreferenceEntity.class, entityManager))
        ), defaultTransactionTemplateFactory.get());
    }

    @Bean
    public UserPrefAccessor userPrefAccessor() {
        // The default locale is a per-department provider for the same setting key that the
        // template engine uses.
        return new UserPrefAccessor(userPreferenceLoader(), userPreferenceSaver(), settingLoader.getDepartmentedProvider(CoreSettingKeys.DEFAULT_LOCALE));
    }

}
