/*
 * Wires the user part of the web layer as Spring beans: the user REST and view controllers, the
 * chain that turns a user editation request into a command, the form field factories for each kind
 * of user, and a user search with its search form. Collaborators come in through the
 * Lombok-generated constructor. Bean methods call one another, and in a proxied @Configuration
 * class such a call returns the single shared bean rather than a new object, so one
 * readerAccountFormFieldsFactory or userEditationFormCreator serves every bean that asks for it.
 * The search factory and search form are only joined to the shared search resolver, item converter
 * and form registry when the userSearchRegistrar runner executes after the context has started.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.AuthContextualDepartmentsLoader;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.auth.internal.credentials.PasswordChanger;
import cz.sollania.portaro.auth.internal.credentials.PasswordRecreationApiController;
import cz.sollania.portaro.auth.internal.credentials.PasswordRecreationRequest;
import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.contextual.ContextualBiFunction;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.provider.SingleMatchingProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.export.ExportDescriptorLoader;
import cz.sollania.portaro.ext.alive.AliveSettingConfig;
import cz.sollania.portaro.form.property.EditedProperty;
import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.spring.RecoverableErrorResolver;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.acceptableroot.AcceptableRootValueEditor;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableValueEditor;
import cz.sollania.portaro.form.editor2.password.PasswordValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.intent.LabeledMappedAction;
import cz.sollania.portaro.loan.LoanSetting;
import cz.sollania.portaro.loan.LoanSettingKeys;
import cz.sollania.portaro.object.TypedDepartmentedObjectModifier;
import cz.sollania.portaro.record.binding.department.LibraryDepartmentLinker;
import cz.sollania.portaro.record.binding.user.UserFilesSaver;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordEditationHelper;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;
import cz.sollania.portaro.record.fond.FieldTypeIdByBindingLoader;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondType;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.DetailLevel;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.PageSearchLoaderSearch;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.factory.SearchFactory;
import cz.sollania.portaro.search.factory.SearchFactoryMatching;
import cz.sollania.portaro.search.factory.SearchFactoryResolver;
import cz.sollania.portaro.search.factory.SearchFactoryResolverMatcher;
import cz.sollania.portaro.search.view.CompositeSearchFormFactory;
import cz.sollania.portaro.search.view.SearchFormFactory;
import cz.sollania.portaro.security.SecurityAccessor;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.UserDepartmentsLoader;
import cz.sollania.portaro.user.UserEditationPropsSetting;
import cz.sollania.portaro.user.UserRequiredPropsSetting;
import cz.sollania.portaro.user.UserSettingKeys;
import cz.sollania.portaro.user.UserType;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.deletion.UserDeletionCommand;
import cz.sollania.portaro.user.edit.EditableListConverter;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.edit.UserEditationOfSourcedDataAsserter;
import cz.sollania.portaro.user.edit.UserEditationPermissionsChecker;
import cz.sollania.portaro.user.edit.UserEditationRequestToCommand;
import cz.sollania.portaro.user.edit.UserEditationRequestToUserEditation;
import cz.sollania.portaro.user.edit.form.CompositeUserEditationFormFactory;
import cz.sollania.portaro.user.edit.form.EditorAccountFormFieldsFactory;
import cz.sollania.portaro.user.edit.form.EditorAccountSubEditorPrototypeProvider;
import cz.sollania.portaro.user.edit.form.FamilyFormFieldsFactory;
import cz.sollania.portaro.user.edit.form.FormSettingsChecker;
import cz.sollania.portaro.user.edit.form.InstitutionFormFieldsFactory;
import cz.sollania.portaro.user.edit.form.LibraryFormFieldsFactory;
import cz.sollania.portaro.user.edit.form.PersonFormFieldsFactory;
import cz.sollania.portaro.user.edit.form.ReaderAccountFormFieldsFactory;
import cz.sollania.portaro.user.edit.form.ReaderAccountSubEditorPrototypeProvider;
import cz.sollania.portaro.user.edit.form.SoftwareFormFieldsFactory;
import cz.sollania.portaro.user.edit.form.UserEditationFormFactory;
import cz.sollania.portaro.user.edit.form.UserFormFieldsFactory;
import cz.sollania.portaro.user.edit.request.EditorAccountEditationRequest;
import cz.sollania.portaro.user.edit.request.ReaderAccountEditationRequest;
import cz.sollania.portaro.user.edit.request.UserRelationsRequest;
import cz.sollania.portaro.user.edit.request.UserToEditationRequestConverter;
import cz.sollania.portaro.user.edit.request.single.IsicSingleUserFieldEditation;
import cz.sollania.portaro.user.edit.single.IsicSingleUserFieldEditor;
import cz.sollania.portaro.user.registration.AuthenticationAwareRegistrationPeriodExtender;
import cz.sollania.portaro.user.registration.UserActivationLinkService;
import cz.sollania.portaro.user.registration.UserRegistrationHelper;
import cz.sollania.portaro.user.relation.UserRelation;
import cz.sollania.portaro.user.relation.UserRelationsSaveCommand;
import cz.sollania.portaro.user.relation.UserRelationsValidator;
import cz.sollania.portaro.user.role.reader.CardNumberSequenceItemLoader;
import cz.sollania.portaro.user.role.reader.PrintType;
import cz.sollania.portaro.user.role.reader.ReaderBarCodeSequenceItemLoader;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.view.ViewableItemsConverter;
import cz.sollania.portaro.view.web.CatalogWebSettingsKeys;
import cz.sollania.portaro.view.web.page.RegistrationAgreementPrintPageController;
import cz.sollania.portaro.view.web.rest.user.UserApiController;
import cz.sollania.portaro.view.web.rest.user.UserDetailViewFactory;
import cz.sollania.portaro.view.web.rest.user.UserEditationFormCreator;
import cz.sollania.portaro.view.web.rest.user.UserSaveResponseResolver;
import cz.sollania.portaro.view.web.rest.user.UserViewApiController;
import cz.sollania.portaro.view.web.rest.user.UsersViewFactory;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import jakarta.validation.ConstraintViolation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.util.Assert;

@Configuration
@Import(AliveSettingConfig.class)
@RequiredArgsConstructor
public class UserViewConfig {

    @NonNull
    private final DepartmentAccessor departmentAccessor;
    
    /**
     * Print types offered by the reader account form; only readerAccountFormFieldsFactory uses
     * this provider here.
     */
    @NonNull
    private final AllValuesProvider<PrintType> allowedPrintTypeProvider;
    
    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;
    
    @NonNull
    private final ExportDescriptorLoader exportDescriptorLoader;
    
    @NonNull
    private final SettingLoader settingLoader;
    
    /**
     * Department-scoped list of payment provider names, passed unchanged to the user detail view
     * factory.
     */
    @NonNull
    private final ContextualProvider<Department, List<String>> enabledPaymentProviderNames;
    
    /**
     * The mandatory provider here and the optional one below both go into userFormFieldsFactory;
     * this class does not choose between them.
     */
    @NonNull
    private final ContextualProvider<Department, ValueEditor<?, ?, ?>> mandatoryUserPasswordEditorDepartmentedProvider;
    
    @NonNull
    private final ContextualProvider<Department, ValueEditor<?, ?, ?>> optionalUserPasswordEditorDepartmentedProvider;
    
    @NonNull
    private final ContextualProvider<Department, LoanSetting> loanSettingProvider;
    
    @NonNull
    private final SecurityAccessor securityAccessor;
    
    /**
     * Used by userFormFieldsFactory and by the search form, where getFamiliesByAuth decides which
     * department items the current user may select.
     */
    @NonNull
    private final CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
    
    @NonNull
    private final UserDepartmentsLoader editableUserDepartmentsLoader;
    
    /**
     * Its result for the current authentication and department context becomes the department
     * constraint of every user search built by userSearchFactory.
     */
    @NonNull
    private final AuthContextualDepartmentsLoader familyModeAuthContextualDepartmentsLoader;
    
    @NonNull
    private final UserRequiredPropsSetting userRequiredPropsSetting;
    
    @NonNull
    private final UserRegistrationHelper userRegistrationHelper;

    @NonNull
    private final AuthenticationHolder authenticationHolder;
    
    @NonNull
    private final UserEditationPropsSetting userEditationPropsSetting;
    
    @NonNull
    private final FormSettingsChecker formSettingsChecker;

    /**
     * Read per department both by the reader account form fields and by the search form's reader
     * category choice.
     */
    @NonNull
    private final ContextualProvider<Department, List<ReaderCategory>> readerCategoriesDepartmentedProvider;

    /**
     * A user edited by a request is loaded anew: the editation changes the user it edits, and the cached one would keep a refused edit.
     */
    @NonNull
    private final UserLoader nonCachedUserLoader;

    /**
     * The loader every user search from userSearchFactory pages through with RangePaging.
     */
    @NonNull
    private final PageSearchLoader<MapBackedParams, ? extends User, RangePaging> userSearchLoader;

    @NonNull
    private final Deleter<UserDeletionCommand> userDeleter;
    
    @NonNull
    private final CardNumberSequenceItemLoader cardNumberSequenceItemLoader;
    
    @NonNull
    private final ReaderBarCodeSequenceItemLoader readerBarCodeSequenceItemLoader;
    
    @NonNull
    private final UserEditationFactory userEditationFactory;

    @NonNull
    private final AuthenticationAwareRegistrationPeriodExtender securedRegistrationPeriodExtender;

    @NonNull
    private final ActionSaver actionSaver;

    @NonNull
    private final UserActivationLinkService userActivationLinkService;
    
    @NonNull
    private final Saver<UserRelationsSaveCommand, UserRelationsSaveCommand> debtCancellationUserRelationsSaver;
    
    @NonNull
    private final UserRelationsValidator userRelationsValidator;
    
    @NonNull
    private final ContextualFunction<UserRelationsRequest, Department, List<UserRelation>> userRelationsRequestToFamilyRelationsConverter;

    @NonNull
    private final PasswordChanger passwordChanger;
    
    @NonNull
    private final ModelAndPageViewFactory modelAndPageViewFactory;
    
    @NonNull
    private final TemplateEngine templateEngine;
  
    @NonNull
    private final RecoverableErrorResolver<ConstraintViolation<?>> messageTemplateResolvingConstraintViolationRecoverableErrorResolver;

    /**
     * Gives the bar code validator for a department; the reader account form gets the provider,
     * and the search form takes the validator's editor pattern for its bar code field.
     */
    @NonNull
    private final ContextualProvider<Department, BarCodeValidator> userBarCodeValidatorProvider;

    /**
     * Used here only inside passwordRecreationPasswordEditorAnnotationModifier.
     */
    @NonNull
    private final TypedDepartmentedObjectModifier<PasswordValueEditor> mandatoryCommonPasswordEditorModifier;

    /**
     * The resolver here and the form factory and converter below are used only by
     * userSearchRegistrar, which adds the user search entries to them.
     */
    @NonNull
    private final SearchFactoryResolver searchFactoryResolver;

    @NonNull
    private final CompositeSearchFormFactory searchFormFactory;

    @NonNull
    private final ViewableItemsConverter viewableItemsConverter;

    @NonNull
    private final ContactManager contactManager;

    @NonNull
    private final EditableListConverter editableListConverter;

    @NonNull
    private final ContextualBiFunction<User, UserAuthentication, Department, List<LabeledMappedAction<?>>> userAttentionRequiringActionsProvider;

    /**
     * Department-scoped switch used only by the ISIC remove validator modifier bean.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> aliveVerifyEnabledProvider;

    @NonNull
    private final UserFilesSaver userFilesSaver;

    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> discountRequestEnabledProvider;

    @NonNull
    private final LibraryDepartmentLinker libraryDepartmentLinker;

    /**
     * This collaborator and the record ones below it, together with fondLoader through
     * userRecordFondProvider, serve only userEditationRequestToUserEditation.
     */
    @NonNull
    private final RecordEditationFactory recordEditationFactory;

    @NonNull
    private final Codebook<Fond, Integer> fondLoader;

    @NonNull
    private final RecordEditationHelper recordEditationHelper;

    @NonNull
    private final FieldTypeIdByBindingLoader fieldTypeIdByBindingLoader;

    @NonNull
    private final ByIdLoadable<cz.sollania.portaro.record.Record, UUID> recordLoader;

    @NonNull
    private final RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver;

    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> creditPaymentEnabledProvider;

    /**
     * The bean name is readerApiController although it builds a UserApiController. The six helpers
     * called here are bean methods, so the controller holds the same instances other beans get;
     * for example its userEditationFormCreator is the one userSaveResponseResolver also holds.
     */
    @Bean
    public UserApiController readerApiController() {
        return new UserApiController(userDeleter, 
                securityManager,
                cardNumberSequenceItemLoader,
                readerBarCodeSequenceItemLoader,
                userEditationFactory,
                securedRegistrationPeriodExtender,
                userActivationLinkService,
                debtCancellationUserRelationsSaver, 
                userRelationsValidator,
                userRelationsRequestToFamilyRelationsConverter,
                userEditationRequestToUserEditation(),
                userEditationPermissionsChecker(), 
                userSaveResponseResolver(), 
                userEditationFormCreator(), 
                userFilesSaver,
                isicSingleUserFieldEditor(),
                libraryDepartmentLinker);
    }

    /**
     * Built only from aliveVerifyEnabledProvider and not passed to any other bean constructed in
     * this class.
     */
    @Bean
    public IsicSingleUserFieldEditation.IsicSingleUserFieldEditationRemoveValidatorModifier isicSingleUserFieldEditationRemoveValidatorModifier() {
        return new IsicSingleUserFieldEditation.IsicSingleUserFieldEditationRemoveValidatorModifier(aliveVerifyEnabledProvider);
    }

    /**
     * Takes nonCachedUserLoader for the reason given on that field, and shares
     * userEditationFactory and editableListConverter with the full editation path built in
     * userEditationRequestToUserEditation.
     */
    @Bean
    public IsicSingleUserFieldEditor isicSingleUserFieldEditor() {
        return new IsicSingleUserFieldEditor(userEditationFactory, editableListConverter, nonCachedUserLoader);
    }

    @Bean
    public UserViewApiController userViewApiController() {
        return new UserViewApiController(usersViewFactory(), userDetailViewFactory());
    }
    
    /**
     * Shares the form creator bean with the controller; constraint violations are handled by the
     * injected message-template resolving resolver, and actionSaver is passed along.
     */
    @Bean
    public UserSaveResponseResolver userSaveResponseResolver() {
        return new UserSaveResponseResolver(userEditationFormCreator(), 
                messageTemplateResolvingConstraintViolationRecoverableErrorResolver, 
                actionSaver);
    }
    
    /**
     * Combines the composite user editation form factory with the user-to-request converter; both
     * are the shared beans.
     */
    @Bean
    public UserEditationFormCreator userEditationFormCreator() {
        return new UserEditationFormCreator(userEditationFormFactory(), userEditationRequestConverter());
    }

    @Bean
    public UserToEditationRequestConverter userEditationRequestConverter() {
        return new UserToEditationRequestConverter(requestEditableSourceOfDataProvider());
    }

    /**
     * Always answers INTERNAL. The same bean feeds the request converter, the sourced-data
     * asserter and the request-to-command converter, so all three work with one source of data;
     * changing the value here changes it for all three at once.
     */
    @Bean
    public Provider<SourceOfData> requestEditableSourceOfDataProvider() {
        return () -> SourceOfData.INTERNAL;
    }

    @Bean
    public Provider<@NonNull Fond> userRecordFondProvider() {
        return SingleMatchingProvider.of(fondLoader, FondType.USER_PERSON::matches).throwingWhenNull();
    }

    /**
     * Central conversion bean. Besides the shared factory, command converter and sourced-data
     * asserter it gets nonCachedUserLoader, the CREATE_LINKED_USER_RECORD setting as a department
     * provider, the user-person fond provider and the record editation collaborators.
     */
    @Bean
    public UserEditationRequestToUserEditation userEditationRequestToUserEditation() {
        return new UserEditationRequestToUserEditation(nonCachedUserLoader, userEditationFactory, userEditationRequestToCommand(), userEditationOfSourcedDataChecker(), settingLoader.getDepartmentedProvider(UserSettingKeys.CREATE_LINKED_USER_RECORD), recordEditationFactory, userRecordFondProvider(), recordEditationHelper, fieldTypeIdByBindingLoader, recordLoader, recordEntryFieldTypeIdResolver);
    }

    /**
     * Bean name userEditationOfSourcedDataChecker for an asserter type; it uses the same INTERNAL
     * source provider as the converters.
     */
    @Bean
    public UserEditationOfSourcedDataAsserter userEditationOfSourcedDataChecker() {
        return new UserEditationOfSourcedDataAsserter(requestEditableSourceOfDataProvider());
    }

    /**
     * Shares editableListConverter with the ISIC editor and the INTERNAL source provider with the
     * asserter.
     */
    @Bean
    public UserEditationRequestToCommand userEditationRequestToCommand() {
        return new UserEditationRequestToCommand(editableListConverter, requestEditableSourceOfDataProvider());
    }
    
    /**
     * Permission checks are built on securityManager alone.
     */
    @Bean
    public UserEditationPermissionsChecker userEditationPermissionsChecker() {
        return new UserEditationPermissionsChecker(securityManager);
    }
    
    /**
     * Bean named forgottenCredentialsController for the password recreation API; its only
     * dependency is passwordChanger.
     */
    @Bean
    public PasswordRecreationApiController forgottenCredentialsController() {
        return new PasswordRecreationApiController(passwordChanger);
    }
    
    /**
     * The agreement print page is rendered with the shared template engine and page view factory.
     */
    @Bean
    public RegistrationAgreementPrintPageController registrationAgreementPrintController() {
        return new RegistrationAgreementPrintPageController(templateEngine, modelAndPageViewFactory);
    }
    
    /**
     * The users list view factory depends only on securityManager.
     */
    @Bean
    public UsersViewFactory usersViewFactory() {
        return new UsersViewFactory(securityManager);
    }
    
    /**
     * Each setting is passed as the provider settingLoader returns for its key, not as a value
     * read here. The form factory is the shared composite bean, the same one the form creator
     * uses.
     */
    @Bean
    public UserDetailViewFactory userDetailViewFactory() {
        return new UserDetailViewFactory(
                settingLoader.getDepartmentedProvider(SettingKeys.MONEY_ENABLED), 
                loanSettingProvider, 
                settingLoader.getDepartmentedProvider(LoanSettingKeys.RENEWAL_ENABLED),
                userEditationFormFactory(),
                enabledPaymentProviderNames,
                securityManager,
                exportDescriptorLoader,
                settingLoader.getDepartmentedProvider(SettingKeys.SHOW_USER_PREFERENCES_BUTTON),
                settingLoader.getDepartmentedProvider(SettingKeys.SHOW_USER_REGISTRATION_AGREEMENT_PRINT_BUTTON),
                settingLoader.getDepartmentedProvider(SettingKeys.SHOW_USER_RECEIPT_OF_PAYMENT_PRINT_BUTTON),
                settingLoader.getDepartmentedProvider(SettingKeys.SHOW_USER_LOAN_CONFIRMATION_PRINT_BUTTON),
                settingLoader.getDepartmentedProvider(LoanSettingKeys.SHOW_LIBRARIAN_MESSAGE),
                discountRequestEnabledProvider,
                settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.LAYOUT_USER_ACCOUNT),
                userAttentionRequiringActionsProvider,
                settingLoader.getDepartmentedProvider(CatalogWebSettingsKeys.SUTOR_SUTIN_LAYOUT_ENABLED),
                creditPaymentEnabledProvider
                );
    }
    
    /**
     * Receives one fields factory per kind of user plus formSettingsChecker. Because each call
     * returns the shared bean, the reader account fields factory used by the person, institution,
     * software and family factories, and through institution also by library, exists only once.
     */
    @Bean
    public UserEditationFormFactory userEditationFormFactory() {
        return new CompositeUserEditationFormFactory(
            userFormFieldsFactory(),
            personFormFieldsFactory(),
            institutionFormFieldsFactory(),
            softwareFormFieldsFactory(),
            libraryFormFieldsFactory(),
            familyFormFieldsFactory(),
            formSettingsChecker
        );
    }
    
    /**
     * Collects the department, reader category, print type, property setting, registration and bar
     * code collaborators that the reader account fields need.
     */
    @Bean
    public ReaderAccountFormFieldsFactory readerAccountFormFieldsFactory() {
        return new ReaderAccountFormFieldsFactory(
                departmentAccessor,
                editableUserDepartmentsLoader,
                authenticationHolder,
                readerCategoriesDepartmentedProvider, 
                allowedPrintTypeProvider,
                userEditationPropsSetting, 
                userRequiredPropsSetting,
                userRegistrationHelper,
                userBarCodeValidatorProvider
        );
    }
    
    @Bean
    public EditorAccountFormFieldsFactory editorAccountFormFieldsFactory() {
        // Editor account fields depend only on the two property settings.
        return new EditorAccountFormFieldsFactory(userEditationPropsSetting, userRequiredPropsSetting);
    }
    
    /**
     * USER_REQUIRED_FIELDS is read through the root-level list provider, unlike the
     * department-scoped settings elsewhere in this class.
     */
    @Bean
    public UserFormFieldsFactory userFormFieldsFactory() {
        return new UserFormFieldsFactory(
                mandatoryUserPasswordEditorDepartmentedProvider,
                optionalUserPasswordEditorDepartmentedProvider,
                userEditationPropsSetting,
                userRequiredPropsSetting,
                securityAccessor,
                currentAuthEditableDepartmentsLoader,
                settingLoader.getOnRootProvidedList(SettingKeys.USER_REQUIRED_FIELDS));
    }
    
    /**
     * Person fields build on the generic user fields plus both reader and editor account fields,
     * with the reader account prototype for new sub-editors.
     */
    @Bean
    public PersonFormFieldsFactory personFormFieldsFactory() {
        return new PersonFormFieldsFactory(
                userFormFieldsFactory(), 
                readerAccountFormFieldsFactory(),
                editorAccountFormFieldsFactory(), 
                userEditationPropsSetting, 
                userRequiredPropsSetting,
                readerAccountSubEditorPrototypeProvider()
        );
    }

    /**
     * Both constructor arguments are the same PrintType.DEFAULT_PROVIDER.
     */
    @Bean
    public ContextualProvider<Department, ReaderAccountEditationRequest> readerAccountSubEditorPrototypeProvider() {
        return new ReaderAccountSubEditorPrototypeProvider(PrintType.DEFAULT_PROVIDER, PrintType.DEFAULT_PROVIDER);
    }

    /**
     * Not passed to any other bean constructed in this class.
     */
    @Bean
    public ContextualProvider<Department, EditorAccountEditationRequest> editorAccountSubEditorPrototypeProvider() {
        return new EditorAccountSubEditorPrototypeProvider();
    }

    /**
     * Institution fields use user and reader account fields but no editor account fields.
     */
    @Bean
    public InstitutionFormFieldsFactory institutionFormFieldsFactory() {
        return new InstitutionFormFieldsFactory(
                userFormFieldsFactory(), 
                readerAccountFormFieldsFactory(),
                userEditationPropsSetting, 
                userRequiredPropsSetting,
                readerAccountSubEditorPrototypeProvider());
    }
        
    /**
     * Library fields extend the institution factory instead of the generic user fields factory.
     */
    @Bean
    public LibraryFormFieldsFactory libraryFormFieldsFactory() {
        return new LibraryFormFieldsFactory(institutionFormFieldsFactory(), userEditationPropsSetting, userRequiredPropsSetting);
    }
    
    /**
     * Family fields use neither the generic user factory nor editor account fields, only reader
     * account fields and the reader prototype.
     */
    @Bean
    public FamilyFormFieldsFactory familyFormFieldsFactory() {
        return new FamilyFormFieldsFactory(readerAccountFormFieldsFactory(), readerAccountSubEditorPrototypeProvider());
    }
            
    @Bean
    public SoftwareFormFieldsFactory softwareFormFieldsFactory() {
        // Software fields use user, reader and editor account fields but only the required-props
        // setting, not the editation one.
        return new SoftwareFormFieldsFactory(
                userFormFieldsFactory(), 
                readerAccountFormFieldsFactory(), 
                editorAccountFormFieldsFactory(), 
                userRequiredPropsSetting,
                readerAccountSubEditorPrototypeProvider()
        );
    }

    /**
     * The form object is ignored; the work is done by the common mandatory password modifier for
     * the department ctx, and the cast throws ClassCastException if that modifier returns an
     * editor that is not a PasswordValueEditor.
     */
    @Bean
    public ValueEditorModifier<PasswordValueEditor, PasswordRecreationRequest> passwordRecreationPasswordEditorAnnotationModifier() {
        return (editor, formObject, ctx) -> (PasswordValueEditor) mandatoryCommonPasswordEditorModifier.modify(editor, ctx);
    }

    @Bean
    public SearchFactory<RangePaging> userSearchFactory() {
        // Matches searches of type "user-search", the same key the form factory is registered
        // under and the id of the form it builds.
        return new SearchFactoryMatching<RangePaging>(new SearchFactoryResolverMatcher.SearchFactoryResolverMatcherByType("user-search")) {
            @Override
            public AbstractStandardSearch<MapBackedParams, ? extends User, RangePaging> createSearch(@NonNull MapBackedParams customParams, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull DetailLevel detailLevel) {
                // Any detail level but FULL ends in IllegalStateException, so a caller asking for
                // a lighter level gets an error rather than a reduced result.
                Assert.state(detailLevel==DetailLevel.FULL, "Only full detail level is supported for user search");
                // Kind is fixed to user, and drafts and deleted users are excluded; these are set
                // as default dynamic params, apart from customParams.
                MapBackedParams defaultDynamicParams = MapBackedParams.build(p-> {
                    p.set(CoreSearchParams.KIND, List.of("user"));
                    p.set(CoreSearchParams.INCLUDE_DRAFT, Boolean.FALSE);
                    p.set(CoreSearchParams.INCLUDE_DELETED, Boolean.FALSE);
                });
                // A new search object is built on each call, and the department constraint is
                // computed from the caller's authentication and context each time, so one factory
                // gives different constraints to users of different departments.
                // UserViewConfig.this reaches the enclosing configuration's field from inside the
                // anonymous class.
                return new PageSearchLoaderSearch<>(UserViewConfig.this.userSearchLoader)
                    .withIntersectingConstraintParam(CoreSearchParams.DEPARTMENT, familyModeAuthContextualDepartmentsLoader.getAll(currentAuth, ctx))
                    .withDefaultDynamicParams(defaultDynamicParams);
            }
        };
    }

    @Bean
    public SearchFormFactory userSearchTypeSearchFormFactory() {
        return new SearchFormFactory() {
            @Override
            public <PARAMS extends MapBackedParams> List<Form> createForms(@NonNull String searchType, @NonNull List<String> kinds, @NonNull List<String> subkinds, @NonNull PARAMS customParams, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, @NonNull Locale locale) {
                // Always returns a list holding one form.
                List<Form> forms = new ArrayList<>();

                // The form id repeats the search type key; the labels are message codes resolved
                // later, not literal text.
                Form form = new Form("user-search", Texts.ofMessageCoded("hledani.kriteria"));
                form.addField(EditedProperty.createWithProperty(CoreSearchParams.Q, Texts.ofMessageCoded("ctenar.PocatecniPismenaCtenare"), TextValueEditor.getEmptyEditor().withMaxLength(40).withPlaceholder(Texts.ofMessageCoded("commons.EnterInitialLetters"))));
                // The department picker starts from the root department the security accessor
                // shows for editing under this authentication and context, and only the
                // departments from getFamiliesByAuth are enabled.
                form.addField(EditedProperty.createWithProperty(
                        CoreSearchParams.DEPARTMENT,
                        AcceptableRootValueEditor.getEmptyEditor(securityAccessor.getShowedEditingRootHierarchicalDepartment(currentAuth, ctx))
                                .withEnabledItems(currentAuthEditableDepartmentsLoader.getFamiliesByAuth(currentAuth))
                ));
                form.addField(EditedProperty.createWithProperty(UserConstants.SearchParams.EMAIL, TextValueEditor.getEmptyEditor().withMaxLength(40)));
                form.addField(EditedProperty.createWithProperty(UserConstants.SearchParams.LAST_NAME, TextValueEditor.getEmptyEditor().withMaxLength(40)));
                // The pattern comes from the validator for ctx, so a department with another bar
                // code validator gets another pattern; the provider is asked again each time the
                // form is built.
                form.addField(EditedProperty.createWithProperty(UserConstants.SearchParams.BAR_CODE, TextValueEditor.getEmptyEditor().withPatternValidation(userBarCodeValidatorProvider.getOn(ctx).getEditorValidationPattern())));
                form.addField(EditedProperty.createWithProperty(UserConstants.SearchParams.USERNAME_IGNORE_CASE, TextValueEditor.getEmptyEditor().withMaxLength(50)));
                form.addField(EditedProperty.createWithProperty(UserConstants.SearchParams.CARD_NUMBER, TextValueEditor.getEmptyEditor().withMaxLength(40)));
                // User types come from the static codebook, while reader categories on the next
                // line are read for the current department.
                form.addField(EditedProperty.createWithProperty(UserConstants.SearchParams.USER_TYPE, MultipleAcceptableValueEditor.getEmptyEditor(UserType.CODEBOOK.getAll())));
                form.addField(EditedProperty.createWithProperty(UserConstants.SearchParams.READER_CATEGORY, MultipleAcceptableValueEditor.getEmptyEditor(readerCategoriesDepartmentedProvider.getOn(ctx))));

                forms.add(form);
                
                return forms;
            }
        };
    }

    /**
     * Runs once the application context has started. The bean method calls here go through the
     * configuration proxy, so the registered search factory and form factory are the beans the
     * context holds. The "user-search" key must stay equal to the matcher type in
     * userSearchFactory and the form id.
     */
    @Bean
    public CommandLineRunner userSearchRegistrar() {
        return args -> {
            searchFactoryResolver.withStandardOrder(userSearchFactory());
            // Gives User a standard no-op entry in the viewable items converter, next to the
            // search that produces users.
            viewableItemsConverter.registerStandardNoop(User.class);
            searchFormFactory.add("user-search", userSearchTypeSearchFormFactory());
        };
    }

}
