package cz.sollania.portaro.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.auth.credreg.CredentialsRegistrationSecurityActions;
import cz.sollania.portaro.auth.internal.InternalAuthSecurityActions;
import cz.sollania.portaro.auth.internal.credentials.PasswordChangeRequest;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.convert.IdToObjectConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerToAnyConverter;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.FilteredAndSortedAllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadableByIdLoaderAdapter;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.validation.uppercase.Uppercase;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarSecurityActions;
import cz.sollania.portaro.finance.AmountType;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.password.PasswordValueEditor;
import cz.sollania.portaro.licence.FeatureManager;
import cz.sollania.portaro.object.TypedContextualObjectModifier;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.SearchingByIdLoader;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.discount.DiscountSecurityActions;
import cz.sollania.portaro.user.edit.LibrarySyncHelper;
import cz.sollania.portaro.user.edit.NewLibraryCreatingContextualLibraryBySiglaLoader;
import cz.sollania.portaro.user.edit.RelatedUsersToSaveRequestsConverter;
import cz.sollania.portaro.user.edit.handler.DebtSavingRegistrationPeriodExtenderAfterSaveHandler;
import cz.sollania.portaro.user.edit.handler.FullRegistrationReaderForbiddenInternetServicesAfterSaveHandler;
import cz.sollania.portaro.user.edit.handler.GetAndSaveRelatedUsersAfterSaveHandler;
import cz.sollania.portaro.user.edit.request.UserRelationsRequest;
import cz.sollania.portaro.user.registration.AppserverRegistrationService;
import cz.sollania.portaro.user.registration.GroupPeriodExtender;
import cz.sollania.portaro.user.registration.RegistrationPeriodService;
import cz.sollania.portaro.user.relation.DefaultUserRelationsValidator;
import cz.sollania.portaro.user.relation.UserRelation;
import cz.sollania.portaro.user.relation.UserRelationLoader;
import cz.sollania.portaro.user.relation.UserRelationsHelper;
import cz.sollania.portaro.user.relation.UserRelationsValidator;
import cz.sollania.portaro.user.role.reader.PrintType;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.userpreferences.UserPrefAccessor;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.context.event.EventListener;
import org.springframework.format.FormatterRegistry;

@Configuration
@RequiredArgsConstructor
public class UserCatalogConfig {

    @NonNull
    private final FeatureManager featureManager;

    @NonNull
    private final ObjectMapper appserverXmlMapper;

    @NonNull
    private final MappingAppserverService mappingAppserver;

    @NonNull
    private final PermissionRegistry permissionRegistry;

    @NonNull
    private final PermissionFactory permissionFactory;

    @NonNull
    private final UserLoader userLoader;

    @NonNull
    private final UserRelationLoader userRelationLoader;

    @NonNull
    private final UserRelationsHelper userRelationsHelper;

    @NonNull
    private final SettingLoader settingLoader;

    @NonNull
    private final Codebook<ReaderCategory, String> readerCategoryLoader;

    @NonNull
    private final AuthenticationHolder authenticationHolder;

    @NonNull
    private final Provider<@NonNull User> portaroUserProvider;

    @NonNull
    private final ExecutorService executorService;

    @NonNull
    private final FormatterRegistry conversionService;

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

    @NonNull
    private final Provider<AmountType> registrationFeeAmountTypeProvider;

    @NonNull
    private final PermissionResolver<BasicUser> gdprNotSetPermissionResolver;

    @NonNull
    private final UserPrefAccessor userPrefAccessor;

    /**
     * Exposed through an interface-based scoped proxy, so consumers hold a proxy of
     * RegistrationPeriodService rather than the AppserverRegistrationService itself. Code that
     * casts the injected bean to the concrete class will fail.
     */
    @Bean
    @Scope(proxyMode = ScopedProxyMode.INTERFACES)
    public RegistrationPeriodService registrationPeriodService() {
        return new AppserverRegistrationService(
                appserverXmlMapper,
                mappingAppserver,
                registrationFeeAmountTypeProvider,
                userEditationFactory(),
                userLoader,
                new SideThreadAuthenticationIsolator(authenticationHolder, portaroUserProvider, executorService)
        );
    }

    @Bean
    public GroupPeriodExtender groupRegistrationPeriodExtender() {
        // Calling registrationPeriodService() here goes through the @Configuration proxy. It
        // returns the container-managed bean, not a second AppserverRegistrationService.
        return new GroupPeriodExtender(registrationPeriodService(), userRelationsHelper);
    }

    @Bean
    public ContextualProvider<Department, Set<ReaderCategory>> registrationPeriodSelfExtendingReaderCategories() {
        // The per-department setting holds category ids. These are loaded as ReaderCategory
        // objects and copied into a HashSet, so duplicate ids in the setting collapse to one
        // entry.
        return settingLoader.getDepartmentedProvider(SettingKeys.READER_SELF_REGISTRATION_EXTEND_READER_CATEGORIES)
                .andThen(new AllByIdsLoadableByIdLoaderAdapter<>(readerCategoryLoader)::getAllByIds)
                .andThen(HashSet::new);
    }

    @Bean
    public AllValuesProvider<PrintType> allowedPrintTypeProvider() {
        // SMS is offered as a print type only when the "sms" feature is licensed. Otherwise it is
        // filtered out, so users cannot pick a channel the system cannot deliver.
        if (featureManager.isEnabled("sms")) {
            return PrintType.CODEBOOK;//všechny: poštou, emailem i sms
        }
        //bez sms jen emailem a poštou
        return new FilteredAndSortedAllValuesProvider<>(PrintType.CODEBOOK,
                List.of(PrintType.EMAIL.getId(), PrintType.POST.getId()));
    }

    @Bean
    public ContextualProvider<Department, Boolean> usernameLoginEnabled() {
        // Username login counts as enabled when any configured credential pair has "Username" as
        // its first property. An empty list gives false. Objects.equals tolerates a null property.
        return settingLoader.getDepartmentedProvider(SettingKeys.USER_INTERNAL_LOGIN_CREDENTIALS_PROPERTIES)
                .andThen(loginTypes -> loginTypes.stream().anyMatch(loginType -> Objects.equals(loginType.getFirstProperty(), "Username")));
    }

    @Bean
    public ContextualProvider<Department, Boolean> passwordLoginEnabled() {
        // Same check as for username, but on the second property against "Password". The two flags
        // are independent, so a department can enable either one alone.
        return settingLoader.getDepartmentedProvider(SettingKeys.USER_INTERNAL_LOGIN_CREDENTIALS_PROPERTIES)
                .andThen(loginTypes -> loginTypes.stream().anyMatch(loginType -> Objects.equals(loginType.getSecondProperty(), "Password")));
    }

    @Bean
    public TypedContextualObjectModifier<PasswordValueEditor> optionalCommonPasswordEditorModifier() {
        return (passwordEditor, department) -> _lambda$optionalCommonPasswordEditorModifier$0(passwordEditor, department);
    }

    @Bean
    public TypedContextualObjectModifier<PasswordValueEditor> mandatoryCommonPasswordEditorModifier() {
        return (passwordEditor, department) -> _lambda$mandatoryCommonPasswordEditorModifier$0(passwordEditor, department);
    }

    @Bean
    public ValueEditorModifier<PasswordValueEditor, PasswordChangeRequest> passwordChangePasswordEditorAnnotationModifier() {
        return (passwordEditor, request, ctx) -> _lambda$passwordChangePasswordEditorAnnotationModifier$0(passwordEditor, request, ctx);
    }

    @Bean
    public ContextualProvider<Department, ValueEditor<?, ?, ?>> mandatoryUserPasswordEditorDepartmentedProvider() {
        return department -> _lambda$mandatoryUserPasswordEditorDepartmentedProvider$0(department);
    }

    @Bean
    public ContextualProvider<Department, ValueEditor<?, ?, ?>> optionalUserPasswordEditorDepartmentedProvider() {
        return department -> _lambda$optionalUserPasswordEditorDepartmentedProvider$0(department);
    }

    @Bean
    public UserRelationsValidator userRelationsValidator() {
        return new DefaultUserRelationsValidator(userRelationLoader);
    }

    @Bean
    public ContextualFunction<UserRelationsRequest, Department, List<UserRelation>> userRelationsRequestToFamilyRelationsConverter() {
        return (request, department) -> _lambda$userRelationsRequestToFamilyRelationsConverter$0(request, department);
    }

    @Bean
    public ContextualFunction<@Uppercase String, Department, BasicUser> newLibraryCreatingContextualLibraryBySiglaLoader() {
        return new NewLibraryCreatingContextualLibraryBySiglaLoader(
                SearchingByIdLoader.ofListSearchProperty(
                        User.class,
                        UserConstants.SearchParams.SIGLA,
                        userSearchLoader
                ),
                librarySyncHelper()
        );
    }

    @Bean
    public LibrarySyncHelper librarySyncHelper() {
        // This isolator is a separate instance from the one given to the registration service.
        // Both share the same authentication holder and executor.
        return new LibrarySyncHelper(userEditationFactory(), new SideThreadAuthenticationIsolator(authenticationHolder, portaroUserProvider, executorService));
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerExports() {

    }

    /**
     * After-save handlers are appended only once the application is ready, so every bean they use
     * is already built. They are added in this order: registration extension, internet-services
     * restriction, then related-user saving.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerHandlers() {
        compositeAfterSaveHandler().add(new DebtSavingRegistrationPeriodExtenderAfterSaveHandler(
                debtSavingRegistrationExtensionProcessor(),
                notAutoExtendingCategoriesOnRegistration().andThen(new AllByIdsLoadableByIdLoaderAdapter<>(readerCategoryLoader)::getAllByIds)
        ));

        // This handler is registered through ifAdd. Whether it applies is decided by the getOn
        // check of the noInternetAccessForFullRegistrationUser setting.
        compositeAfterSaveHandler().ifAdd(
                noInternetAccessForFullRegistrationUser()::getOn,
                new FullRegistrationReaderForbiddenInternetServicesAfterSaveHandler(
                        defaultByReaderFullRegistrationReaderCategory().andThenFastReturningNull(readerCategoryLoader::getById),
                        userPrefAccessor
                )
        );

        // Related users are collected from the saved user's relations and saved through the same
        // userSaver.
        compositeAfterSaveHandler().add(new GetAndSaveRelatedUsersAfterSaveHandler(
                new RelatedUsersToSaveRequestsConverter(userRelationsHelper, userLoader),
                userSaver()
        ));
    }

    @SuppressWarnings("NullableProblems")
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {

        // A single id-based converter per type is reused for both the String and the Integer
        // source types.
        IdToObjectConverter<Integer, Person> integerToPersonConverter = new IdToObjectConverter<>(id -> _lambda$registerConverters$0(id));
        IdToObjectConverter<Integer, Institution> integerToInstitutionConverter = new IdToObjectConverter<>(id -> _lambda$registerConverters$1(id));

        // A null String converts to a null Person rather than failing. A non-null String is parsed
        // as an integer id first.
        conversionService.addConverter(String.class, Person.class, StringToIntegerToAnyConverter.nullConvertingToNull(integerToPersonConverter));
        conversionService.addConverter(Integer.class, Person.class, integerToPersonConverter);

        conversionService.addConverter(String.class, Institution.class, StringToIntegerToAnyConverter.nullConvertingToNull(integerToInstitutionConverter));
        conversionService.addConverter(Integer.class, Institution.class, integerToInstitutionConverter);
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // Listing users requires an authenticated, evided user who also holds the edit action
        // numbered 6100.
        permissionRegistry.add(SecurityActions.USERS_SHOW,
                PermissionResolver.and(
                        permissionFactory.currentEvidedAuthentic(),
                        permissionFactory.editAction(6100)
                ));

        // getLazy looks up USERS_SHOW when a check runs, not when this line executes.
        // withoutSubject drops the department from that check, so the department is tested only by
        // showSubjectWithDepartment.
        permissionRegistry.add(SecurityActions.USERS_SHOW_OF_DEPARTMENT,
                PermissionResolver.and(
                        PermissionResolver.withoutSubject(permissionRegistry.getLazy(SecurityActions.USERS_SHOW)),
                        permissionFactory.showSubjectWithDepartment()
                )
        );

        // Every condition must hold. The user must be evided, and the GDPR resolver must pass. On
        // top of that, either the current user can represent the subject, or has the general show
        // right plus access to the subject's department.
        permissionRegistry.add(SecurityActions.USER_SHOW,
                PermissionResolver.and(
                        permissionFactory.currentEvidedAuthentic(),
                        permissionFactory.subjectUserIsEvided(),
                        //pokud je to přihlášený uživatel s nevyplněnou GDPR, musí nejprve vyplnit formulář
                        gdprNotSetPermissionResolver,
                        PermissionResolver.or(
                                permissionFactory.canRepresentUser(),
                                PermissionResolver.and(
                                        PermissionResolver.withoutSubject(permissionRegistry.getLazy(SecurityActions.USERS_SHOW)),
                                        permissionFactory.showUserWithDepartment()
                                )
                        )
                ));

        // A holder's name on an exemplar is shown if the custom check passes, or if the viewer may
        // list users of the exemplar's department. The exemplar is mapped to its department for
        // that second check.
        permissionRegistry.add(ExemplarSecurityActions.EXEMPLAR_HOLDER_NAME_SHOW,
                PermissionResolver.or(
                        (authentication, context, subject) -> _lambda$registerPermissions$0(authentication, context, (Exemplar) subject),
                        PermissionResolver.adaptingSubject(Exemplar::getDepartment,
                                permissionRegistry.getLazy(SecurityActions.USERS_SHOW_OF_DEPARTMENT))
                ));

        // Printing a user is allowed exactly when showing that user is, because it delegates to
        // the same registered resolver.
        permissionRegistry.add(SecurityActions.USER_PRINT, permissionRegistry.getLazy(SecurityActions.USER_SHOW));

        // Unevided visitors may create a user, which makes self-registration possible. Evided
        // users need the licensed edit action numbered 6104.
        permissionRegistry.add(SecurityActions.USER_CREATE,
                PermissionResolver.or(
                        permissionFactory.currentNotEvided(),
                        permissionFactory.currentEvidedAuthenticEditWithLoanLicencedAction(6104)
                ));

        // Creating a software user requires both roles together. Sending email below requires only
        // one of them.
        permissionRegistry.add(SecurityActions.SOFTWARE_USER_CREATE,
                permissionFactory.currentEvidedAuthenticActiveWithAllRoles("ROLE_LIBRARIAN", "ROLE_ADMIN")
        );

        permissionRegistry.add(SecurityActions.SEND_EMAIL_TO_USER,
                permissionFactory.currentEvidedAuthenticActiveWithAnyOfRoles("ROLE_LIBRARIAN", "ROLE_ADMIN")
        );

        permissionRegistry.add(SecurityActions.SHOW_LIBRARIAN_MESSAGE,
                permissionFactory.edit()
        );

        // SMS sending needs all three: the licensed "sms" feature, the department's SMS setting,
        // and edit rights. The disabled case reports a fixed message.
        permissionRegistry.add(SecurityActions.SEND_SMS_TO_USER,
                PermissionResolver.and(
                        permissionFactory.feature("sms"),
                        permissionFactory.enabled(settingLoader.getDepartmentedProvider(SettingKeys.SMS_ENABLED), Texts.ofNative("SMS is not enabled")),
                        permissionFactory.edit()
                )
        );

        // Users may always edit themselves. Anyone else needs the licensed action numbered 6105
        // and edit rights on one of the subject's readable departments.
        permissionRegistry.add(SecurityActions.USER_EDIT,
                PermissionResolver.or(
                        permissionFactory.currentIsSubjectUser(),
                        PermissionResolver.and(
                                permissionFactory.currentEvidedAuthenticEditWithLoanLicencedAction(6105),
                                permissionFactory.editOnReadableDepartmentsOfUser()
                        )
                ));

        // Deleting has no self-service branch. Even the user themself needs the licensed action
        // and department edit rights.
        permissionRegistry.add(SecurityActions.USER_DELETE,
                PermissionResolver.and(
                        permissionFactory.currentEvidedAuthenticEditWithLoanLicencedAction(6106),
                        permissionFactory.editOnReadableDepartmentsOfUser()
                ));

        permissionRegistry.add(InternalAuthSecurityActions.USER_PASSWORD_CHANGE,
                (authentication, context, subject) -> _lambda$registerPermissions$1(authentication, context, (User) subject)
        );
        permissionRegistry.add(InternalAuthSecurityActions.USER_PASSWORD_SET,
                (authentication, context, subject) -> _lambda$registerPermissions$2(authentication, context, (User) subject)
        );
        // Creating a username is checked against the username login flag of the department. The
        // subject must be evided, and every further check must pass.
        permissionRegistry.add(CredentialsRegistrationSecurityActions.USER_USERNAME_CREATE,
                PermissionResolver.and(
                        permissionFactory.enabled(usernameLoginEnabled(), Texts.ofNative("Authentication with username is not enabled")),
                        permissionFactory.subjectUserIsEvided(),
                        (authentication, context, subject) -> _lambda$registerPermissions$3(authentication, context, (User) subject),
                        (authentication, context, subject) -> _lambda$registerPermissions$4(authentication, context, (User) subject),
                        (authentication, context, subject) -> _lambda$registerPermissions$5(authentication, context, (User) subject),
                        (authentication, context, subject) -> _lambda$registerPermissions$7(authentication, context, (User) subject)
                )
        );
        // Unlike username creation, password creation is limited to the subject themself.
        permissionRegistry.add(CredentialsRegistrationSecurityActions.USER_PASSWORD_CREATE,
                PermissionResolver.and(
                        permissionFactory.enabled(passwordLoginEnabled(), Texts.ofNative("Authentication with password is not enabled")),
                        permissionFactory.subjectUserIsEvided(),
                        permissionFactory.currentIsSubjectUser(),
                        (authentication, context, subject) -> _lambda$registerPermissions$9(authentication, context, (User) subject),
                        (authentication, context, subject) -> _lambda$registerPermissions$10(authentication, context, (User) subject),
                        (authentication, context, subject) -> _lambda$registerPermissions$11(authentication, context, (User) subject),
                        (authentication, context, subject) -> _lambda$registerPermissions$13(authentication, context, (User) subject)
                )
        );
        // Credentials may be created when either a username or a password may be created. Both are
        // looked up lazily at check time.
        permissionRegistry.add(CredentialsRegistrationSecurityActions.USER_CREDENTIALS_CREATE,
                PermissionResolver.or(
                        permissionRegistry.getLazy(CredentialsRegistrationSecurityActions.USER_USERNAME_CREATE),
                        permissionRegistry.getLazy(CredentialsRegistrationSecurityActions.USER_PASSWORD_CREATE)
                )
        );
        permissionRegistry.add(InternalAuthSecurityActions.USER_CREDENTIALS_DELETE,
                (authentication, context, subject) -> _lambda$registerPermissions$15(authentication, context, (User) subject)
        );


        // Extending registration needs the first subject check, then either edit rights or a
        // subject who is an evided, active, unblocked reader. The further subject check must hold,
        // and at least one of the last three alternatives must pass, one being the licensed action
        // numbered 6120.
        permissionRegistry.add(SecurityActions.USER_REGISTRATION_PERIOD_EXTEND,
                PermissionResolver.and(
                        (authentication, context, subject) -> _lambda$registerPermissions$16(authentication, context, (User) subject),
                        PermissionResolver.or(
                                permissionFactory.edit(),
                                permissionFactory.subjectUserIsEvidedActiveUnblockedReader()
                        ),
                        (authentication, context, subject) -> _lambda$registerPermissions$18(authentication, context, (User) subject),
                        PermissionResolver.or(
                                (authentication, context, subject) -> _lambda$registerPermissions$20(authentication, context, (User) subject),
                                (authentication, context, subject) -> _lambda$registerPermissions$22(authentication, context, (User) subject),
                                permissionFactory.currentEvidedAuthenticEditWithLoanLicencedAction(6120)
                        )
                )
        );


        permissionRegistry.add(SecurityActions.USER_REGISTRATION_AGREEMENT_PRINT,
                (authentication, context, subject) -> _lambda$registerPermissions$24(authentication, context, (User) subject)
        );


        // Users may edit their own preferences. Editing someone else's requires the admin role.
        permissionRegistry.add(SecurityActions.USER_PREFERENCES_EDIT,
                PermissionResolver.or(
                        permissionFactory.currentIsSubjectUser(),
                        permissionFactory.currentEvidedAuthenticActiveWithAllRoles("ROLE_ADMIN")
                )
        );


        // Exporting personal-data evidence follows the same rule as showing the user.
        permissionRegistry.add(SecurityActions.USER_PERSONAL_DATA_EVIDENCE_EXPORT,
                permissionRegistry.getLazy(SecurityActions.USER_SHOW)
        );

        permissionRegistry.add(SecurityActions.FOREIGN_SYSTEM_SYNCHRONIZATION_RUN,
                (authentication, context, subject) -> _lambda$registerPermissions$25(authentication, context, (Void) subject)
        );

        // Discount approval is visible only where discount requests are enabled, and only with
        // edit rights.
        permissionRegistry.add(DiscountSecurityActions.DISCOUNT_APPROVAL_SHOW,
                PermissionResolver.and(
                        permissionFactory.enabled(discountRequestEnabledProvider(), Texts.ofNative("Discount approval is not enabled")),
                        permissionFactory.edit()
                )
        );
        // Show-and-edit adds the user edit right to the show check. The show check runs without a
        // subject, while USER_EDIT receives the subject user.
        permissionRegistry.add(DiscountSecurityActions.DISCOUNT_APPROVAL_SHOW_AND_EDIT,
                PermissionResolver.and(
                        PermissionResolver.withoutSubject(permissionRegistry.getLazy(DiscountSecurityActions.DISCOUNT_APPROVAL_SHOW)),
                        permissionRegistry.getLazy(SecurityActions.USER_EDIT))
        );
    }
}
