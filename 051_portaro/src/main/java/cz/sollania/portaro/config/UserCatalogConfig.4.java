package cz.sollania.portaro.config;
import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.internal.InternalLoginCredentialsProperties;
import cz.sollania.portaro.auth.internal.credentials.ProvidedPersonLoginIdentifierValueProvider;
import cz.sollania.portaro.auth.internal.credentials.UserCredentialsDeleter;
import cz.sollania.portaro.auth.internal.credentials.UserCredentialsDeleterAppserver;
import cz.sollania.portaro.auth.view.AuthenticationSystemViewProvider;
import cz.sollania.portaro.auth.view.FormAuthenticationSystemView;
import cz.sollania.portaro.business.command.CommandInterceptor;
import cz.sollania.portaro.business.command.SequentialInterceptor;
import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.cache.CacheCleaningDeleter;
import cz.sollania.portaro.commons.cache.CacheCleaningSaver;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.StringToLongConverter;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.IdSettable;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.GenericHookableDeleter;
import cz.sollania.portaro.commons.object.repo.GenericHookableSaver;
import cz.sollania.portaro.commons.object.repo.PostConvertingSaver;
import cz.sollania.portaro.commons.object.repo.PreConvertingDeleter;
import cz.sollania.portaro.commons.object.repo.PreConvertingSaver;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.TransactionalDeleter;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.conversation.ActionRequestUrlGenerator;
import cz.sollania.portaro.database.IntegerValueDatabaseLoader;
import cz.sollania.portaro.database.MultiJpaDeleter;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.payment.TransactionLoader;
import cz.sollania.portaro.record.deletion.RecordDeleter;
import cz.sollania.portaro.record.holding.RecordHoldingUpserter;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.ReauthenticatingUserSaver;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.UserSaverAppserver;
import cz.sollania.portaro.user.UserSettingKeys;
import cz.sollania.portaro.user.UserStringGenerator;
import cz.sollania.portaro.user.cardnumber.CardNumberSequenceEntity;
import cz.sollania.portaro.user.cardnumber.CardNumberSequenceItemToEntityConverter;
import cz.sollania.portaro.user.contact.Address;
import cz.sollania.portaro.user.contact.AddressEntity;
import cz.sollania.portaro.user.contact.AddressesCreator;
import cz.sollania.portaro.user.contact.AddressesToEntitiesConverter;
import cz.sollania.portaro.user.contact.EntitiesToAddressesConverter;
import cz.sollania.portaro.user.contact.UserAddressLoader;
import cz.sollania.portaro.user.deletion.CheckIsMemberOfGroup;
import cz.sollania.portaro.user.deletion.CheckIsRepresentative;
import cz.sollania.portaro.user.deletion.CheckLendingUserHasDebt;
import cz.sollania.portaro.user.deletion.InterceptingReaderDeleter;
import cz.sollania.portaro.user.deletion.ReaderDeleter;
import cz.sollania.portaro.user.deletion.ReaderDeletionCommand;
import cz.sollania.portaro.user.deletion.ReaderSoftDeleter;
import cz.sollania.portaro.user.deletion.ReaderSoftDeletionCommand;
import cz.sollania.portaro.user.deletion.UserDataDeleter;
import cz.sollania.portaro.user.deletion.UserDataDeletionCommand;
import cz.sollania.portaro.user.deletion.UserDeleter;
import cz.sollania.portaro.user.deletion.UserDeletionCommand;
import cz.sollania.portaro.user.deletion.UserSoftDeleter;
import cz.sollania.portaro.user.deletion.UserSoftDeletionCommand;
import cz.sollania.portaro.user.deletion.exceptions.ReaderHasDebtException;
import cz.sollania.portaro.user.deletion.exceptions.ReaderHasDebtOnRegistrationFeeException;
import cz.sollania.portaro.user.deletion.exceptions.UserIsMemberOfGroupException;
import cz.sollania.portaro.user.deletion.exceptions.UserIsRepresentativeOfGroupException;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.edit.command.UserSaveCommand;
import cz.sollania.portaro.user.edit.handler.CompositeAfterSaveHandler;
import cz.sollania.portaro.user.edit.modifier.CompositeContextualBeforeSaveModifier;
import cz.sollania.portaro.user.edit.modifier.PersonReaderCategoryContextualBeforeSaveModifier;
import cz.sollania.portaro.user.locale.UserLocaleResolver;
import cz.sollania.portaro.user.registration.AfterRegistrationLibrarianMessageAddingReaderSaver;
import cz.sollania.portaro.user.registration.FullRegistrationMailSendingDecoratorReaderSaver;
import cz.sollania.portaro.user.registration.PersonLoginIdentifierValueProvider;
import cz.sollania.portaro.user.registration.TokenUserActivationLinkService;
import cz.sollania.portaro.user.registration.UserActivationLinkService;
import cz.sollania.portaro.user.relation.UserRelation;
import cz.sollania.portaro.user.relation.UserRelationLoader;
import cz.sollania.portaro.user.role.reader.CardNumberSequenceItem;
import cz.sollania.portaro.user.role.reader.CardNumberSequenceItemLoader;
import cz.sollania.portaro.user.role.reader.ReaderBarCodeSequenceItemLoader;
import cz.sollania.portaro.user.role.reader.SpringDbCardNumberSequenceItemLoader;
import cz.sollania.portaro.user.role.reader.SpringDbReaderBarCodeSequenceItemLoader;
import cz.sollania.portaro.user.sec.SecuredUserSaver;

import jakarta.persistence.EntityManager;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import lombok.NonNull;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.convert.converter.Converter;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Configuration
public class UserCatalogConfig {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final DmlAppserverService dmlAppserverService;
    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull
    private final Translator<Department> translator;
    @NonNull
    private final UserRelationLoader userRelationLoader;
    @NonNull
    private final UserAddressLoader userAddressLoader;
    @NonNull
    private final UserLocaleResolver userLocaleResolver;
    @NonNull
    private final CacheService cacheService;
    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final TemplateEngine templateEngine;
    @NonNull
    private final MailService mailService;
    @NonNull
    private final HierarchyLoader<Department> departmentAccessor;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final TransactionLoader transactionLoader;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Integer> userIdSearchLoader;
    @NonNull
    private final Eventer eventer;
    @NonNull
    private final ActionRequestUrlGenerator actionRequestUrlGenerator;
    @NonNull
    private final ModelBeanBuilder modelBeanBuilder;
    @NonNull
    private final SaverBuilderFactory saverBuilderFactory;
    @NonNull
    private final Provider<AmountType> registrationFeeAmountTypeProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull BarCodeValidator> userBarCodeValidatorProvider;
    @NonNull
    private final PhoneNumberValidator phoneNumberValidator;
    @NonNull
    private final UserStringGenerator prettyUserNameGenerator;
    @NonNull
    private final UserStringGenerator sortableUserNameGenerator;
    @NonNull
    private final RecordHoldingUpserter recordHoldingUpserter;
    @NonNull
    private final TransactionTemplateFactory defaultTransactionTemplateFactory;
    @NonNull
    private final EntityManager entityManager;
    @NonNull
    private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
    @NonNull
    private final DatabaseProperties databaseProperties;
    @NonNull
    private final RecordDeleter recordDeleter;
    @NonNull
    private final Runnable saveTransactionAuthenticator;
    @NonNull
    private final UserLoader nonCachedUserLoader;

    @Bean
    public AuthenticationSystemViewProvider authSystemViewsListDepartmentedProvider() {
        ContextualProvider<Department, List<InternalLoginCredentialsProperties>> internalCredentialsPropsProvider =
                settingLoader.getDepartmentedProvider(SettingKeys.USER_INTERNAL_LOGIN_CREDENTIALS_PROPERTIES);

        var authenticationSystemViewProvider = new AuthenticationSystemViewProvider();
        // Priority 900 places the internal form view among the other registered authentication
        // views. The settings list is resolved per department on every call, so a settings change
        // applies without a restart.
        authenticationSystemViewProvider.add(ctx -> {
            return new FormAuthenticationSystemView("internal")
                    .withForAdministrationOnlyProvider(internalCredentialsPropsProvider.getOn(ctx).isEmpty())
                    .withFirstFieldOnly(!internalCredentialsPropsProvider.getOn(ctx).isEmpty() &&
                            internalCredentialsPropsProvider.getOn(ctx).stream()
                                    .allMatch(InternalLoginCredentialsProperties::hasOnlyFirstProperty));
        },900);

        return authenticationSystemViewProvider;
    }

    @Bean
    public Saver<UserSaveCommand<?>, User> userSaver() {
        Saver<UserSaveCommand<?>, User> pureSaver = new UserSaverAppserver(dmlAppserverService,
                addressesCreator(), userAddressLoader, phoneNumberValidator, prettyUserNameGenerator,
                sortableUserNameGenerator, settingLoader.getOnRootProvider(SettingKeys.AUTOGENERATE_USER_CARD_NUMBER),
                cardNumberSequenceItemLoader(), cardNumberSequenceItemTableWriteGenerator(),
                new InterceptingReaderDeleter(readerDeleter(), additionalFieldsAskingReaderDeletionInterceptor()),
                nonCachedUserLoader,
                lastModificationUserAuthResolver(), eventer);

        // Wraps only the appserver saver, so every successful save clears the BasicUser cache
        // before the decorators above it run; putting the cleaner further out would let
        // reauthentication or registration mail read a stale cached user.
        pureSaver = CacheCleaningSaver.fromGenericCleaner(pureSaver, cacheService.createCleanerFor(BasicUser.class.getSimpleName()));

        // Decorator order matters: the security check is outermost, then registration mail, then
        // the librarian message, then reauthentication, and the cache-cleaning appserver save is
        // innermost. Each layer receives the result of the one it wraps.
        Saver<UserSaveCommand<?>, User> reauthenticatingUserSaver = new ReauthenticatingUserSaver(authenticationHolder, pureSaver);
        Saver<UserSaveCommand<?>, User> messageAddingSaver = new AfterRegistrationLibrarianMessageAddingReaderSaver(reauthenticatingUserSaver,
                translator, settingLoader.getDepartmentedProvider(CoreSettingKeys.DEFAULT_LOCALE));
        Saver<UserSaveCommand<?>, User> registrationMailSendingSaver = new FullRegistrationMailSendingDecoratorReaderSaver(
                messageAddingSaver, templateEngine, userLocaleResolver, mailService, userActivationLinkService(),
                personLoginIdentifierValueProvider());

        // The save-transaction authenticator runs as a pre-hook before the security check and
        // before any database write, so every user save is authenticated first, including those
        // rejected later.
        return new GenericHookableSaver<>(new SecuredUserSaver(registrationMailSendingSaver, securityManager))
                .addPreHook(saveTransactionAuthenticator);
    }

    @Bean
    public ReaderDeleter readerDeleter() {
        // The reader, user-relation and soft deleters are shared with userDeleter. Spring returns
        // the same bean instances when these methods are called inside this configuration class.
        return new ReaderDeleter(userRelationsByUserDeleter(), userSoftDeleter(), defaultTransactionTemplateFactory.get(), readerSoftDeleter(),
                saveTransactionAuthenticator);
    }

    @Bean
    public Deleter<ReaderSoftDeletionCommand> readerSoftDeleter() {
        // The soft deleter writes through the non-auto-committing template, so all of its
        // statements commit or roll back together inside the transaction template.
        return new TransactionalDeleter(
                new ReaderSoftDeleter(queryFactory, notAutoCommittingJdbcTemplate), defaultTransactionTemplateFactory.get());
    }

    @Bean
    public Deleter<UserSoftDeletionCommand> userSoftDeleter() {
        // Removes the user's relations through userRelationsSaver and marks the user deleted
        // within one transaction, so a failure leaves both the relations and the flag unchanged.
        return new TransactionalDeleter(
                new UserSoftDeleter(userRelationLoader, userRelationsSaver(), queryFactory, notAutoCommittingJdbcTemplate, eventer),
                defaultTransactionTemplateFactory.get());
    }

    @Bean
    public TableWriteGenerator<CardNumberSequenceItem> cardNumberSequenceItemTableWriteGenerator() {
        return modelBeanBuilder.modelTableWriteGenerator(new CardNumberSequenceItemToEntityConverter());
    }

    @Bean
    public Saver<CardNumberSequenceItem, CardNumberSequenceItem> cardNumberSequenceSaver() {
        // The item is converted to its entity, the generated id is read back as a string and
        // converted to long onto the item, and the CardNumberSequenceEntity cache is cleared after
        // the save.
        return saverBuilderFactory.<CardNumberSequenceItem, CardNumberSequenceItem>saver()
                .intermediateConverting(new CardNumberSequenceItemToEntityConverter())
                .idSetting(CardNumberSequenceEntity.class, new StringToLongConverter(), IdSettable::setId)
                .withClearedCacheName(CardNumberSequenceEntity.class.getSimpleName())
                .build();
    }

    @Bean
    public PersonLoginIdentifierValueProvider personLoginIdentifierValueProvider() {
        return new ProvidedPersonLoginIdentifierValueProvider(settingLoader.getDepartmentedProvider(SettingKeys.USER_INTERNAL_LOGIN_CREDENTIALS_PROPERTIES));
    }

    @Bean
    public UserActivationLinkService userActivationLinkService() {
        return new TokenUserActivationLinkService(settingLoader.getDepartmentedProvider(SettingKeys.USER_MAIL_ACTIVATION_ENABLED), temporalTokenRepository(), actionRequestUrlGenerator);
    }

    @Bean
    Provider<@NonNull List<String>> protectedUsernamesProvider() {
        // These names are passed to UserDeleter. The list covers built-in accounts, external
        // identity logins and well-known crawler user agents. Matching is done by UserDeleter, so
        // its case rules apply, not this list.
        return StaticProvider.of(List.of("SU", "OPAC",
                "verbisanonymous", "system-sba-server", "verbisapplication", "verbisappserver", "verbissip2server",
                "cpk", "mojeid", "bankid",
                "uptimerobot", "ahrefsbot", "applelebot", "bingbot", "googlebot", "mj12bot", "petalbot",
                "semrushbot", "seznambot", "yandexbot"
        ));
    }

    @Bean
    public Deleter<UserDataDeletionCommand> userDataDeleter() {
        return new TransactionalDeleter(
                new UserDataDeleter(queryFactory, notAutoCommittingJdbcTemplate), defaultTransactionTemplateFactory.get());
    }

    @Bean
    public Deleter<UserDeletionCommand> userDeleter() {
        // Layering from the inside out: the user deletion, then the BasicUser cache clear, then
        // the transaction, then the authenticator pre-hook. The cache is cleared inside the
        // transaction, before commit.
        final GenericHookableDeleter<UserDeletionCommand> deleter = new GenericHookableDeleter<>(new TransactionalDeleter(
                new CacheCleaningDeleter(
                        new UserDeleter(
                                new InterceptingReaderDeleter(readerDeleter(), additionalFieldsAskingReaderDeletionInterceptor()),
                                userRelationLoader, userRelationsSaver(),
                                cacheService.createCleanerFor(UserRelation.class.getSimpleName()), protectedUsernamesProvider().get(),
                                queryFactory,
                                notAutoCommittingJdbcTemplate,
                                userSoftDeleter(),
                                userDataDeleter()),
                        cacheService.createCleanerFor(BasicUser.class.getSimpleName())),
                defaultTransactionTemplateFactory.get()));
        deleter.addPreHook(saveTransactionAuthenticator);
        return deleter;
    }

    @Bean
    public SequentialInterceptor<ReaderDeletionCommand> additionalFieldsAskingReaderDeletionInterceptor() {
        // The checks run in the order listed: debt (including the registration fee), then group
        // representative, then group membership. Each check throws its own exception type, so the
        // first failing condition is the one reported.
        return new SequentialInterceptor<ReaderDeletionCommand>()
                .add(new CheckLendingUserHasDebt(transactionLoader,
                        ReaderHasDebtException::new, ReaderHasDebtOnRegistrationFeeException::new,
                        registrationFeeAmountTypeProvider))
                .add(new CheckIsRepresentative(userRelationLoader, UserIsRepresentativeOfGroupException::new))
                .add(new CheckIsMemberOfGroup(userRelationLoader, UserIsMemberOfGroupException::new));
    }


    @Bean
    public UserCredentialsDeleter userCredentialsDeleter() {
        return new UserCredentialsDeleterAppserver(dmlAppserverService);
    }

    @Bean
    public Saver<List<Address>, List<Address>> addressesSaver() {
        AddressesToEntitiesConverter converter = new AddressesToEntitiesConverter();
        // saveAllAndFlush writes the address rows immediately, so the database assigns keys and
        // enforces constraints before the list is converted back to Address objects.
        SimpleJpaRepository<AddressEntity, Integer> jpaRepository = new SimpleJpaRepository<>(AddressEntity.class, entityManager);
        return new GenericHookableSaver<>(
                new PostConvertingSaver<>(new PreConvertingSaver<>(converter, entities -> jpaRepository.saveAllAndFlush(entities)),
                        new EntitiesToAddressesConverter()));
    }

    @Bean
    public AddressesCreator addressesCreator() {
        // Addresses are created in a REQUIRES_NEW transaction. They commit independently of the
        // user save that calls them, so a later rollback of the user does not remove addresses
        // already created.
        return new AddressesCreator(addressIdGenerator(), addressesSaver(), defaultTransactionTemplateFactory.withRequiresNewPropagation().get());
    }

    @Bean
    public Provider<@NonNull Integer> addressIdGenerator() {
        // Takes the first sequence name or the second depending on the database type in
        // databaseProperties. Values come through the non-auto-committing template and are used as
        // address ids before the insert.
        return Provider.of(IntegerValueDatabaseLoader.ofSequenceValueDbDependent("SEQ_ID_ADRESY",
                "adresy_id_adresy_seq", notAutoCommittingJdbcTemplate, queryFactory, databaseProperties));
    }

    @Bean
    public Deleter<List<Address>> addressesDeleter() {
        // Converts the addresses to entities and deletes them all inside one transaction, so a
        // failed delete removes none of them.
        return new TransactionalDeleter(
                new PreConvertingDeleter(
                        new AddressesToEntitiesConverter(),
                        new MultiJpaDeleter(new SimpleJpaRepository<>(AddressEntity.class, entityManager))),
                defaultTransactionTemplateFactory.get());
    }


    @Bean
    public CardNumberSequenceItemLoader cardNumberSequenceItemLoader() {
        // Checks whether a card number is already used, including by deleted users, so numbers
        // from deleted accounts are not handed out again. getMaxOne means more than one match
        // counts as an error, not a choice.
        ContextualFunction<String, Department, Optional<Integer>> userIdByCardNumberConverter =
                (cardNumber, department) -> userIdSearchLoader.getMaxOne(StaticParamsModifier.of(
                        UserConstants.SearchParams.CARD_NUMBER, cardNumber, CoreSearchParams.INCLUDE_DELETED, true));
        return new SpringDbCardNumberSequenceItemLoader(jdbcTemplate,queryFactory, departmentAccessor, userIdByCardNumberConverter);
    }


    @Bean
    public ReaderBarCodeSequenceItemLoader readerBarCodeSequenceItemLoader() {
        // Same rule as for card numbers: bar codes of deleted users still count as taken. The
        // prefix and validator are chosen per department.
        Function<String, Optional<Integer>> userIdByReaderBarCodeConverter = barCode ->
                userIdSearchLoader.getMaxOne(StaticParamsModifier.of(
                        UserConstants.SearchParams.BAR_CODE, barCode, CoreSearchParams.INCLUDE_DELETED, true));
        return new SpringDbReaderBarCodeSequenceItemLoader(jdbcTemplate, queryFactory, userIdByReaderBarCodeConverter,
                settingLoader.getDepartmentedProvider(UserSettingKeys.USER_BARCODE_PREFIX),
                userBarCodeValidatorProvider);
    }

    @Bean
    public UserEditationFactory userEditationFactory() {
        return new UserEditationFactory(
                userEditationCommandConverter(),
                userEditationRequestApplier(),
                userSaver(),
                recordHoldingUpserter,
                eventer,
                passwordEncoder(),
                userValidator(),
                prettyUserNameGenerator,
                compositeContextualBeforeSaveModifier(),
                compositeAfterSaveHandler(),
                recordDeleter);
    }

    @Bean
    @NonNull
    public <USER extends User> CompositeAfterSaveHandler<USER> compositeAfterSaveHandler() {
        return new CompositeAfterSaveHandler<>();
    }

    @Bean
    @NonNull
    public CompositeContextualBeforeSaveModifier<Department> compositeContextualBeforeSaveModifier() {
        // The reader-category modifier is always added. The external-registration notes modifier
        // is added only where its setting is on for the context. The custom barcode modifier is
        // added only where a custom barcode procedure is set.
        return new CompositeContextualBeforeSaveModifier<Department>()
                .add(personReaderCategoryContextualBeforeSaveModifier())
                .ifAdd(addNoteForExternalRegistration()::getOn, addNotesForExternalBeforeSaveModifier())
                .ifAdd(customFullRegistrationBarcodeProcedure().valueNotNull(), fullRegistrationCustomBarcodeBeforeSaveModifier());
    }

    @Bean
    public PersonReaderCategoryContextualBeforeSaveModifier personReaderCategoryContextualBeforeSaveModifier() {
        return new PersonReaderCategoryContextualBeforeSaveModifier(
                readerCategorySynchronizer());
    }

}
