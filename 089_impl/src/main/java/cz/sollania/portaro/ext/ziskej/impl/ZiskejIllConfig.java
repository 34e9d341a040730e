/*
 * Wires the Získej interlibrary-loan integration into the generic seeking machinery. Bean methods
 * build loaders that find a seeking by Získej ticket or subticket id, sync handlers, and layered
 * synchronizers: an already-running check around a department browser filtered by a setting,
 * around an auth-isolated wrapper, around a per-department synchronizer. Recurring tasks call the
 * outer layers on a fixed delay. Because this is a Spring @Configuration class, a bean method
 * called from another bean method returns the one shared singleton, so most of these wrappers
 * share a single inner synchronizer. Only after the application is ready does registerModule
 * register the synchronizers, add seeking properties and intents, and redirect each generic
 * seeking process step to its Získej counterpart for seekings that carry a ticket id.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import com.github.kagkarlsson.scheduler.task.Task;
import com.github.kagkarlsson.scheduler.task.helper.Tasks;
import com.github.kagkarlsson.scheduler.task.schedule.Schedules;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.context.AuthenticatedContextualFunction;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.business.cancel.Canceller;
import cz.sollania.portaro.business.cancel.OverridableCanceller;
import cz.sollania.portaro.business.consume.OverridableConsumer;
import cz.sollania.portaro.business.function.OverridableFunction;
import cz.sollania.portaro.business.update.AuthIsolatedSubjectUpdater;
import cz.sollania.portaro.business.update.CompositeSubjectUpdater;
import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.contextual.ComposableContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualBiFunction;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.OverridableContextualFunction;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.validation.uppercase.Uppercase;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.ext.cpk.ContextualCpkClient;
import cz.sollania.portaro.ext.cpk.CpkDedupIdLocalDbRecordIdResolver;
import cz.sollania.portaro.ext.cpk.model.CpkRecord;
import cz.sollania.portaro.ext.synchronizer.AlreadyRunningCheckingBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.AuthIsolatedContextualBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.BulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.DepartmentsBrowsingBulkSynchronizer;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemSynchronizerRegistry;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemsKeys;
import cz.sollania.portaro.ext.ziskej.ContextualZiskejClient;
import cz.sollania.portaro.ext.ziskej.ZiskejSettingKeys;
import cz.sollania.portaro.ext.ziskej.ZiskejSubticketToProvisionProviderAcceptDateConverter;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.intent.PermissionedIdentifiedIntent;
import cz.sollania.portaro.loan.ill.Seeking;
import cz.sollania.portaro.loan.ill.SeekingConstants;
import cz.sollania.portaro.loan.ill.api.SeekingResponse;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionAcceptCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionAcceptor;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionConditionAcceptCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionConditionAcceptor;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarBackReceiver;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarBackSender;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarReceiveBackCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarReceiveCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarReceiver;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarSendBackCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarSendCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarSender;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionSeekerCancelCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionSeekerCanceller;
import cz.sollania.portaro.loan.ill.process.SeekingProvisionsSearchStartCommand;
import cz.sollania.portaro.loan.ill.process.SeekingSeekerCancellationCommand;
import cz.sollania.portaro.loan.ill.process.SeekingUpcomingProvisionActivateCommand;
import cz.sollania.portaro.loan.returning.ReturningResult;
import cz.sollania.portaro.prop.CompositeObjectPropertiesGenerator;
import cz.sollania.portaro.prop.ObjectProperties;
import cz.sollania.portaro.prop.ObjectProperty;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordEditationHelper;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchingByIdLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.security.api.PermissionResultToResponseConverter;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.tx.TransactionTemplateFactory;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.ConfigurableBasicUserToStringIdentifierConverter;
import cz.sollania.portaro.user.ConfigurableUserByContextualIdentifierLoader;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.Library;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.UserByContextualIdentifierLoader;
import cz.sollania.portaro.user.edit.LibrarySyncHelper;

import java.beans.ConstructorProperties;
import java.time.Duration;
import java.time.ZoneId;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

@Configuration
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties(value = {"settingLoader", "authenticationHolder",
        "portaroUserProvider", "executorService", "defaultTransactionTemplateFactory", "seekingIdGenerator",
        "seekingSaver",
        "cpkDedupIdLocalDbRecordIdResolver", "cpkExportEnabledProvider", "recordLoader", "seekingSearchLoader",
        "seekingPropertiesGenerator", "nullableInstitutionContextualProvider", "seekingToResponseConverter",
        "ziskejTicketIdToTicketWebUrlConverter", "ziskejTicketIdAndSubticketIdToTicketWebUrlConverter",
        "contextualZiskejClient", "ziskejTimeZoneIdProvider", "serverUrlProvider", "localizer", "contextualCpkClient",
        "cpkRecordToRecordEditationConverter", "stringIdBasicUserLoader",
        "basicUserSearchLoader", "userSearchLoader", "contextHierarchyLoader", "userBarCodeValidatorProvider",
        "departmentAccessor", "defaultNonPeriodicalDocumentFondProvider", "recordEditationFactory",
        "recordEditationHelper",
        "systemInstitutionProvider", "newLibraryCreatingContextualLibraryBySiglaLoader", "userLoader",
        "librarySyncHelper", "foreignSystemSynchronizerRegistry",
        "seekingAcceptableProvidersResolver", "seekingProvisionsAutoSearcher", "seekingUpcomingProvisionActivator",
        "seekingActiveProvisionAcceptor",
        "seekingActiveProvisionConditionAcceptor", "seekingActiveProvisionExemplarSender",
        "standardSeekingActiveProvisionExemplarSender", "standardSeekingActiveProvisionExemplarReceiver",
        "seekingActiveProvisionExemplarReceiver", "standardSeekingActiveProvisionExemplarBackSender",
        "seekingActiveProvisionExemplarBackSender", "standardSeekingActiveProvisionExemplarBackReceiver",
        "seekingActiveProvisionExemplarBackReceiver",
        "seekingSeekerCanceller", "seekingActiveProvisionSeekerCanceller", "compositeSeekingUpdater",
        "securityManager"})))
public class ZiskejIllConfig {

    // Lombok adds a null check for each @NonNull field to the generated constructor, so a missing
    // dependency fails when the configuration is created rather than later during a sync.
    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final Provider<@NonNull User> portaroUserProvider;
    @NonNull
    private final ExecutorService executorService;
    @NonNull
    private final TransactionTemplateFactory defaultTransactionTemplateFactory;
    // Passed to both ticket and subticket sync handlers; it yields a non-null Integer per
    // department.
    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> seekingIdGenerator;
    // Shared by the link creator, both sync handlers, the auto searcher, the activator and several
    // wrapped process steps, so all of them persist through the same saver.
    @NonNull
    private final Saver<Seeking, Seeking> seekingSaver;
    @NonNull
    private final CpkDedupIdLocalDbRecordIdResolver<Department> cpkDedupIdLocalDbRecordIdResolver;
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> cpkExportEnabledProvider;
    @NonNull
    private final ByIdLoadable<cz.sollania.portaro.record.Record, UUID> recordLoader;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Seeking> seekingSearchLoader;
    @NonNull
    private final CompositeObjectPropertiesGenerator<Seeking> seekingPropertiesGenerator;
    @NonNull
    private final ContextualProvider<Department, Institution> nullableInstitutionContextualProvider;
    @NonNull
    private final ComposableContextualFunction<@NonNull Seeking, Department, @NonNull SeekingResponse> seekingToResponseConverter;
    @NonNull
    private final ContextualFunction<String, Department, @NonNull String> ziskejTicketIdToTicketWebUrlConverter;
    @NonNull
    private final ContextualBiFunction<String, String, Department, @NonNull String> ziskejTicketIdAndSubticketIdToTicketWebUrlConverter;
    @NonNull
    private final ContextualZiskejClient<Department> contextualZiskejClient;
    // One time zone source for the link creator, both sync handlers and the date and
    // condition-text converters, so dates coming from Získej are read the same way everywhere.
    @NonNull
    private final StaticProvider<@NonNull ZoneId> ziskejTimeZoneIdProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> serverUrlProvider;
    @NonNull
    private final ContextualLocaleLocalizer<Department> localizer;
    @NonNull
    private final ContextualCpkClient<Department> contextualCpkClient;
    @NonNull
    private final AuthenticatedContextualFunction<CpkRecord, Department, RecordEditation> cpkRecordToRecordEditationConverter;
    @NonNull
    private final ByIdLoadable<BasicUser, String> stringIdBasicUserLoader;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, BasicUser> basicUserSearchLoader;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    // Injected by the name contextHierarchyLoader and used only by the acceptable providers
    // resolver.
    @NonNull
    private final HierarchyLoader<Department> contextHierarchyLoader;
    @NonNull
    private final ContextualProvider<Department, @NonNull BarCodeValidator> userBarCodeValidatorProvider;
    // Same type as contextHierarchyLoader, told apart only by its constructor name; it goes to
    // both per-department synchronizers and the user-by-identifier loader.
    @NonNull
    private final HierarchyLoader<Department> departmentAccessor;
    @NonNull
    private final Provider<@NonNull Fond> defaultNonPeriodicalDocumentFondProvider;
    @NonNull
    private final RecordEditationFactory recordEditationFactory;
    @NonNull
    private final RecordEditationHelper recordEditationHelper;
    @NonNull
    private final ContextualProvider<Department, @NonNull SystemInstitution> systemInstitutionProvider;
    @NonNull
    private final ContextualFunction<@Uppercase String, Department, BasicUser> newLibraryCreatingContextualLibraryBySiglaLoader;
    @NonNull
    private final UserByBasicUserLoader userLoader;
    @NonNull
    private final LibrarySyncHelper librarySyncHelper;

    @NonNull
    private final ForeignSystemSynchronizerRegistry<LabeledIdentified<?>> foreignSystemSynchronizerRegistry;

    // The fields from here down to securityManager (except the standard ones and
    // compositeSeekingUpdater) are generic process steps that registerModule redirects to Získej
    // versions; before that method runs they keep their generic behaviour for every seeking.
    @NonNull
    private final OverridableContextualFunction<Seeking, Department, List<Library>> seekingAcceptableProvidersResolver;
    @NonNull
    private final OverridableConsumer<@NonNull SeekingProvisionsSearchStartCommand> seekingProvisionsAutoSearcher;
    @NonNull
    private final OverridableConsumer<@NonNull SeekingUpcomingProvisionActivateCommand> seekingUpcomingProvisionActivator;
    @NonNull
    private final OverridableConsumer<@NonNull SeekingActiveProvisionAcceptCommand> seekingActiveProvisionAcceptor;
    @NonNull
    private final OverridableConsumer<@NonNull SeekingActiveProvisionConditionAcceptCommand> seekingActiveProvisionConditionAcceptor;
    @NonNull
    private final OverridableConsumer<@NonNull SeekingActiveProvisionExemplarSendCommand> seekingActiveProvisionExemplarSender;
    // The standard send, receive, send-back and receive-back implementations are the delegates
    // that the Získej decorators below wrap, unlike the overridable fields, which route to those
    // decorators.
    @NonNull
    private final SeekingActiveProvisionExemplarSender standardSeekingActiveProvisionExemplarSender;
    @NonNull
    private final SeekingActiveProvisionExemplarReceiver standardSeekingActiveProvisionExemplarReceiver;
    @NonNull
    private final OverridableConsumer<@NonNull SeekingActiveProvisionExemplarReceiveCommand> seekingActiveProvisionExemplarReceiver;
    @NonNull
    private final SeekingActiveProvisionExemplarBackSender standardSeekingActiveProvisionExemplarBackSender;
    @NonNull
    private final OverridableFunction<@NonNull SeekingActiveProvisionExemplarSendBackCommand, @NonNull ReturningResult> seekingActiveProvisionExemplarBackSender;
    @NonNull
    private final SeekingActiveProvisionExemplarBackReceiver standardSeekingActiveProvisionExemplarBackReceiver;
    @NonNull
    private final OverridableFunction<@NonNull SeekingActiveProvisionExemplarReceiveBackCommand, @NonNull ReturningResult> seekingActiveProvisionExemplarBackReceiver;

    @NonNull
    private final OverridableCanceller<SeekingSeekerCancellationCommand> seekingSeekerCanceller;
    @NonNull
    private final OverridableCanceller<SeekingActiveProvisionSeekerCancelCommand> seekingActiveProvisionSeekerCanceller;

    // The same composite is handed to the API controller and later receives the two auth-isolated
    // updaters in registerModule.
    @NonNull
    private final CompositeSubjectUpdater<Seeking, Department> compositeSeekingUpdater;

    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;

    @Bean
    public ContextualProvider<Department, @NonNull Boolean> ziskejSeekingEnabledProvider() {
        // Read per department; the response converter in registerModule uses it to turn off link
        // creation where seeking is not enabled.
        return settingLoader.getDepartmentedProvider(ZiskejSettingKeys.SEEKING_ENABLED);
    }

    @NonNull
    private ContextualFunction<Seeking, Department, @NonNull Boolean> seekingZiskejEnabledSeekingResolver() {
        // Ignores the department and decides only on whether the seeking has a ticket id; every
        // override in registerModule uses this one predicate.
        return (seeking, ctx) -> seeking.hasZiskejTicketId();
    }

    @Bean
    public SearchingByIdLoader<Seeking, String, RangePaging> seekingByZiskejTicketIdLoader() {
        // Each call builds search params that set both view flags and filter on the given ticket
        // id, so a match is not limited to the seeker or provider side.
        Function<String, Consumer<MapBackedParams>> idToParamsFunction = id -> StaticParamsModifier.of(
                SeekingConstants.SearchParams.INCLUDE_SEEKERS_VIEW, true,
                SeekingConstants.SearchParams.INCLUDE_PROVIDERS_VIEW, true,
                SeekingConstants.SearchParams.ZISKEJ_TICKET_ID, id
        );
        // Wraps the generic seeking search loader so that a single id turns into a parameterised
        // search through the function above.
        return new SearchingByIdLoader<>(
                Seeking.class,
                idToParamsFunction,
                seekingSearchLoader
        );
    }

    @Bean
    public SearchingByIdLoader<Seeking, String, RangePaging> seekingByZiskejSubticketIdLoader() {
        // Same as the ticket loader but filters on the subticket id; the provided-seeking
        // synchronizer uses it.
        Function<String, Consumer<MapBackedParams>> idToParamsFunction = id -> StaticParamsModifier.of(
                SeekingConstants.SearchParams.INCLUDE_SEEKERS_VIEW, true,
                SeekingConstants.SearchParams.INCLUDE_PROVIDERS_VIEW, true,
                SeekingConstants.SearchParams.ZISKEJ_SUBTICKET_ID, id
        );
        return new SearchingByIdLoader<>(
                Seeking.class,
                idToParamsFunction,
                seekingSearchLoader
        );
    }


    @Bean
    public ZiskejSeekingApiController ziskejSeekingApiController() {
        // The controller gets the auth-isolated synchronizers directly, not the outer bulk ones,
        // so its syncs skip the department browsing and the already-running check, and it gets the
        // same composite updater filled in registerModule.
        return new ZiskejSeekingApiController(
                seekingZiskejLinkCreator(),
                seekingByZiskejTicketIdLoader(),
                seekingByZiskejSubticketIdLoader(),
                compositeSeekingUpdater,
                authIsolatedDepartmentedZiskejSeekedSeekingSynchronizer(),
                authIsolatedDepartmentedZiskejProvidedSeekingSynchronizer(),
                securityManager
                );
    }


    @Bean
    public SeekingZiskejLinkCreator seekingZiskejLinkCreator() {
        // Shares the ticket sync handler with the seeked-seeking synchronizer and uses the
        // barcode-based identifier converter to express a user for Získej.
        return new SeekingZiskejLinkCreator(
                contextualZiskejClient,
                contextualCpkClient,
                ziskejTimeZoneIdProvider,
                ziskejTicketSeekedSeekingSyncHandler(),
                seekingSaver,
                userLoader,
                basicUserToZiskejLidIdentifierConverter()
        );
    }


    @Bean
    public BulkSynchronizer<Seeking> ziskejSeekedSeekingSynchronizer() {
        // The department browser is given only the departments whose SEEKING_ENABLED setting
        // equals true and runs the auth-isolated synchronizer for each; the outer wrapper guards
        // against a run starting while another is still active, which matters because the
        // recurring task and the registry both reach this bean.
        return new AlreadyRunningCheckingBulkSynchronizer(
                new DepartmentsBrowsingBulkSynchronizer(
                        settingLoader.getStaticValueMatchingContextsProvider(ZiskejSettingKeys.SEEKING_ENABLED, true),
                        authIsolatedDepartmentedZiskejSeekedSeekingSynchronizer()
                )
        );
    }

    @Bean
    public AuthIsolatedContextualBulkSynchronizer<Seeking> authIsolatedDepartmentedZiskejSeekedSeekingSynchronizer() {
        // Wraps the single per-department synchronizer bean with the authentication holder, the
        // user provider and the executor service it needs.
        return new AuthIsolatedContextualBulkSynchronizer<>(
                departmentedZiskejSeekedSeekingSynchronizer(),
                authenticationHolder,
                portaroUserProvider,
                executorService
        );
    }

    // Built on the same departmentedZiskejSeekedSeekingSynchronizer instance as the auth-isolated
    // synchronizer above, because the bean method call returns the shared singleton.
    @Bean
    public AuthIsolatedSubjectUpdater<Seeking, Department> authIsolatedDepartmentedZiskejSeekedSeekingUpdater() {
        return new AuthIsolatedSubjectUpdater<>(
                departmentedZiskejSeekedSeekingSynchronizer(),
                authenticationHolder,
                portaroUserProvider,
                executorService
        );
    }

    @Bean
    public ZiskejSeekedSeekingAuthenticatedContextualBulkSynchronizer departmentedZiskejSeekedSeekingSynchronizer() {
        // The transaction template is taken from the factory once, when the bean is created, and
        // kept by this synchronizer for all its runs.
        return new ZiskejSeekedSeekingAuthenticatedContextualBulkSynchronizer(
                seekingSearchLoader,
                seekingByZiskejTicketIdLoader(),
                contextualZiskejClient,
                ziskejTicketSeekedSeekingSyncHandler(),
                defaultTransactionTemplateFactory.get(),
                departmentAccessor
        );
    }

    @Bean
    public ZiskejTicketSeekingSyncHandler ziskejTicketSeekedSeekingSyncHandler() {
        // The accept-condition text converter and the provider accept-date converter are created
        // inline here, so this handler and the subticket handler each have their own instances
        // rather than shared beans.
        return new ZiskejTicketSeekingSyncHandler(
                seekingIdGenerator,
                stringIdBasicUserLoader,
                userLoader,
                seekingSaver,
                nullableInstitutionContextualProvider,
                userByZiskejLidIdentifierLoader(),
                contextualCpkClient,
                cpkRecordToRecordEditationConverter,
                ziskejBibliographicReferenceToRecordEditationConverter(),
                contextualZiskejClient,
                newLibraryCreatingContextualLibraryBySiglaLoader,
                ziskejTimeZoneIdProvider,
                new ZiskejSubticketToAcceptConditionTextConverter<>(localizer, ziskejTimeZoneIdProvider),
                new ZiskejSubticketToProvisionProviderAcceptDateConverter(ziskejTimeZoneIdProvider)
        );
    }

    @Bean
    public BulkSynchronizer<Seeking> ziskejProvidedSeekingSynchronizer() {
        // Same layering as the seeked synchronizer, but departments are selected by
        // PROVISION_ENABLED being true and the inner work goes to the provided-seeking
        // synchronizer.
        return new AlreadyRunningCheckingBulkSynchronizer(
                new DepartmentsBrowsingBulkSynchronizer(
                        settingLoader.getStaticValueMatchingContextsProvider(ZiskejSettingKeys.PROVISION_ENABLED, true),
                        authIsolatedDepartmentedZiskejProvidedSeekingSynchronizer()
                )
        );
    }

    @Bean
    public AuthIsolatedContextualBulkSynchronizer<Seeking> authIsolatedDepartmentedZiskejProvidedSeekingSynchronizer() {
        return new AuthIsolatedContextualBulkSynchronizer<>(
                departmentedZiskejProvidedSeekingSynchronizer(),
                authenticationHolder,
                portaroUserProvider,
                executorService
        );
    }

    @Bean
    public AuthIsolatedSubjectUpdater<Seeking, Department> authIsolatedDepartmentedZiskejProvidedSeekingUpdater() {
        return new AuthIsolatedSubjectUpdater<>(
                departmentedZiskejProvidedSeekingSynchronizer(),
                authenticationHolder,
                portaroUserProvider,
                executorService
        );
    }


    @Bean
    public ZiskejProvidedSeekingAuthenticatedContextualBulkSynchronizer departmentedZiskejProvidedSeekingSynchronizer() {
        // Looks seekings up by subticket id and hands each through the subticket sync handler, in
        // a transaction template taken once at bean creation.
        return new ZiskejProvidedSeekingAuthenticatedContextualBulkSynchronizer(
                seekingSearchLoader,
                seekingByZiskejSubticketIdLoader(),
                contextualZiskejClient,
                ziskejSubticketSeekingSyncHandler(),
                defaultTransactionTemplateFactory.get(),
                departmentAccessor
        );
    }

    @Bean
    public ZiskejSubticketSeekingSyncHandler ziskejSubticketSeekingSyncHandler() {
        // Unlike the ticket handler it also receives the CPK export flag, the dedup-id resolver
        // and the record loader, and it gets no user loaders.
        return new ZiskejSubticketSeekingSyncHandler(
                seekingIdGenerator,
                seekingSaver,
                cpkExportEnabledProvider,
                cpkDedupIdLocalDbRecordIdResolver,
                ziskejBibliographicReferenceToRecordEditationConverter(),
                newLibraryCreatingContextualLibraryBySiglaLoader,
                new ZiskejSubticketToAcceptConditionTextConverter<>(localizer, ziskejTimeZoneIdProvider),
                new ZiskejSubticketToProvisionProviderAcceptDateConverter(ziskejTimeZoneIdProvider),
                nullableInstitutionContextualProvider,
                ziskejTimeZoneIdProvider,
                contextualCpkClient,
                recordLoader
        );
    }

    @Bean
    public BulkSynchronizer<String> ziskejSeekedSeekingCallbacksSynchronizer() {
        // The callback synchronizers are built entirely inline, so their auth-isolated wrapper and
        // inner synchronizer are not beans and can't be injected elsewhere; these are the only
        // users of serverUrlProvider. Departments are again chosen by SEEKING_ENABLED being true.
        return new AlreadyRunningCheckingBulkSynchronizer(
                new DepartmentsBrowsingBulkSynchronizer(
                        settingLoader.getStaticValueMatchingContextsProvider(ZiskejSettingKeys.SEEKING_ENABLED, true),
                        new AuthIsolatedContextualBulkSynchronizer<>(
                                new ZiskejSeekedSeekingCallbacksAuthenticatedContextualBulkSynchronizer(
                                        contextualZiskejClient,
                                        serverUrlProvider
                                ),
                                authenticationHolder,
                                portaroUserProvider,
                                executorService
                        )
                )
        );
    }

    @Bean
    public BulkSynchronizer<String> ziskejProvidedSeekingCallbacksSynchronizer() {
        // Mirror of the seeked callbacks synchronizer, chosen by PROVISION_ENABLED being true.
        return new AlreadyRunningCheckingBulkSynchronizer(
                new DepartmentsBrowsingBulkSynchronizer(
                        settingLoader.getStaticValueMatchingContextsProvider(ZiskejSettingKeys.PROVISION_ENABLED, true),
                        new AuthIsolatedContextualBulkSynchronizer<>(
                                new ZiskejProvidedSeekingCallbacksAuthenticatedContextualBulkSynchronizer(
                                        contextualZiskejClient,
                                        serverUrlProvider
                                ),
                                authenticationHolder,
                                portaroUserProvider,
                                executorService
                        )
                )
        );
    }


    @Bean
    public UserByContextualIdentifierLoader<BasicUser> userByZiskejLidIdentifierLoader() {
        // Looks users up by the property named by ziskejUserIdentifierPropertyProvider, the same
        // provider the identifier converter below uses, so the value sent out for a user and the
        // value looked up for it are taken from the same property.
        return new ConfigurableUserByContextualIdentifierLoader(
                ziskejUserIdentifierPropertyProvider(),
                stringIdBasicUserLoader,
                basicUserSearchLoader,
                userBarCodeValidatorProvider,
                departmentAccessor
        );
    }

    @Bean
    public ContextualFunction<BasicUser, Department, String> basicUserToZiskejLidIdentifierConverter() {
        // Turns a basic user into the string identifier that the link creator sends to Získej,
        // reading the property from the shared provider.
        return new ConfigurableBasicUserToStringIdentifierConverter(
                ziskejUserIdentifierPropertyProvider(),
                userLoader
        );
    }


    @Bean
    public ContextualProvider<Department, @NonNull String> ziskejUserIdentifierPropertyProvider() {
        // Returns the property name barCode for every department; changing it changes both the
        // lookup and the outgoing identifier at once.
        return ContextIgnoringContextualProvider.of("barCode");
    }

    @Bean
    public AuthenticatedContextualFunction<String, Department, RecordEditation> ziskejBibliographicReferenceToRecordEditationConverter() {
        // Builds a record editation from a bibliographic reference string using the default
        // non-periodical document fond; both sync handlers share this one bean.
        return new ZiskejBibliographicReferenceToRecordEditationConverter(
                defaultNonPeriodicalDocumentFondProvider,
                recordEditationFactory,
                recordEditationHelper
        );
    }

    @Bean
    public TypedAuthenticatedContextualObjectModifier<SeekingZiskejLinkCreationRequest> seekingZiskejLinkCreationRequestDefaulter() {
        // Exposed as a bean so the link creation request gets its defaults filled in before use.
        return new SeekingZiskejLinkCreationRequest.SeekingZiskejLinkCreationRequestDefaulter();
    }


    @Bean
    public ContextualFunction<Seeking, Department, List<Library>> seekingZiskejAcceptableProvidersResolver() {
        // Registered in registerModule as the override of seekingAcceptableProvidersResolver for
        // seekings with a ticket id.
        return new SeekingZiskejAcceptableProvidersResolver(
                contextualZiskejClient,
                userSearchLoader,
                contextHierarchyLoader,
                librarySyncHelper
        );
    }

    // Registered as the override of seekingProvisionsAutoSearcher; libraries it meets are loaded
    // by sigla, creating them through the injected loader where needed.
    @Bean
    public Consumer<@NonNull SeekingProvisionsSearchStartCommand> ziskejSeekingProvisionsAutoSearcher() {
        return new ZiskejSeekingProvisionsAutoSearcher(
                contextualZiskejClient,
                newLibraryCreatingContextualLibraryBySiglaLoader,
                seekingSaver
        );
    }

    @Bean
    public Consumer<@NonNull SeekingUpcomingProvisionActivateCommand> ziskejSeekingUpcomingProvisionActivator() {
        // Receives the per-department seeked synchronizer singleton, the same one behind the
        // scheduled seeked sync.
        return new ZiskejSeekingUpcomingProvisionActivator(
                userLoader,
                contextualZiskejClient,
                seekingSaver,
                departmentedZiskejSeekedSeekingSynchronizer()
        );
    }

    @Bean
    public Consumer<@NonNull SeekingActiveProvisionAcceptCommand> ziskejSeekingActiveProvisionAcceptor() {
        // The delegate is a fresh SeekingActiveProvisionAcceptor built here, not the injected
        // overridable seekingActiveProvisionAcceptor, which registerModule points at this very
        // bean for seekings with a ticket id.
        return new ZiskejSeekingActiveProvisionAcceptor(
                new SeekingActiveProvisionAcceptor(
                        seekingSaver,
                        localizer
                ),
                contextualZiskejClient,
                ziskejTimeZoneIdProvider
        );
    }

    @Bean
    public Consumer<@NonNull SeekingActiveProvisionConditionAcceptCommand> ziskejSeekingActiveProvisionConditionAcceptor() {
        // Same pattern as the acceptor: a fresh generic condition acceptor is the delegate, and
        // the client adds the Získej side.
        return new ZiskejSeekingActiveProvisionConditionAcceptor(
                new SeekingActiveProvisionConditionAcceptor(
                        seekingSaver
                ),
                contextualZiskejClient
        );
    }

    @Bean
    public Consumer<@NonNull SeekingActiveProvisionExemplarSendCommand> ziskejSeekingActiveProvisionExemplarSender() {
        // Wraps the injected standard sender, not the overridable one that routes to this bean.
        return new ZiskejSeekingActiveProvisionExemplarSender(
                standardSeekingActiveProvisionExemplarSender,
                contextualZiskejClient
        );
    }

    @Bean
    public Consumer<@NonNull SeekingActiveProvisionExemplarReceiveCommand> ziskejSeekingActiveProvisionExemplarReceiver() {
        // Besides the standard receiver and the client, this is the only Získej step given the
        // system institution provider.
        return new ZiskejSeekingActiveProvisionExemplarReceiver(
                standardSeekingActiveProvisionExemplarReceiver,
                contextualZiskejClient,
                systemInstitutionProvider
        );
    }

    @Bean
    public Function<@NonNull SeekingActiveProvisionExemplarSendBackCommand, @NonNull ReturningResult> ziskejSeekingActiveProvisionExemplarBackSender() {
        // Returns the ReturningResult produced with the standard back sender, as the overridable
        // function it replaces must return one.
        return new ZiskejSeekingActiveProvisionExemplarBackSender(
                standardSeekingActiveProvisionExemplarBackSender,
                contextualZiskejClient
        );
    }

    @Bean
    public Function<@NonNull SeekingActiveProvisionExemplarReceiveBackCommand, @NonNull ReturningResult> ziskejSeekingActiveProvisionExemplarBackReceiver() {
        // Same shape as the back sender, wrapping the standard back receiver.
        return new ZiskejSeekingActiveProvisionExemplarBackReceiver(
                standardSeekingActiveProvisionExemplarBackReceiver,
                contextualZiskejClient
        );
    }

    @Bean
    public Canceller<SeekingActiveProvisionSeekerCancelCommand> ziskejSeekingActiveProvisionSeekerCanceller() {
        // Delegates to a fresh generic active-provision canceller and also gets the saver
        // directly.
        return new ZiskejSeekingActiveProvisionSeekerCanceller(
                new SeekingActiveProvisionSeekerCanceller(
                        seekingSaver
                ),
                contextualZiskejClient,
                seekingSaver
        );
    }

    @Bean
    public Canceller<SeekingSeekerCancellationCommand> ziskejSeekingSeekerCanceller() {
        // Unlike the other steps this canceller wraps no generic canceller; it works through the
        // client and the shared seeked-seeking synchronizer.
        return new ZiskejSeekedSeekingCanceller(contextualZiskejClient, departmentedZiskejSeekedSeekingSynchronizer());
    }


    // A fixed delay in db-scheduler counts from the end of one execution to the start of the next,
    // so a 30-minute sync that takes 10 minutes starts again about 40 minutes after its previous
    // start; the task name is what the scheduler stores, so renaming it gives a separate schedule.
    @Bean
    public Task<Void> ziskejSeekedSeekingSyncTask() {
        // Goes through the outer bulk synchronizer, so the already-running check and the
        // SEEKING_ENABLED department filter apply to every scheduled run.
        return Tasks
                .recurring("ziskej-seeked-seekings-sync-task", Schedules.fixedDelay(Duration.ofMinutes(30)))
                .execute((taskInstance, executionContext) -> ziskejSeekedSeekingSynchronizer().synchronizeAll());
    }

    @Bean
    public Task<Void> ziskejProvidedSeekingSyncTask() {
        // Same schedule as the seeked task but drives the provided-seeking synchronizer filtered
        // by PROVISION_ENABLED.
        return Tasks
                .recurring("ziskej-provided-seekings-sync-task", Schedules.fixedDelay(Duration.ofMinutes(30)))
                .execute((taskInstance, executionContext) -> ziskejProvidedSeekingSynchronizer().synchronizeAll());
    }


    @Bean
    public Task<Void> ziskejSeekedSeekingCallbacksSyncTask() {
        // Callback registration runs once a day, again counted from the end of the previous run.
        return Tasks
                .recurring("ziskej-seeked-seeking-callbacks-sync-task", Schedules.fixedDelay(Duration.ofDays(1)))
                .execute((taskInstance, executionContext) -> ziskejSeekedSeekingCallbacksSynchronizer().synchronizeAll());
    }

    @Bean
    public Task<Void> ziskejProvidedSeekingCallbacksSyncTask() {
        // Daily counterpart for the provided side, using the PROVISION_ENABLED department filter.
        return Tasks
                .recurring("ziskej-provided-seeking-callbacks-sync-task", Schedules.fixedDelay(Duration.ofDays(1)))
                .execute((taskInstance, executionContext) -> ziskejProvidedSeekingCallbacksSynchronizer().synchronizeAll());
    }


    // Runs once the application is ready, so every override, property generator, response
    // enrichment and updater below is missing until then and the generic beans serve all seekings
    // in the meantime.
    @EventListener({ApplicationReadyEvent.class})
    public void registerModule() {
        // Registers the outer bulk synchronizers, the same instances the scheduled tasks use, so a
        // sync started through the registry also passes the already-running check.
        foreignSystemSynchronizerRegistry.register(ForeignSystemsKeys.ZISKEJ_SEEKING_SYNCHRONIZATION_MAP_KEY, ziskejSeekedSeekingSynchronizer());
        foreignSystemSynchronizerRegistry.register(ForeignSystemsKeys.ZISKEJ_PROVISION_SYNCHRONIZATION_MAP_KEY, ziskejProvidedSeekingSynchronizer());

        // Adds sync info only for seekings managed by Získej; the URL depends on the side being
        // viewed.
        seekingPropertiesGenerator.add(seeking -> {
            if (seeking.isManagedByZiskej()) {
                // On the seeker side the link points at the whole ticket, resolved against the
                // seeking's own department.
                if (seeking.isSeekersView()) {
                    String ziskejTicketId = seeking.getZiskejTicketId();
                    String ziskejTicketWebUrl = ziskejTicketIdToTicketWebUrlConverter.getOn(ziskejTicketId, seeking.knownDepartment());
                    return ObjectProperties.of(List.of(
                            ObjectProperty.createScalar(
                                    ZiskejSeekingPropertyKeys.ZISKEJ_SEEKING_SYNC_INFO,
                                    new ZiskejSeekingSyncResponse(ziskejTicketWebUrl)
                            )
                    ));
                } else {
                    // On the provider side the link needs both the ticket id and the active
                    // provision's subticket id, and it is resolved against the provision's
                    // department rather than the seeking's.
                    String ziskejTicketId = seeking.getZiskejTicketId();
                    String ziskejSubticketId = seeking.getExistingActiveProvision().ziskejSubticketSyncId();
                    String ziskejSubticketWebUrl = ziskejTicketIdAndSubticketIdToTicketWebUrlConverter.getOn(ziskejTicketId, ziskejSubticketId, seeking.getExistingActiveProvision().knownDepartment());
                    return ObjectProperties.of(List.of(
                            ObjectProperty.createScalar(
                                    ZiskejSeekingPropertyKeys.ZISKEJ_SEEKING_SYNC_INFO,
                                    new ZiskejSeekingSyncResponse(ziskejSubticketWebUrl)
                            )
                    ));
                }
            } else {
                // Seekings not managed by Získej get empty properties, so this generator adds
                // nothing to them.
                return ObjectProperties.empty();
            }
        });

        // Adds an intent named seeking-sync-link-create to every seeking response, carrying the
        // permission to create a Získej link.
        seekingToResponseConverter.add((seekingResponse, seeking, ctx) -> {
            PermissionResult canCreateLink = seeking.canCreateLink();
            // The setting is only consulted when the seeking itself allows the link, so an
            // existing denial is kept as it is; an allowed result with seeking disabled for the
            // department becomes a disabled-feature result with the native text.
            if(canCreateLink.allowed() && !ziskejSeekingEnabledProvider().getOn(ctx)) {
                canCreateLink = PermissionResult.disabledFeature(Texts.ofNative("Získej is not enabled"));
            }
            var permissionResultToResponseConverter = new PermissionResultToResponseConverter();
            var intent = new PermissionedIdentifiedIntent("seeking-sync-link-create", permissionResultToResponseConverter.apply(canCreateLink));
            // The response is given back through withIntents with the intent appended to a list
            // built from its current intents.
            return seekingResponse.withIntents(ListUtil.createNewListAppending(seekingResponse.intents(), intent));
        });

        // Seekings with a ticket id use the Získej acceptable providers resolver; the rest keep
        // the generic one. The label names the override.
        seekingAcceptableProvidersResolver.overrideWhen(
                seekingZiskejEnabledSeekingResolver(),
                seekingZiskejAcceptableProvidersResolver(),
                "Získej"
        );
        // Each command's seeking and context go through the same ticket-id predicate, so the
        // choice rests on the ticket id alone and not on the SEEKING_ENABLED setting; seekings
        // without a ticket id keep the generic step.
        seekingProvisionsAutoSearcher.overrideWhen(command -> seekingZiskejEnabledSeekingResolver().getOn(command.seeking(), command.ctx()), ziskejSeekingProvisionsAutoSearcher(), "Získej");
        seekingUpcomingProvisionActivator.overrideWhen(command -> seekingZiskejEnabledSeekingResolver().getOn(command.seeking(), command.ctx()), ziskejSeekingUpcomingProvisionActivator(), "Získej");
        seekingActiveProvisionAcceptor.overrideWhen(command -> seekingZiskejEnabledSeekingResolver().getOn(command.seeking(), command.ctx()), ziskejSeekingActiveProvisionAcceptor(), "Získej");
        seekingActiveProvisionConditionAcceptor.overrideWhen(command -> seekingZiskejEnabledSeekingResolver().getOn(command.seeking(), command.ctx()), ziskejSeekingActiveProvisionConditionAcceptor(), "Získej");
        seekingActiveProvisionExemplarSender.overrideWhen(command -> seekingZiskejEnabledSeekingResolver().getOn(command.seeking(), command.ctx()), ziskejSeekingActiveProvisionExemplarSender(), "Získej");
        seekingActiveProvisionExemplarReceiver.overrideWhen(command -> seekingZiskejEnabledSeekingResolver().getOn(command.seeking(), command.ctx()), ziskejSeekingActiveProvisionExemplarReceiver(), "Získej");
        seekingActiveProvisionExemplarBackSender.overrideWhen(command -> seekingZiskejEnabledSeekingResolver().getOn(command.seeking(), command.ctx()), ziskejSeekingActiveProvisionExemplarBackSender(), "Získej");
        seekingActiveProvisionExemplarBackReceiver.overrideWhen(command -> seekingZiskejEnabledSeekingResolver().getOn(command.seeking(), command.ctx()), ziskejSeekingActiveProvisionExemplarBackReceiver(), "Získej");
        seekingActiveProvisionSeekerCanceller.overrideWhen(command -> seekingZiskejEnabledSeekingResolver().getOn(command.seeking(), command.ctx()), ziskejSeekingActiveProvisionSeekerCanceller(), "Získej");
        seekingSeekerCanceller.overrideWhen(command -> seekingZiskejEnabledSeekingResolver().getOn(command.seeking(), command.ctx()), ziskejSeekingSeekerCanceller(), "Získej");

        // Both auth-isolated updaters join the composite that the API controller already holds, so
        // updates it runs reach the seeked and the provided synchronizers.
        compositeSeekingUpdater.add(authIsolatedDepartmentedZiskejSeekedSeekingUpdater());
        compositeSeekingUpdater.add(authIsolatedDepartmentedZiskejProvidedSeekingUpdater());

    }


}
