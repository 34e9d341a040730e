/*
 * Builds the SIP2 self-service server from settings and shared library services, and registers the
 * permissions and exemptions it needs at startup. sip2ServerRunner starts the Sip2Server once and
 * restarts it on every settings reload. The server's DriverFactory creates a DispatchingDriver
 * that sends each SIP2 message type to its own handler. The handlers share one set of helpers for
 * loading users, exemplars and documents, and for localizing messages. Many behaviours are
 * switched per department by SIP2 settings, which are read when a request runs rather than once at
 * startup. After the application is ready, two listeners derive the SIP2 loan permissions from the
 * core ones and exempt the fixed SIP2 service user from some department, action and licence
 * checks.
 */
package cz.sollania.portaro.sip2;

import com.ceridwen.circulation.sip2.netty.server.driver.DriverFactory;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.department.AuthContextualDepartmentsLoader;
import cz.sollania.portaro.auth.department.BypassableCurrentAuthDepartmentsLoader;
import cz.sollania.portaro.auth.licence.ConditionallyAllowingUserLicenceChecker;
import cz.sollania.portaro.auth.password.PasswordChecker;
import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.ProvidedLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanSecurityActions;
import cz.sollania.portaro.loan.lending.LendingService;
import cz.sollania.portaro.loan.renewal.RenewalService;
import cz.sollania.portaro.loan.returning.ReturningService;
import cz.sollania.portaro.logging.TraceIdRepository;
import cz.sollania.portaro.payment.TypedUserAmount;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.permission.ConditionallyPermittingActionPermissionAccessor;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sip2.adapter.CheckInSip2Request;
import cz.sollania.portaro.sip2.adapter.CheckInSip2Response;
import cz.sollania.portaro.sip2.adapter.CheckOutSip2Request;
import cz.sollania.portaro.sip2.adapter.CheckOutSip2Response;
import cz.sollania.portaro.sip2.adapter.EndPatronSessionSip2Request;
import cz.sollania.portaro.sip2.adapter.EndPatronSessionSip2Response;
import cz.sollania.portaro.sip2.adapter.ItemInformationSip2Request;
import cz.sollania.portaro.sip2.adapter.ItemInformationSip2Response;
import cz.sollania.portaro.sip2.adapter.PatronInformationSip2Request;
import cz.sollania.portaro.sip2.adapter.PatronInformationSip2Response;
import cz.sollania.portaro.sip2.adapter.PatronStatusSip2RequestCompatible;
import cz.sollania.portaro.sip2.adapter.PatronStatusSip2ResponseCompatible;
import cz.sollania.portaro.sip2.adapter.RenewAllSip2Request;
import cz.sollania.portaro.sip2.adapter.RenewAllSip2Response;
import cz.sollania.portaro.sip2.adapter.RenewSip2Request;
import cz.sollania.portaro.sip2.adapter.RenewSip2Response;
import cz.sollania.portaro.sip2.adapter.StatusSip2Request;
import cz.sollania.portaro.sip2.adapter.StatusSip2Response;
import cz.sollania.portaro.sip2.handler.AllowedExemplarStatusLendingChecker;
import cz.sollania.portaro.sip2.handler.AllowedLocationLendingChecker;
import cz.sollania.portaro.sip2.handler.CheckInOperationHandler;
import cz.sollania.portaro.sip2.handler.CheckOutOperationHandler;
import cz.sollania.portaro.sip2.handler.CompositeLendingChecker;
import cz.sollania.portaro.sip2.handler.ConditionalLendingChecker;
import cz.sollania.portaro.sip2.handler.ConditionalSortBinIdLoader;
import cz.sollania.portaro.sip2.handler.DebtAmountLendingPermissionResolver;
import cz.sollania.portaro.sip2.handler.EndPatronSessionOperationHandler;
import cz.sollania.portaro.sip2.handler.ForbiddenLoanCategoryLendingChecker;
import cz.sollania.portaro.sip2.handler.ForbiddenLocationLendingChecker;
import cz.sollania.portaro.sip2.handler.ForbiddenReaderCategoryUserPermissionResolver;
import cz.sollania.portaro.sip2.handler.ItemInformationOperationHandler;
import cz.sollania.portaro.sip2.handler.LendingChecker;
import cz.sollania.portaro.sip2.handler.OnlyOneExemplarOfRecordLendingChecker;
import cz.sollania.portaro.sip2.handler.PatronInformationOperationHandler;
import cz.sollania.portaro.sip2.handler.PatronStatusOperationHandler;
import cz.sollania.portaro.sip2.handler.PriceLendingChecker;
import cz.sollania.portaro.sip2.handler.RenewAllOperationHandler;
import cz.sollania.portaro.sip2.handler.RenewOperationHandler;
import cz.sollania.portaro.sip2.handler.Sip2DocumentLoader;
import cz.sollania.portaro.sip2.handler.Sip2ExemplarLoader;
import cz.sollania.portaro.sip2.handler.Sip2ItemIdentifierToExemplarConverterByBarCodeOrAccessNumber;
import cz.sollania.portaro.sip2.handler.Sip2PatronValidResolver;
import cz.sollania.portaro.sip2.handler.Sip2UserLoader;
import cz.sollania.portaro.sip2.handler.SortBinIdLoader;
import cz.sollania.portaro.sip2.handler.SpringDbSortBinIdLoader;
import cz.sollania.portaro.sip2.handler.StatusOperationHandler;
import cz.sollania.portaro.sip2.handler.UserBySip2ContextualIdentifierLoader;
import cz.sollania.portaro.sip2.handler.UserPermissionCheckingLendingChecker;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.ConfigurableBasicUserToStringIdentifierConverter;
import cz.sollania.portaro.user.ConfigurableUserByContextualIdentifierLoader;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.UserByContextualIdentifierLoader;
import cz.sollania.portaro.user.UserByUsernameLoader;
import cz.sollania.portaro.user.UserFunctions;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.userpreferences.UserPrefAccessor;
import cz.sollania.portaro.userpreferences.UserPrefUseredContextualProvider;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Configuration
@Lazy
@Slf4j
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties(value = {
        "jdbcTemplate",
        "queryFactory",
        "settingLoader",
        "systemInstitutionProvider",
        "permissionRegistry",
        "securityManager",
        "translator",
        "authenticationHolder",
        "eventer",
        "traceIdRepository",
        "exemplarSearchLoader",
        "loanSearchLoader",
        "typedUserBilanceSearchLoader",
        "returningService",
        "lendingServiceWithoutVerification",
        "renewalService",
        "userByUsernameLoader",
        "detailedDocumentLoader",
        "userPrefAccessor",
        "basicUserSearchLoader",
        "rootDepartmentProvider",
        "departmentAccessor",
        "userBarCodeValidatorProvider",
        "loanAuthContextualDepartmentsLoader",
        "passwordChecker",
        "userLoader",
        "userSearchLoader",
        "stringIdUserLoader",
        "contactManager",
        "currentAuthEditableDepartmentsLoader",
        "actionPermissionAccessor",
        "userLicenceChecker"
}))
public class Sip2Config {
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final ContextualProvider<Department, @NonNull SystemInstitution> systemInstitutionProvider;
    @NonNull
    private final PermissionRegistry permissionRegistry;
    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull
    private final Translator<Department> translator;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final Eventer eventer;
    @NonNull
    private final TraceIdRepository traceIdRepository;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, TypedUserAmount> typedUserBilanceSearchLoader;
    @NonNull
    private final ReturningService returningService;
    // This is the lending service passed to the check-out handler. The SIP2 lending rules are
    // assembled separately in sip2LendingChecker and given to that handler next to it.
    @NonNull
    private final LendingService lendingServiceWithoutVerification;
    @NonNull
    private final RenewalService renewalService;
    @NonNull
    private final UserByUsernameLoader userByUsernameLoader;
    @NonNull
    private final ByIdLoadable<Record, UUID> detailedDocumentLoader;
    @NonNull
    private final UserPrefAccessor userPrefAccessor;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, BasicUser> basicUserSearchLoader;
    @NonNull
    private final Provider<Department> rootDepartmentProvider;
    @NonNull
    private final DepartmentAccessor departmentAccessor;
    @NonNull
    private final ContextualProvider<Department, @NonNull BarCodeValidator> userBarCodeValidatorProvider;
    // The department scope used for loan searches in renew-all, patron status, patron information
    // and the one-exemplar-per-record check.
    @NonNull
    private final AuthContextualDepartmentsLoader loanAuthContextualDepartmentsLoader;
    @NonNull
    private final PasswordChecker passwordChecker;
    @NonNull
    private final UserByBasicUserLoader userLoader;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull
    private final ByIdLoadable<User, String> stringIdUserLoader;
    @NonNull
    private final ContactManager contactManager;
    // Together with the two fields below, this is used only in registerSecurityBypasses, where
    // each is told to exempt the SIP2 service user.
    @NonNull
    private final BypassableCurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
    @NonNull
    private final ConditionallyPermittingActionPermissionAccessor actionPermissionAccessor;
    @NonNull
    private final ConditionallyAllowingUserLicenceChecker userLicenceChecker;

    // The runner and the reload listener both call configureAndRun on the same Sip2Server bean, so
    // a settings reload reconfigures the running server instead of creating a second one.
    @Bean
    public CommandLineRunner sip2ServerRunner() {
        final Sip2Server sip2Server = sip2Server();

        // The listener is registered while the runner bean is being built, before the runner
        // itself runs. A reload after that point always reaches the server.
        settingLoader.registerReloadedListener(sip2Server::configureAndRun);

        // Spring Boot calls this runner at startup, and the command-line arguments are ignored.
        // The first configureAndRun reads the enabled flag and port that are in force at that
        // moment.
        return (args) -> sip2Server.configureAndRun();
    }

    @Bean
    public Sip2Server sip2Server() {
        // This lambda reads the root-department settings again on every call, so each
        // configureAndRun after a reload sees the new enabled flag and port. The casts throw
        // ClassCastException if either setting holds a value of another type.
        final Provider<@NonNull Sip2ServerSettings> settingsProvider = () -> new Sip2ServerSettings(
                (Boolean) settingLoader.getOnRootProvider(Sip2SettingKeys.SIP2_ENABLED).get(),
                (Integer) settingLoader.getOnRootProvider(Sip2SettingKeys.SIP2_PORT).get()
        );

        return new Sip2Server(sip2DriverFactory(), settingsProvider);
    }

    @Bean
    public ContextualProvider<Department, @NonNull String> institutionIdProvider() {
        // The SIP2 institution id is a per-department setting. It is wrapped with
        // throwingWhenNull, in line with the non-null String declared in the return type.
        return settingLoader.getDepartmentedProvider(Sip2SettingKeys.SIP2_INSTITUTION_ID).throwingWhenNull();
    }

    @Bean
    public ContextualProvider<Department, @NonNull Department> contextProvider() {
        // The SIP2_CONTEXT setting holds a department id, which departmentAccessor.getById turns
        // into the Department to work in. The id is looked up each time the provider is called.
        return settingLoader.getDepartmentedProvider(Sip2SettingKeys.SIP2_CONTEXT)
                .andThen(departmentAccessor::getById);
    }

    // This one provider both supplies the user the driver acts as and feeds UserFunctions.isUser
    // in registerSecurityBypasses. The user who runs the requests is therefore the user who
    // receives the exemptions.
    @Bean
    public Provider<@NonNull User> sip2UserProvider() {
        // The user is looked up by a fixed username on every call, not cached here. If that
        // account is renamed, both the driver's user and the exemptions stop matching it.
        return () -> userByUsernameLoader.get("verbissip2server");
    }

    @Bean
    public DriverFactory sip2DriverFactory() {
        // Each call of the factory creates a new DispatchingDriver. The collaborators passed in
        // are shared singleton beans, so every driver sees the same handlers and settings. The
        // terminal password comes from a provider that compares the given value with the
        // SIP2_TERMINAL_PASSWORD setting for the context.
        return () -> new DispatchingDriver(
                rootDepartmentProvider,
                contextProvider(),
                sip2UserProvider(),
                authenticationHolder,
                localizer(),
                settingLoader.getValueMatchingContextProvider(Sip2SettingKeys.SIP2_TERMINAL_PASSWORD),
                eventer,
                traceIdRepository,
                statusOperationHandler(),
                checkOutOperationHandler(),
                checkInOperationHandler(),
                renewOperationHandler(),
                renewAllOperationHandler(),
                itemInformationOperationHandler(),
                patronStatusOperationHandler(),
                patronInformationOperationHandler(),
                endPatronSessionOperationHandler()
        );
    }

    // Answers SIP2 status requests from the configured institution id and the system institution
    // of the department.
    @Bean
    public DepartmentedSip2Handler<StatusSip2Request, StatusSip2Response> statusOperationHandler() {
        return new StatusOperationHandler(
                institutionIdProvider(),
                systemInstitutionProvider
        );
    }

    // Check-out resolves the patron and the exemplar, runs the composite lending checker, then
    // lends through the injected lending service. It loads the document so the response can
    // describe the item.
    @Bean
    public DepartmentedSip2Handler<CheckOutSip2Request, CheckOutSip2Response> checkOutOperationHandler() {
        return new CheckOutOperationHandler(
                institutionIdProvider(),
                sip2UserLoader(),
                sip2ExemplarLoader(),
                sip2LendingChecker(),
                lendingServiceWithoutVerification,
                sip2DocumentLoader()
        );
    }

    // Check-in finds the exemplar and its loan, returns it, and asks sortBinIdLoader for a sort
    // bin. The patron identifier in the response comes from basicUserToPatronIdentifierConverter.
    @Bean
    public DepartmentedSip2Handler<CheckInSip2Request, CheckInSip2Response> checkInOperationHandler() {
        return new CheckInOperationHandler(
                institutionIdProvider(),
                sip2ExemplarLoader(),
                loanSearchLoader,
                securityManager,
                sortBinIdLoader(),
                returningService,
                sip2DocumentLoader(),
                basicUserToPatronIdentifierConverter(),
                localizer()
        );
    }

    // Turns a user into the identifier string sent to the terminal. The kind of identifier is
    // chosen by SIP2_USER_IDENTIFIER, the same setting the strict user loader uses to read
    // incoming identifiers. Changing that setting therefore changes both directions together.
    @Bean
    public ContextualFunction<BasicUser, Department, String> basicUserToPatronIdentifierConverter() {
        return new ConfigurableBasicUserToStringIdentifierConverter(
                settingLoader.getDepartmentedProvider(Sip2SettingKeys.SIP2_USER_IDENTIFIER),
                userLoader
        );
    }

    // Renewing one item needs both the patron and the exemplar. Renew-all, below, needs only the
    // patron and finds the loans through loanAuthContextualDepartmentsLoader.
    @Bean
    public DepartmentedSip2Handler<RenewSip2Request, RenewSip2Response> renewOperationHandler() {
        return new RenewOperationHandler(
                institutionIdProvider(),
                localizer(),
                sip2UserLoader(),
                sip2ExemplarLoader(),
                securityManager,
                loanSearchLoader,
                renewalService,
                sip2DocumentLoader()
        );
    }

    @Bean
    public DepartmentedSip2Handler<RenewAllSip2Request, RenewAllSip2Response> renewAllOperationHandler() {
        return new RenewAllOperationHandler(
                institutionIdProvider(),
                localizer(),
                sip2UserLoader(),
                securityManager,
                loanSearchLoader,
                loanAuthContextualDepartmentsLoader,
                renewalService
        );
    }

    // Unlike the other handlers, item information gets no institution id provider and no user
    // loader. It resolves the item with the same converter that sip2ExemplarLoader wraps. A
    // per-department flag decides whether the hold patron id appears in the item properties.
    @Bean
    public DepartmentedSip2Handler<ItemInformationSip2Request, ItemInformationSip2Response> itemInformationOperationHandler() {
        return new ItemInformationOperationHandler(
                localizer(),
                sip2ItemIdentifierToExemplarConverter(),
                loanSearchLoader,
                sip2DocumentLoader(),
                basicUserToPatronIdentifierConverter(),
                settingLoader.getDepartmentedProvider(Sip2SettingKeys.SIP2_HOLD_PATRON_ID_IN_ITEM_PROPERTIES_ENABLED)
        );
    }

    // Patron status combines the patron's debt balances, a password check, current loans and the
    // self-check validity from sip2PatronValidResolver.
    @Bean
    public DepartmentedSip2Handler<PatronStatusSip2RequestCompatible, PatronStatusSip2ResponseCompatible> patronStatusOperationHandler() {
        return new PatronStatusOperationHandler(
                institutionIdProvider(),
                localizer(),
                securityManager,
                sip2UserLoader(),
                typedUserBilanceSearchLoader,
                passwordChecker,
                loanSearchLoader,
                loanAuthContextualDepartmentsLoader,
                sip2PatronValidResolver(),
                userLoader
        );
    }

    // Patron information receives the patron status handler bean itself, so the status part of
    // both replies is computed in one place. On top of it, this handler adds loan details and
    // contacts.
    @Bean
    public DepartmentedSip2Handler<PatronInformationSip2Request, PatronInformationSip2Response> patronInformationOperationHandler() {
        return new PatronInformationOperationHandler(
                patronStatusOperationHandler(),
                sip2UserLoader(),
                loanSearchLoader,
                loanAuthContextualDepartmentsLoader,
                userLoader,
                contactManager,
                localizer()
        );
    }

    // Ends a patron session. It only needs the institution id and the patron lookup.
    @Bean
    public DepartmentedSip2Handler<EndPatronSessionSip2Request, EndPatronSessionSip2Response> endPatronSessionOperationHandler() {
        return new EndPatronSessionOperationHandler(
                institutionIdProvider(),
                sip2UserLoader()
        );
    }

    // Patron validity is based on the SELFCHECK_ALLOWED user preference, read through a provider
    // that is evaluated for each user.
    @Bean
    public Sip2PatronValidResolver sip2PatronValidResolver() {
        return new Sip2PatronValidResolver(
                new UserPrefUseredContextualProvider(
                        UserPrefAccessor.SELFCHECK_ALLOWED,
                        userPrefAccessor
                ),
                userLoader
        );
    }

    // Used only in registerPermissions. There it narrows SIP2 lending and renewing with the reader
    // categories listed in the per-department SIP2_FORBIDDEN_LENDING_READER_CATEGORIES setting.
    @Bean
    public ForbiddenReaderCategoryUserPermissionResolver forbiddenReaderCategoryUserPermissionResolver() {
        return new ForbiddenReaderCategoryUserPermissionResolver(
                settingLoader.getDepartmentedProvider(Sip2SettingKeys.SIP2_FORBIDDEN_LENDING_READER_CATEGORIES),
                userLoader
        );
    }

    // The debt limit value and the amount types it counts are separate per-department settings.
    // The user's balances are read through typedUserBilanceSearchLoader when a check runs.
    @Bean
    public DebtAmountLendingPermissionResolver debtAmountLendingPermissionResolver() {
        return new DebtAmountLendingPermissionResolver(
                settingLoader.getDepartmentedProvider(Sip2SettingKeys.SIP2_LENDING_RELAXED_DEBT_LIMIT_VALUE),
                settingLoader.getDepartmentedProvider(Sip2SettingKeys.SIP2_LENDING_RELAXED_DEBT_LIMIT_AMOUNT_TYPES),
                typedUserBilanceSearchLoader
        );
    }

    // This is the list of item and patron checks applied to a SIP2 check-out, in the order given.
    // Each ConditionalLendingChecker runs its inner checker only when its ...ENABLED setting is on
    // for the department. The user-permission check and the two forbidden-list checks have no such
    // switch.
    @Bean
    public LendingChecker sip2LendingChecker() {
        // List.of rejects null elements and gives an unmodifiable list, so the set of checkers is
        // fixed once the bean is created.
        return new CompositeLendingChecker(List.of(
                new UserPermissionCheckingLendingChecker(securityManager),
                new ConditionalLendingChecker(
                        settingLoader.getDepartmentedProvider(Sip2SettingKeys.SIP2_ALLOWED_LENDING_LOCATIONS_ENABLED),
                        new AllowedLocationLendingChecker(
                                settingLoader.getDepartmentedProvider(Sip2SettingKeys.SIP2_ALLOWED_LENDING_LOCATIONS)
                        )
                ),
                new ForbiddenLocationLendingChecker(
                        settingLoader.getDepartmentedProvider(Sip2SettingKeys.SIP2_FORBIDDEN_LENDING_LOCATIONS)
                ),
                new ForbiddenLoanCategoryLendingChecker(
                        settingLoader.getDepartmentedProvider(Sip2SettingKeys.SIP2_FORBIDDEN_LOAN_CATEGORIES)
                ),
                new ConditionalLendingChecker(
                        settingLoader.getDepartmentedProvider(Sip2SettingKeys.SIP2_LENDING_EXEMPLAR_MAX_PRICE_ENABLED),
                        new PriceLendingChecker(
                                settingLoader.getDepartmentedProvider(Sip2SettingKeys.SIP2_LENDING_EXEMPLAR_MAX_PRICE)
                                        .throwingWhenNull()
                        )
                ),
                new ConditionalLendingChecker(
                        settingLoader.getDepartmentedProvider(Sip2SettingKeys.SIP2_ALLOWED_LENDING_EXEMPLAR_STATUSES_ENABLED),
                        new AllowedExemplarStatusLendingChecker(
                                settingLoader.getDepartmentedProvider(Sip2SettingKeys.SIP2_ALLOWED_LENDING_EXEMPLAR_STATUSES)
                        )
                ),
                new ConditionalLendingChecker(
                        settingLoader.getDepartmentedProvider(Sip2SettingKeys.SIP2_LENDING_MAX_ONE_EXEMPLAR_OF_ONE_RECORD_ENABLED),
                        new OnlyOneExemplarOfRecordLendingChecker(
                                loanSearchLoader,
                                loanAuthContextualDepartmentsLoader
                        )
                )
        ));
    }

    // Check-in gets a sort bin id from the database only when SIP2_SORT_BIN_PROCEDURE_ENABLED is
    // on for the department. The conditional wrapper decides what happens otherwise.
    @Bean
    public SortBinIdLoader sortBinIdLoader() {
        return new ConditionalSortBinIdLoader(
                settingLoader.getDepartmentedProvider(Sip2SettingKeys.SIP2_SORT_BIN_PROCEDURE_ENABLED),
                new SpringDbSortBinIdLoader(
                        jdbcTemplate,
                        queryFactory
                )
        );
    }

    @Bean
    public ProvidedLocaleLocalizer<Department> localizer() {
        // The locale comes from a StaticProvider of a single constant, so SIP2 messages use the
        // same locale whatever the department or terminal.
        return new ProvidedLocaleLocalizer<>(
                translator,
                StaticProvider.of(CoreConstants.Locales.CS)
        );
    }

    // Exemplar lookup for check-out, check-in and renew goes through the same converter bean as
    // item information. An identifier that resolves in one of these operations resolves the same
    // way in the others.
    @Bean
    public Sip2ExemplarLoader sip2ExemplarLoader() {
        return new Sip2ExemplarLoader(
                sip2ItemIdentifierToExemplarConverter()
        );
    }

    @Bean
    public Sip2DocumentLoader sip2DocumentLoader() {
        return new Sip2DocumentLoader(
                detailedDocumentLoader
        );
    }

    // Resolves a SIP2 item identifier to an Exemplar through exemplarSearchLoader. Barcode and
    // access number are the two routes the class name gives.
    @Bean
    public Converter<String, Exemplar> sip2ItemIdentifierToExemplarConverter() {
        return new Sip2ItemIdentifierToExemplarConverterByBarCodeOrAccessNumber(
                exemplarSearchLoader
        );
    }

    // Every patron-facing handler that takes a user loader gets this one, so the strict or
    // non-strict identifier choice applies to all of them.
    @Bean
    public Sip2UserLoader sip2UserLoader() {
        return new Sip2UserLoader(basicUserBySip2UserIdentifierLoader());
    }

    // Both loaders are created once, here. Which one answers is decided for each call from the
    // request's department, so different departments can use different modes, and a reloaded
    // setting takes effect on the next request.
    @Bean
    public UserByContextualIdentifierLoader<BasicUser> basicUserBySip2UserIdentifierLoader() {
        final ContextualProvider<Department, @NonNull Boolean> strictModeEnabled = settingLoader.getDepartmentedProvider(Sip2SettingKeys.SIP2_STRICT_USER_IDENTIFIER_ENABLED);

        // Strict mode reads the identifier as the kind configured in SIP2_USER_IDENTIFIER. It
        // loads users by string id or by search, and checks barcodes with the department's user
        // barcode validator.
        final ConfigurableUserByContextualIdentifierLoader<User> strict = new ConfigurableUserByContextualIdentifierLoader<>(
                settingLoader.getDepartmentedProvider(Sip2SettingKeys.SIP2_USER_IDENTIFIER),
                stringIdUserLoader,
                userSearchLoader,
                userBarCodeValidatorProvider,
                departmentAccessor
        );

        // Non-strict mode resolves the identifier with the plain basic-user search and the
        // department accessor only, ignoring SIP2_USER_IDENTIFIER.
        final UserByContextualIdentifierLoader<BasicUser> nonStrict = new UserBySip2ContextualIdentifierLoader<>(
                basicUserSearchLoader,
                departmentAccessor
        );

        return (ctx, identifier) -> {
            // Unboxing to a boolean throws NullPointerException if the provider ever returns null.
            if (strictModeEnabled.getOn(ctx)) {
                return strict.getByCtxAndIdentifier(ctx, identifier);
            } else {
                return nonStrict.getByCtxAndIdentifier(ctx, identifier);
            }
        };
    }

    // This runs on ApplicationReadyEvent and uses permissionRegistry.get for the core loan
    // actions. It depends on those actions being registered by the time the event fires. Each SIP2
    // action is added under its own key, and the core entries stay as they are.
    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // SIP2 lending is allowed only when the core lend permission, the reader-category rule and
        // the debt rule all allow it, combined with PermissionResolver.and. A reader whose
        // category is forbidden is refused at a terminal even if normal lending is allowed.
        permissionRegistry.add(
                Sip2SecurityActions.SIP2_LOAN_LEND,
                PermissionResolver.and(
                        permissionRegistry.get(LoanSecurityActions.LOAN_LEND),
                        forbiddenReaderCategoryUserPermissionResolver(),
                        debtAmountLendingPermissionResolver()
                )
        );
        // Renewal uses the same two extra rules as lending, so the forbidden categories and the
        // debt limit also block renewing at a terminal.
        permissionRegistry.add(
                Sip2SecurityActions.SIP2_LOAN_RENEW,
                PermissionResolver.and(
                        permissionRegistry.get(LoanSecurityActions.LOAN_RENEW),
                        forbiddenReaderCategoryUserPermissionResolver(),
                        debtAmountLendingPermissionResolver()
                )
        );
        // Returning gets no extra rules. The SIP2 return action resolves exactly like the core
        // return permission.
        permissionRegistry.add(
                Sip2SecurityActions.SIP2_LOAN_RETURN,
                permissionRegistry.get(LoanSecurityActions.LOAN_RETURN)
        );
    }

    // All three exemptions use UserFunctions.isUser with the provider from sip2UserProvider. Each
    // one applies only when the authenticated user is the SIP2 service account.
    @EventListener(ApplicationReadyEvent.class)
    public void registerSecurityBypasses() {
        // When the current user is the SIP2 service account, the editable-departments lookup is
        // bypassed for it.
        currentAuthEditableDepartmentsLoader
                .bypassWhenAuthUser(UserFunctions.isUser(sip2UserProvider()));
        // action ids permitted to the SIP2 server user
        actionPermissionAccessor.whenUser(UserFunctions.isUser(sip2UserProvider()))
                .permitActions(6100, 6102, 6103, 6114, 6113);
        // This grants the loan licence to the SIP2 service account through the conditional licence
        // checker.
        userLicenceChecker.whenUser(UserFunctions.isUser(sip2UserProvider()))
                .permitLoanLicence();
    }

}
