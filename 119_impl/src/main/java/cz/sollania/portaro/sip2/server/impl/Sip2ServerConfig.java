/*
 * Spring configuration that builds and runs a SIP2 server for self-service terminals.
 * Settings-backed providers supply per-department values such as the institution id, terminal
 * passwords, user identifier mode and lending limits. One operation handler is built per SIP2
 * message type, each wrapped in a VerbisSip2Handler with the same shared collaborators, then fed
 * through a DispatchingSip2Handler and a driver factory into a CeridwenSip2Server. At startup a
 * CommandLineRunner starts the server, and a settings-reload listener reconfigures it. After the
 * application is ready, the SIP2 permissions are registered and the SIP2 service user gets its
 * permission and licence bypasses.
 */
package cz.sollania.portaro.sip2.server.impl;

import com.ceridwen.circulation.sip2.netty.server.driver.DriverFactory;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.department.AuthContextualDepartmentsLoader;
import cz.sollania.portaro.auth.department.BypassableCurrentAuthDepartmentsLoader;
import cz.sollania.portaro.auth.licence.ConditionallyAllowingUserLicenceChecker;
import cz.sollania.portaro.auth.password.PasswordChecker;
import cz.sollania.portaro.business.command.CommandInterceptor;
import cz.sollania.portaro.business.command.SequentialInterceptor;
import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DispatchingByStringIdLoader;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanId;
import cz.sollania.portaro.loan.LoanSecurityActions;
import cz.sollania.portaro.loan.LoanSettingKeys;
import cz.sollania.portaro.loan.lending.LendingService;
import cz.sollania.portaro.loan.lending.check.ConditionalLendingChecker;
import cz.sollania.portaro.loan.lending.check.UserPermissionCheckingLendingChecker;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;
import cz.sollania.portaro.loan.renewal.RenewalService;
import cz.sollania.portaro.loan.returning.ReturningService;
import cz.sollania.portaro.logging.TraceIdRepository;
import cz.sollania.portaro.payment.DepartmentedTypedUserAmount;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.permission.ConditionallyPermittingActionPermissionAccessor;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.sip2.server.DispatchingSip2Handler;
import cz.sollania.portaro.sip2.server.Sip2Server;
import cz.sollania.portaro.sip2.server.Sip2ServerSettings;
import cz.sollania.portaro.sip2.server.adapter.PatronStatusSip2ServerRequestCompatible;
import cz.sollania.portaro.sip2.server.adapter.PatronStatusSip2ServerResponseCompatible;
import cz.sollania.portaro.sip2.server.adapter.Sip2CheckinServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2CheckinServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2CheckoutServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2CheckoutServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2EndPatronSessionServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2EndPatronSessionServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2ItemInformationServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2ItemInformationServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2PatronInformationServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2PatronInformationServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2RenewAllServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2RenewAllServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2RenewServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2RenewServerResponse;
import cz.sollania.portaro.sip2.server.adapter.Sip2StatusServerRequest;
import cz.sollania.portaro.sip2.server.adapter.Sip2StatusServerResponse;
import cz.sollania.portaro.sip2.server.adapter.TerminalPasswordedServerRequest;
import cz.sollania.portaro.sip2.server.ceridwen.CeridwenSip2Server;
import cz.sollania.portaro.sip2.server.ceridwen.Sip2HandlerAdapterDriverFactory;
import cz.sollania.portaro.sip2.server.impl.handler.AllowedExemplarStatusLendingChecker;
import cz.sollania.portaro.sip2.server.impl.handler.AllowedLocationLendingChecker;
import cz.sollania.portaro.sip2.server.impl.handler.BarCodeOrAccessNumberSip2ItemLoader;
import cz.sollania.portaro.sip2.server.impl.handler.ByLoanIdSip2ItemLoader;
import cz.sollania.portaro.sip2.server.impl.handler.CheckInOperationHandler;
import cz.sollania.portaro.sip2.server.impl.handler.CheckOutOperationHandler;
import cz.sollania.portaro.sip2.server.impl.handler.ConditionalSortBinNumberLoader;
import cz.sollania.portaro.sip2.server.impl.handler.EndPatronSessionOperationHandler;
import cz.sollania.portaro.sip2.server.impl.handler.ForbiddenLoanCategoryLendingChecker;
import cz.sollania.portaro.sip2.server.impl.handler.ForbiddenLocationLendingChecker;
import cz.sollania.portaro.sip2.server.impl.handler.ForbiddenReaderCategoryUserPermissionResolver;
import cz.sollania.portaro.sip2.server.impl.handler.ItemInformationOperationHandler;
import cz.sollania.portaro.sip2.server.impl.handler.PatronInformationOperationHandler;
import cz.sollania.portaro.sip2.server.impl.handler.PatronStatusOperationHandler;
import cz.sollania.portaro.sip2.server.impl.handler.PriceLendingChecker;
import cz.sollania.portaro.sip2.server.impl.handler.RenewAllOperationHandler;
import cz.sollania.portaro.sip2.server.impl.handler.RenewOperationHandler;
import cz.sollania.portaro.sip2.server.impl.handler.Sip2DocumentLoader;
import cz.sollania.portaro.sip2.server.impl.handler.Sip2ItemLoader;
import cz.sollania.portaro.sip2.server.impl.handler.Sip2PatronValidResolver;
import cz.sollania.portaro.sip2.server.impl.handler.Sip2UserLoader;
import cz.sollania.portaro.sip2.server.impl.handler.SortBinNumberLoader;
import cz.sollania.portaro.sip2.server.impl.handler.SpringDbSortBinNumberLoader;
import cz.sollania.portaro.sip2.server.impl.handler.StatusOperationHandler;
import cz.sollania.portaro.sip2.server.impl.handler.UserBySip2ContextualIdentifierLoader;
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
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@Slf4j
@Configuration
@Lazy
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"jdbcTemplate", "queryFactory", "settingLoader", "systemInstitutionProvider", "permissionRegistry", "securityManager", "localizer", "authenticationHolder", "eventer", "traceIdRepository", "exemplarSearchLoader", "loanSearchLoader", "nonDetailedLoanSearchLoader", "familyDepartmentedRecordLoansCountLoader", "typedUserBilanceSearchLoader", "returningService", "lendingServiceWithoutVerification", "renewalService", "userByUsernameLoader", "detailedDocumentLoader", "volumeLoader", "userPrefAccessor", "basicUserSearchLoader", "rootDepartmentProvider", "departmentLoader", "departmentAccessor", "userBarCodeValidatorProvider", "loanAuthContextualDepartmentsLoader", "passwordChecker", "userLoader", "userSearchLoader", "stringIdUserLoader", "contactManager", "currentAuthEditableDepartmentsLoader", "actionPermissionAccessor", "userLicenceChecker", "loanLoader", "debtAmountLendingPermissionResolver"})))
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class Sip2ServerConfig {

    @NonNull NamedParameterJdbcOperations jdbcTemplate;
    @NonNull QueryFactory queryFactory;
    @NonNull SettingLoader settingLoader;
    @NonNull ContextualProvider<Department, @NonNull SystemInstitution> systemInstitutionProvider;
    @NonNull PermissionRegistry permissionRegistry;
    @NonNull cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull ContextualLocaleLocalizer<Department> localizer;
    @NonNull AuthenticationHolder authenticationHolder;
    @NonNull Eventer eventer;
    @NonNull TraceIdRepository traceIdRepository;
    @NonNull ParameterizedSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader;
    @NonNull ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;
    @NonNull ParameterizedSearchLoader<MapBackedParams, Loan> nonDetailedLoanSearchLoader;
    @NonNull ItemCustomizableContextualSearchFunction<cz.sollania.portaro.record.Record, Department, Integer> familyDepartmentedRecordLoansCountLoader;
    @NonNull ParameterizedSearchLoader<MapBackedParams, DepartmentedTypedUserAmount> typedUserBilanceSearchLoader;
    @NonNull ReturningService returningService;
    // Passed only to the checkout handler, together with sip2LendingInterceptor, which holds the
    // SIP2-specific lending checks.
    @NonNull LendingService lendingServiceWithoutVerification;
    @NonNull RenewalService renewalService;
    @NonNull UserByUsernameLoader userByUsernameLoader;
    @NonNull ByIdLoadable<cz.sollania.portaro.record.Record, UUID> detailedDocumentLoader;
    @NonNull ByIdLoadable<Volume, Integer> volumeLoader;
    @NonNull UserPrefAccessor userPrefAccessor;
    @NonNull ParameterizedSearchLoader<MapBackedParams, BasicUser> basicUserSearchLoader;
    @NonNull Provider<Department> rootDepartmentProvider;
    @NonNull ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull HierarchyLoader<Department> departmentAccessor;
    @NonNull ContextualProvider<Department, @NonNull BarCodeValidator> userBarCodeValidatorProvider;
    // Shared by the renew-all, patron status and patron information handlers to pick the
    // departments whose loans are considered.
    @NonNull AuthContextualDepartmentsLoader loanAuthContextualDepartmentsLoader;
    @NonNull PasswordChecker passwordChecker;
    @NonNull UserByBasicUserLoader userLoader;
    @NonNull ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull ByIdLoadable<User, String> stringIdUserLoader;
    @NonNull ContactManager contactManager;
    // Changed at application-ready time by registerSecurityBypasses, so the SIP2 service user
    // bypasses the editable-department restriction.
    @NonNull BypassableCurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
    // Also changed in registerSecurityBypasses, where the SIP2 service user is granted a fixed set
    // of action codes.
    @NonNull ConditionallyPermittingActionPermissionAccessor actionPermissionAccessor;
    @NonNull ConditionallyAllowingUserLicenceChecker userLicenceChecker;
    @NonNull ByIdLoadable<Loan, LoanId> loanLoader;
    // Combined with the base lend and renew permissions in registerPermissions; it is not used by
    // the return permission.
    @NonNull PermissionResolver<BasicUser> debtAmountLendingPermissionResolver;


    // The runner starts the server once at startup, and the reload listener calls configureAndRun
    // again whenever settings are reloaded.
    @Bean
    public CommandLineRunner sip2ServerRunner() {
        // Inside a proxied @Configuration class this call returns the singleton Sip2Server bean,
        // so the runner, the listener and the destroy method all act on one instance.
        Sip2Server sip2Server = sip2Server();
        // Registered when the bean is created, which is before the runner's lambda runs, so no
        // reload is missed between creation and the first start.
        settingLoader.registerReloadedListener(sip2Server::configureAndRun);
        return args -> sip2Server.configureAndRun();
    }

    @Bean(destroyMethod = "stop")
    public Sip2Server sip2Server() {
        // The lambda reads the enabled flag and port from the root settings each time it is
        // called, so configureAndRun after a reload sees the new values instead of a copy taken at
        // bean creation.
        Provider<@NonNull Sip2ServerSettings> settingsProvider = () -> new Sip2ServerSettings(
                settingLoader.getOnRootProvider(Sip2ServerSettingKeys.SIP2_ENABLED).get(),
                settingLoader.getOnRootProvider(Sip2ServerSettingKeys.SIP2_PORT).get()
        );
        // The stop destroy method declared on the bean annotation is invoked on this instance when
        // the context shuts down.
        return new CeridwenSip2Server(sip2DriverFactory(), settingsProvider, traceIdRepository);
    }

    // Resolves the SIP2 institution id for a department; the provider is wrapped with
    // throwingWhenNull, and every handler that reports an institution id gets it from here.
    @Bean
    public ContextualProvider<Department, @NonNull String> institutionIdProvider() {
        return settingLoader.getDepartmentedProvider(Sip2ServerSettingKeys.SIP2_INSTITUTION_ID)
                .throwingWhenNull();
    }

    // The SIP2_CONTEXT setting holds a department id for each department, and that id is mapped
    // through departmentLoader.getById. This lets a terminal's department point at another
    // department that serves as the working context.
    @Bean
    public ContextualProvider<Department, @NonNull Department> contextProvider() {
        return settingLoader.getDepartmentedProvider(Sip2ServerSettingKeys.SIP2_CONTEXT)
                .andThen(departmentLoader::getById);
    }

    // The service user is looked up by a fixed username on every get call; the lambda caches
    // nothing. The handlers and the security bypass predicates all rely on this provider.
    @Bean
    public Provider<@NonNull User> sip2UserProvider() {
        return () -> userByUsernameLoader.get("verbissip2server");
    }


    @Bean
    public DriverFactory sip2DriverFactory() {
        // Each SIP2 message type gets its own VerbisSip2Handler with the same context, service
        // user, authentication holder, localizer and eventer. They differ only in the operation
        // handler and in how the department is picked. The due date formatter goes to the driver
        // factory, and withExceptionCatching wraps the finished factory.
        return new Sip2HandlerAdapterDriverFactory(
                DispatchingSip2Handler.create()
                        .status(new VerbisSip2Handler<>(statusOperationHandler(),
                                request -> rootDepartmentProvider.get(),
                                contextProvider(),
                                sip2UserProvider(),
                                authenticationHolder,
                                localizer,
                                eventer)
                        )
                        .checkin(new VerbisSip2Handler<>(checkInOperationHandler(),
                                getSip2DepartmentGetter(),
                                contextProvider(),
                                sip2UserProvider(),
                                authenticationHolder,
                                localizer,
                                eventer)
                        )
                        .checkout(new VerbisSip2Handler<>(checkOutOperationHandler(),
                                getSip2DepartmentGetter(),
                                contextProvider(),
                                sip2UserProvider(),
                                authenticationHolder,
                                localizer,
                                eventer)
                        )
                        .endPatronSession(new VerbisSip2Handler<>(endPatronSessionOperationHandler(),
                                getSip2DepartmentGetter(),
                                contextProvider(),
                                sip2UserProvider(),
                                authenticationHolder,
                                localizer,
                                eventer)
                        )
                        .itemInformation(new VerbisSip2Handler<>(itemInformationOperationHandler(),
                                getSip2DepartmentGetter(),
                                contextProvider(),
                                sip2UserProvider(),
                                authenticationHolder,
                                localizer,
                                eventer)
                        )
                        .patronInformation(new VerbisSip2Handler<>(patronInformationOperationHandler(),
                                getSip2DepartmentGetter(),
                                contextProvider(),
                                sip2UserProvider(),
                                authenticationHolder,
                                localizer,
                                eventer)
                        )
                        .patronStatus(new VerbisSip2Handler<>(patronStatusOperationHandler(),
                                getSip2DepartmentGetter(),
                                contextProvider(),
                                sip2UserProvider(),
                                authenticationHolder,
                                localizer,
                                eventer)
                        )
                        .renew(new VerbisSip2Handler<>(renewOperationHandler(),
                                getSip2DepartmentGetter(),
                                contextProvider(),
                                sip2UserProvider(),
                                authenticationHolder,
                                localizer,
                                eventer)
                        )
                        .renewAll(new VerbisSip2Handler<>(renewAllOperationHandler(),
                                getSip2DepartmentGetter(),
                                contextProvider(),
                                sip2UserProvider(),
                                authenticationHolder,
                                localizer,
                                eventer)
                        ),
                sip2DueDateFormatter()
        ).withExceptionCatching();
    }

    // Not a bean, so each call creates a new lambda. It turns a request's terminal password into
    // the department configured for it. A null, empty or whitespace-only AC field is rejected with
    // IllegalStateException before any settings lookup. For a request whose AC is "abc", the
    // result is the department whose SIP2_TERMINAL_PASSWORD setting matches "abc".
    private <REQ extends TerminalPasswordedServerRequest> Function<REQ, Department> getSip2DepartmentGetter() {
        return req -> {
            String terminalPassword = req.getTerminalPassword();
            if (StringUtil.isNullOrBlank(terminalPassword)) {
                // The message quotes the received value and the request class name, so a log shows
                // which message type came in without a usable terminal password.
                throw new IllegalStateException("SIP2 AC field (terminal password) cannot be null, empty nor blank string, but is '%s' (of %s)".formatted(terminalPassword, req.getClass().getSimpleName()));
            }
            // getValueMatchingContextProvider runs the search in reverse: it takes a setting value
            // and returns the department (context) that value belongs to.
            return settingLoader.getValueMatchingContextProvider(Sip2ServerSettingKeys.SIP2_TERMINAL_PASSWORD).getContextWith(terminalPassword);
        };
    }

    // Day and month with leading zeros, four-digit year. The zone is needed so the formatter can
    // format an Instant, and it makes due dates appear in Czech local time, not in the server's
    // default zone.
    @Bean
    public DateTimeFormatter sip2DueDateFormatter() {
        return DateTimeFormatter.ofPattern("dd.MM.yyyy").withZone(CoreConstants.CZECH_TIME_ZONE_ID);
    }

    // Builds the document descriptions sent back in item-related responses, using the volume
    // loader.
    @Bean
    public Sip2DocumentPrinter sip2DocumentPrinter() {
        return new Sip2DocumentPrinter(volumeLoader);
    }

    // Uses the root department, set in the dispatcher, together with the per-department
    // renewal-enabled loan setting to fill in the status response.
    @Bean
    public DepartmentedSip2Handler<Sip2StatusServerRequest, Sip2StatusServerResponse> statusOperationHandler() {
        return new StatusOperationHandler(
                institutionIdProvider(),
                systemInstitutionProvider,
                settingLoader.getDepartmentedProvider(LoanSettingKeys.RENEWAL_ENABLED)
        );
    }

    // Checkout takes the patron and item from the SIP2 loaders and runs sip2LendingInterceptor
    // before lending. The per-department SIP2_LENT_IN_PAST_CONFIRMATION_ENABLED flag goes to the
    // handler as well.
    @Bean
    public DepartmentedSip2Handler<Sip2CheckoutServerRequest, Sip2CheckoutServerResponse> checkOutOperationHandler() {
        return new CheckOutOperationHandler(
                institutionIdProvider(),
                sip2UserLoader(),
                sip2ItemLoader(),
                sip2LendingInterceptor(),
                lendingServiceWithoutVerification,
                sip2DueDateFormatter(),
                sip2DocumentPrinter(),
                localizer,
                settingLoader.getDepartmentedProvider(Sip2ServerSettingKeys.SIP2_LENT_IN_PAST_CONFIRMATION_ENABLED)
        );
    }

    // Checkin is controlled per department by whether booked records may be returned. It also gets
    // the sort bin loader, and the patron converter for reporting who held the item.
    @Bean
    public DepartmentedSip2Handler<Sip2CheckinServerRequest, Sip2CheckinServerResponse> checkInOperationHandler() {
        return new CheckInOperationHandler(
                institutionIdProvider(),
                settingLoader.getDepartmentedProvider(Sip2ServerSettingKeys.SIP2_BOOKED_RECORDS_RETURNING_ENABLED),
                sip2ItemLoader(),
                loanSearchLoader,
                familyDepartmentedRecordLoansCountLoader,
                securityManager,
                sortBinNumberLoader(),
                returningService,
                basicUserToPatronIdentifierConverter(),
                sip2DocumentPrinter(),
                localizer
        );
    }

    // Converts a user into the identifier string sent to terminals. It reads the same
    // SIP2_USER_IDENTIFIER setting that strict lookup in basicUserBySip2UserIdentifierLoader
    // reads, so outgoing and incoming identifiers follow one configuration.
    @Bean
    public ContextualFunction<BasicUser, Department, String> basicUserToPatronIdentifierConverter() {
        return new ConfigurableBasicUserToStringIdentifierConverter(
                settingLoader.getDepartmentedProvider(Sip2ServerSettingKeys.SIP2_USER_IDENTIFIER),
                userLoader
        );
    }


    // Renewing one item loads both patron and item through the SIP2 loaders. It finds the matching
    // loan through loanSearchLoader and renews it through renewalService.
    @Bean
    public DepartmentedSip2Handler<Sip2RenewServerRequest, Sip2RenewServerResponse> renewOperationHandler() {
        return new RenewOperationHandler(
                institutionIdProvider(),
                localizer,
                sip2UserLoader(),
                sip2ItemLoader(),
                securityManager,
                loanSearchLoader,
                renewalService,
                sip2DocumentPrinter()

        );
    }

    // Unlike the single renew handler it has no item loader. The patron's loans come from
    // loanSearchLoader, limited to the departments from loanAuthContextualDepartmentsLoader.
    @Bean
    public DepartmentedSip2Handler<Sip2RenewAllServerRequest, Sip2RenewAllServerResponse> renewAllOperationHandler() {
        return new RenewAllOperationHandler(
                institutionIdProvider(),
                localizer,
                sip2UserLoader(),
                securityManager,
                loanSearchLoader,
                loanAuthContextualDepartmentsLoader,
                renewalService
        );
    }

    // Two per-department flags decide whether the holding patron's identifier and the loan medium
    // are placed in the item properties of the response.
    @Bean
    public DepartmentedSip2Handler<Sip2ItemInformationServerRequest, Sip2ItemInformationServerResponse> itemInformationOperationHandler() {
        return new ItemInformationOperationHandler(
                localizer,
                sip2ItemLoader(),
                loanSearchLoader,
                basicUserToPatronIdentifierConverter(),
                settingLoader.getDepartmentedProvider(Sip2ServerSettingKeys.SIP2_HOLD_PATRON_ID_IN_ITEM_PROPERTIES_ENABLED),
                settingLoader.getDepartmentedProvider(Sip2ServerSettingKeys.SIP2_LOAN_MEDIUM_IN_ITEM_PROPERTIES_ENABLED),
                sip2DueDateFormatter(),
                sip2DocumentPrinter()
        );
    }

    // Combines password checking, the patron's typed balances, loans and the self-check validity
    // resolver to build patron status. The patron information handler reuses this handler.
    @Bean
    public DepartmentedSip2Handler<PatronStatusSip2ServerRequestCompatible, PatronStatusSip2ServerResponseCompatible> patronStatusOperationHandler() {
        return new PatronStatusOperationHandler(
                institutionIdProvider(),
                localizer,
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

    // Gets patron status by delegating to patronStatusOperationHandler and adds loans, contacts
    // and an optional renewal step. That renewal is controlled per department by
    // SIP2_PATRON_INFORMATION_TRIGGER_RENEWAL_ENABLED, and the zone is fixed to Czech time.
    @Bean
    public DepartmentedSip2Handler<Sip2PatronInformationServerRequest, Sip2PatronInformationServerResponse> patronInformationOperationHandler() {
        return new PatronInformationOperationHandler(
                patronStatusOperationHandler(),
                sip2UserLoader(),
                nonDetailedLoanSearchLoader,
                loanAuthContextualDepartmentsLoader,
                userLoader,
                contactManager,
                localizer,
                settingLoader.getDepartmentedProvider(Sip2ServerSettingKeys.SIP2_PATRON_INFORMATION_TRIGGER_RENEWAL_ENABLED),
                renewalService,
                securityManager,
                StaticProvider.of(CoreConstants.CZECH_TIME_ZONE_ID)
        );
    }

    // Only needs the institution id and the patron loader to answer an end-session request.
    @Bean
    public DepartmentedSip2Handler<Sip2EndPatronSessionServerRequest, Sip2EndPatronSessionServerResponse> endPatronSessionOperationHandler() {
        return new EndPatronSessionOperationHandler(
                institutionIdProvider(),
                sip2UserLoader()
        );
    }

    // Patron validity for self-check depends on the user preference SELFCHECK_ALLOWED, read
    // through a per-user contextual provider.
    @Bean
    public Sip2PatronValidResolver sip2PatronValidResolver() {
        return new Sip2PatronValidResolver(new UserPrefUseredContextualProvider(UserPrefAccessor.SELFCHECK_ALLOWED, userPrefAccessor), userLoader);
    }

    // Exposed as a bean because registerPermissions adds it to both the SIP2 lend and renew
    // permissions; the forbidden categories come from a per-department setting.
    @Bean
    public ForbiddenReaderCategoryUserPermissionResolver forbiddenReaderCategoryUserPermissionResolver() {
        return new ForbiddenReaderCategoryUserPermissionResolver(
                settingLoader.getDepartmentedProvider(Sip2ServerSettingKeys.SIP2_FORBIDDEN_LENDING_READER_CATEGORIES),
                userLoader
        );
    }


    // The checks run in the order they are added. The user permission check for SIP2_LOAN_LEND
    // comes first; that permission exists only after registerPermissions has run. Checkers wrapped
    // in ConditionalLendingChecker.enabledWhen apply only when the matching enabled setting is on
    // for the department. The forbidden location and forbidden loan category checkers are added
    // without such a condition.
    @Bean
    public CommandInterceptor<InternalLendingCommand> sip2LendingInterceptor() {
        return new SequentialInterceptor()
                .add(new UserPermissionCheckingLendingChecker(
                        securityManager,
                        Sip2ServerSecurityActions.SIP2_LOAN_LEND
                ))
                .add(ConditionalLendingChecker.enabledWhen(
                        settingLoader.getDepartmentedProvider(Sip2ServerSettingKeys.SIP2_ALLOWED_LENDING_LOCATIONS_ENABLED),
                        new AllowedLocationLendingChecker(settingLoader.getDepartmentedProvider(Sip2ServerSettingKeys.SIP2_ALLOWED_LENDING_LOCATIONS))
                ))
                .add(new ForbiddenLocationLendingChecker(
                        settingLoader.getDepartmentedProvider(Sip2ServerSettingKeys.SIP2_FORBIDDEN_LENDING_LOCATIONS)
                ))
                .add(new ForbiddenLoanCategoryLendingChecker(
                        settingLoader.getDepartmentedProvider(Sip2ServerSettingKeys.SIP2_FORBIDDEN_LOAN_CATEGORIES)
                ))
                .add(ConditionalLendingChecker.enabledWhen(
                        settingLoader.getDepartmentedProvider(Sip2ServerSettingKeys.SIP2_LENDING_EXEMPLAR_MAX_PRICE_ENABLED),
                        new PriceLendingChecker(settingLoader.getDepartmentedProvider(Sip2ServerSettingKeys.SIP2_LENDING_EXEMPLAR_MAX_PRICE).throwingWhenNull())
                ))
                .add(ConditionalLendingChecker.enabledWhen(
                        settingLoader.getDepartmentedProvider(Sip2ServerSettingKeys.SIP2_ALLOWED_LENDING_EXEMPLAR_STATUSES_ENABLED),
                        new AllowedExemplarStatusLendingChecker(settingLoader.getDepartmentedProvider(Sip2ServerSettingKeys.SIP2_ALLOWED_LENDING_EXEMPLAR_STATUSES))
                ))
                ;
    }

    // The database-backed sort bin lookup is used only when SIP2_SORT_BIN_PROCEDURE_ENABLED is on
    // for the department.
    @Bean
    public SortBinNumberLoader sortBinNumberLoader() {
        return new ConditionalSortBinNumberLoader(
                settingLoader.getDepartmentedProvider(Sip2ServerSettingKeys.SIP2_SORT_BIN_PROCEDURE_ENABLED),
                new SpringDbSortBinNumberLoader(
                        jdbcTemplate,
                        queryFactory
                )
        );
    }

    // Every handler that needs an item shares this singleton. It delegates the identifier
    // resolution to sip2ItemIdentifierSip2ItemLoader.
    @Bean
    public Sip2ItemLoader sip2ItemLoader() {
        return new Sip2ItemLoader(sip2ItemIdentifierSip2ItemLoader());
    }

    // Item identifiers are dispatched with ':' as separator. The "loan-id" prefix is registered
    // with an integer id for the loan-based loader, so an identifier such as loan-id:42 refers to
    // a loan. Any other identifier is handled by the barcode or access-number fallback.
    @Bean
    public ByIdLoadable<Sip2Item, String> sip2ItemIdentifierSip2ItemLoader() {
        return new DispatchingByStringIdLoader(":")
                .addPrefixedIntegerId("loan-id", new ByLoanIdSip2ItemLoader(loanLoader))
                .addFallback(new BarCodeOrAccessNumberSip2ItemLoader(
                        exemplarSearchLoader,
                        sip2DocumentLoader()
                ));
    }

    @Bean
    public Sip2DocumentLoader sip2DocumentLoader() {
        return new Sip2DocumentLoader(detailedDocumentLoader);
    }


    // Every handler that needs a patron shares this singleton, which resolves users through
    // basicUserBySip2UserIdentifierLoader.
    @Bean
    public Sip2UserLoader sip2UserLoader() {
        return new Sip2UserLoader(basicUserBySip2UserIdentifierLoader());
    }

    // Builds both lookup strategies once and chooses between them on each call. The strict mode
    // flag is read for the request's department every time, so a settings change takes effect
    // without rebuilding beans.
    @Bean
    public UserByContextualIdentifierLoader<BasicUser> basicUserBySip2UserIdentifierLoader() {
        ContextualProvider<Department, @NonNull Boolean> strictModeEnabled = settingLoader.getDepartmentedProvider(Sip2ServerSettingKeys.SIP2_STRICT_USER_IDENTIFIER_ENABLED);
        // Strict lookup follows the configured SIP2_USER_IDENTIFIER setting, with the string-id
        // loader, full user search, barcode validation and the department hierarchy. It returns
        // User, which the lambda returns as BasicUser.
        UserByContextualIdentifierLoader<User> strict = new ConfigurableUserByContextualIdentifierLoader(
                settingLoader.getDepartmentedProvider(Sip2ServerSettingKeys.SIP2_USER_IDENTIFIER),
                stringIdUserLoader,
                userSearchLoader,
                userBarCodeValidatorProvider,
                departmentAccessor
        );
        // Non-strict lookup searches basic users, with the same barcode validator and department
        // hierarchy but without the configured identifier setting.
        UserByContextualIdentifierLoader<BasicUser> nonStrict = new UserBySip2ContextualIdentifierLoader<>(
                basicUserSearchLoader,
                userBarCodeValidatorProvider,
                departmentAccessor
        );
        return (ctx, identifier) -> {
            // The ctx here is the department of the request being served, so one department can be
            // strict while another is not.
            if (strictModeEnabled.getOn(ctx)) {
                return strict.getByCtxAndIdentifier(ctx, identifier);
            }
            return nonStrict.getByCtxAndIdentifier(ctx, identifier);
        };
    }

    // Runs at ApplicationReadyEvent so the registry is complete. getLazy defers resolving the base
    // loan permissions until a check happens. SIP2 lending and renewing require the base
    // permission, the forbidden reader category resolver and the debt resolver together. SIP2
    // returning maps directly to the base return permission.
    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        permissionRegistry.add(
                Sip2ServerSecurityActions.SIP2_LOAN_LEND,
                PermissionResolver.and(
                        permissionRegistry.getLazy(LoanSecurityActions.LOAN_LEND_INTERNAL),
                        forbiddenReaderCategoryUserPermissionResolver(),
                        debtAmountLendingPermissionResolver
                )
        );
        permissionRegistry.add(
                Sip2ServerSecurityActions.SIP2_LOAN_RENEW,
                PermissionResolver.and(
                        permissionRegistry.getLazy(LoanSecurityActions.LOAN_RENEW),
                        forbiddenReaderCategoryUserPermissionResolver(),
                        debtAmountLendingPermissionResolver
                )
        );
        permissionRegistry.add(
                Sip2ServerSecurityActions.SIP2_LOAN_RETURN,
                permissionRegistry.getLazy(LoanSecurityActions.LOAN_RETURN)
        );
    }

    // Every bypass is keyed on a predicate that matches the SIP2 service user, so ordinary users
    // are not affected. Each predicate is built from sip2UserProvider, which loads that user by
    // username.
    @EventListener(ApplicationReadyEvent.class)
    public void registerSecurityBypasses() {
        currentAuthEditableDepartmentsLoader.bypassWhenAuthUser(UserFunctions.isUser(sip2UserProvider()));
        // action codes the SIP2 service user is always permitted to perform
        actionPermissionAccessor.whenUser(UserFunctions.isUser(sip2UserProvider())).permitActions(
                6100,
                6102,
                6103,
                6114,
                6113
        );
        // Lets the SIP2 service user pass the loan licence check, so terminal lending works
        // without a loan licence on that account.
        userLicenceChecker.whenUser(UserFunctions.isUser(sip2UserProvider())).permitLoanLicence();
    }

}
