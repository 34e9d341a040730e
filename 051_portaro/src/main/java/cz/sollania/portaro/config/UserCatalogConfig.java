package cz.sollania.portaro.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.internal.credentials.PasswordRecreationLinkService;
import cz.sollania.portaro.auth.internal.credentials.UserCredentialsApiController;
import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.cache.CacheCleaningSaver;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.HookableSaver;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.PostConvertingSaver;
import cz.sollania.portaro.commons.object.repo.PreConvertingDeleter;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.conversation.ActionRequestUrlGenerator;
import cz.sollania.portaro.database.MultiJpaDeleter;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.form.editor2.ValueEditorPrototypeResolver;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.licence.FeatureManager;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.payment.DepartmentedTypedUserAmount;
import cz.sollania.portaro.payment.Transaction;
import cz.sollania.portaro.payment.TransactionCreator;
import cz.sollania.portaro.payment.TransactionLoader;
import cz.sollania.portaro.record.deletion.RecordDeleter;
import cz.sollania.portaro.record.holding.RecordHoldingUpserter;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.SecurityAccessor;
import cz.sollania.portaro.security.permission.ActionPermissionAccessor;
import cz.sollania.portaro.security.permission.DefaultPermissionEntity;
import cz.sollania.portaro.security.permission.UserPermissionEntity;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.ReaderAccountSettingKeys;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.UserStringGenerator;
import cz.sollania.portaro.user.category.AutomaticSyncAndSaveUserRegistrationBeforeGettingRegistrationPeriodListener;
import cz.sollania.portaro.user.category.DiscountApprovelInProgressBeforeGettingRegistrationPeriodListener;
import cz.sollania.portaro.user.category.DiscountRequestShowingBeforeGettingRegistrationPeriodListener;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.user.contact.UserAddressLoader;
import cz.sollania.portaro.user.edit.DebtCanceler;
import cz.sollania.portaro.user.edit.EditableListConverter;
import cz.sollania.portaro.user.edit.command.UserEditationCommandConverter;
import cz.sollania.portaro.user.locale.UserLocaleResolver;
import cz.sollania.portaro.user.prop.UserServicePropertyHelper;
import cz.sollania.portaro.user.registration.AfterGettingRegistrationPeriodListener;
import cz.sollania.portaro.user.registration.AuthenticationAwareRegistrationPeriodExtender;
import cz.sollania.portaro.user.registration.AutoExtendRegistrationPeriodCommand;
import cz.sollania.portaro.user.registration.BeforeGettingRegistrationPeriodListener;
import cz.sollania.portaro.user.registration.CompositeExtendingRegistrationPeriodListener;
import cz.sollania.portaro.user.registration.DebtSavingRegistrationPeriodExtender;
import cz.sollania.portaro.user.registration.FamilyMembersDeptCanceler;
import cz.sollania.portaro.user.registration.RegistrationExtensionHelper;
import cz.sollania.portaro.user.registration.RegistrationExtensionProcessor;
import cz.sollania.portaro.user.registration.RegistrationPeriodExtender;
import cz.sollania.portaro.user.registration.RegistrationPeriodExtenderDecoratorTransactionsSaver;
import cz.sollania.portaro.user.registration.RegistrationPeriodExtensionDebtSaver;
import cz.sollania.portaro.user.relation.DebtCancellationUserRelationSaver;
import cz.sollania.portaro.user.relation.RepresentableUserLoader;
import cz.sollania.portaro.user.relation.UserRelation;
import cz.sollania.portaro.user.relation.UserRelationEntity;
import cz.sollania.portaro.user.relation.UserRelationLoader;
import cz.sollania.portaro.user.relation.UserRelationsBySourceUserDeleteCommand;
import cz.sollania.portaro.user.relation.UserRelationsBySourceUserDeleter;
import cz.sollania.portaro.user.relation.UserRelationsFromEntitiesConverter;
import cz.sollania.portaro.user.relation.UserRelationsHelper;
import cz.sollania.portaro.user.relation.UserRelationsSaveCommand;
import cz.sollania.portaro.user.relation.UserRelationsSaver;
import cz.sollania.portaro.user.relation.UserRelationsToEntitiesConverter;
import cz.sollania.portaro.user.role.editor.LibrarianGroup;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.userpreferences.UserPrefAccessor;
import cz.sollania.portaro.view.web.rest.payment.PayFormInterceptorAfterGettingRegistrationPeriodListener;
import cz.sollania.portaro.view.web.rest.permission.DefaultPermissionApiController;
import cz.sollania.portaro.view.web.rest.permission.EffectiveUserPermissionApiController;
import cz.sollania.portaro.view.web.rest.permission.UserPermissionApiController;
import cz.sollania.portaro.view.web.rest.user.LibrarianGroupApiController;
import cz.sollania.portaro.view.web.rest.user.PasswordApiController;
import cz.sollania.portaro.view.web.rest.user.UserValidationApiController;

import jakarta.persistence.EntityManager;
import java.time.ZoneId;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.format.FormatterRegistry;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Configuration
@RequiredArgsConstructor
@Slf4j
public class UserCatalogConfig {

    @NonNull private final FeatureManager featureManager;
    @NonNull private final ObjectMapper appserverXmlMapper;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final MappingAppserverService mappingAppserver;
    @NonNull private final DmlAppserverService dmlAppserverService;
    @NonNull private final PermissionRegistry permissionRegistry;
    @NonNull private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull private final PermissionFactory permissionFactory;
    @NonNull private final SecurityAccessor securityAccessor;
    @NonNull private final ContextualProvider<Department, @NullableNotBlank String> serverUrlProvider;
    @NonNull private final ContextualProvider<Department, @NonNull String> serialCodeProvider;
    @NonNull private final Provider<@NonNull String> jwtSymetricKeySecretProvider;
    @NonNull private final Translator<Department> translator;
    @NonNull private final UserLoader userLoader;
    @NonNull private final UserRelationLoader userRelationLoader;
    @NonNull private final UserRelationsHelper userRelationsHelper;
    @NonNull private final RepresentableUserLoader representableUserLoader;
    @NonNull private final UserAddressLoader userAddressLoader;
    @NonNull private final UserLocaleResolver userLocaleResolver;
    @NonNull private final CacheService cacheService;
    @NonNull private final SettingLoader settingLoader;
    @NonNull private final TemplateEngine templateEngine;
    @NonNull private final MailService mailService;
    @NonNull private final Codebook<ReaderCategory, String> readerCategoryLoader;
    @NonNull private final Codebook<Department, Integer> departmentLoader;
    @NonNull private final HierarchyLoader<Department> departmentAccessor;
    @NonNull private final AuthenticationHolder authenticationHolder;
    @NonNull private final Provider<@NonNull Integer> portaroUserIdProvider;
    @NonNull private final Provider<@NonNull User> portaroUserProvider;
    @NonNull private final ExecutorService executorService;
    @NonNull private final HookableSaver<List<Transaction>, List<Transaction>> transactionsSaver;
    @NonNull private final TransactionLoader transactionLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, DepartmentedTypedUserAmount> typedUserBilanceSearchLoader;
    @NonNull private final FormatterRegistry conversionService;
    @NonNull private final Codebook<LibrarianGroup, Integer> librarianGroupLoader;
    @NonNull private final IdAndIdsLoadable<BasicUser, Integer> basicUserLoader;
    @NonNull private final Codebook<DefaultPermissionEntity, Integer> defaultPermissionDtoLoader;
    @NonNull private final ActionPermissionAccessor actionPermissionAccessor;
    @NonNull private final AllValuesProvider<UserPermissionEntity> userPermissionEntityLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Integer> userIdSearchLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, BasicUser> basicUserSearchLoader;
    @NonNull private final Provider<User> suUserProvider;
    @NonNull private final Eventer eventer;
    @NonNull private final ActionRequestUrlGenerator actionRequestUrlGenerator;
    @NonNull private final ModelBeanBuilder modelBeanBuilder;
    @NonNull private final CodebookLoaderBuilderFactory codebookLoaderBuilderFactory;
    @NonNull private final SaverBuilderFactory saverBuilderFactory;
    @NonNull private final Provider<AmountType> registrationFeeAmountTypeProvider;
    @NonNull private final ContextualProvider<Department, @NonNull BarCodeValidator> userBarCodeValidatorProvider;
    @NonNull private final ContactManager contactManager;
    @NonNull private final PhoneNumberValidator phoneNumberValidator;
    @NonNull private final UserStringGenerator prettyUserNameGenerator;
    @NonNull private final UserStringGenerator sortableUserNameGenerator;
    @NonNull private final RecordHoldingUpserter recordHoldingUpserter;
    @NonNull private final ContextualLocaleLocalizer<Department> localizer;
    @NonNull private final TransactionTemplateFactory defaultTransactionTemplateFactory;
    @NonNull private final ContextualProvider<Department, List<String>> enabledPaymentProviderNames;
    @NonNull private final Provider<@NonNull ZoneId> defaultTimeZoneProvider;
    @NonNull private final PermissionResolver<BasicUser> gdprNotSetPermissionResolver;
    @NonNull private final TransactionCreator transactionCreator;
    @NonNull private final UserServicePropertyHelper servicePropertyHelper;
    @NonNull private final UserServicePropertyHelper userServicePropertyHelper;
    @NonNull private final UserPrefAccessor userPrefAccessor;
    @NonNull private final EntityManager entityManager;
    @NonNull private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
    @NonNull private final DatabaseProperties databaseProperties;
    @NonNull private final RecordDeleter recordDeleter;
    @NonNull private final Runnable saveTransactionAuthenticator;
    @NonNull private final UserLoader nonCachedUserLoader;

    @Bean
    public RegistrationPeriodExtender debtSavingRegistrationPeriodExtender() {
        // Wraps the group extender, so the wrapped extension goes through the debt saver built in
        // registrationPeriodExtensionDebtSaver.
        return new DebtSavingRegistrationPeriodExtender(
            groupRegistrationPeriodExtender(),
            userLoader,
            registrationPeriodExtensionDebtSaver()
        );
    }

    @Bean
    public RegistrationExtensionProcessor debtSavingRegistrationExtensionProcessor() {
        // The first composite holds the before-listeners, the second the after-listeners. Within
        // each composite the handlers appear in the order they are added, so the discount-approval
        // check is registered before the automatic sync, and the discount-request display before
        // the pay-form interceptor.
        return new RegistrationExtensionProcessor(
            debtSavingRegistrationPeriodExtender(),
            new CompositeExtendingRegistrationPeriodListener()
                .addHandler(discountApprovelInProgressBeforeGettingRegistrationPeriodListener())
                .addHandler(automaticSyncAndSaveUserRegistrationBeforeExtendingRegistrationPeriodListener()),
            new CompositeExtendingRegistrationPeriodListener()
                .addHandler(discountRequestShowingBeforeExtendingRegistrationPeriodListener())
                .addHandler(payFormInterceptorBeforeExtendingRegistrationPeriodListener())
        );
    }

    @Bean
    public ContextualProvider<Department, @NonNull Boolean> forcePayBeforeExtendingRegistrationPeriod() {
        return settingLoader.getDepartmentedProvider(
            ReaderAccountSettingKeys.FORCE_PAYMENT_BEFORE_EXTENDING_REGISTRATION_PERIOD
        );
    }

    @Bean
    public BeforeGettingRegistrationPeriodListener automaticSyncAndSaveUserRegistrationBeforeExtendingRegistrationPeriodListener() {
        return new AutomaticSyncAndSaveUserRegistrationBeforeGettingRegistrationPeriodListener(
            userEditationFactory(),
            userLoader
        );
    }

    @Bean
    public BeforeGettingRegistrationPeriodListener discountApprovelInProgressBeforeGettingRegistrationPeriodListener() {
        return new DiscountApprovelInProgressBeforeGettingRegistrationPeriodListener(
            discountRequestEnabledProvider(),
            userServicePropertyHelper,
            userLoader
        );
    }

    @Bean
    public AfterGettingRegistrationPeriodListener discountRequestShowingBeforeExtendingRegistrationPeriodListener() {
        return new DiscountRequestShowingBeforeGettingRegistrationPeriodListener(
            discountRequestEnabledProvider(),
            userLoader,
            unchangeableReaderCategories()
        );
    }

    @Bean
    public AfterGettingRegistrationPeriodListener payFormInterceptorBeforeExtendingRegistrationPeriodListener() {
        return new PayFormInterceptorAfterGettingRegistrationPeriodListener(
            enabledPaymentProviderNames,
            forcePayBeforeExtendingRegistrationPeriod(),
            transactionLoader,
            securityManager
        );
    }

    @Bean
    public RegistrationExtensionProcessor afterPaymentDebtSavingRegistrationExtensionProcessor() {
        return new RegistrationExtensionProcessor(
            debtSavingRegistrationPeriodExtender(),
            new CompositeExtendingRegistrationPeriodListener(),
            new CompositeExtendingRegistrationPeriodListener()
        );
    }

    @Bean
    public RegistrationPeriodExtensionDebtSaver registrationPeriodExtensionDebtSaver() {
        // The transaction template is taken once, when this bean is created, and is used for every
        // debt save it performs.
        return new RegistrationPeriodExtensionDebtSaver(
            defaultTransactionTemplateFactory.get(),
            portaroUserProvider,
            transactionCreator
        );
    }

    @Bean
    public AuthenticationAwareRegistrationPeriodExtender securedRegistrationPeriodExtender() {
        return command -> {
            // Does nothing when the helper reports the user's registration is not extensible: no
            // permission check runs, nothing is extended and no error is raised.
            if (registrationExtensionHelper().userRegistrationIsExtensible(command.extendedUser(), command.ctx())) {
                // The permission check comes after the extensibility test and before any
                // extension, so a caller without USER_REGISTRATION_PERIOD_EXTEND fails here before
                // a debt is saved or the registration changes.
                securityManager.throwIfCannot(
                    SecurityActions.USER_REGISTRATION_PERIOD_EXTEND,
                    command.currentAuth(),
                    command.ctx(),
                    command.extendedUser()
                );
                // This entry point always requests the extension even when it is not free; the
                // debt-saving processor then records the fee instead of skipping the extension.
                boolean extendWhenNotFree = true;
                debtSavingRegistrationExtensionProcessor()
                    .autoExtendRegistrationPeriod(new AutoExtendRegistrationPeriodCommand(
                        command.extendedUser(),
                        command.extenderUser(),
                        command.ctx(),
                        command.currentAuth(),
                        extendWhenNotFree,
                        command.ignoreDiscountRequest()
                    ));

            }
        };
    }

    @Bean
    public RegistrationExtensionHelper registrationExtensionHelper() {
        return new RegistrationExtensionHelper(
            debtSavingRegistrationExtensionProcessor(),
            defaultTimeZoneProvider
        );
    }

    @Bean
    public Consumer<List<Transaction>> registrationPeriodExtenderTransactionsSaverHook() {
        // Uses afterPaymentDebtSavingRegistrationExtensionProcessor rather than the
        // listener-driven processor, so extensions triggered by saved transactions do not pass
        // through the pay-form interceptor again.
        Consumer<List<Transaction>> bean = new RegistrationPeriodExtenderDecoratorTransactionsSaver(
            typedUserBilanceSearchLoader,
            registrationFeeAmountTypeProvider,
            afterPaymentDebtSavingRegistrationExtensionProcessor(),
            departmentAccessor,
            authenticationHolder,
            familyMembersDeptCanceler(),
            userRegistrationHelper()
        );
        // Registering the hook is a side effect of creating this bean: once the context builds it,
        // every successful save through transactionsSaver also runs this saver. Removing the bean
        // or making it lazy also removes the hook.
        transactionsSaver.addPostSuccessHook(bean);
        return bean;
    }

    @Bean
    public FamilyMembersDeptCanceler familyMembersDeptCanceler() {
        // Shares transactionsSaver with the post-success hook, so any transactions saved here pass
        // through the hooks registered on that saver.
        return new FamilyMembersDeptCanceler(
            userLoader,
            userRegistrationHelper(),
            userRelationsHelper,
            localizer,
            transactionsSaver,
            defaultTransactionTemplateFactory.get()
        );
    }

    @Bean
    public Saver<UserRelationsSaveCommand, UserRelationsSaveCommand> debtCancellationUserRelationsSaver() {
        // Decorates userRelationsSaver, so relation saves also run through debtCanceler.
        return new DebtCancellationUserRelationSaver(
            userRelationsSaver(),
            userRelationsHelper,
            debtCanceler()
        );
    }

    @Bean
    public DebtCanceler debtCanceler() {
        // Saves through the same hookable transactionsSaver, so its saved transactions also pass
        // through the registered post-success hooks.
        return new DebtCanceler(
            userRegistrationHelper(),
            userRelationsHelper,
            transactionsSaver,
            defaultTransactionTemplateFactory.get()
        );
    }

    @Bean
    public UserCredentialsApiController userCredentialsApiController() {
        return new UserCredentialsApiController(
            userLoader,
            passwordChanger(),
            securityManager,
            mailService,
            templateEngine,
            personLoginIdentifierValueProvider(),
            userCredentialsDeleter(),
            passwordRecreationLinkService(),
            passwordChecker()
        );
    }

    @Bean
    public PasswordRecreationLinkService passwordRecreationLinkService() {
        return new PasswordRecreationLinkService(
            temporalTokenRepository(),
            actionRequestUrlGenerator
        );
    }

    @Bean
    public PasswordApiController passwordApiController() {
        return new PasswordApiController(passwordEncoder());
    }

    @Bean
    public UserValidationApiController userValidationApiController() {
        return new UserValidationApiController(
            userValidator(),
            phoneNumberValidator
        );
    }

    @Bean
    public LibrarianGroupApiController librarianGroupApiController() {
        return new LibrarianGroupApiController(
            librarianGroupLoader
        );
    }

    @Bean
    public DefaultPermissionApiController defaultPermissionApiController() {
        return new DefaultPermissionApiController(
            defaultPermissionDtoLoader
        );
    }

    @Bean
    public EffectiveUserPermissionApiController effectiveUserPermissionApiController() {
        return new EffectiveUserPermissionApiController(
            actionPermissionAccessor
        );
    }

    @Bean
    public UserPermissionApiController userPermissionApiController() {
        return new UserPermissionApiController(
            userPermissionEntityLoader
        );
    }

    /**
     * Always resolves to null, for any form object.
     */
    @Bean
    public ValueEditorPrototypeResolver<?, User> newUserCreatorBean() {
        return formObject -> null;
    }

    @Bean
    public Saver<UserRelationsSaveCommand, UserRelationsSaveCommand> userRelationsSaver() {
        // The converter used for saving is this instance; the deleter below gets its own new
        // converter and its own repository over the same entity manager.
        var converter = new UserRelationsToEntitiesConverter();
        // saveAllAndFlush writes the relations immediately, so a constraint error surfaces within
        // the saver's transaction and not at a later commit.
        var repository = new SimpleJpaRepository<UserRelationEntity, Integer>(UserRelationEntity.class, entityManager);
        // The outer wrapper clears the cache region named after UserRelation's simple class name
        // once the save has run, so relation reads come from the database again.
        return CacheCleaningSaver.fromGenericCleaner(
            new UserRelationsSaver(
                new PostConvertingSaver(
                    new PreConvertingSaver(
                        converter,
                        entities -> repository.saveAllAndFlush(entities)
                    ),
                    new UserRelationsFromEntitiesConverter(basicUserLoader)
                ),
                new PreConvertingDeleter(
                    new UserRelationsToEntitiesConverter(),
                    new MultiJpaDeleter(new SimpleJpaRepository<>(UserRelationEntity.class, entityManager))
                ), defaultTransactionTemplateFactory.get()
            ),
            cacheService.createCleanerFor(UserRelation.class.getSimpleName())
        );
    }

    @Bean
    public Deleter<UserRelationsBySourceUserDeleteCommand> userRelationsByUserDeleter() {
        // Reuses the cache-cleaning userRelationsSaver, so a deletion by source user goes through
        // the same transaction and cache cleanup as other relation changes.
        return new UserRelationsBySourceUserDeleter(
            userRelationLoader,
            userRelationsSaver()
        );
    }

    @Bean
    public UserEditationCommandConverter userEditationCommandConverter() {
        return new UserEditationCommandConverter(editableListConverter());
    }

    @Bean
    public EditableListConverter editableListConverter() {
        return new EditableListConverter();
    }
}
