/*
 * Builds the server side of the NCIP protocol as Spring beans. One controller passes each message
 * to an XML handler that wraps, in order, an exception-to-problem proxy, a feature-enabled check,
 * a security check and a dispatcher over eight operation handlers (item, item set, user, request,
 * renew, cancel and agency lookups). Those handlers share a set of converter beans that map NCIP
 * schema objects to domain objects and back. Because the class is a full @Configuration, repeated
 * calls to a @Bean method return the same singleton, so converters used in several places exist
 * only once. An NCIP_USE permission is registered once the application is ready.
 */
package cz.sollania.portaro.config.modules;

import cz.sollania.portaro.auth.internal.PasswordCheckingStringPairUserProvider;
import cz.sollania.portaro.auth.password.PasswordChecker;
import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.localization.UserFriendlyExceptionTextResolver;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.export.ExportedExemplarsLoader;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.licence.FeatureEnabledProvider;
import cz.sollania.portaro.licence.FeatureManager;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanId;
import cz.sollania.portaro.loan.LoansProviderService;
import cz.sollania.portaro.loan.availability.ExemplarAvailabilityService;
import cz.sollania.portaro.loan.cancellation.CancellationService;
import cz.sollania.portaro.loan.renewal.RenewabilityService;
import cz.sollania.portaro.loan.renewal.RenewalService;
import cz.sollania.portaro.loan.request.StandardLoanRequestService;
import cz.sollania.portaro.ncip.EnabledCheckingHandler;
import cz.sollania.portaro.ncip.ExceptionHandlingProxyHandler;
import cz.sollania.portaro.ncip.JaxbXmlMessageHandler;
import cz.sollania.portaro.ncip.NcipController;
import cz.sollania.portaro.ncip.NcipSecurityActions;
import cz.sollania.portaro.ncip.NcipSettingKeys;
import cz.sollania.portaro.ncip.ProblemCreator;
import cz.sollania.portaro.ncip.SecurityCheckingHandler;
import cz.sollania.portaro.ncip.XmlMessageHandler;
import cz.sollania.portaro.ncip.handler.DispatchingHandler;
import cz.sollania.portaro.ncip.handler.NcipHandler;
import cz.sollania.portaro.ncip.handler.UnwrappingHandler;
import cz.sollania.portaro.ncip.impl.Authenticator;
import cz.sollania.portaro.ncip.impl.CancelRequestItemHandler;
import cz.sollania.portaro.ncip.impl.ItemOptionalFieldsLoader;
import cz.sollania.portaro.ncip.impl.LookupAgencyHandler;
import cz.sollania.portaro.ncip.impl.LookupItemHandler;
import cz.sollania.portaro.ncip.impl.LookupItemSetHandler;
import cz.sollania.portaro.ncip.impl.LookupRequestHandler;
import cz.sollania.portaro.ncip.impl.LookupUserHandler;
import cz.sollania.portaro.ncip.impl.NcipAgencyIdProvider;
import cz.sollania.portaro.ncip.impl.RenewItemHandler;
import cz.sollania.portaro.ncip.impl.RequestItemHandler;
import cz.sollania.portaro.ncip.impl.convert.BuildingToNcipLocationConverter;
import cz.sollania.portaro.ncip.impl.convert.DocumentToNcipBibliographicDescriptionConverter;
import cz.sollania.portaro.ncip.impl.convert.ExemplarAvailabilityToNcipCirculationStatusConverter;
import cz.sollania.portaro.ncip.impl.convert.ExemplarAvailabilityToNcipItemUseRestrictionTypeConverter;
import cz.sollania.portaro.ncip.impl.convert.ExemplarToNcipItemDescriptionConverter;
import cz.sollania.portaro.ncip.impl.convert.ExemplarToNcipItemIdConverterAsId;
import cz.sollania.portaro.ncip.impl.convert.LoanToNcipLoanConverter;
import cz.sollania.portaro.ncip.impl.convert.LoanToNcipRequestIdConverter;
import cz.sollania.portaro.ncip.impl.convert.LoanToNcipRequestStatusTypeConverter;
import cz.sollania.portaro.ncip.impl.convert.LoanToNcipRequestTypeConverter;
import cz.sollania.portaro.ncip.impl.convert.LoanToNcipRequestedItemConverter;
import cz.sollania.portaro.ncip.impl.convert.NcipBibliographicItemIdToRecordConverter;
import cz.sollania.portaro.ncip.impl.convert.NcipItemIdToExemplarConverterById;
import cz.sollania.portaro.ncip.impl.convert.NcipItemIdToLoanConverterDelegating;
import cz.sollania.portaro.ncip.impl.convert.NcipRequestIdToLoanConverter;
import cz.sollania.portaro.ncip.impl.convert.NcipUserIdToUserConverter;
import cz.sollania.portaro.ncip.impl.convert.RecordToNcipBibliographicItemIdConverter;
import cz.sollania.portaro.ncip.impl.convert.StringToNcipUnstructuredAddressConverter;
import cz.sollania.portaro.ncip.impl.convert.TransactionToNcipAmountConverter;
import cz.sollania.portaro.ncip.impl.convert.UserToNcipUserIdConverter;
import cz.sollania.portaro.ncip.schema.BibliographicDescription;
import cz.sollania.portaro.ncip.schema.BibliographicItemId;
import cz.sollania.portaro.ncip.schema.ItemId;
import cz.sollania.portaro.ncip.schema.RequestId;
import cz.sollania.portaro.ncip.schema.RequestedItem;
import cz.sollania.portaro.ncip.schema.UnstructuredAddress;
import cz.sollania.portaro.ncip.schema.UserId;
import cz.sollania.portaro.ncip.schema.custom.RequestStatusType;
import cz.sollania.portaro.ncip.schema.custom.RequestType;
import cz.sollania.portaro.oai.provider.impl.OaiSettingKeys;
import cz.sollania.portaro.payment.TransactionLoader;
import cz.sollania.portaro.record.document.DocumentLoader;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.record.export.RecordExportConfig;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.ConfigurableBasicUserToStringIdentifierConverter;
import cz.sollania.portaro.user.ConfigurableUserByContextualIdentifierLoader;
import cz.sollania.portaro.user.SearchingUserByContextualIdentifierLoader;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.UserByContextualIdentifierLoader;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.ValidatingUserByContextualIdentifierProvider;

import java.beans.ConstructorProperties;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;

@Slf4j
@Configuration
@Lazy
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"settingLoader",
"featureManager", "serverUrlProvider", "userSearchLoader", "stringIdUserLoader",
"userLoader", "passwordChecker", "loanLoader", "loanSearchLoader",
"exemplarAvailabilityService", "transactionLoader",
"detailedDocumentLoader", "nonDetailedDocumentLoader", "nonDetailedDocumentByKindedIdLoader",
"exemplarLoader", "exportedExemplarsLoader", "defaultRecordExportProvider", "departmentAccessor",
"systemInstitutionProvider", "renewalService", "translator", "userFriendlyExceptionTextResolver",
"standardLoanRequestService", "cancellationService", "securityManager", "permissionRegistry",
"permissionFactory", "renewabilityService", "userBarCodeValidatorProvider", "securedLoansProviderService"}))
public class NcipConfig {

    @NonNull
    private final SettingLoader settingLoader;

    @NonNull
    private final FeatureManager featureManager;

    // Per-department public server URL, which may be null. lookupAgencyHandler turns a null into
    // an exception via throwingWhenNull instead of building a broken link.
    @NonNull
    private final ContextualProvider<Department, @NullableNotBlank String> serverUrlProvider;

    // Parameter-driven user search, shared by the configurable identifier loader and by the
    // username and bar code lookups in authenticator().
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

    @NonNull
    private final ByIdLoadable<User, String> stringIdUserLoader;

    @NonNull
    private final UserByBasicUserLoader userLoader;

    @NonNull
    private final PasswordChecker passwordChecker;

    @NonNull
    private final ByIdLoadable<Loan, LoanId> loanLoader;

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;

    @NonNull
    private final ExemplarAvailabilityService exemplarAvailabilityService;

    @NonNull
    private final TransactionLoader transactionLoader;

    // Detailed documents are loaded where bibliographic descriptions are produced (optional item
    // fields, requested items, loans). The non-detailed loaders below serve plain record lookups
    // by UUID or by integer id.
    @NonNull
    private final DocumentLoader detailedDocumentLoader;

    @NonNull
    private final ByIdLoadable<cz.sollania.portaro.record.Record, UUID> nonDetailedDocumentLoader;

    @NonNull
    private final IdAndIdsLoadable<cz.sollania.portaro.record.Record, Integer> nonDetailedDocumentByKindedIdLoader;

    @NonNull
    private final IdAndIdsLoadable<Exemplar, Integer> exemplarLoader;

    @NonNull
    private final ExportedExemplarsLoader exportedExemplarsLoader;

    @NonNull
    private final Provider<@NonNull RecordExport> defaultRecordExportProvider;

    @NonNull
    private final HierarchyLoader<Department> departmentAccessor;

    @NonNull
    private final ContextualProvider<Department, @NonNull SystemInstitution> systemInstitutionProvider;

    @NonNull
    private final RenewalService renewalService;

    @NonNull
    private final Translator<Department> translator;

    @NonNull
    private final UserFriendlyExceptionTextResolver userFriendlyExceptionTextResolver;

    @NonNull
    private final StandardLoanRequestService standardLoanRequestService;

    @NonNull
    private final CancellationService cancellationService;

    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;

    @NonNull
    private final PermissionRegistry permissionRegistry;

    @NonNull
    private final PermissionFactory permissionFactory;

    @NonNull
    private final RenewabilityService renewabilityService;

    // Per-department bar code validator, used both when resolving NCIP user identifiers and when
    // authenticating by bar code.
    @NonNull
    private final ContextualProvider<Department, @NonNull BarCodeValidator> userBarCodeValidatorProvider;

    // Loan source handed only to lookupUserHandler; the other handlers work through loanLoader and
    // loanSearchLoader.
    @NonNull
    private final LoansProviderService securedLoansProviderService;

    // Single HTTP entry point for NCIP. The log line fires when Spring first creates this bean,
    // which with @Lazy is on first demand, not at startup.
    @Bean
    public NcipController ncipController() {
        log.info("Enabling module {}", "ncip-server");
        return new NcipController(xmlMessageHandler());
    }

    // Plain method, not a bean, so Spring does not intercept it; ncipAgencyIdProvider calls it
    // directly and every agency id the server sends comes from this literal.
    public String agencyId() {
        return "EXAMPLE-TEST";
    }

    // The nesting order is the processing order for a request. The exception proxy is outermost
    // and shares the problem creator with the XML handler, so failures in the feature check, the
    // security check or any operation handler can be reported as NCIP problems. The feature check
    // is evaluated before security, and dispatch happens only after both.
    @Bean
    public XmlMessageHandler xmlMessageHandler() {
        // One ProblemCreator instance is reused by both the XML layer and the exception proxy, so
        // both report errors with the same translator and exception text resolver.
        ProblemCreator problemCreator = new ProblemCreator(
                translator,
                userFriendlyExceptionTextResolver
        );

        return new JaxbXmlMessageHandler(
                problemCreator,
                true,
                new ExceptionHandlingProxyHandler(
                        new EnabledCheckingHandler(
                                ContextIgnoringContextualProvider.of(new FeatureEnabledProvider(
                                        featureManager,
                                        "ncip-server"
                                )),
                                new SecurityCheckingHandler(
                                        securityManager,
                                        new DispatchingHandler(new NcipHandler[]{
                                                lookupItemHandler(),
                                                lookupItemSetHandler(),
                                                lookupUserHandler(),
                                                requestItemHandler(),
                                                renewItemHandler(),
                                                lookupRequestHandler(),
                                                cancelRequestItemHandler(),
                                                lookupAgencyHandler()
                                        })
                                )
                        ),
                        problemCreator
                )
        );
    }

    // Besides institution data and the agency id, the agency response carries a registration link
    // built from the department's server URL.
    @Bean
    public NcipHandler lookupAgencyHandler() {
        // Fails when the department has no server URL; otherwise appends the login query. For
        // example a server URL ending in "/opac" yields a link ending in "/opac/?showLogin=true".
        // A trailing slash on the setting would produce a doubled slash, since plain concatenation
        // is used.
        ContextualProvider<Department, String> userRegistrationUrl = serverUrlProvider
                .throwingWhenNull()
                .andThen(serverUrl -> serverUrl.concat("/?showLogin=true"));

        return UnwrappingHandler.ofLookupAgency(new LookupAgencyHandler(
                systemInstitutionProvider,
                userRegistrationUrl,
                ncipAgencyIdProvider(),
                stringToNcipUnstructuredAddressConverter()
        ));
    }

    // Cancellation finds the loan from the request id, and is also given the item and user
    // converters and the loan search loader; CancellationService performs the actual cancel.
    @Bean
    public NcipHandler cancelRequestItemHandler() {
        return UnwrappingHandler.ofCancelRequestItem(new CancelRequestItemHandler(
                loanSearchLoader,
                ncipItemIdToExemplarConverter(),
                ncipRequestIdToLoanConverter(),
                cancellationService,
                ncipUserIdToUserConverter()
        ));
    }

    // Lookup request resolves a loan either from a request id or from an item id, then describes
    // it back with the request id, type and status converters and the outbound user id converter.
    @Bean
    public NcipHandler lookupRequestHandler() {
        return UnwrappingHandler.ofLookupRequest(new LookupRequestHandler(
                exemplarToItemIdConverter(),
                ncipRequestIdToLoanConverter(),
                ncipItemIdToLoanConverter(),
                translator,
                basicUserToNcipUserIdConverter(),
                loanToNcipRequestIdConverter(),
                loanToNcipRequestTypeConverter(),
                loanToNcipRequestStatusTypeConverter()
        ));
    }

    // Renewal resolves the loan from the NCIP item id (via the exemplar) and the user from the
    // NCIP user id; the user converter pair lets the response echo the user in NCIP form.
    @Bean
    public NcipHandler renewItemHandler() {
        return UnwrappingHandler.ofRenewItem(new RenewItemHandler(
                renewalService,
                ncipItemIdToLoanConverter(),
                ncipUserIdToUserConverter(),
                basicUserToNcipUserIdConverter()
        ));
    }

    // Request item can target a record (non-detailed loader) or a concrete exemplar (item id
    // converter) on behalf of the resolved user, and hands the request to the standard loan
    // request service.
    @Bean
    public NcipHandler requestItemHandler() {
        return UnwrappingHandler.ofRequestItem(new RequestItemHandler(
                standardLoanRequestService,
                nonDetailedDocumentLoader,
                ncipItemIdToExemplarConverter(),
                ncipUserIdToUserConverter()
        ));
    }

    // The widest handler: authenticates the user, then reports loans, requested items and fines
    // through the loan, requested item and amount converters. It uses the secured loans service
    // rather than the plain loan loaders.
    @Bean
    public NcipHandler lookupUserHandler() {
        return UnwrappingHandler.ofLookupUser(new LookupUserHandler(
                authenticator(),
                securedLoansProviderService,
                transactionLoader,
                basicUserToNcipUserIdConverter(),
                ncipAgencyIdProvider(),
                stringToNcipUnstructuredAddressConverter(),
                ncipUserIdToUserConverter(),
                loanToNcipRequestedItemConverter(),
                loanToNcipLoanConverter(),
                amountToNcipAmountConverter(),
                translator
        ));
    }

    // Item set lookup starts from a bibliographic id, which is mapped to a record through the
    // record-id setting shared with the outbound converter. It lists exported exemplars using the
    // default record export, and fills each item with the shared optional-fields loader.
    @Bean
    public NcipHandler lookupItemSetHandler() {
        return UnwrappingHandler.ofLookupItemSet(new LookupItemSetHandler(
                exemplarLoader,
                nonDetailedDocumentLoader,
                exportedExemplarsLoader,
                defaultRecordExportProvider,
                itemOptionalFieldsLoader(),
                ncipBibliographicItemIdToRecordConverter(),
                recordToBibliographicItemIdConverter(),
                exemplarToItemIdConverter(),
                ncipUserIdToUserConverter()
        ));
    }

    // Single item lookup; the user converter is passed so item details can be resolved for the
    // requesting user where one is given.
    @Bean
    public NcipHandler lookupItemHandler() {
        return UnwrappingHandler.ofLookupItem(new LookupItemHandler(
                ncipItemIdToExemplarConverter(),
                itemOptionalFieldsLoader(),
                ncipUserIdToUserConverter()
        ));
    }

    // Resolves an NCIP user identifier string using the department setting that names which user
    // property is the identifier. It can use loading by string id or a search, and bar code
    // validation, within the department hierarchy.
    @Bean
    public UserByContextualIdentifierLoader<User> userByNcipIdentifierLoader() {
        return new ConfigurableUserByContextualIdentifierLoader(
                ncipUserIdentifierPropertyProvider(),
                stringIdUserLoader,
                userSearchLoader,
                userBarCodeValidatorProvider,
                departmentAccessor
        );
    }

    // Inbound direction: NCIP UserId to domain User, always through the configurable identifier
    // loader above.
    @Bean
    public NcipUserIdToUserConverter ncipUserIdToUserConverter() {
        return new NcipUserIdToUserConverter(userByNcipIdentifierLoader());
    }

    // Outbound counterpart of userByNcipIdentifierLoader. It reads the same identifier property
    // setting, so an id the server sends out resolves back to the same user when it comes in.
    @Bean
    public ContextualFunction<BasicUser, Department, String> basicUserToNcipIdentifierConverter() {
        return new ConfigurableBasicUserToStringIdentifierConverter(
                ncipUserIdentifierPropertyProvider(),
                userLoader
        );
    }

    // Department-scoped setting, so different departments can identify NCIP users by different
    // properties.
    @Bean
    public ContextualProvider<Department, @NonNull String> ncipUserIdentifierPropertyProvider() {
        return settingLoader.getDepartmentedProvider(NcipSettingKeys.NCIP_USER_IDENTIFIER);
    }

    // Builds the NCIP UserId from the fixed agency id plus the identifier string produced by
    // basicUserToNcipIdentifierConverter.
    @Bean
    public ContextualFunction<BasicUser, Department, UserId> basicUserToNcipUserIdConverter() {
        return new UserToNcipUserIdConverter(
                ncipAgencyIdProvider(),
                basicUserToNcipIdentifierConverter()
        );
    }

    // Three password-checked ways to identify the user, given in this order: by the configured
    // NCIP identifier, by a username search, and by a bar code search whose input must first pass
    // the department's bar code validator. All three check the password with the same
    // PasswordChecker.
    @Bean
    public Authenticator authenticator() {
        return new Authenticator(
                new PasswordCheckingStringPairUserProvider(
                        userByNcipIdentifierLoader(),
                        passwordChecker
                ),
                new PasswordCheckingStringPairUserProvider(
                        new SearchingUserByContextualIdentifierLoader(
                                userSearchLoader,
                                UserConstants.SearchParams.USERNAME
                        ),
                        passwordChecker
                ),
                new PasswordCheckingStringPairUserProvider(
                        ValidatingUserByContextualIdentifierProvider.of(
                                new SearchingUserByContextualIdentifierLoader(
                                        userSearchLoader,
                                        UserConstants.SearchParams.BAR_CODE
                                ),
                                userBarCodeValidatorProvider
                        ),
                        passwordChecker
                )
        );
    }

    // Exemplar ids map straight to NCIP item ids. ncipItemIdToExemplarConverter reverses this by
    // loading the exemplar by id, so both must use the same id form.
    @Bean
    public Converter<Exemplar, ItemId> exemplarToItemIdConverter() {
        return new ExemplarToNcipItemIdConverterAsId();
    }

    @Bean
    public Converter<ItemId, Exemplar> ncipItemIdToExemplarConverter() {
        return new NcipItemIdToExemplarConverterById(exemplarLoader);
    }

    // Built on the shared item-to-exemplar converter plus loan search, so an item id reaches a
    // loan only through its exemplar.
    @Bean
    public Converter<ItemId, Loan> ncipItemIdToLoanConverter() {
        return new NcipItemIdToLoanConverterDelegating(
                ncipItemIdToExemplarConverter(),
                loanSearchLoader
        );
    }

    // Request ids are resolved by loan id through loanLoader, pairing with
    // loanToNcipRequestIdConverter in the outbound direction.
    @Bean
    public Converter<RequestId, Loan> ncipRequestIdToLoanConverter() {
        return new NcipRequestIdToLoanConverter(loanLoader);
    }

    // Shared by item and item set lookups. It combines the detailed document, the exemplar
    // availability and five converters for description, item description, building location
    // (translated), use restriction and circulation status.
    @Bean
    public ItemOptionalFieldsLoader itemOptionalFieldsLoader() {
        return new ItemOptionalFieldsLoader(
                detailedDocumentLoader,
                exemplarAvailabilityService,
                documentToBibliographicDescriptionConverter(),
                new ExemplarToNcipItemDescriptionConverter(),
                new BuildingToNcipLocationConverter(translator),
                new ExemplarAvailabilityToNcipItemUseRestrictionTypeConverter(),
                new ExemplarAvailabilityToNcipCirculationStatusConverter()
        );
    }

    @Bean
    public Converter<String, UnstructuredAddress> stringToNcipUnstructuredAddressConverter() {
        return new StringToNcipUnstructuredAddressConverter();
    }

    // Wraps the fixed agencyId() value; every bean that emits or compares an agency id receives
    // this same singleton.
    @Bean
    public NcipAgencyIdProvider ncipAgencyIdProvider() {
        return new NcipAgencyIdProvider(agencyId());
    }

    // Whether a record is exposed by its record id or by another identifier is decided per call by
    // useRecordIdEnabledProvider.
    @Bean
    public Converter<cz.sollania.portaro.record.Record, BibliographicItemId> recordToBibliographicItemIdConverter() {
        return new RecordToNcipBibliographicItemIdConverter(useRecordIdEnabledProvider());
    }

    // Private, not a bean, so each caller gets its own lambda. Each lambda reads the setting on
    // every call, so a change to the setting applies without a restart.
    private Provider<@NonNull Boolean> useRecordIdEnabledProvider() {
        // TODO prozatím jen na rootu
        return () -> {
            String oaiDocumentIdPattern = settingLoader.getOnRoot(OaiSettingKeys.DOCUMENT_ID_PATTERN);
            // A missing pattern means record ids are used. A pattern is accepted only if it
            // contains the record id placeholder. For example null gives true, a pattern with the
            // placeholder gives true, and a pattern without it gives false.
            return oaiDocumentIdPattern == null || oaiDocumentIdPattern.contains(RecordExportConfig.RECORD_ID_PLACEHOLDER);
        };
    }

    // Uses the same decision as recordToBibliographicItemIdConverter, then loads by integer kinded
    // id or by UUID. This keeps the identifiers the server sends and the ones it accepts in the
    // same form.
    @Bean
    public Converter<BibliographicItemId, cz.sollania.portaro.record.Record> ncipBibliographicItemIdToRecordConverter() {
        return new NcipBibliographicItemIdToRecordConverter(
                useRecordIdEnabledProvider(),
                nonDetailedDocumentByKindedIdLoader,
                nonDetailedDocumentLoader
        );
    }

    @Bean
    public Converter<Loan, RequestId> loanToNcipRequestIdConverter() {
        return new LoanToNcipRequestIdConverter();
    }

    // Requested items combine the detailed document, its description, the exemplar item id and the
    // loan's request id, type and status. It reuses the same converter singletons as
    // lookupRequestHandler.
    @Bean
    public Converter<Loan, RequestedItem> loanToNcipRequestedItemConverter() {
        return new LoanToNcipRequestedItemConverter(
                detailedDocumentLoader,
                exemplarToItemIdConverter(),
                loanToNcipRequestIdConverter(),
                documentToBibliographicDescriptionConverter(),
                loanToNcipRequestTypeConverter(),
                loanToNcipRequestStatusTypeConverter()
        );
    }

    // Despite the name it accepts any Record; its bibliographic id comes from the record-id-aware
    // converter.
    @Bean
    public Converter<cz.sollania.portaro.record.Record, BibliographicDescription> documentToBibliographicDescriptionConverter() {
        return new DocumentToNcipBibliographicDescriptionConverter(
                recordToBibliographicItemIdConverter()
        );
    }

    // Loan output also asks the renewability service, so each reported loan can state whether it
    // can be renewed.
    @Bean
    public LoanToNcipLoanConverter loanToNcipLoanConverter() {
        return new LoanToNcipLoanConverter(
                detailedDocumentLoader,
                exemplarToItemIdConverter(),
                renewabilityService,
                documentToBibliographicDescriptionConverter()
        );
    }

    @Bean
    public Converter<Loan, RequestStatusType> loanToNcipRequestStatusTypeConverter() {
        return new LoanToNcipRequestStatusTypeConverter();
    }

    @Bean
    public Converter<Loan, RequestType> loanToNcipRequestTypeConverter() {
        return new LoanToNcipRequestTypeConverter();
    }

    // Converts payment transactions to NCIP amounts; the translator supplies localized text for
    // the output.
    @Bean
    public TransactionToNcipAmountConverter amountToNcipAmountConverter() {
        return new TransactionToNcipAmountConverter(translator);
    }

    // Registered on ApplicationReadyEvent so the registry is filled once the context is fully
    // started, before NCIP requests are checked against NCIP_USE.
    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // NCIP_USE is allowed when either branch allows. The first branch allows when the
        // department setting says client authentication is not required. Otherwise the second
        // branch needs both an authenticated, active user and a username equal to one of two
        // hard-coded names. For example, with the setting true, a user named "abc" gets the
        // whitelist message and is refused.
        permissionRegistry.add(
                NcipSecurityActions.NCIP_USE,
                PermissionResolver.or(
                        (auth, ctx, none) -> !settingLoader.getDepartmentedProvider(NcipSettingKeys.NCIP_CLIENT_AUTHENTICATION_REQUIRED)
                                .getOn(ctx)
                                ? PermissionResult.allow()
                                : PermissionResult.forbid(),
                        PermissionResolver.and(
                                permissionFactory.currentEvidedAuthenticActive(),
                                (auth, ctx, none) -> !"SU".equals(auth.getActiveUser().getUsername()) && !"cpk".equals(auth.getActiveUser().getUsername())
                                ? PermissionResult.forbid(Texts.ofNative("Authenticated user is not in NCIP username whitelist"))
                                : PermissionResult.allow()
                        )
                )
        );
    }

}
