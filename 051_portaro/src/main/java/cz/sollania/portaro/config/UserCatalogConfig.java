/*
 * Wires the user catalogue as Spring beans: reader registration extension and its debt handling,
 * the chains that edit, save and delete users, the internal login providers, password editors and
 * checks, automatic reader category resolution, and the permission rules for user actions. Because
 * the class is a @Configuration, when one bean method calls another it gets back the shared
 * singleton, while the private helper methods build a new object on every call. Almost every
 * setting comes from settingLoader as a provider scoped to a department, and getOn evaluates it
 * for each request. Once the context is ready, event listeners add after-save handlers, the Person
 * and Institution converters and the permission resolvers into objects that earlier beans already
 * hold.
 */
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
import cz.sollania.portaro.department.DepartmentAccessor;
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
import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.LastModificationUserAuthResolver;
import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.auth.credreg.CredentialsRegistrationSecurityActions;
import cz.sollania.portaro.auth.internal.BarCodeAndBirthYearStringPairUserProvider;
import cz.sollania.portaro.auth.internal.InternalAuthSecurityActions;
import cz.sollania.portaro.auth.internal.InternalLoginCredentialsProperties;
import cz.sollania.portaro.auth.internal.PasswordCheckingStringPairUserProvider;
import cz.sollania.portaro.auth.internal.credentials.PasswordChangeRequest;
import cz.sollania.portaro.auth.internal.credentials.PasswordChanger;
import cz.sollania.portaro.auth.internal.credentials.PasswordRecreatableContextualEmailUsersLoader;
import cz.sollania.portaro.auth.internal.credentials.ProvidedPersonLoginIdentifierValueProvider;
import cz.sollania.portaro.auth.internal.credentials.TokenedPasswordChangeMailRequest;
import cz.sollania.portaro.auth.internal.credentials.UserCredentialsDeleter;
import cz.sollania.portaro.auth.internal.credentials.UserCredentialsDeleterAppserver;
import cz.sollania.portaro.auth.password.PasswordChecker;
import cz.sollania.portaro.auth.password.PasswordEncoderDelegatingPasswordChecker;
import cz.sollania.portaro.auth.password.UniversalPasswordPasswordChecker;
import cz.sollania.portaro.auth.view.AuthenticationSystemViewProvider;
import cz.sollania.portaro.auth.view.FormAuthenticationSystemView;
import cz.sollania.portaro.business.command.CommandInterceptor;
import cz.sollania.portaro.business.command.SequentialInterceptor;
import cz.sollania.portaro.commons.barcode.EanBarcodeValidator;
import cz.sollania.portaro.commons.cache.CacheCleaningDeleter;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.convert.ConversionException;
import cz.sollania.portaro.commons.convert.EToEConverter;
import cz.sollania.portaro.commons.convert.IdToObjectConverter;
import cz.sollania.portaro.commons.convert.StringToIntegerToAnyConverter;
import cz.sollania.portaro.commons.convert.StringToLongConverter;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.FilteredAndSortedAllValuesProvider;
import cz.sollania.portaro.commons.object.IdSettable;
import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.object.Valuable;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadableByAllValuesProviderAdapter;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadableByIdLoaderAdapter;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DefaultProvider;
import cz.sollania.portaro.commons.object.repo.GenericHookableDeleter;
import cz.sollania.portaro.commons.object.repo.GenericHookableSaver;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.TransactionalDeleter;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.uppercase.Uppercase;
import cz.sollania.portaro.database.FlushingJpaDeleter;
import cz.sollania.portaro.database.IntegerValueDatabaseLoader;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarSecurityActions;
import cz.sollania.portaro.form.editor2.FormFieldsNamesContextualFunction;
import cz.sollania.portaro.form.editor2.LocalizationsAwareValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.password.PasswordValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditorModifier;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.loan.ill.IllLoanSecurityActions;
import cz.sollania.portaro.loan.ill.IllSettingKeys;
import cz.sollania.portaro.object.TypedDepartmentedObjectModifier;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchingByIdLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.token.Auth0JwtTemporalTokenRepository;
import cz.sollania.portaro.token.TemporalTokenRepository;
import cz.sollania.portaro.token.UserTemporalToken;
import cz.sollania.portaro.token.UserTemporalTokenClaimExtender;
import cz.sollania.portaro.user.AllUserTypesSupportingUserRequiredPropsSetting;
import cz.sollania.portaro.user.CardNumberSearchingUserByContextualIdentifierLoader;
import cz.sollania.portaro.user.CompositeExternalUserResolver;
import cz.sollania.portaro.user.ForcedUsernameUserProvider;
import cz.sollania.portaro.user.GuidExternalUserResolver;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.Library;
import cz.sollania.portaro.user.NetIdExternalUserResolver;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.ReauthenticatingUserSaver;
import cz.sollania.portaro.user.SearchingContextualEmailBasicUsersLoader;
import cz.sollania.portaro.user.SearchingUserByContextualIdentifierLoader;
import cz.sollania.portaro.user.Software;
import cz.sollania.portaro.user.StringPairUserProvider;
import cz.sollania.portaro.user.TrustedUserAndSourcePredicate;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.UserEditationPropsSetting;
import cz.sollania.portaro.user.UserRequiredPropsSetting;
import cz.sollania.portaro.user.UserSaverAppserver;
import cz.sollania.portaro.user.UserSettingKeys;
import cz.sollania.portaro.user.ValidatingUserByContextualIdentifierProvider;
import cz.sollania.portaro.user.cardnumber.CardNumberSequenceEntity;
import cz.sollania.portaro.user.cardnumber.CardNumberSequenceItemToEntityConverter;
import cz.sollania.portaro.user.category.AutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.CompositeAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.ReaderCategorySynchronizer;
import cz.sollania.portaro.user.category.resolvers.ChildAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.resolvers.ChildrenToStudentAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.resolvers.DiscountServicePropsAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.resolvers.EnabledAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.resolvers.FullRegistrationToDefaultAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.resolvers.NotVerifiedStudentToAdultAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.resolvers.PersonHasValidRegistrationAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.resolvers.RetireeAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.resolvers.StudentToDefaultAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.resolvers.UnchangeableCategoryAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.category.resolvers.ZtpAutomaticReaderCategoryResolver;
import cz.sollania.portaro.user.contact.Address;
import cz.sollania.portaro.user.contact.AddressEntity;
import cz.sollania.portaro.user.contact.AddressToEntityConverter;
import cz.sollania.portaro.user.contact.AddressesCreator;
import cz.sollania.portaro.user.contact.AddressesToEntitiesConverter;
import cz.sollania.portaro.user.contact.ContactValueComparator;
import cz.sollania.portaro.user.contact.EntitiesToAddressesConverter;
import cz.sollania.portaro.user.contact.UserAddress;
import cz.sollania.portaro.user.contact.UserAddressDeleter;
import cz.sollania.portaro.user.contact.UserAddressEntity;
import cz.sollania.portaro.user.contact.UserAddressJpaDeleter;
import cz.sollania.portaro.user.contact.UserAddressToEntityConverter;
import cz.sollania.portaro.user.contact.UserAddressValueComparator;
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
import cz.sollania.portaro.user.discount.DiscountApprovalApiController;
import cz.sollania.portaro.user.discount.DiscountApprovalResolver;
import cz.sollania.portaro.user.discount.DiscountSecurityActions;
import cz.sollania.portaro.user.discount.UserDiscountApprovalModifier;
import cz.sollania.portaro.user.edit.BankIDUserHelper;
import cz.sollania.portaro.user.edit.LibrarySyncHelper;
import cz.sollania.portaro.user.edit.MojeIDUserHelper;
import cz.sollania.portaro.user.edit.NewLibraryCreatingContextualLibraryBySiglaLoader;
import cz.sollania.portaro.user.edit.RelatedUsersToSaveRequestsConverter;
import cz.sollania.portaro.user.edit.UserDefaultsProvider;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.edit.UserEditationRequestApplier;
import cz.sollania.portaro.user.edit.UserFullRegistrationReaderCategoryPredicate;
import cz.sollania.portaro.user.edit.applier.AddressValueResolver;
import cz.sollania.portaro.user.edit.applier.BirthNumberValueResolver;
import cz.sollania.portaro.user.edit.applier.DefaultebleSetValueApplier;
import cz.sollania.portaro.user.edit.applier.EmailValueResolver;
import cz.sollania.portaro.user.edit.applier.IdCardValueResolver;
import cz.sollania.portaro.user.edit.applier.InputableAndDefaultableSetValueApplier;
import cz.sollania.portaro.user.edit.applier.PaymentAccountValueResolver;
import cz.sollania.portaro.user.edit.applier.PhoneNumberValueResolver;
import cz.sollania.portaro.user.edit.applier.SimpleSetValueApplier;
import cz.sollania.portaro.user.edit.applier.UserServicePropertyValueResolver;
import cz.sollania.portaro.user.edit.command.UserSaveCommand;
import cz.sollania.portaro.user.edit.form.FormSettingsChecker;
import cz.sollania.portaro.user.edit.handler.CompositeAfterSaveHandler;
import cz.sollania.portaro.user.edit.handler.DebtSavingRegistrationPeriodExtenderAfterSaveHandler;
import cz.sollania.portaro.user.edit.handler.FullRegistrationReaderForbiddenInternetServicesAfterSaveHandler;
import cz.sollania.portaro.user.edit.handler.GetAndSaveRelatedUsersAfterSaveHandler;
import cz.sollania.portaro.user.edit.modifier.AddNotesForExternalBeforeSaveModifier;
import cz.sollania.portaro.user.edit.modifier.CompositeContextualBeforeSaveModifier;
import cz.sollania.portaro.user.edit.modifier.CustomFullRegistrationBarCodeBeforeSaveModifier;
import cz.sollania.portaro.user.edit.modifier.CustomFullRegistrationBarCodeProvider;
import cz.sollania.portaro.user.edit.modifier.PersonReaderCategoryContextualBeforeSaveModifier;
import cz.sollania.portaro.user.edit.request.RegistrationExtensionRequest;
import cz.sollania.portaro.user.edit.request.UserRelationsRequest;
import cz.sollania.portaro.user.edit.validation.UserValidator;
import cz.sollania.portaro.user.edit.validation.UserValidatorImpl;
import cz.sollania.portaro.user.prop.UserServicePropertyValueComparator;
import cz.sollania.portaro.user.provider.AllTryingStringPairUserProvider;
import cz.sollania.portaro.user.provider.BarCodeAndLastNameStringPairUserProvider;
import cz.sollania.portaro.user.provider.BarCodeTrimmingStringPairUserProvider;
import cz.sollania.portaro.user.provider.CardNumberAndLastNameStringPairUserProvider;
import cz.sollania.portaro.user.provider.FirstEntryOnlyDelegatingStringPairUserProvider;
import cz.sollania.portaro.user.provider.PostModifyingUserProvider;
import cz.sollania.portaro.user.provider.SearchingStringPairUserProvider;
import cz.sollania.portaro.user.provider.ValidatingStringPairUserProvider;
import cz.sollania.portaro.user.registration.AfterRegistrationLibrarianMessageAddingReaderSaver;
import cz.sollania.portaro.user.registration.AppserverRegistrationPeriodExtender;
import cz.sollania.portaro.user.registration.FullRegistrationMailSendingDecoratorReaderSaver;
import cz.sollania.portaro.user.registration.GroupPeriodExtender;
import cz.sollania.portaro.user.registration.PersonLoginIdentifierValueProvider;
import cz.sollania.portaro.user.RegistrationExtensionAgreementSettings;
import cz.sollania.portaro.user.registration.RegistrationPeriodService;
import cz.sollania.portaro.user.registration.TokenUserActivationLinkService;
import cz.sollania.portaro.user.registration.UserActivationLinkService;
import cz.sollania.portaro.user.registration.UserRegistrationHelper;
import cz.sollania.portaro.user.relation.DefaultUserRelationsValidator;
import cz.sollania.portaro.user.relation.UserRelationsValidator;
import cz.sollania.portaro.user.role.admin.AdministratorRole;
import cz.sollania.portaro.user.role.editor.EditLevel;
import cz.sollania.portaro.user.role.editor.EditorAccount;
import cz.sollania.portaro.user.role.reader.CardNumberSequenceItem;
import cz.sollania.portaro.user.role.reader.CardNumberSequenceItemLoader;
import cz.sollania.portaro.user.role.reader.EntityToReaderCategoryDepartmentRelationConverter;
import cz.sollania.portaro.user.role.reader.PrintType;
import cz.sollania.portaro.user.role.reader.ReaderBarCodeSequenceItemLoader;
import cz.sollania.portaro.user.role.reader.ReaderCategoryDepartmentRelation;
import cz.sollania.portaro.user.role.reader.ReaderCategoryDepartmentRelationEntity;
import cz.sollania.portaro.user.role.reader.ReaderCategoryEntity;
import cz.sollania.portaro.user.role.reader.ReaderCategoryToEntityConverter;
import cz.sollania.portaro.user.role.reader.ReaderRole;
import cz.sollania.portaro.user.role.reader.SpringDbCardNumberSequenceItemLoader;
import cz.sollania.portaro.user.role.reader.SpringDbReaderBarCodeSequenceItemLoader;
import cz.sollania.portaro.user.sdi.Periodicity;
import cz.sollania.portaro.user.sec.SecuredUserSaver;
import cz.sollania.portaro.view.web.rest.user.ReaderCategoryApiController;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import lombok.val;
import org.jspecify.annotations.Nullable;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import static cz.sollania.portaro.commons.util.ListUtil.mergeOrAppend;
import static cz.sollania.portaro.commons.util.ListUtil.notNullList;
import static cz.sollania.portaro.config.SettingKeys.BUILDINGS_DEFAULT;
import static cz.sollania.portaro.config.SettingKeys.DEFAULT_BY_READER_FULL_REGISTRATION_READER_CATEGORY;
import static cz.sollania.portaro.config.SettingKeys.DEFAULT_READER_CATEGORY;
import static cz.sollania.portaro.id.UuidGenerator.forIdentifier;
import static cz.sollania.portaro.security.PermissionResult.allow;
import static cz.sollania.portaro.security.PermissionResult.cannot;
import static cz.sollania.portaro.security.PermissionResult.disabledFeature;
import static cz.sollania.portaro.security.PermissionResult.ifCan;
import static cz.sollania.portaro.security.PermissionResult.pointless;
import static cz.sollania.portaro.user.UserSettingKeys.USER_DEFAULT_DEPARTMENT;
import static cz.sollania.portaro.user.edit.command.DepartmentEditationMode.OVERWRITE_ALL;
import static cz.sollania.portaro.user.registration.RegistrationSettingKeys.NOT_AUTO_EXTENDING_CATEGORIES_ON_REGISTRATION;
import static cz.sollania.portaro.user.relation.UserRelation.createMemberOf;
import static cz.sollania.portaro.user.relation.UserRelation.createRepresenterOf;
import static java.util.Optional.ofNullable;

@Configuration
@RequiredArgsConstructor
@Slf4j
public class UserCatalogConfig {

    /**
     * Asked only once, while allowedPrintTypeProvider is built, so the set of print types follows
     * the sms feature as it was at that moment.
     */
    @NonNull private final FeatureManager featureManager;
    @NonNull private final ObjectMapper appserverXmlMapper;
    /**
     * Plain JDBC operations for the two sequence item loaders and the custom barcode provider; the
     * soft deleters, the user data deleter and the address id generator use
     * notAutoCommittingJdbcTemplate instead.
     */
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final MappingAppserverService mappingAppserver;
    @NonNull private final DmlAppserverService dmlAppserverService;
    @NonNull private final PermissionRegistry permissionRegistry;
    @NonNull private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull private final PermissionFactory permissionFactory;
    @NonNull private final SecurityAccessor securityAccessor;
    /**
     * Declared to allow a null or blank value; temporalTokenRepository wraps it with
     * throwingWhenNull, so a token cannot be built for a department that has no server URL.
     */
    @NonNull private final ContextualProvider<Department, @NullableNotBlank String> serverUrlProvider;
    @NonNull private final ContextualProvider<Department, @NonNull String> serialCodeProvider;
    /**
     * Secret of the symmetric HMAC-256 key for temporal tokens; it is wrapped as context-ignoring,
     * so one key serves every department.
     */
    @NonNull private final Provider<@NonNull String> jwtSymetricKeySecretProvider;
    @NonNull private final Translator<Department> translator;
    /**
     * Caching loader used for most lookups. nonCachedUserLoader, of the same type and told apart
     * from it only by name, is handed to the user saver and used by passwordChanger, where a
     * freshly read user is needed.
     */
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
    @NonNull private final DepartmentAccessor departmentAccessor;
    @NonNull private final AuthenticationHolder authenticationHolder;
    /**
     * The application's own account: its id goes to LastModificationUserAuthResolver, and the user
     * goes to the debt saver and to every SideThreadAuthenticationIsolator built here.
     */
    @NonNull private final Provider<@NonNull Integer> portaroUserIdProvider;
    @NonNull private final Provider<@NonNull User> portaroUserProvider;
    @NonNull private final ExecutorService executorService;
    /**
     * Shared saver for transaction lists: registrationPeriodExtenderTransactionsSaverHook adds
     * itself to it as a post-success hook while being built, and familyMembersDeptCanceler and
     * debtCanceler are both given it.
     */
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
    /**
     * Two beans of the same type, injected under two names: servicePropertyHelper feeds the
     * discount-based category resolvers, userServicePropertyHelper feeds the discount approval
     * resolver and the discount-in-progress listener.
     */
    @NonNull private final UserServicePropertyHelper servicePropertyHelper;
    @NonNull private final UserServicePropertyHelper userServicePropertyHelper;
    @NonNull private final UserPrefAccessor userPrefAccessor;
    @NonNull private final EntityManager entityManager;
    /**
     * Given to the reader and user soft deleters, the user data deleter and the address id
     * generator; each of those deleters is wrapped in a TransactionalDeleter with a template from
     * defaultTransactionTemplateFactory.
     */
    @NonNull private final NamedParameterJdbcOperations notAutoCommittingJdbcTemplate;
    @NonNull private final DatabaseProperties databaseProperties;
    @NonNull private final RecordDeleter recordDeleter;
    /**
     * Added as a pre-hook on userSaver and on userDeleter and passed into readerDeleter, so it
     * takes part in every save or deletion that goes through those beans.
     */
    @NonNull private final Runnable saveTransactionAuthenticator;
    @NonNull private final UserLoader nonCachedUserLoader;

    /**
     * The extender chain is layered: this decorator holds groupRegistrationPeriodExtender, which
     * holds registrationPeriodService and userRelationsHelper, and it hands the outcome to
     * registrationPeriodExtensionDebtSaver. Both RegistrationExtensionProcessor beans share this
     * one instance.
     */
    @Bean
    public RegistrationPeriodExtender debtSavingRegistrationPeriodExtender() {
        return new DebtSavingRegistrationPeriodExtender(
            groupRegistrationPeriodExtender(),
            userLoader,
            registrationPeriodExtensionDebtSaver()
        );
    }

    /**
     * Processor for extension started interactively. The first composite holds the two
     * BeforeGettingRegistrationPeriodListener beans (the discount-approval check, then the
     * automatic sync and save), and the second holds the two
     * AfterGettingRegistrationPeriodListener beans (the discount request display, then the pay
     * form interceptor). Each composite keeps the order in which addHandler was called.
     */
    @Bean
    public RegistrationExtensionProcessor debtSavingRegistrationExtensionProcessor() {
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

    /**
     * Boolean department setting; the pay form interceptor receives it and reads it per
     * department.
     */
    @Bean
    public ContextualProvider<Department, @NonNull Boolean> forcePayBeforeExtendingRegistrationPeriod() {
        return settingLoader.getDepartmentedProvider(
            ReaderAccountSettingKeys.FORCE_PAYMENT_BEFORE_EXTENDING_REGISTRATION_PERIOD
        );
    }

    /**
     * Receives the shared userEditationFactory, so any save it makes through that factory runs the
     * same applier, validator, before-save modifiers, after-save handlers and userSaver chain as
     * every other user edit.
     */
    @Bean
    public BeforeGettingRegistrationPeriodListener automaticSyncAndSaveUserRegistrationBeforeExtendingRegistrationPeriodListener() {
        return new AutomaticSyncAndSaveUserRegistrationBeforeGettingRegistrationPeriodListener(
            userEditationFactory(),
            userLoader
        );
    }

    /**
     * Gets the same discountRequestEnabledProvider bean as discountApprovalResolver and the
     * DISCOUNT_APPROVAL_SHOW permission, so a single department setting switches the discount flow
     * in all of them.
     */
    @Bean
    public BeforeGettingRegistrationPeriodListener discountApprovelInProgressBeforeGettingRegistrationPeriodListener() {
        return new DiscountApprovelInProgressBeforeGettingRegistrationPeriodListener(
            discountRequestEnabledProvider(),
            userServicePropertyHelper,
            userLoader
        );
    }

    /**
     * Receives unchangeableReaderCategories, the provider
     * unchangeableCategoryAutomaticReaderCategoryResolver also uses, so both read the one list of
     * category ids in READER_ACCOUNT_UNCHANGEABLE_READER_CATEGORIES.
     */
    @Bean
    public AfterGettingRegistrationPeriodListener discountRequestShowingBeforeExtendingRegistrationPeriodListener() {
        return new DiscountRequestShowingBeforeGettingRegistrationPeriodListener(
            discountRequestEnabledProvider(),
            userLoader,
            unchangeableReaderCategories()
        );
    }

    /**
     * Receives the department's enabled payment provider names, the force-payment setting,
     * transactionLoader and securityManager.
     */
    @Bean
    public AfterGettingRegistrationPeriodListener payFormInterceptorBeforeExtendingRegistrationPeriodListener() {
        return new PayFormInterceptorAfterGettingRegistrationPeriodListener(
            enabledPaymentProviderNames,
            forcePayBeforeExtendingRegistrationPeriod(),
            transactionLoader,
            securityManager
        );
    }

    /**
     * Processor for extension after payment: it uses the same debtSavingRegistrationPeriodExtender
     * but two empty composites, so no discount listener and no pay form interceptor takes part.
     * The transactions saver hook and the after-save handler added in registerHandlers both use
     * it.
     */
    @Bean
    public RegistrationExtensionProcessor afterPaymentDebtSavingRegistrationExtensionProcessor() {
        return new RegistrationExtensionProcessor(
            debtSavingRegistrationPeriodExtender(),
            new CompositeExtendingRegistrationPeriodListener(),
            new CompositeExtendingRegistrationPeriodListener()
        );
    }

    /**
     * The template comes from defaultTransactionTemplateFactory.get() once, when the bean is
     * built, and is held for the saver's lifetime; the saver also gets portaroUserProvider and
     * transactionCreator.
     */
    @Bean
    public RegistrationPeriodExtensionDebtSaver registrationPeriodExtensionDebtSaver() {
        return new RegistrationPeriodExtensionDebtSaver(
            defaultTransactionTemplateFactory.get(),
            portaroUserProvider,
            transactionCreator
        );
    }

    /**
     * Extends only when registrationExtensionHelper reports the user's registration as extensible
     * in the command's department; in every other case the lambda returns without doing anything.
     * The USER_REGISTRATION_PERIOD_EXTEND check comes before the processor call and throws when
     * refused, so a refused command reaches neither the extender nor the debt saver.
     */
    @Bean
    public AuthenticationAwareRegistrationPeriodExtender securedRegistrationPeriodExtender() {
        return command -> {
            if (registrationExtensionHelper().userRegistrationIsExtensible(command.extendedUser(), command.ctx())) {
                securityManager.throwIfCannot(
                    SecurityActions.USER_REGISTRATION_PERIOD_EXTEND,
                    command.currentAuth(),
                    command.ctx(),
                    command.extendedUser()
                );
                // Always true from this extender; ignoreDiscountRequest is copied from the
                // incoming command, together with both users, the department and the current
                // authentication.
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

    /**
     * Needs debtSavingRegistrationExtensionProcessor. securedRegistrationPeriodExtender calls
     * registrationExtensionHelper() only inside its lambda, when an extension runs, and the
     * configuration proxy then returns this singleton.
     */
    @Bean
    public RegistrationExtensionHelper registrationExtensionHelper() {
        return new RegistrationExtensionHelper(
            debtSavingRegistrationExtensionProcessor(),
            defaultTimeZoneProvider
        );
    }

    /**
     * Registering on transactionsSaver is a side effect of building this bean, and the singleton
     * is built once, so the hook is added once. The bean is also returned, so it can be injected
     * elsewhere. It holds afterPaymentDebtSavingRegistrationExtensionProcessor and
     * familyMembersDeptCanceler, so saving transaction lists can lead to a registration extension.
     */
    @Bean
    public Consumer<List<Transaction>> registrationPeriodExtenderTransactionsSaverHook() {
        Consumer<List<Transaction>> bean = new RegistrationPeriodExtenderDecoratorTransactionsSaver(
            typedUserBilanceSearchLoader,
            registrationFeeAmountTypeProvider,
            afterPaymentDebtSavingRegistrationExtensionProcessor(),
            departmentAccessor,
            authenticationHolder,
            familyMembersDeptCanceler(),
            userRegistrationHelper()
        );
        transactionsSaver.addPostSuccessHook(bean);
        return bean;
    }

    /**
     * Holds the same transactionsSaver the hook above is attached to, so any list it saves through
     * that saver also reaches the post-success hooks, the registration hook included.
     */
    @Bean
    public FamilyMembersDeptCanceler familyMembersDeptCanceler() {
        return new FamilyMembersDeptCanceler(
            userLoader,
            userRegistrationHelper(),
            userRelationsHelper,
            localizer,
            transactionsSaver,
            defaultTransactionTemplateFactory.get()
        );
    }

    /**
     * Decorator over userRelationsSaver with debtCanceler; relation saves made through this bean
     * involve debtCanceler, while saves made straight through userRelationsSaver do not.
     */
    @Bean
    public Saver<UserRelationsSaveCommand, UserRelationsSaveCommand> debtCancellationUserRelationsSaver() {
        return new DebtCancellationUserRelationSaver(
            userRelationsSaver(),
            userRelationsHelper,
            debtCanceler()
        );
    }

    /**
     * Like familyMembersDeptCanceler, it holds the shared transactionsSaver and its own template
     * from defaultTransactionTemplateFactory.get().
     */
    @Bean
    public DebtCanceler debtCanceler() {
        return new DebtCanceler(
            userRegistrationHelper(),
            userRelationsHelper,
            transactionsSaver,
            defaultTransactionTemplateFactory.get()
        );
    }

    /**
     * The controller gathers the credential pieces: passwordChanger, userCredentialsDeleter,
     * passwordRecreationLinkService, personLoginIdentifierValueProvider and the same
     * passwordChecker the login providers use.
     */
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

    /**
     * Builds on temporalTokenRepository, the same signed-token repository
     * userActivationLinkService uses, and on actionRequestUrlGenerator for the URLs.
     */
    @Bean
    public PasswordRecreationLinkService passwordRecreationLinkService() {
        return new PasswordRecreationLinkService(
            temporalTokenRepository(),
            actionRequestUrlGenerator
        );
    }

    /**
     * Gets the shared BCrypt encoder, the same one userEditationRequestApplier,
     * userEditationFactory and the password checker hold.
     */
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
     * The resolver returns null for every form object it is given.
     */
    @Bean
    public ValueEditorPrototypeResolver<?, User> newUserCreatorBean() {
        return formObject -> null;
    }

    /**
     * On save, relations are converted to entities, stored with saveAllAndFlush, and the saved
     * entities are converted back to relations with users loaded through basicUserLoader. On
     * delete, relations are converted the same way and removed by MultiJpaDeleter. Both paths get
     * one template from the default factory. The whole saver is wrapped to clean the UserRelation
     * cache, the same cache name UserDeleter cleans.
     */
    @Bean
    public Saver<UserRelationsSaveCommand, UserRelationsSaveCommand> userRelationsSaver() {
        // The save and delete paths each use their own converter and SimpleJpaRepository, all
        // built on the shared EntityManager.
        var converter = new UserRelationsToEntitiesConverter();
        var repository = new SimpleJpaRepository<UserRelationEntity, Integer>(UserRelationEntity.class, entityManager);
        return CacheCleaningSaver.fromGenericCleaner(
            new UserRelationsSaver(
                new PostConvertingSaver(
                    new PreConvertingSaver(
                        converter,
                        entities -> repository.saveAllAndFlush((List<UserRelationEntity>) entities)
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

    /**
     * Gets userRelationLoader and userRelationsSaver, so whatever it removes goes through that
     * saver's template and UserRelation cache cleaning; readerDeleter holds this bean.
     */
    @Bean
    public Deleter<UserRelationsBySourceUserDeleteCommand> userRelationsByUserDeleter() {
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

    /**
     * Each entry pairs the setter and getter of one property. Some entries add a value resolver
     * with a list comparator (e-mails, phones, addresses, service properties, id cards, accounts,
     * birth numbers), a fixed default supplier, or a default computed from the editation input and
     * the edited object. The two department entries also add a function that merges the request
     * into the current list. Entries are grouped by the type they apply to: User, Person,
     * Institution, Library, Software, ReaderRole, EditorAccount and the editing user.
     */
    @Bean
    public UserEditationRequestApplier userEditationRequestApplier() {
        // The activation request is a nullable Boolean: null gives null, false gives null, and
        // true keeps the user's existing activation event id or, when there is none, takes a new
        // one from forIdentifier(). Example: a new user edited with true gets a fresh id, and
        // editing him again with true returns that same id because the existing one is preferred.
        return new UserEditationRequestApplier(
                passwordEncoder(),
                userBarCodeValidatorProvider,
                prettyUserNameGenerator,
                new SimpleSetValueApplier<>(User::setId, User::getId),
                new SimpleSetValueApplier<>(User::setRid, User::getRid),
                new SimpleSetValueApplier<>(User::setActivationEventId, User::getActivationEventId, (editingUser, activationRequest) -> activationRequest == null ? null :
                        activationRequest ?
                                ofNullable(editingUser.getActivationEventId()).orElse(forIdentifier()) :
                                null,
                        Objects::equals
                ),
                new SimpleSetValueApplier<>(User::setUsername, User::getUsername),
                new SimpleSetValueApplier<>(User::setSyncId, User::getSyncId),
                new SimpleSetValueApplier<>(User::setEmails, User::getEmails, new EmailValueResolver(), contactValueComparator()::listEqual),
                new SimpleSetValueApplier<>(User::setPhoneNumbers, User::getPhoneNumbers, new PhoneNumberValueResolver(), contactValueComparator()::listEqual),
                new SimpleSetValueApplier<>(User::setAddresses, User::getAddresses, new AddressValueResolver(), userAddressValueComparator()::listEqual),
                new SimpleSetValueApplier<>(User::setUserServiceProperties, User::getUserServiceProperties, new UserServicePropertyValueResolver(), userServicePropertyValueComparator()::listEqual),
                new InputableAndDefaultableSetValueApplier<>(User::setReadableDepartments, User::getReadableDepartments, (input, user) -> userDefaultsProvider().getDefaultReadableDepartments(input.ctx(), input.currentAuth()),
                        (editingUser, readableDepartmentRequests) -> {
                            // Readable departments default to
                            // userDefaultsProvider.getDefaultReadableDepartments for the input's
                            // department and current authentication; this function builds the list
                            // when the request carries departments.
                            ArrayList<Department> res = new ArrayList<>();
                            // Unless the mode is OVERWRITE_ALL, the user's current departments
                            // come first, with a null list taken as empty through notNullList.
                            // Example: current [A, B] and request [B, C] give [A, B, C] in any
                            // other mode, and [B, C] with OVERWRITE_ALL.
                            if (readableDepartmentRequests.editationMode() != OVERWRITE_ALL) {
                                res.addAll(notNullList(editingUser.getReadableDepartments()));
                            }
                            // Each requested department is matched by equals, and the merge
                            // function returns the entry already present, so a department that is
                            // both current and requested stays once in its old place.
                            readableDepartmentRequests.list().forEach(department ->
                                    mergeOrAppend(res, existingDepartment -> existingDepartment.equals(department), department, existingDepartment -> existingDepartment)
                            );
                            return res;
                        }
                        , Objects::equals
                ),
                //person
                new SimpleSetValueApplier<>(Person::setFirstName, Person::getFirstName),
                new SimpleSetValueApplier<>(Person::setMiddleName, Person::getMiddleName),
                new SimpleSetValueApplier<>(Person::setLastName, Person::getLastName),
                new SimpleSetValueApplier<>(Person::setNameSource, Person::getNameSource),
                new SimpleSetValueApplier<>(Person::setDegree, Person::getDegree),
                new SimpleSetValueApplier<>(Person::setSuffixDegree, Person::getSuffixDegree),
                new SimpleSetValueApplier<>(Person::setDegreeSource, Person::getDegreeSource),
                new SimpleSetValueApplier<>(Person::setGender, Person::getGender),
                new SimpleSetValueApplier<>(Person::setGenderSource, Person::getGenderSource),
                new SimpleSetValueApplier<>(Person::setBirthDate, Person::getBirthDate),
                new SimpleSetValueApplier<>(Person::setDeathDate, Person::getDeathDate),
                new SimpleSetValueApplier<>(Person::setLifeDateSource, Person::getLifeDateSource),
                new SimpleSetValueApplier<>(Person::setGuId, Person::getGuId),
                new SimpleSetValueApplier<>(Person::setNetId, Person::getNetId),
                new SimpleSetValueApplier<>(Person::setOpenidId, Person::getOpenidId),
                new SimpleSetValueApplier<>(Person::setBakalari, Person::getBakalari),
                new SimpleSetValueApplier<>(Person::setSolId, Person::getSolId),
                new SimpleSetValueApplier<>(User::setSyncId, User::getSyncId),
                new SimpleSetValueApplier<>(Person::setJob, Person::getJob),
                new SimpleSetValueApplier<>(Person::setJobAddress, Person::getJobAddress),
                new SimpleSetValueApplier<>(Person::setEducationLevel, Person::getEducationLevel),
                new SimpleSetValueApplier<>(Person::setSchoolClass, Person::getSchoolClass),
                new SimpleSetValueApplier<>(Person::setIdentityCardNumber, Person::getIdentityCardNumber),
                new SimpleSetValueApplier<>(Person::setMojeIdValid, Person::isMojeIdValid),
                new SimpleSetValueApplier<>(Person::setMojeIdLastUpdateDate, Person::getMojeIdLastUpdateDate),
                new SimpleSetValueApplier<>(Person::setIdCards, Person::getIdCards, new IdCardValueResolver(), contactValueComparator()::listEqual),
                new SimpleSetValueApplier<>(Person::setPaymentAccounts, Person::getPaymentAccounts, new PaymentAccountValueResolver(), contactValueComparator()::listEqual),
                new SimpleSetValueApplier<>(Person::setBirthNumbers, Person::getBirthNumbers, new BirthNumberValueResolver(), contactValueComparator()::listEqual),
                //institution
                new SimpleSetValueApplier<>(Institution::setName, Institution::getName),
                new SimpleSetValueApplier<>(Institution::setIco, Institution::getIco),
                new SimpleSetValueApplier<>(Institution::setDic, Institution::getDic),
                new SimpleSetValueApplier<>(Institution::setHomepageUrl, Institution::getHomepageUrl),
                new SimpleSetValueApplier<>(Institution::setName, Institution::getName),
                //library
                new SimpleSetValueApplier<>(Library::setSigla, Library::getSigla),
                //software
                new SimpleSetValueApplier<>(Software::setName, Software::getName),
                new DefaultebleSetValueApplier<>(Software::setWebCrawler, Software::getWebCrawler, () -> false),
                //readerRole
                new InputableAndDefaultableSetValueApplier<>(ReaderRole::setDepartment, ReaderRole::getDepartment, (input,readerRole) -> userDefaultsProvider().getOriginalDepartment(input.ctx())),
                new InputableAndDefaultableSetValueApplier<>(ReaderRole::setCardNumber, ReaderRole::getCardNumber, (input,user) -> autogenerateUserCardNumber().getOn(input.ctx()) ?
                        cardNumberSequenceItemLoader().getNext(input.readableDepartments()).map(Valuable::getValue).orElse(null)
                        : null),
                new InputableAndDefaultableSetValueApplier<>(ReaderRole::setBarCode, ReaderRole::getBarCode, (input,reader) -> autogenerateUserBarcode().getOn(input.ctx()) ?
                        readerBarCodeSequenceItemLoader().get(ofNullable(reader.getDepartment()).orElse(input.ctx())).map(Valuable::getValue).orElse(null)
                        : null
                ),
                new InputableAndDefaultableSetValueApplier<>(ReaderRole::setRegistrationDate, ReaderRole::getRegistrationDate, (input,readerRole) -> userDefaultsProvider().getDefaultRegistrationDate().orElse(null)),
                new InputableAndDefaultableSetValueApplier<>(ReaderRole::setRegistrationExpirationDate, readerRole -> readerRole.getRegistrationExpirationDate().orElse(null), (input,readerRole) -> userDefaultsProvider().getDefaultRegistrationExpirationDate().orElse(null)),
                new InputableAndDefaultableSetValueApplier<>(ReaderRole::setReaderCategory, ReaderRole::getReaderCategory, (input,readerRole) -> userDefaultsProvider().getDefaultReaderCategory(input.isLibrary(), input.ctx(), input.currentAuth())),
                new InputableAndDefaultableSetValueApplier<>(ReaderRole::setDeleted, ReaderRole::getDeleted, (input,readerRole) -> false),
                new InputableAndDefaultableSetValueApplier<>(ReaderRole::setBlocked, ReaderRole::getBlocked, (input,readerRole) -> false),
                new InputableAndDefaultableSetValueApplier<>(ReaderRole::setOverdueNoticesPrintType, ReaderRole::getOverdueNoticesPrintType, (input, readerRole) -> PrintType.DEFAULT_PROVIDER.get()),
                new InputableAndDefaultableSetValueApplier<>(ReaderRole::setReservationsPrintType, ReaderRole::getReservationsPrintType, (input, readerRole) -> PrintType.DEFAULT_PROVIDER.get()),
                new SimpleSetValueApplier<>(ReaderRole::setNote, ReaderRole::getNote),
                new SimpleSetValueApplier<>(ReaderRole::setLibrarianMessage, ReaderRole::getLibrarianMessage),
                new SimpleSetValueApplier<>(ReaderRole::setRfid, ReaderRole::getRfid),
                //editorAccount
                new InputableAndDefaultableSetValueApplier<>(EditorAccount::setGroup, EditorAccount::getGroup, (input, editorAccount) -> defaultEditorAccountGroup().getOn(input.ctx())),
                new InputableAndDefaultableSetValueApplier<>(EditorAccount::setWithServicePrivileges, EditorAccount::getWithServicePrivileges, (input, editorAccount) -> false),
                new InputableAndDefaultableSetValueApplier<>(EditorAccount::setActive, EditorAccount::getActive, (input, editorAccount) -> true),
                new InputableAndDefaultableSetValueApplier<>(EditorAccount::setEditLevel, EditorAccount::getEditLevel, (input, editorAccount) -> defaultEditorAccountEditLevel().getOn(input.ctx())),
                new SimpleSetValueApplier<>(EditorAccount::setValidationCode, EditorAccount::getValidationCode),
                //editingPerson
                new InputableAndDefaultableSetValueApplier<>(User::setEditableDepartments, User::getEditableDepartments, (input, user) -> input.editorAccounts().isEmpty() ? List.of() : userDefaultsProvider().getDefaultEditableDepartments(input.ctx()),
                        (editingPerson, requestEditableDepartments) -> {
                            // Editable departments default to an empty list when the input has no
                            // editor accounts, and otherwise to
                            // userDefaultsProvider.getDefaultEditableDepartments for the
                            // department. The merge follows the readable-department rule: keep the
                            // current list unless the mode is OVERWRITE_ALL, then merge the
                            // requested departments by equals.
                            ArrayList<Department> res = new ArrayList<>();
                            if (requestEditableDepartments.editationMode() != OVERWRITE_ALL) {
                                res.addAll(editingPerson.getEditableDepartments());
                            }
                            requestEditableDepartments.list().forEach(department ->
                                    mergeOrAppend(res, existingDepartment -> existingDepartment.equals(department), department, existingDepartment -> existingDepartment)
                            );
                            return res;
                        }
                        , Objects::equals
                )
        );
    }

    /**
     * Resolves the DEFAULT_EDITOR_ACCOUNT_GROUP id of a department through
     * librarianGroupLoader.getById with andThenFastReturningNull; new editor accounts take this as
     * their group when the request sets none.
     */
    @NonNull
    private ContextualProvider<Department, LibrarianGroup> defaultEditorAccountGroup() {
        return settingLoader.getDepartmentedProvider(SettingKeys.DEFAULT_EDITOR_ACCOUNT_GROUP)
                .andThenFastReturningNull(librarianGroupLoader::getById);
    }

    /**
     * EDIT_LEVEL default for new editor accounts: the setting value is passed to
     * EditLevel::fromValue with plain andThen.
     */
    @NonNull
    private ContextualProvider<Department, EditLevel> defaultEditorAccountEditLevel() {
        return settingLoader.getDepartmentedProvider(SettingKeys.DEFAULT_EDITOR_ACCOUNT_EDIT_LEVEL)
                .andThen(EditLevel::fromValue);
    }

    /**
     * Read when a reader's barcode gets its default: when on, the barcode sequence is read for the
     * reader's own department, or for the editation context when the reader has no department, and
     * the value is null if the loader gives nothing.
     * CustomFullRegistrationBarCodeBeforeSaveModifier gets its own instance of this provider.
     */
    @NonNull
    private ContextualProvider<Department, @NonNull Boolean> autogenerateUserBarcode() {
        return settingLoader.getDepartmentedProvider(SettingKeys.AUTOGENERATE_USER_BARCODE);
    }

    /**
     * Read when a reader's card number gets its default: when on, the next item of
     * cardNumberSequenceItemLoader for the input's readable departments is taken; when off, or
     * when no item is returned, the default is null. userSaver reads the same key from the root
     * provider instead.
     */
    @NonNull
    private ContextualProvider<Department, @NonNull Boolean> autogenerateUserCardNumber() {
        return settingLoader.getDepartmentedProvider(SettingKeys.AUTOGENERATE_USER_CARD_NUMBER);
    }

    /**
     * The three comparators are plain private methods, not beans, so every call makes a new one;
     * in userEditationRequestApplier each method reference binds the instance created while that
     * bean is built.
     */
    @NonNull
    private UserServicePropertyValueComparator userServicePropertyValueComparator() {
        return new UserServicePropertyValueComparator();
    }

    @NonNull
    private UserAddressValueComparator userAddressValueComparator() {
        return new UserAddressValueComparator();
    }

    @NonNull
    private ContactValueComparator contactValueComparator() {
        return new ContactValueComparator();
    }

    /**
     * Gathers the defaults for new users: the reader category by full registration, the default
     * and the interlibrary-loan library category settings, the first category as fallback, the
     * default buildings and the default user department. The USER_DEFAULT_DEPARTMENT id is
     * resolved through departmentLoader with andThenFastReturningNull and wrapped by optionally().
     */
    @Bean
    public UserDefaultsProvider userDefaultsProvider() {
        return new UserDefaultsProvider(
                readerCategoryLoader,
                defaultByReaderFullRegistrationReaderCategory(),
                defaultReaderCategoryProvider(),
                settingLoader.getDepartmentedProvider(IllSettingKeys.DEFAULT_LIBRARY_READER_CATEGORY),
                fallbackReaderCategoryProvider(),
                securityAccessor,
                departmentLoader,
                settingLoader.getDepartmentedProvider(BUILDINGS_DEFAULT),
                settingLoader.getDepartmentedProvider(USER_DEFAULT_DEPARTMENT)
                        .andThenFastReturningNull(departmentLoader::getById)
                        .optionally(),
                userFullRegistrationReaderCategoryPredicate()
        );
    }

    /**
     * Private and not a bean: each call returns a new provider over DEFAULT_READER_CATEGORY, whose
     * value is a category id string that the callers resolve through readerCategoryLoader.
     */
    private ContextualProvider<Department, @cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank String> defaultReaderCategoryProvider() {
        return settingLoader.getDepartmentedProvider(DEFAULT_READER_CATEGORY);
    }

    @Bean
    public ContextualProvider<Department, @NullableNotBlank String> defaultByReaderFullRegistrationReaderCategory() {
        return settingLoader.getDepartmentedProvider(DEFAULT_BY_READER_FULL_REGISTRATION_READER_CATEGORY);
    }

    @Bean
    public ContextualProvider<Department, List<String>> notAutoExtendingCategoriesOnRegistration() {
        return settingLoader.getDepartmentedProvider(NOT_AUTO_EXTENDING_CATEGORIES_ON_REGISTRATION);
    }

    @Bean
    public UserFullRegistrationReaderCategoryPredicate userFullRegistrationReaderCategoryPredicate() {
        return new UserFullRegistrationReaderCategoryPredicate();
    }

	/**
	 * Removes a user-address link: the UserAddress is converted to its entity and deleted by a
	 * flushing JPA deleter. addressDeleter does the same for the Address itself, and
	 * userAddressJpaDeleter combines both with userAddressLoader.
	 */
	@Bean
	public Deleter<UserAddress> pureUserAddressDeleter() {
		return new PreConvertingDeleter<>(
						new UserAddressToEntityConverter(),
						new FlushingJpaDeleter<>(new SimpleJpaRepository<>(UserAddressEntity.class, entityManager))
		);
	}

	@Bean
	public Deleter<Address> addressDeleter() {
		return new PreConvertingDeleter<>(
						new AddressToEntityConverter(),
						new FlushingJpaDeleter<>(new SimpleJpaRepository<>(AddressEntity.class, entityManager))
		);
	}

	@Bean
	public UserAddressDeleter userAddressJpaDeleter() {
		return new UserAddressJpaDeleter(userAddressLoader, pureUserAddressDeleter(), addressDeleter());
	}

	/**
	 * One validator instance serves the validation API controller and userEditationFactory; it
	 * gets userIdSearchLoader and departmentAccessor.
	 */
	@Bean
	public UserValidator userValidator() {
		return new UserValidatorImpl(userIdSearchLoader, departmentAccessor);
	}

	@Bean
	public LastModificationUserAuthResolver lastModificationUserAuthResolver() {
		return new LastModificationUserAuthResolver(portaroUserIdProvider);
	}

	/**
	 * Required fields come from two department settings, one general and one for librarians; three
	 * fixed one-element lists and compositeExternalUserResolver are passed as further arguments.
	 */
	@Bean
	public UserRequiredPropsSetting userRequiredPropsSetting() {
		return new AllUserTypesSupportingUserRequiredPropsSetting(
						settingLoader.getDepartmentedProvider(SettingKeys.USER_REQUIRED_FIELDS),
						settingLoader.getDepartmentedProvider(SettingKeys.USER_REQUIRED_FIELDS_FOR_LIBRARIAN),
						List.of("NAZEV"),
						List.of("NAZEV"),
						List.of("NAZEV"),
						compositeExternalUserResolver()
		);
	}

	/**
	 * Resolvers are added in this order: the GUID one, then the NetID one, each switched by its
	 * own Boolean department setting.
	 */
	@Bean
	public CompositeExternalUserResolver compositeExternalUserResolver() {
		val compositeExternalUserResolver = new CompositeExternalUserResolver();
		compositeExternalUserResolver.add(new GuidExternalUserResolver(

						settingLoader.<Boolean>getDepartmentedProvider(UserSettingKeys.USER_WITH_GUID_IS_EXTERNAL)
		));
		compositeExternalUserResolver.add(new NetIdExternalUserResolver(
						settingLoader.<Boolean>getDepartmentedProvider(UserSettingKeys.USER_WITH_NET_ID_IS_EXTERNAL)
		));
		return compositeExternalUserResolver;
	}

	@Bean
	public ContextualProvider<Department, @NonNull Boolean> discountRequestEnabledProvider() {
		return settingLoader.getDepartmentedProvider(UserSettingKeys.USER_DISCOUNT_REQUEST_ENABLED);
	}

	@Bean
	public DiscountApprovalApiController discountApprovalApiController() {
		return new DiscountApprovalApiController(discountApprovalResolver(), securityManager);
	}

	/**
	 * Each department switch becomes an asserter whose mapping is the identity on the Boolean,
	 * with the given name for its message; the resolver needs both the discount request switch and
	 * automatic reader category resolving. userEditationFactory() here returns the same singleton
	 * that userDiscountApprovalModifier receives.
	 */
	@Bean
	public DiscountApprovalResolver discountApprovalResolver() {
		return new DiscountApprovalResolver(
						discountRequestEnabledProvider().toEnabledAsserter(value -> value, "User discount request", null),
						enableAutomaticReaderCategoryResolving().toEnabledAsserter(value -> value, "Automatic reader category resolving", null),
						userDiscountApprovalModifier(),
						userEditationFactory(),
						userServicePropertyHelper
		);
	}

	@Bean
	public UserDiscountApprovalModifier userDiscountApprovalModifier() {
		return new UserDiscountApprovalModifier(
						userEditationFactory()
		);
	}

	/**
	 * Unlike most settings here, these three field lists are read through getOnRootProvider, so
	 * every department shares one value.
	 */
	@Bean
	public UserEditationPropsSetting userEditationPropsSetting() {
		return new UserEditationPropsSetting(
						settingLoader.getOnRootProvider(SettingKeys.USER_SELF_CREATION_FIELDS),
						settingLoader.getOnRootProvider(SettingKeys.USER_SELF_EDITATION_FIELDS),
						settingLoader.getOnRootProvider(SettingKeys.READER_EDITABLE_FIELDS_BY_EDITOR)
		);
	}

	@Bean
	public FormSettingsChecker formSettingsChecker() {
		return new FormSettingsChecker(
						userRequiredPropsSetting(),
						userEditationPropsSetting()
		);
	}

	@Bean
	public RegistrationExtensionAgreementSettings registrationExtensionAgreementSettings() {
		return new RegistrationExtensionAgreementSettings(
						settingLoader.getDepartmentedProvider(SettingKeys.SHOW_TERMS_AND_CONDITIONS_IF_EXTENDING_REGISTRATION),
						settingLoader.getDepartmentedProvider(SettingKeys.SHOW_USER_STATEMENT_IF_EXTENDING_REGISTRATION)
		);
	}

	/**
	 * Form fields for a registration extension request come from registrationExtensionFields,
	 * which reads the two agreement settings for the department.
	 */
	@Bean
	public FormFieldsNamesContextualFunction<RegistrationExtensionRequest, Department> registrationExtensionRequestPropsProvider() {
		return this::registrationExtensionFields;
	}

	/**
	 * The modifier and the allowed-users resolver below both get
	 * passwordRecreatableContextualEmailUsersLoader, so the users they work with come from the
	 * same e-mail search.
	 */
	@Bean
	public TypedDepartmentedObjectModifier<TokenedPasswordChangeMailRequest> tokenedPasswordChangeMailRequestPreRequiredValidationModifier() {
		return new TokenedPasswordChangeMailRequest.TokenedPasswordChangeMailRequestPreRequiredValidationModifier(
						passwordRecreatableContextualEmailUsersLoader()
		);
	}

	@Bean
	public AcceptableValuesResolver<TokenedPasswordChangeMailRequest, BasicUser> tokenedPasswordChangeMailRequestAllowedBasicUsersResolver() {
		return new TokenedPasswordChangeMailRequest.TokenedPasswordChangeMailRequestAllowedBasicUsersResolver(
						passwordRecreatableContextualEmailUsersLoader()
		);
	}

	/**
	 * Layers representableUserLoader and userLoader over the plain e-mail search of
	 * searchingContextualEmailBasicUsersLoader, which runs on basicUserSearchLoader.
	 */
	@Bean
	public ItemCustomizableContextualSearchFunction<String, Department, List<BasicUser>> passwordRecreatableContextualEmailUsersLoader() {
		return new PasswordRecreatableContextualEmailUsersLoader(
						searchingContextualEmailBasicUsersLoader(),
						representableUserLoader,
						userLoader
		);
	}

	@Bean
	public ItemCustomizableContextualSearchFunction<String, Department, List<BasicUser>> searchingContextualEmailBasicUsersLoader() {
		return new SearchingContextualEmailBasicUsersLoader(
						basicUserSearchLoader
		);
	}

	@Bean
	public TextValueEditorModifier<TokenedPasswordChangeMailRequest> tokenedPasswordChangeMailRequestEmailEditorModifier() {
		return new TokenedPasswordChangeMailRequest.TokenedPasswordChangeMailRequestEmailEditorModifier();
	}

	/**
	 * Tokens use a symmetric HMAC-256 key from the context-ignoring secret provider; the server
	 * URL provider is wrapped to throw for a department without a URL, and claims are extended by
	 * UserTemporalTokenClaimExtender, which gets basicUserLoader. Password recreation and user
	 * activation links both use this repository.
	 */
	@Bean
	public TemporalTokenRepository<UserTemporalToken, Department> temporalTokenRepository() {
		return Auth0JwtTemporalTokenRepository.ofSymmetricHmac256Key(
						ContextIgnoringContextualProvider.of(jwtSymetricKeySecretProvider),
						serverUrlProvider.throwingWhenNull(),
						new UserTemporalTokenClaimExtender(basicUserLoader)
		);
	}

	/**
	 * BCrypt stores a random salt and the cost factor inside each hash, so two encodings of one
	 * password differ and matches() reads both back from the stored hash; the encoder's default
	 * strength is used.
	 */
	@Bean
	public PasswordEncoder passwordEncoder() {
		return new BCryptPasswordEncoder();
	}

	@Bean
	public PasswordChanger passwordChanger() {
		// The user whose password is set is loaded anew: the editation sets the password on the user it edits, and the
		// cached one, which the sign-in checks, would keep a refused password.
		return new PasswordChanger(
						passwordChecker(),
						userEditationFactory(),
						basicUser -> nonCachedUserLoader.getById(basicUser.getId())
		);
	}


	/**
	 * A PasswordEncoderDelegatingPasswordChecker over the shared BCrypt encoder, wrapped by
	 * UniversalPasswordPasswordChecker, which gets the encoder as well and a fixed string. Every
	 * password-checking login provider below, userCredentialsApiController and passwordChanger use
	 * this one bean.
	 */
	@Bean
	public PasswordChecker passwordChecker() {
		val pure = new PasswordEncoderDelegatingPasswordChecker(passwordEncoder());
		return new UniversalPasswordPasswordChecker(
						pure,
						passwordEncoder(),
						"UNIVERSAL_PASSWORD_BCRYPT_HASH_PLACEHOLDER"
		);
	}

	/**
	 * Builds the internal login chain. For each department, the
	 * USER_INTERNAL_LOGIN_CREDENTIALS_PROPERTIES list is mapped to a list of providers, each of
	 * which finds a user from the two strings typed at login, such as a username and a password or
	 * a barcode and a birth year. AllTryingStringPairUserProvider receives these lists, and
	 * PostModifyingUserProvider adds an AdministratorRole to a found user named su or
	 * system-sba-server.
	 */
	@Bean
	public StringPairUserProvider<Department> authenticationStringPairUserProvider() {
		// Username lookup through userSearchLoader, shared by the su entry, the username and
		// password entry added for every department, and the username-only type.
		val userByUsernameLoader = new SearchingUserByContextualIdentifierLoader(userSearchLoader, UserConstants.SearchParams.USERNAME);
		val userByUsernamePasswordCheckingProvider = new PasswordCheckingStringPairUserProvider<>(
						userByUsernameLoader,
						passwordChecker()
		);
		// The mapping function gets the department and its list of login types, and returns the
		// providers for that department.
		val internalCredentialsProps =
						settingLoader.<List<InternalLoginCredentialsProperties>>getDepartmentedProvider(SettingKeys.USER_INTERNAL_LOGIN_CREDENTIALS_PROPERTIES)
										.andThenContextual((ctx, properties) -> {
														// The su entry and the username and password entry
														// are put at the head of the list, ahead of every
														// configured type.
														val activeAuths = new ArrayList<StringPairUserProvider<Department>>(properties.size());
														activeAuths.add(
																		// superuser account "su" supplied by suUserProvider
																		new PasswordCheckingStringPairUserProvider<>(
																										new ForcedUsernameUserProvider("su", suUserProvider, userByUsernameLoader),
																										passwordChecker()
																						)
														);
														// Added whatever the setting holds, so the Username
														// and Password type below adds nothing more, and a
														// department whose list names only other types still
														// has username and password login.
														activeAuths.add(userByUsernamePasswordCheckingProvider);
														for (val loginType : properties) {
															// The "-" type is recognised and adds nothing; a
															// type that matches no branch reaches the final
															// else, which logs a warning and skips it, so a typo
															// in the setting drops that way of login without an
															// error.
															if (loginType.is("-", null)) {
															} else if (loginType.is("Username", "Password")) {
															} else if (loginType.is("UsernameTrimmingEAN8CheckDigit", "Password")) {
																// Username whose EAN-8 check digit is trimmed:
																// BarCodeTrimmingStringPairUserProvider wraps the
																// username and password provider with the EAN-8
																// validator.
																activeAuths.add(
																				new BarCodeTrimmingStringPairUserProvider(
																								(StringPairUserProvider<Department>) userByUsernamePasswordCheckingProvider,
																								EanBarcodeValidator.EAN8_VALIDATOR
																				)
																);
															} else if (loginType.is("Username", "BC")) {
																// The barcode is the second property here, hence
																// ofSecondProperty; the department's barcode
																// validator is applied to it, and
																// returnEmptyIfInvalid is set on the wrapper.
																activeAuths.add(
																				ValidatingStringPairUserProvider.<Department>ofSecondProperty(
																												new SearchingStringPairUserProvider(userSearchLoader, UserConstants.SearchParams.USERNAME, UserConstants.SearchParams.BAR_CODE),
																												userBarCodeValidatorProvider
																								).returnEmptyIfInvalid()
																);
															} else if (loginType.is("Username", "CN")) {
																activeAuths.add(
																				new SearchingStringPairUserProvider(userSearchLoader, UserConstants.SearchParams.USERNAME, UserConstants.SearchParams.CARD_NUMBER)
																);
															} else if (loginType.is("BC", "BirthYear")) {
																// The barcode is the first property, so
																// ofFirstProperty validates it before
																// BarCodeAndBirthYearStringPairUserProvider searches
																// with the birth year.
																activeAuths.add(
																				ValidatingStringPairUserProvider.<Department>ofFirstProperty(
																												new BarCodeAndBirthYearStringPairUserProvider(userSearchLoader),
																												userBarCodeValidatorProvider
																								)
																								.returnEmptyIfInvalid()
																);
															} else if (loginType.is("CNOrBC", "LastName")) {
																// Two ways with the last name, in this order: the
																// card number search, then the barcode search behind
																// the department's barcode validator.
																activeAuths.add(
																				AllTryingStringPairUserProvider.<Department>of(
																								new CardNumberAndLastNameStringPairUserProvider(userSearchLoader, departmentAccessor),
																								ValidatingStringPairUserProvider.<Department>ofFirstProperty(
																																new BarCodeAndLastNameStringPairUserProvider(userSearchLoader),
																																userBarCodeValidatorProvider
																												)
																												.returnEmptyIfInvalid()
																				)
																);
															} else if (loginType.is("CN", "Password")) {
																// Card number and password: the card number loader
																// gets departmentAccessor, and the shared
																// passwordChecker checks the password of the user
																// found.
																activeAuths.add(
																				new PasswordCheckingStringPairUserProvider<Department>(
																								new CardNumberSearchingUserByContextualIdentifierLoader(userSearchLoader, departmentAccessor),
																								passwordChecker()
																				)
																);
															} else if (loginType.is("BC", "Password")) {
																// The validator stands outside the barcode search
																// and password check, so the barcode is validated
																// before the search and the password check run.
																activeAuths.add(
																				ValidatingStringPairUserProvider.<Department>ofFirstProperty(
																								new PasswordCheckingStringPairUserProvider<Department>(
																												new SearchingUserByContextualIdentifierLoader(userSearchLoader, UserConstants.SearchParams.BAR_CODE),
																												passwordChecker()
																								),
																								userBarCodeValidatorProvider
																				)
																				.returnEmptyIfInvalid()
																);
															} else if (loginType.is("Email", "Password")) {
																// The department argument of the lambda is not used:
																// the e-mail search is not limited to a department,
																// and getMaxOne yields at most one user.
																activeAuths.add(
																		new PasswordCheckingStringPairUserProvider<>(
																				(department, email) -> userSearchLoader.getMaxOne(
																						StaticParamsModifier.of(UserConstants.SearchParams.EMAIL, List.of(email))
																				),
																				passwordChecker()
																		)
																);
															} else if (loginType.is("LastName", "CN")) {
																// Last name and card number are passed straight to
																// SearchingStringPairUserProvider, with no validator
																// and no password check.
																activeAuths.add(
																				new SearchingStringPairUserProvider(
																												userSearchLoader,
																												UserConstants.SearchParams.LAST_NAME,
																												UserConstants.SearchParams.CARD_NUMBER
																								)
																);
															} else if (loginType.is("LastName", "BC")) {
																// Like Username and BC, but the barcode is searched
																// together with the last name.
																activeAuths.add(
																				ValidatingStringPairUserProvider.<Department>ofSecondProperty(
																												new SearchingStringPairUserProvider(userSearchLoader, UserConstants.SearchParams.LAST_NAME, UserConstants.SearchParams.BAR_CODE),
																												userBarCodeValidatorProvider
																								).returnEmptyIfInvalid()
																);
															} else if (loginType.is("Username", null)) {
																// Types with no second property wrap a
																// single-identifier lookup in
																// FirstEntryOnlyDelegatingStringPairUserProvider;
																// the barcode variant further below also validates
																// the barcode first.
																activeAuths.add(
																				new FirstEntryOnlyDelegatingStringPairUserProvider(userByUsernameLoader) // s prázdným heslem
																);
															} else if (loginType.is("CN", null)) {
																activeAuths.add(
																				new FirstEntryOnlyDelegatingStringPairUserProvider(
																								new CardNumberSearchingUserByContextualIdentifierLoader(userSearchLoader, departmentAccessor)
																				) // s prázdným heslem
																);
															} else if (loginType.is("BC", null)) {
																activeAuths.add(
																				new FirstEntryOnlyDelegatingStringPairUserProvider(
																								ValidatingUserByContextualIdentifierProvider.of(new SearchingUserByContextualIdentifierLoader(userSearchLoader, UserConstants.SearchParams.BAR_CODE), userBarCodeValidatorProvider)
																												.returnEmptyIfInvalid()
																				) // s prázdným heslem
																);
															} else {
																// Only a warning is logged, once for each department
																// evaluation that meets the unknown type.
																log.warn("Chybne nastaveny zpusob prihlaseni \"{}\", hodnota bude vynechana.", loginType);
															}
														}
														// The list is built inside the mapping function from
														// the department's current setting value; nothing
														// here keeps it between calls.
														return activeAuths;
										});
		// The providers for each department are tried through AllTryingStringPairUserProvider over
		// the per-department lists.
		val allTryingStringPairUserProvider = new AllTryingStringPairUserProvider<>(internalCredentialsProps);

		// Roles are added by exact username, with the found user's id; a user with any other name
		// gets none.
		return new PostModifyingUserProvider<>(allTryingStringPairUserProvider)
						.addCustomRoleByUsername("su", user -> new AdministratorRole(user.getId()))
						.addCustomRoleByUsername("system-sba-server", user -> new AdministratorRole(user.getId()))
				;
	}

    /**
     * Offers the internal login form. When a department's list of login types is empty, the form
     * is for administration only, and the short-circuiting && makes withFirstFieldOnly false. When
     * the list is non-empty and every type reports hasOnlyFirstProperty, only the first field is
     * shown. Example: a list with only such types gives a first-field-only form, and adding one
     * Username and Password type gives the normal two-field form.
     */
    @Bean
    public AuthenticationSystemViewProvider authSystemViewsListDepartmentedProvider() {
        ContextualProvider<Department, List<InternalLoginCredentialsProperties>> internalCredentialsPropsProvider =
                settingLoader.getDepartmentedProvider(SettingKeys.USER_INTERNAL_LOGIN_CREDENTIALS_PROPERTIES);

        var authenticationSystemViewProvider = new AuthenticationSystemViewProvider();
        // The lambda reads the setting three times, one getOn for each check; the view is added
        // with 900 as its second argument.
        authenticationSystemViewProvider.add(ctx -> {
            return new FormAuthenticationSystemView("internal")
                    .withForAdministrationOnlyProvider(internalCredentialsPropsProvider.getOn(ctx).isEmpty())
                    .withFirstFieldOnly(!internalCredentialsPropsProvider.getOn(ctx).isEmpty() &&
                            internalCredentialsPropsProvider.getOn(ctx).stream()
                                    .allMatch(InternalLoginCredentialsProperties::hasOnlyFirstProperty));
        },900);

        return authenticationSystemViewProvider;
    }

    /**
     * Saves through decorators, from the outside in: the saveTransactionAuthenticator pre-hook,
     * SecuredUserSaver with securityManager, the full-registration mail sender, the librarian
     * message adder, ReauthenticatingUserSaver, the BasicUser cache cleaner, and at the core
     * UserSaverAppserver on dmlAppserverService. Moving a wrapper changes what runs before the
     * security check.
     */
    @Bean
    public Saver<UserSaveCommand<?>, User> userSaver() {
        // The core saver reads card number autogeneration from the root setting, while the request
        // applier reads it per department. It gets an InterceptingReaderDeleter made of
        // readerDeleter and the deletion interceptor, the same pair userDeleter builds, and
        // nonCachedUserLoader for reading users.
        Saver<UserSaveCommand<?>, User> pureSaver = new UserSaverAppserver(dmlAppserverService,
                addressesCreator(), userAddressLoader, phoneNumberValidator, prettyUserNameGenerator,
                sortableUserNameGenerator, settingLoader.getOnRootProvider(SettingKeys.AUTOGENERATE_USER_CARD_NUMBER),
                cardNumberSequenceItemLoader(), cardNumberSequenceItemTableWriteGenerator(),
                new InterceptingReaderDeleter(readerDeleter(), additionalFieldsAskingReaderDeletionInterceptor()),
                nonCachedUserLoader,
                lastModificationUserAuthResolver(), eventer);

        // The cache cleaner wraps only the core saver, inside reauthentication and the other
        // decorators.
        pureSaver = CacheCleaningSaver.fromGenericCleaner(pureSaver, cacheService.createCleanerFor(BasicUser.class.getSimpleName()));

        Saver<UserSaveCommand<?>, User> reauthenticatingUserSaver = new ReauthenticatingUserSaver(authenticationHolder, pureSaver);
        // The message adder gets the translator and the root DEFAULT_LOCALE setting; the mail
        // sender around it gets templates, locale resolution, mail, activation links and the login
        // identifier provider.
        Saver<UserSaveCommand<?>, User> messageAddingSaver = new AfterRegistrationLibrarianMessageAddingReaderSaver(reauthenticatingUserSaver,
                translator, settingLoader.getOnRootProvider(CoreSettingKeys.DEFAULT_LOCALE));
        Saver<UserSaveCommand<?>, User> registrationMailSendingSaver = new FullRegistrationMailSendingDecoratorReaderSaver(
                messageAddingSaver, templateEngine, userLocaleResolver, mailService, userActivationLinkService(),
                personLoginIdentifierValueProvider());

        // GenericHookableSaver is the outermost layer, so its pre-hook comes before
        // SecuredUserSaver's permission check.
        return new GenericHookableSaver<>(new SecuredUserSaver(registrationMailSendingSaver, securityManager))
                .addPreHook(saveTransactionAuthenticator);
    }

    /**
     * Holds the relation deleter, both soft deleters, a template from the default factory and
     * saveTransactionAuthenticator; userSaver and userDeleter each wrap this same instance in
     * their own InterceptingReaderDeleter.
     */
    @Bean
    public ReaderDeleter readerDeleter() {
        return new ReaderDeleter(userRelationsByUserDeleter(), userSoftDeleter(), defaultTransactionTemplateFactory.get(), readerSoftDeleter(),
                saveTransactionAuthenticator);
    }

    /**
     * The soft deletion runs inside a TransactionalDeleter, since ReaderSoftDeleter writes through
     * notAutoCommittingJdbcTemplate.
     */
    @Bean
    public Deleter<ReaderSoftDeletionCommand> readerSoftDeleter() {
        return new TransactionalDeleter(
                new ReaderSoftDeleter(queryFactory, notAutoCommittingJdbcTemplate), defaultTransactionTemplateFactory.get());
    }

    /**
     * Like the reader soft deleter, but the user soft deleter also gets the relation loader and
     * saver and eventer.
     */
    @Bean
    public Deleter<UserSoftDeletionCommand> userSoftDeleter() {
        return new TransactionalDeleter(
                new UserSoftDeleter(userRelationLoader, userRelationsSaver(), queryFactory, notAutoCommittingJdbcTemplate, eventer),
                defaultTransactionTemplateFactory.get());
    }

    /**
     * modelBeanBuilder builds the table write generator from the sequence item converter;
     * userSaver passes it to the core saver along with cardNumberSequenceItemLoader.
     */
    @Bean
    public TableWriteGenerator<CardNumberSequenceItem> cardNumberSequenceItemTableWriteGenerator() {
        return modelBeanBuilder.modelTableWriteGenerator(new CardNumberSequenceItemToEntityConverter());
    }

    @Bean
    public Saver<CardNumberSequenceItem, CardNumberSequenceItem> cardNumberSequenceSaver() {
        // The item is converted to its entity and saved, and the CardNumberSequenceEntity cache is
        // cleared after the save.
        SimpleJpaRepository<CardNumberSequenceEntity, Long> repository = new SimpleJpaRepository<>(CardNumberSequenceEntity.class, entityManager);
        CardNumberSequenceItemToEntityConverter converter = new CardNumberSequenceItemToEntityConverter();
        // The lambda returns the item it was given, not the saved entity, so nothing the save
        // writes into the entity is copied back to the item.
        Saver<CardNumberSequenceItem, CardNumberSequenceItem> saver = item -> {
            repository.saveAndFlush(converter.convert(item));
            return item;
        };
        return CacheCleaningSaver.fromGenericCleaner(saver, cacheService.createCleanerFor(CardNumberSequenceEntity.class.getSimpleName()));
    }

    /**
     * Reads the department's login types, the setting the login chain and the username and
     * password switches also read.
     */
    @Bean
    public PersonLoginIdentifierValueProvider personLoginIdentifierValueProvider() {
        return new ProvidedPersonLoginIdentifierValueProvider(settingLoader.getDepartmentedProvider(SettingKeys.USER_INTERNAL_LOGIN_CREDENTIALS_PROPERTIES));
    }

    /**
     * Switched per department by USER_MAIL_ACTIVATION_ENABLED; its links use
     * temporalTokenRepository, the same repository as password recreation links.
     */
    @Bean
    public UserActivationLinkService userActivationLinkService() {
        return new TokenUserActivationLinkService(settingLoader.getDepartmentedProvider(SettingKeys.USER_MAIL_ACTIVATION_ENABLED), temporalTokenRepository(), actionRequestUrlGenerator);
    }

    /**
     * Package-private bean over a fixed list; userDeleter calls get() once while being built and
     * keeps that list.
     */
    @Bean
    Provider<@NonNull List<String>> protectedUsernamesProvider() {
        return StaticProvider.of(List.of("SU", "OPAC",
                "verbisanonymous", "system-sba-server", "verbisapplication", "verbisappserver", "verbissip2server",
                "cpk", "mojeid", "bankid",
                "uptimerobot", "ahrefsbot", "applelebot", "bingbot", "googlebot", "mj12bot", "petalbot",
                "semrushbot", "seznambot", "yandexbot"
        ));
    }

    /**
     * Runs UserDataDeleter inside a TransactionalDeleter with the default template; userDeleter
     * gets this bean.
     */
    @Bean
    public Deleter<UserDataDeletionCommand> userDataDeleter() {
        return new TransactionalDeleter(
                new UserDataDeleter(queryFactory, notAutoCommittingJdbcTemplate), defaultTransactionTemplateFactory.get());
    }

    /**
     * From the outside in: the saveTransactionAuthenticator pre-hook, a transaction from the
     * default template, BasicUser cache cleaning, then UserDeleter. UserDeleter gets the guarded
     * reader deleter, the relation loader and saver, a UserRelation cache cleaner, the protected
     * usernames, the JDBC tools, userSoftDeleter and userDataDeleter, so the whole UserDeleter
     * call runs within this wrapper's template.
     */
    @Bean
    public Deleter<UserDeletionCommand> userDeleter() {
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

    /**
     * Checks are added in this order: a lending debt (with its own exception for a registration
     * fee debt, and registrationFeeAmountTypeProvider to tell them apart), being a group
     * representative, being a group member. Each check is given the constructor of its exception.
     */
    @Bean
    public SequentialInterceptor<ReaderDeletionCommand> additionalFieldsAskingReaderDeletionInterceptor() {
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

    /**
     * Addresses are converted to entities, saved with saveAllAndFlush and converted back, so the
     * returned list is built from the saved entities; the hookable wrapper starts with no hooks.
     */
    @Bean
    public Saver<List<Address>, List<Address>> addressesSaver() {
        AddressesToEntitiesConverter converter = new AddressesToEntitiesConverter();
        SimpleJpaRepository<AddressEntity, Integer> jpaRepository = new SimpleJpaRepository<>(AddressEntity.class, entityManager);
        return new GenericHookableSaver<>(
                new PostConvertingSaver<>(new PreConvertingSaver<>(converter, entities -> jpaRepository.saveAllAndFlush(entities)),
                        new EntitiesToAddressesConverter()));
    }

    /**
     * Gets ids from addressIdGenerator and a template from the factory's
     * withRequiresNewPropagation() variant, unlike the default templates used by every other bean
     * here.
     */
    @Bean
    public AddressesCreator addressesCreator() {
        return new AddressesCreator(addressIdGenerator(), addressesSaver(), defaultTransactionTemplateFactory.withRequiresNewPropagation().get());
    }

    /**
     * Each get() reads one value through IntegerValueDatabaseLoader.ofSequenceValueDbDependent,
     * which is given two sequence names together with databaseProperties.
     */
    @Bean
    public Provider<@NonNull Integer> addressIdGenerator() {
        return Provider.of(IntegerValueDatabaseLoader.ofSequenceValueDbDependent("SEQ_ID_ADRESY",
                "adresy_id_adresy_seq", notAutoCommittingJdbcTemplate, queryFactory, databaseProperties));
    }

    /**
     * Deletes a list of addresses as entities through MultiJpaDeleter, inside a transaction from
     * the default template.
     */
    @Bean
    public Deleter<List<Address>> addressesDeleter() {
        return new TransactionalDeleter(
                new PreConvertingDeleter(
                        new AddressesToEntitiesConverter(),
                        new MultiJpaDeleter(new SimpleJpaRepository<>(AddressEntity.class, entityManager))),
                defaultTransactionTemplateFactory.get());
    }


    @Bean
    public CardNumberSequenceItemLoader cardNumberSequenceItemLoader() {
        // Checks whether a card number is already used, including by deleted users, so numbers
        // from deleted accounts are not handed out again. A number held by several users (a
        // deleted one's number given anew) is taken as well.
        ContextualFunction<String, Department, Optional<Integer>> userIdByCardNumberConverter =
                (cardNumber, department) -> ListUtil.firstOrEmptyOptional(userIdSearchLoader.getContent(RangePaging.forSingle(), StaticParamsModifier.of(
                        UserConstants.SearchParams.CARD_NUMBER, cardNumber, CoreSearchParams.INCLUDE_DELETED, true)));
        // The department argument of the lookup is not used in the search, so a number counts as
        // taken when any user in any department holds it. The sequence loader also gets
        // jdbcTemplate, queryFactory and departmentAccessor.
        return new SpringDbCardNumberSequenceItemLoader(jdbcTemplate,queryFactory, departmentAccessor, userIdByCardNumberConverter);
    }


    /**
     * The same rule applies to barcodes, deleted users included; getMaxOne yields at most one id.
     * The loader also gets the department's USER_BARCODE_PREFIX setting and the barcode validator.
     */
    @Bean
    public ReaderBarCodeSequenceItemLoader readerBarCodeSequenceItemLoader() {
        Function<String, Optional<Integer>> userIdByReaderBarCodeConverter = barCode ->
                userIdSearchLoader.getMaxOne(StaticParamsModifier.of(
                        UserConstants.SearchParams.BAR_CODE, barCode, CoreSearchParams.INCLUDE_DELETED, true));
        return new SpringDbReaderBarCodeSequenceItemLoader(jdbcTemplate, queryFactory, userIdByReaderBarCodeConverter,
                settingLoader.getDepartmentedProvider(UserSettingKeys.USER_BARCODE_PREFIX),
                userBarCodeValidatorProvider);
    }

    /**
     * Central editing entry: it holds the command converter, the request applier, the full
     * userSaver chain, the validator, the before-save modifiers, the after-save handlers, the
     * record tools and a BasicUser cache cleaner. The sync listener, discount approval, password
     * change, library sync and registrationPeriodService all receive this one instance.
     */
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
                recordDeleter,
                userDefaultsProvider(),
                cacheService.createCleanerFor(BasicUser.class.getSimpleName()));
    }

    /**
     * Created empty; registerHandlers fills it once the context is ready. Adding the handlers here
     * would make this bean need the after-payment processor, whose chain reaches
     * registrationPeriodService and so userEditationFactory, which already takes this bean.
     */
    @Bean
    @NonNull
    public <USER extends User> CompositeAfterSaveHandler<USER> compositeAfterSaveHandler() {
        return new CompositeAfterSaveHandler<>();
    }

    /**
     * The reader category modifier is always added. The external-registration note modifier is
     * added with ADD_NOTE_FOR_EXTERNAL_REGISTRATION's getOn as its condition, and the custom
     * barcode modifier with the condition that the department's procedure name is not null.
     */
    @Bean
    @NonNull
    public CompositeContextualBeforeSaveModifier<Department> compositeContextualBeforeSaveModifier() {
        return new CompositeContextualBeforeSaveModifier<Department>()
                .add(personReaderCategoryContextualBeforeSaveModifier())
                .ifAdd(addNoteForExternalRegistration()::getOn, addNotesForExternalBeforeSaveModifier())
                .ifAdd(customFullRegistrationBarcodeProcedure().valueNotNull(), fullRegistrationCustomBarcodeBeforeSaveModifier());
    }

    /**
     * Holds readerCategorySynchronizer, so the automatic resolver chain takes part in every save
     * made through userEditationFactory.
     */
    @Bean
    public PersonReaderCategoryContextualBeforeSaveModifier personReaderCategoryContextualBeforeSaveModifier() {
        return new PersonReaderCategoryContextualBeforeSaveModifier(
                readerCategorySynchronizer());
    }

	@Bean
	public AddNotesForExternalBeforeSaveModifier addNotesForExternalBeforeSaveModifier() {
		return new AddNotesForExternalBeforeSaveModifier(translator);
	}

	/**
	 * Gets the barcode autogeneration switch, the full-registration category resolved by id (null
	 * when unset) and customFullRegistrationBarCodeProvider.
	 */
	@Bean
	public CustomFullRegistrationBarCodeBeforeSaveModifier fullRegistrationCustomBarcodeBeforeSaveModifier() {
		return new CustomFullRegistrationBarCodeBeforeSaveModifier(
				autogenerateUserBarcode(),
				defaultByReaderFullRegistrationReaderCategory()
				.andThenFastReturningNull(readerCategoryLoader::getById),
				customFullRegistrationBarCodeProvider()
		);
	}

	/**
	 * The procedure name is wrapped by throwingWhenNull; compositeContextualBeforeSaveModifier
	 * pairs the modifier that holds this provider with a valueNotNull condition on the same
	 * setting.
	 */
	@Bean
	public CustomFullRegistrationBarCodeProvider customFullRegistrationBarCodeProvider() {
		return new CustomFullRegistrationBarCodeProvider(
				customFullRegistrationBarcodeProcedure().throwingWhenNull(), jdbcTemplate, queryFactory
		);
	}

	@Bean
	public ContextualProvider<Department, @NonNull Boolean> addNoteForExternalRegistration() {
		return settingLoader.getDepartmentedProvider(ReaderAccountSettingKeys.ADD_NOTE_FOR_EXTERNAL_REGISTRATION);
	}

	@Bean
	public ContextualProvider<Department, @Nullable String> customFullRegistrationBarcodeProcedure() {
		return settingLoader.getDepartmentedProvider(
				ReaderAccountSettingKeys.PROCEDURE_NAME_FOR_CUSTOM_FULL_REGISTRATION_BARCODE
		);
	}

	@Bean
	public ContextualProvider<Department, @NonNull Boolean> noInternetAccessForFullRegistrationUser() {
		return settingLoader.getDepartmentedProvider(UserSettingKeys.NO_INTERNET_ACCESS_FOR_FULL_REGISTRATION_USER);
	}

	/**
	 * Wraps the composite resolver; personReaderCategoryContextualBeforeSaveModifier is its user.
	 */
	@Bean
	public ReaderCategorySynchronizer readerCategorySynchronizer() {
		return new ReaderCategorySynchronizer(automaticReaderCategoryResolver());
	}

	/**
	 * Resolvers are added in this order with rising numbers from 10 to 140: the enabled switch,
	 * unchangeable categories, valid registration, full registration to default, the age moves,
	 * then the service-property discounts and ZTP. The student, teacher, retiree, blind and
	 * generic ZTP resolvers share DiscountServicePropsAutomaticReaderCategoryResolver and differ
	 * only in category and property key.
	 */
	@Bean
	public CompositeAutomaticReaderCategoryResolver automaticReaderCategoryResolver() {
		return new CompositeAutomaticReaderCategoryResolver()
				.add(enabledAutomaticReaderCategoryResolver(), 10)
				.add(unchangeableCategoryAutomaticReaderCategoryResolver(), 20)
				.add(personHasValidRegistrationAutomaticReaderCategoryResolver(), 30)
				.add(fullRegistrationToDefaultAutomaticReaderCategoryResolver(), 40)
				.add(childrenToStudentAutomaticReaderCategoryResolver(), 50)
				.add(notVerifiedStudentToAdultAutomaticReaderCategoryResolver(), 60)
				.add(studentToAdultAutomaticReaderCategoryResolver(), 70)
				.add(anyToStudentAutomaticReaderCategoryResolver(), 80)
				.add(anyToTeacherAutomaticReaderCategoryResolver(), 90)
				.add(retireeAutomaticReaderCategoryResolver(), 100)
				.add(childAutomaticReaderCategoryResolver(), 110)
				.add(anyToRetireeAutomaticReaderCategoryResolver(), 120)
				.add(anyToBlindAutomaticReaderCategoryResolver(), 130)
				.add(anyToZtpAutomaticReaderCategoryResolver(), 140);
	}

	/**
	 * ENABLE_AUTOMATIC_READER_CATEGORY_RESOLVER is also asserted by discountApprovalResolver, so
	 * turning it off affects both the resolver chain and discount approval.
	 */
	@Bean
	public AutomaticReaderCategoryResolver enabledAutomaticReaderCategoryResolver() {
		return new EnabledAutomaticReaderCategoryResolver(enableAutomaticReaderCategoryResolving());
	}

	/**
	 * Private and not a bean, so each caller gets its own provider over the same setting key.
	 */
	private ContextualProvider<Department, @NonNull Boolean> enableAutomaticReaderCategoryResolving() {
		return settingLoader.getDepartmentedProvider(
				ReaderAccountSettingKeys.ENABLE_AUTOMATIC_READER_CATEGORY_RESOLVER
		);
	}

	@Bean
	public AutomaticReaderCategoryResolver unchangeableCategoryAutomaticReaderCategoryResolver() {
		return new UnchangeableCategoryAutomaticReaderCategoryResolver(unchangeableReaderCategories());
	}

	/**
	 * The setting holds category ids; getAllByIds of an adapter over readerCategoryLoader turns
	 * them into categories on each read.
	 */
	@Bean
	public ContextualProvider<Department, @NonNull List<ReaderCategory>> unchangeableReaderCategories() {
		return settingLoader.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_UNCHANGEABLE_READER_CATEGORIES)
				.andThen(new AllByIdsLoadableByIdLoaderAdapter(readerCategoryLoader)::getAllByIds);
	}

	@Bean
	public AutomaticReaderCategoryResolver personHasValidRegistrationAutomaticReaderCategoryResolver() {
		return new PersonHasValidRegistrationAutomaticReaderCategoryResolver();
	}

	/**
	 * Retiree resolver: the nullable age limit, the retiree category and the trusted source
	 * predicate.
	 */
	@Bean
	public AutomaticReaderCategoryResolver retireeAutomaticReaderCategoryResolver() {
		return new RetireeAutomaticReaderCategoryResolver(
				retireeAgeLimitProvider(), retireeReaderCategoryProvider(), trustedUserAndSourcePredicate()
		);
	}

	/**
	 * Child resolver: the child age limit and category, and the same trusted source predicate.
	 */
	@Bean
	public AutomaticReaderCategoryResolver childAutomaticReaderCategoryResolver() {
		return new ChildAutomaticReaderCategoryResolver(
				childAgeLimitProvider(), childReaderCategoryProvider(), trustedUserAndSourcePredicate()
		);
	}

	/**
	 * Uses the child limit together with the not-verified student limit, and the child and student
	 * categories.
	 */
	@Bean
	public AutomaticReaderCategoryResolver childrenToStudentAutomaticReaderCategoryResolver() {
		return new ChildrenToStudentAutomaticReaderCategoryResolver(
				childAgeLimitProvider(),
				studentNotVerifiedAgeLimitProvider(),
				childReaderCategoryProvider(),
				studentReaderCategoryProvider()
		);
	}

	/**
	 * Gets the student age limit, the student category, and the default category resolved with
	 * plain andThen through readerCategoryLoader.getById.
	 */
	@Bean
	public AutomaticReaderCategoryResolver studentToAdultAutomaticReaderCategoryResolver() {
		return new StudentToDefaultAutomaticReaderCategoryResolver(
				studentAgeLimitProvider(),
				studentReaderCategoryProvider(),
				defaultReaderCategoryProvider().andThen(readerCategoryLoader::getById)
		);
	}

	/**
	 * Gets the not-verified student age limit and the default category resolved with plain
	 * andThen.
	 */
	@Bean
	public AutomaticReaderCategoryResolver notVerifiedStudentToAdultAutomaticReaderCategoryResolver() {
		return new NotVerifiedStudentToAdultAutomaticReaderCategoryResolver(
				studentNotVerifiedAgeLimitProvider(),
				defaultReaderCategoryProvider().andThen(readerCategoryLoader::getById)
		);
	}

	/**
	 * Both categories are resolved with andThenFastReturningNull, so an unset full-registration or
	 * default category id yields null rather than a lookup.
	 */
	@Bean
	public AutomaticReaderCategoryResolver fullRegistrationToDefaultAutomaticReaderCategoryResolver() {
		return new FullRegistrationToDefaultAutomaticReaderCategoryResolver(
				defaultByReaderFullRegistrationReaderCategory()
						.andThenFastReturningNull(readerCategoryLoader::getById),
				defaultReaderCategoryProvider()
						.andThenFastReturningNull(readerCategoryLoader::getById),
				trustedUserAndSourcePredicate()
		);
	}

	/**
	 * Discount resolvers differ only in the category provider and the service property key passed:
	 * "student" here, then "teacher", "blind", "retiree" and, for the generic ZTP one, "ztp".
	 */
	@Bean
	public AutomaticReaderCategoryResolver anyToStudentAutomaticReaderCategoryResolver() {
		return new DiscountServicePropsAutomaticReaderCategoryResolver(
				studentReaderCategoryProvider(),
				servicePropertyHelper,
				"student"
		);
	}

	@Bean
	public AutomaticReaderCategoryResolver anyToTeacherAutomaticReaderCategoryResolver() {
		return new DiscountServicePropsAutomaticReaderCategoryResolver(
				teacherReaderCategoryProvider(),
				servicePropertyHelper,
				"teacher"
		);
	}

	@Bean
	public AutomaticReaderCategoryResolver anyToBlindAutomaticReaderCategoryResolver() {
		return new DiscountServicePropsAutomaticReaderCategoryResolver(
				blindReaderCategoryProvider(),
				servicePropertyHelper,
				"blind"
		);
	}

	/**
	 * ZTP resolver: the child age limit, the child, child ZTP and ZTP categories, and
	 * genericZtpAutomaticReaderCategoryResolver as a nested resolver.
	 */
	@Bean
	public AutomaticReaderCategoryResolver anyToZtpAutomaticReaderCategoryResolver() {
		return new ZtpAutomaticReaderCategoryResolver(
				childAgeLimitProvider(),
				childReaderCategoryProvider(),
				childZtpReaderCategoryProvider(),
				ztpReaderCategoryProvider(),
				genericZtpAutomaticReaderCategoryResolver()
		);
	}

	@Bean
	public AutomaticReaderCategoryResolver anyToRetireeAutomaticReaderCategoryResolver() {
		return new DiscountServicePropsAutomaticReaderCategoryResolver(
				retireeReaderCategoryProvider(),
				servicePropertyHelper,
				"retiree"
		);
	}

	@Bean
	public AutomaticReaderCategoryResolver genericZtpAutomaticReaderCategoryResolver() {
		return new DiscountServicePropsAutomaticReaderCategoryResolver(
				ztpReaderCategoryProvider(),
				servicePropertyHelper,
				"ztp"
		);
	}

	/**
	 * Declared non-null and resolved with plain andThen, unlike the nullable category providers
	 * below.
	 */
	@Bean
	public ContextualProvider<Department, @NonNull ReaderCategory> retireeReaderCategoryProvider() {
		return settingLoader
				.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_RETIREE_READER_CATEGORY_ID)
				.andThen(readerCategoryLoader::getById);
	}

	@Bean
	public ContextualProvider<Department, @Nullable Integer> retireeAgeLimitProvider() {
		return settingLoader.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_RETIREE_AGE_LIMIT);
	}

	@Bean
	public ContextualProvider<Department, @Nullable Integer> childAgeLimitProvider() {
		return settingLoader.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_CHILD_AGE_LIMIT);
	}

	@Bean
	public ContextualProvider<Department, @Nullable Integer> studentNotVerifiedAgeLimitProvider() {
		return settingLoader.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_STUDENT_NOT_VERIFIED_AGE_LIMIT);
	}

	@Bean
	public ContextualProvider<Department, @Nullable Integer> studentAgeLimitProvider() {
		return settingLoader.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_STUDENT_AGE_LIMIT);
	}

	@Bean
	public ContextualProvider<Department, @Nullable ReaderCategory> childReaderCategoryProvider() {
		return settingLoader
				.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_CHILD_READER_CATEGORY_ID)
				.andThenFastReturningNull(readerCategoryLoader::getById);
	}

	@Bean
	public ContextualProvider<Department, @Nullable ReaderCategory> studentReaderCategoryProvider() {
		return settingLoader
				.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_STUDENT_READER_CATEGORY_ID)
				.andThenFastReturningNull(readerCategoryLoader::getById);
	}

	@Bean
	public ContextualProvider<Department, @Nullable ReaderCategory> blindReaderCategoryProvider() {
		return settingLoader
				.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_BLIND_READER_CATEGORY_ID)
				.andThenFastReturningNull(readerCategoryLoader::getById);
	}

	@Bean
	public ContextualProvider<Department, @Nullable ReaderCategory> ztpReaderCategoryProvider() {
		return settingLoader
				.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_ZTP_READER_CATEGORY_ID)
				.andThenFastReturningNull(readerCategoryLoader::getById);
	}

	@Bean
	public ContextualProvider<Department, @Nullable ReaderCategory> childZtpReaderCategoryProvider() {
		return settingLoader
				.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_CHILD_ZTP_READER_CATEGORY_ID)
				.andThenFastReturningNull(readerCategoryLoader::getById);
	}

	@Bean
	public ContextualProvider<Department, @Nullable ReaderCategory> teacherReaderCategoryProvider() {
		return settingLoader
				.getDepartmentedProvider(ReaderAccountSettingKeys.READER_ACCOUNT_TEACHER_READER_CATEGORY_ID)
				.andThenFastReturningNull(readerCategoryLoader::getById);
	}

	/**
	 * One predicate over INTERNAL_SOURCE_IS_TRUSTED, shared by the retiree, child and
	 * full-registration resolvers.
	 */
	@Bean
	public TrustedUserAndSourcePredicate trustedUserAndSourcePredicate() {
		return new TrustedUserAndSourcePredicate(
				settingLoader.getDepartmentedProvider(ReaderAccountSettingKeys.INTERNAL_SOURCE_IS_TRUSTED)
		);
	}

	@Bean
	public ReaderCategoryApiController readerCategoryApiController() {
		return new ReaderCategoryApiController(readerCategoryLoader, readerCategorySaver());
	}

	/**
	 * The fallback category is whatever DefaultProvider.byFirst takes from readerCategoryLoader;
	 * userDefaultsProvider gets it.
	 */
	@Bean
	public Provider<ReaderCategory> fallbackReaderCategoryProvider() {
		return DefaultProvider.byFirst(readerCategoryLoader);
	}

	@Bean
	public Codebook<Periodicity, Integer> periodicityCodebook() {
		return Periodicity.CODEBOOK;
	}

	@Bean
	public Saver<ReaderCategory, ReaderCategory> readerCategorySaver() {
		// The category is converted to an entity for saving, the generated id is copied back
		// through setId, and the ReaderCategory cache is cleared, and so are the department
		// relations, which hold the categories they were loaded with. Without that clearing,
		// loaders would keep serving the old category after a save.
		return saverBuilderFactory
				.<ReaderCategory, String>saver()
				.intermediateConverting(new ReaderCategoryToEntityConverter())
				.idSetting(ReaderCategoryEntity.class, EToEConverter.create(), IdSettable::setId)
				.withClearedCacheName(ReaderCategory.class.getSimpleName())
				.withClearedCacheName(ReaderCategoryDepartmentRelation.class.getSimpleName())
				.build();
	}

	/**
	 * Relations are read by JPA, converted with departments and categories looked up through
	 * adapters over the two codebooks, and kept in a static cache under the
	 * ReaderCategoryDepartmentRelation name, the same name readerCategorySaver clears.
	 */
	@Bean
	public Codebook<ReaderCategoryDepartmentRelation, UUID> readerCategoryByDepartmentLoader() {
		return codebookLoaderBuilderFactory
				.create()
				.providedByJpa(ReaderCategoryDepartmentRelationEntity.class)
				.converted(new EntityToReaderCategoryDepartmentRelationConverter(
						new AllByIdsLoadableByAllValuesProviderAdapter<>(departmentLoader),
						new AllByIdsLoadableByAllValuesProviderAdapter<>(readerCategoryLoader)
				))
				.staticCached(ReaderCategoryDepartmentRelation.class.getSimpleName())
                .build();
	}

	/**
	 * Uses the fixed zone CoreConstants.CZECH_TIME_ZONE_ID rather than defaultTimeZoneProvider,
	 * which registrationExtensionHelper gets. The threshold in days is wrapped by
	 * throwingWhenNull, so a department without it fails when the threshold is read.
	 */
	@Bean
	public UserRegistrationHelper userRegistrationHelper() {
		return new UserRegistrationHelper(
				userRelationsHelper,
				userLoader,
				registrationPeriodService(),
				StaticProvider.of(CoreConstants.CZECH_TIME_ZONE_ID),
				settingLoader.getDepartmentedProvider(SettingKeys.REGISTRATION_PERIOD_EXTENSION_THRESHOLD_DAYS).throwingWhenNull(),
				transactionLoader,
				typedUserBilanceSearchLoader,
				registrationFeeAmountTypeProvider,
				departmentAccessor
		);
	}

	/**
	 * The lambda hands each department to readerCategoriesForDepartment, so the list is computed
	 * again on every call.
	 */
	@Bean
	public ContextualProvider<Department, List<ReaderCategory>> readerCategoriesDepartmentedProvider() {
		return department -> readerCategoriesForDepartment(department);
	}

    /**
     * ScopedProxyMode.INTERFACES makes Spring inject a JDK proxy that implements
     * RegistrationPeriodService and forwards each call to the target bean, instead of the target
     * itself.
     */
    @Bean
    @Scope(proxyMode = ScopedProxyMode.INTERFACES)
    public RegistrationPeriodService registrationPeriodService() {
        return new AppserverRegistrationPeriodExtender(
                appserverXmlMapper,
                mappingAppserver,
                registrationFeeAmountTypeProvider,
                userEditationFactory(),
                userLoader,
                new SideThreadAuthenticationIsolator(authenticationHolder, portaroUserProvider, executorService)
        );
    }

    /**
     * Holds the proxied registrationPeriodService and userRelationsHelper;
     * debtSavingRegistrationPeriodExtender wraps it.
     */
    @Bean
    public GroupPeriodExtender groupRegistrationPeriodExtender() {
        return new GroupPeriodExtender(registrationPeriodService(), userRelationsHelper);
    }

    /**
     * Ids become categories and then a HashSet, so checkSelfExtensionByReaderCategory tests
     * membership with the categories' equals and hashCode.
     */
    @Bean
    public ContextualProvider<Department, Set<ReaderCategory>> registrationPeriodSelfExtendingReaderCategories() {
        return settingLoader.getDepartmentedProvider(SettingKeys.READER_SELF_REGISTRATION_EXTEND_READER_CATEGORIES)
                .andThen(new AllByIdsLoadableByIdLoaderAdapter<>(readerCategoryLoader)::getAllByIds)
                .andThen(HashSet::new);
    }

    /**
     * Without the sms feature, the codebook is filtered to the EMAIL and POST ids.
     */
    @Bean
    public AllValuesProvider<PrintType> allowedPrintTypeProvider() {
        if (featureManager.isEnabled("sms")) {
            return PrintType.CODEBOOK;//všechny: poštou, emailem i sms
        }
        //bez sms jen emailem a poštou
        return new FilteredAndSortedAllValuesProvider<>(PrintType.CODEBOOK,
                List.of(PrintType.EMAIL.getId(), PrintType.POST.getId()));
    }

    /**
     * True when any configured type has "Username" as its first property, and false for an empty
     * list. Example: a department with only BC and Password gives false here, while
     * passwordLoginEnabled, which looks for "Password" as the second property, gives true.
     */
    @Bean
    public ContextualProvider<Department, Boolean> usernameLoginEnabled() {
        return settingLoader.getDepartmentedProvider(SettingKeys.USER_INTERNAL_LOGIN_CREDENTIALS_PROPERTIES)
                .andThen(loginTypes -> loginTypes.stream().anyMatch(loginType -> Objects.equals(loginType.getFirstProperty(), "Username")));
    }

    @Bean
    public ContextualProvider<Department, Boolean> passwordLoginEnabled() {
        return settingLoader.getDepartmentedProvider(SettingKeys.USER_INTERNAL_LOGIN_CREDENTIALS_PROPERTIES)
                .andThen(loginTypes -> loginTypes.stream().anyMatch(loginType -> Objects.equals(loginType.getSecondProperty(), "Password")));
    }

    @Bean
    public TypedDepartmentedObjectModifier<PasswordValueEditor> optionalCommonPasswordEditorModifier() {
        return (passwordEditor, department) -> applyOptionalCommonPassword(passwordEditor, department);
    }

    @Bean
    public TypedDepartmentedObjectModifier<PasswordValueEditor> mandatoryCommonPasswordEditorModifier() {
        return (passwordEditor, department) -> applyMandatoryCommonPassword(passwordEditor, department);
    }

    @Bean
    public ValueEditorModifier<PasswordValueEditor, PasswordChangeRequest> passwordChangePasswordEditorAnnotationModifier() {
        return (passwordEditor, request, ctx) -> applyMandatoryPasswordEditor(passwordEditor, request, ctx);
    }

    /**
     * Each call starts from PasswordValueEditor.getEmptyEditor(), so every department gets a new
     * editor configured with its own password regex.
     */
    @Bean
    public ContextualProvider<Department, ValueEditor<?, ?, ?>> mandatoryUserPasswordEditorDepartmentedProvider() {
        return department -> mandatoryUserPasswordEditor(department);
    }

    @Bean
    public ContextualProvider<Department, ValueEditor<?, ?, ?>> optionalUserPasswordEditorDepartmentedProvider() {
        return department -> optionalUserPasswordEditor(department);
    }

    @Bean
    public UserRelationsValidator userRelationsValidator() {
        return new DefaultUserRelationsValidator(userRelationLoader);
    }

    /**
     * Validates the request and builds its relations through toFamilyRelations for the given
     * department.
     */
    @Bean
    public ContextualFunction<UserRelationsRequest, Department, List<UserRelation>> userRelationsRequestToFamilyRelationsConverter() {
        return (request, department) -> toFamilyRelations(request, department);
    }

    /**
     * Libraries are found by sigla through a SearchingByIdLoader on userSearchLoader's SIGLA list
     * property; NewLibraryCreatingContextualLibraryBySiglaLoader also gets librarySyncHelper.
     */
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

    /**
     * Holds userEditationFactory and its own SideThreadAuthenticationIsolator over
     * authenticationHolder, portaroUserProvider and executorService.
     */
    @Bean
    public LibrarySyncHelper librarySyncHelper() {
        return new LibrarySyncHelper(userEditationFactory(), new SideThreadAuthenticationIsolator(authenticationHolder, portaroUserProvider, executorService));
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerExports() {

    }

    /**
     * Handlers are added in this order: the debt-saving extension handler, given the after-payment
     * processor and the categories in NOT_AUTO_EXTENDING_CATEGORIES_ON_REGISTRATION; the
     * forbidden-internet handler, added with noInternetAccessForFullRegistrationUser's getOn as
     * its condition; and the related-users handler.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerHandlers() {
        compositeAfterSaveHandler().add(new DebtSavingRegistrationPeriodExtenderAfterSaveHandler(
                afterPaymentDebtSavingRegistrationExtensionProcessor(),
                notAutoExtendingCategoriesOnRegistration().andThen(new AllByIdsLoadableByIdLoaderAdapter<>(readerCategoryLoader)::getAllByIds)
        ));

        compositeAfterSaveHandler().ifAdd(
                noInternetAccessForFullRegistrationUser()::getOn,
                new FullRegistrationReaderForbiddenInternetServicesAfterSaveHandler(
                        defaultByReaderFullRegistrationReaderCategory().andThenFastReturningNull(readerCategoryLoader::getById),
                        userPrefAccessor
                )
        );

        // Related users are saved with the full userSaver chain, and a separate
        // SideThreadAuthenticationIsolator goes with the handler.
        compositeAfterSaveHandler().add(new GetAndSaveRelatedUsersAfterSaveHandler(
                new RelatedUsersToSaveRequestsConverter(userRelationsHelper, userLoader),
                userSaver(),
                new SideThreadAuthenticationIsolator(authenticationHolder, portaroUserProvider, executorService)
        ));
    }

    @SuppressWarnings("NullableProblems")
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {

        // An id is loaded with userLoader and must be of the wanted subtype, or
        // ConversionException is thrown; for strings, nullConvertingToNull wraps the integer
        // converter. Example: "42" becomes 42, then the Person with id 42, or a
        // ConversionException when user 42 is an Institution.
        IdToObjectConverter<Integer, Person> integerToPersonConverter = new IdToObjectConverter<>(id -> convertToPerson(id));
        IdToObjectConverter<Integer, Institution> integerToInstitutionConverter = new IdToObjectConverter<>(id -> convertToInstitution(id));

        conversionService.addConverter(String.class, Person.class, StringToIntegerToAnyConverter.nullConvertingToNull(integerToPersonConverter));
        conversionService.addConverter(Integer.class, Person.class, integerToPersonConverter);

        conversionService.addConverter(String.class, Institution.class, StringToIntegerToAnyConverter.nullConvertingToNull(integerToInstitutionConverter));
        conversionService.addConverter(Integer.class, Institution.class, integerToInstitutionConverter);
    }

    /**
     * One resolver is registered per action. Resolvers combine with PermissionResolver.and and or,
     * and other actions are referred to through permissionRegistry.getLazy; USER_PRINT and
     * USER_PERSONAL_DATA_EVIDENCE_EXPORT simply reuse USER_SHOW. The numbers given to editAction
     * and the licensed-action factories are passed to permissionFactory as they stand.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // Both the authentic evided current user and editAction(6100) must allow.
        permissionRegistry.add(SecurityActions.USERS_SHOW,
                PermissionResolver.and(
                        permissionFactory.currentEvidedAuthentic(),
                        permissionFactory.editAction(6100)
                ));

        // withoutSubject checks USERS_SHOW with no subject, then showSubjectWithDepartment checks
        // the subject department.
        permissionRegistry.add(SecurityActions.USERS_SHOW_OF_DEPARTMENT,
                PermissionResolver.and(
                        PermissionResolver.withoutSubject(permissionRegistry.getLazy(SecurityActions.USERS_SHOW)),
                        permissionFactory.showSubjectWithDepartment()
                )
        );

        // All must allow: an authentic evided current user, an evided subject user, the GDPR
        // resolver, and then either the current user can represent the subject, or USERS_SHOW
        // without subject together with showUserWithDepartment.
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

        // Allowed when checkSerialCodeEquals passes for the department, or when the exemplar's
        // department, mapped by adaptingSubject, passes USERS_SHOW_OF_DEPARTMENT.
        permissionRegistry.add(ExemplarSecurityActions.EXEMPLAR_HOLDER_NAME_SHOW,
                PermissionResolver.or(
                        (authentication, context, subject) -> checkSerialCodeEquals(authentication, context, (Exemplar) subject),
                        PermissionResolver.adaptingSubject(Exemplar::getDepartment,
                                permissionRegistry.getLazy(SecurityActions.USERS_SHOW_OF_DEPARTMENT))
                ));

        permissionRegistry.add(SecurityActions.USER_PRINT, permissionRegistry.getLazy(SecurityActions.USER_SHOW));

        // Either the current user is not evided, or he is evided, authentic and holds licensed
        // action 6104.
        permissionRegistry.add(SecurityActions.USER_CREATE,
                PermissionResolver.or(
                        permissionFactory.currentNotEvided(),
                        permissionFactory.currentEvidedAuthenticEditWithLoanLicencedAction(6104)
                ));

        // WithAllRoles: the current user must hold both ROLE_LIBRARIAN and ROLE_ADMIN, while
        // SEND_EMAIL_TO_USER below needs only one of them.
        permissionRegistry.add(SecurityActions.SOFTWARE_USER_CREATE,
                permissionFactory.currentEvidedAuthenticActiveWithAllRoles("ROLE_LIBRARIAN", "ROLE_ADMIN")
        );

        permissionRegistry.add(SecurityActions.SEND_EMAIL_TO_USER,
                permissionFactory.currentEvidedAuthenticActiveWithAnyOfRoles("ROLE_LIBRARIAN", "ROLE_ADMIN")
        );

        permissionRegistry.add(SecurityActions.SHOW_LIBRARIAN_MESSAGE,
                permissionFactory.edit()
        );

        // Needs the sms feature, the department's SMS_ENABLED setting and the edit permission, all
        // three.
        permissionRegistry.add(SecurityActions.SEND_SMS_TO_USER,
                PermissionResolver.and(
                        permissionFactory.feature("sms"),
                        permissionFactory.enabled(settingLoader.getDepartmentedProvider(SettingKeys.SMS_ENABLED), Texts.ofNative("SMS is not enabled")),
                        permissionFactory.edit()
                )
        );

        // A user may always edit himself; anyone else needs licensed action 6105 and edit rights
        // on the user's readable departments.
        permissionRegistry.add(SecurityActions.USER_EDIT,
                PermissionResolver.or(
                        permissionFactory.currentIsSubjectUser(),
                        PermissionResolver.and(
                                permissionFactory.currentEvidedAuthenticEditWithLoanLicencedAction(6105),
                                permissionFactory.editOnReadableDepartmentsOfUser()
                        )
                ));

        // Unlike USER_EDIT, there is no path for the user himself: licensed action 6106 and
        // department edit rights are both needed.
        permissionRegistry.add(SecurityActions.USER_DELETE,
                PermissionResolver.and(
                        permissionFactory.currentEvidedAuthenticEditWithLoanLicencedAction(6106),
                        permissionFactory.editOnReadableDepartmentsOfUser()
                ));

        // An interlibrary loan request (seeking) of a requester: the reader himself, or those who
        // may edit (as seekings are searched).
        permissionRegistry.add(IllLoanSecurityActions.SEEKING_REQUEST_CREATE_OF_REQUESTER,
                PermissionResolver.or(
                        permissionFactory.currentEvidedAuthenticActiveIsSubjectUser(),
                        permissionFactory.edit()
                ));

        // The names and checks cross: USER_PASSWORD_CHANGE uses checkPasswordChangeNotEmpty, and
        // USER_PASSWORD_SET uses checkPasswordChangeAllowed.
        permissionRegistry.add(InternalAuthSecurityActions.USER_PASSWORD_CHANGE,
                (authentication, context, subject) -> checkPasswordChangeNotEmpty(authentication, context, (User) subject)
        );
        permissionRegistry.add(InternalAuthSecurityActions.USER_PASSWORD_SET,
                (authentication, context, subject) -> checkPasswordChangeAllowed(authentication, context, (User) subject)
        );
        // All must allow: username login enabled, an evided subject, a current authentication no
        // better than one public factor, no username yet, and neither external-identity check
        // refusing.
        permissionRegistry.add(CredentialsRegistrationSecurityActions.USER_USERNAME_CREATE,
                PermissionResolver.and(
                        permissionFactory.enabled(usernameLoginEnabled(), Texts.ofNative("Authentication with username is not enabled")),
                        permissionFactory.subjectUserIsEvided(),
                        (authentication, context, subject) -> checkUsernameCreationAuthenticity(authentication, context, (User) subject),
                        (authentication, context, subject) -> checkUsernameNotSet(authentication, context, (User) subject),
                        (authentication, context, subject) -> checkBankIdLoginUnavailableForUsername(authentication, context, (User) subject),
                        (authentication, context, subject) -> checkMojeIdLoginUnavailableForUsername(authentication, context, (User) subject)
                )
        );
        // The same chain for passwords, plus the rule that the current user is the subject user;
        // the password must not be set yet.
        permissionRegistry.add(CredentialsRegistrationSecurityActions.USER_PASSWORD_CREATE,
                PermissionResolver.and(
                        permissionFactory.enabled(passwordLoginEnabled(), Texts.ofNative("Authentication with password is not enabled")),
                        permissionFactory.subjectUserIsEvided(),
                        permissionFactory.currentIsSubjectUser(),
                        (authentication, context, subject) -> checkPasswordCreationAuthenticity(authentication, context, (User) subject),
                        (authentication, context, subject) -> checkPasswordNotSet(authentication, context, (User) subject),
                        (authentication, context, subject) -> checkBankIdLoginUnavailable(authentication, context, (User) subject),
                        (authentication, context, subject) -> checkMojeIdLoginUnavailable(authentication, context, (User) subject)
                )
        );
        // Credentials may be created when either the username or the password action allows it.
        permissionRegistry.add(CredentialsRegistrationSecurityActions.USER_CREDENTIALS_CREATE,
                PermissionResolver.or(
                        permissionRegistry.getLazy(CredentialsRegistrationSecurityActions.USER_USERNAME_CREATE),
                        permissionRegistry.getLazy(CredentialsRegistrationSecurityActions.USER_PASSWORD_CREATE)
                )
        );
        permissionRegistry.add(InternalAuthSecurityActions.USER_CREDENTIALS_DELETE,
                (authentication, context, subject) -> checkPasswordDeletion(authentication, context, (User) subject)
        );


        // All four must allow: the subject is a reader on the department; the current user can
        // edit, or the subject is an evided active unblocked reader; the subject has extendable
        // users; and self-extension is open to all, or by category whitelist, or the licensed
        // action 6120 is held. Example: a reader without that action, where extension for all is
        // off, passes only if his category is whitelisted.
        permissionRegistry.add(SecurityActions.USER_REGISTRATION_PERIOD_EXTEND,
                PermissionResolver.and(
                        (authentication, context, subject) -> checkUserIsReaderForExtension(authentication, context, (User) subject),
                        PermissionResolver.or(
                                permissionFactory.edit(),
                                permissionFactory.subjectUserIsEvidedActiveUnblockedReader()
                        ),
                        (authentication, context, subject) -> checkRegistrationExtendableUsers(authentication, context, (User) subject),
                        PermissionResolver.or(
                                (authentication, context, subject) -> checkSelfExtensionForAllUsers(authentication, context, (User) subject),
                                (authentication, context, subject) -> checkSelfExtensionByReaderCategory(authentication, context, (User) subject),
                                permissionFactory.currentEvidedAuthenticEditWithLoanLicencedAction(6120)
                        )
                )
        );


        // The whole decision comes from checkPersonEditPermission for the subject user.
        permissionRegistry.add(SecurityActions.USER_REGISTRATION_AGREEMENT_PRINT,
                (authentication, context, subject) -> checkPersonEditPermission(authentication, context, (User) subject)
        );


        // A user may edit his own preferences; anyone else needs ROLE_ADMIN.
        permissionRegistry.add(SecurityActions.USER_PREFERENCES_EDIT,
                PermissionResolver.or(
                        permissionFactory.currentIsSubjectUser(),
                        permissionFactory.currentEvidedAuthenticActiveWithAllRoles("ROLE_ADMIN")
                )
        );


        permissionRegistry.add(SecurityActions.USER_PERSONAL_DATA_EVIDENCE_EXPORT,
                permissionRegistry.getLazy(SecurityActions.USER_SHOW)
        );

        // The subject is Void; the check looks only at the current authentication.
        permissionRegistry.add(SecurityActions.FOREIGN_SYSTEM_SYNCHRONIZATION_RUN,
                (authentication, context, subject) -> isVerbisOrLibrarianAllowed(authentication, context, (Void) subject)
        );

        // Needs the department's discount request switch and the edit permission.
        permissionRegistry.add(DiscountSecurityActions.DISCOUNT_APPROVAL_SHOW,
                PermissionResolver.and(
                        permissionFactory.enabled(discountRequestEnabledProvider(), Texts.ofNative("Discount approval is not enabled")),
                        permissionFactory.edit()
                )
        );
        // Show is checked without a subject, and USER_EDIT is checked on the subject user, so both
        // the discount rights and edit rights on that user are needed.
        permissionRegistry.add(DiscountSecurityActions.DISCOUNT_APPROVAL_SHOW_AND_EDIT,
                PermissionResolver.and(
                        PermissionResolver.withoutSubject(permissionRegistry.getLazy(DiscountSecurityActions.DISCOUNT_APPROVAL_SHOW)),
                        permissionRegistry.getLazy(SecurityActions.USER_EDIT))
        );
    }

    /**
     * Allows a fixed application account by its username, or any user holding ROLE_LIBRARIAN or
     * ROLE_ADMIN; everyone else gets cannot.
     */
    private static PermissionResult isVerbisOrLibrarianAllowed(UserAuthentication auth, Department ctx, Void none) {
        if ("verbisapplication".equals(auth.getActiveUser().getUsername())) return allow();
        if (ListUtil.hasAny(auth.getRole(), "ROLE_LIBRARIAN", "ROLE_ADMIN")) return allow();
        return cannot(auth);
    }

    /**
     * Checks in order: a non-Person subject is pointless, a subject without a reader role on the
     * department gets cannot, the user himself is allowed, otherwise licensed action 6131 must not
     * be forbidden and then department edit rights decide.
     */
    private PermissionResult checkPersonEditPermission(UserAuthentication auth, Department ctx, User user) {
        if (!(user instanceof Person)) return pointless(Texts.ofNative("User must be a person"));
        if (!user.hasRoleOn(ReaderRole.class, ctx)) return cannot(auth);
        if (auth.getActiveUser().equals(user)) return allow();
        PermissionResult action = permissionFactory.currentEvidedAuthenticEditWithLoanLicencedAction(6131).can(auth, ctx, null);
        if (action.forbidden()) return action;
        return permissionFactory.editOnReadableDepartmentsOfUser().can(auth, ctx, user);
    }

    /**
     * Looks only at reader roles on the given department. Example: whitelist {Student} and a
     * reader role on that department with category Student gives allow; with category Adult, or
     * with the role on another department only, the refusal text is returned.
     */
    private PermissionResult checkSelfExtensionByReaderCategory(UserAuthentication auth, Department ctx, User user) {
        Set<ReaderCategory> selfExtendableReaderCategories = registrationPeriodSelfExtendingReaderCategories().getOn(ctx);
        boolean canUserExtendSelfByIni = user.roleStreamOn(ReaderRole.class, ctx)
                .map(ReaderRole::getReaderCategory)
                .anyMatch(selfExtendableReaderCategories::contains);
        return ifCan(canUserExtendSelfByIni, auth, () ->
                Texts.ofNative("User cannot extend registration by hiself (users's reader category is not in whitelist)"));
    }

    /**
     * Both must hold: READER_SELF_REGISTRATION_EXTEND_FOR_ALL_USERS is on for the department, and
     * the current active user is the subject.
     */
    private PermissionResult checkSelfExtensionForAllUsers(UserAuthentication auth, Department ctx, User user) {
        return ifCan(settingLoader.getOn(SettingKeys.READER_SELF_REGISTRATION_EXTEND_FOR_ALL_USERS, ctx)
                        && auth.getActiveUser().equals(user), auth,
                () -> Texts.ofNative("User cannot extend registration by hiself"));
    }

    /**
     * Asks userRegistrationHelper whether the subject has any users whose registration can be
     * extended on the department.
     */
    private PermissionResult checkRegistrationExtendableUsers(UserAuthentication auth, Department ctx, User user) {
        return ifCan(userRegistrationHelper().hasAnyRegistrationExtendableUsers(user, ctx), auth,
                () -> Texts.ofNative("Subject user does not have any registration extendable users"));
    }

    /**
     * Static check: the subject must have a reader role on the department.
     */
    private static PermissionResult checkUserIsReaderForExtension(UserAuthentication auth, Department ctx, User user) {
        return ifCan(user.hasRoleOn(ReaderRole.class, ctx), auth,
                () -> Texts.ofNative("User is not a reader, nothing to extend"));
    }

    /**
     * Checks in order: a user with neither username nor password hash gets pointless, disabled
     * password login gets disabledFeature, and department edit rights decide the rest.
     */
    private PermissionResult checkPasswordDeletion(UserAuthentication auth, Department ctx, User user) {
        if (user.getUsername() == null && user.getPasswordHash() == null) return pointless(Texts.ofNative("User has not username or password to delete"));
        if (!passwordLoginEnabled().getOn(ctx)) return disabledFeature(Texts.ofNative("Password authentication is not enabled"));
        return permissionFactory.editOnReadableDepartmentsOfUser().can(auth, ctx, user);
    }

    /**
     * isEqualOrWorseThan(ONE_PUBLIC_FACTOR) lets only a session authenticated no better than one
     * public factor create a password, so a user signed in more strongly gets the refusal text.
     */
    private static PermissionResult checkPasswordCreationAuthenticity(UserAuthentication auth, Department ctx, User user) {
        return ifCan(auth.getAuthenticity().isEqualOrWorseThan(Authenticity.ONE_PUBLIC_FACTOR), auth,
                () -> Texts.ofNative("Cannot create new pasword out of first-login process"));
    }

    /**
     * A null hash counts as not set; the refusal text has a Czech variant added.
     */
    private static PermissionResult checkPasswordNotSet(UserAuthentication auth, Department ctx, User user) {
        return ifCan(user.getPasswordHash() == null, auth,
                () -> Texts.ofStaticallyLocalized("Password is already set, login via it, please")
                        .addCzech("Heslo je již nastaveno, přihlaste se prosím pomocí něj."));
    }

    /**
     * Looks at the current active user, not the subject: a Person for whom
     * BankIDUserHelper.isBankIDUser holds gets disabledFeature, anyone else allow.
     */
    private static PermissionResult checkBankIdLoginUnavailable(UserAuthentication auth, Department ctx, User user) {
        return auth.getActiveUser() instanceof Person p && BankIDUserHelper.isBankIDUser(p)
                ? disabledFeature(Texts.ofNative("K přihlašování prosím použijte BankID, které již máte nastavené"))
                : allow();
    }

    /**
     * The same rule as the bank check, using MojeIDUserHelper.isMojeIDUser on the current active
     * user.
     */
    private static PermissionResult checkMojeIdLoginUnavailable(UserAuthentication auth, Department ctx, User user) {
        return auth.getActiveUser() instanceof Person p && MojeIDUserHelper.isMojeIDUser(p)
                ? disabledFeature(Texts.ofNative("K přihlašování prosím použijte MojeID, které již máte nastavené"))
                : allow();
    }

    /**
     * The same authenticity rule as for password creation, with its own refusal text.
     */
    private static PermissionResult checkUsernameCreationAuthenticity(UserAuthentication auth, Department ctx, User user) {
        return ifCan(auth.getAuthenticity().isEqualOrWorseThan(Authenticity.ONE_PUBLIC_FACTOR), auth,
                () -> Texts.ofNative("Cannot create new username out of first-login process"));
    }

    /**
     * A null username counts as not set; the refusal text has a Czech variant added.
     */
    private static PermissionResult checkUsernameNotSet(UserAuthentication auth, Department ctx, User user) {
        return ifCan(user.getUsername() == null, auth,
                () -> Texts.ofStaticallyLocalized("Username is already set, login via it, please")
                        .addCzech("Uživatelské jméno je již nastaveno, přihlaste se prosím pomocí něj."));
    }

    /**
     * The same bank check, registered for username creation.
     */
    private static PermissionResult checkBankIdLoginUnavailableForUsername(UserAuthentication auth, Department ctx, User user) {
        return auth.getActiveUser() instanceof Person p && BankIDUserHelper.isBankIDUser(p)
                ? disabledFeature(Texts.ofNative("K přihlašování prosím použijte BankID, které již máte nastavené"))
                : allow();
    }

    /**
     * The same MojeID check, registered for username creation.
     */
    private static PermissionResult checkMojeIdLoginUnavailableForUsername(UserAuthentication auth, Department ctx, User user) {
        return auth.getActiveUser() instanceof Person p && MojeIDUserHelper.isMojeIDUser(p)
                ? disabledFeature(Texts.ofNative("K přihlašování prosím použijte MojeID, které již máte nastavené"))
                : allow();
    }

    /**
     * Checks in order: password login must be enabled, the current user must be the subject, then
     * either one confidential factor or the "password-recreation" scope allows; otherwise the
     * result is insufficient.
     */
    private PermissionResult checkPasswordChangeAllowed(UserAuthentication auth, Department ctx, User user) {
        if (!passwordLoginEnabled().getOn(ctx)) return disabledFeature(Texts.ofNative("Password authentication is not enabled"));
        if (!auth.getActiveUser().equals(user)) return cannot(auth);
        if (auth.getAuthenticity().isAtLeast(Authenticity.ONE_CONFIDENTAL_FACTOR)) return allow();
        if (auth.hasScope("password-recreation")) return allow();
        return PermissionResult.insufficient();
    }

    /**
     * Checks in order: a null or empty hash gives pointless, disabled password login gives
     * disabledFeature, an authentication refused by currentEvidedAuthentic is returned as is, and
     * then only the user himself is allowed.
     */
    private PermissionResult checkPasswordChangeNotEmpty(UserAuthentication auth, Department ctx, User user) {
        if (StringUtil.isNullOrEmpty(user.getPasswordHash())) return pointless(Texts.ofNative("User has not any password to change"));
        if (!passwordLoginEnabled().getOn(ctx)) return disabledFeature(Texts.ofNative("Password authentication is not enabled"));
        PermissionResult authentic = permissionFactory.currentEvidedAuthentic().can(auth, ctx, null);
        if (authentic.forbidden()) return authentic;
        if (!auth.getActiveUser().equals(user)) return cannot(auth);
        return allow();
    }

    /**
     * Compares the department's serial code with a fixed literal; the exemplar argument is not
     * used.
     */
    private PermissionResult checkSerialCodeEquals(UserAuthentication auth, Department ctx, Exemplar exemplar) {
        return ifCan(serialCodeProvider.getOn(ctx).equals("100007000029"), auth);
    }

    /**
     * Whatever userLoader.getById does for an unknown id passes through; a user of another type
     * gives ConversionException.
     */
    private Institution convertToInstitution(Integer userId) throws ItemNotFoundException {
        var user = userLoader.getById(userId);
        if (user instanceof Institution) return (Institution) user;
        throw new ConversionException("User with given id is not a Institution");
    }

    private Person convertToPerson(Integer userId) throws ItemNotFoundException {
        var user = userLoader.getById(userId);
        if (user instanceof Person) return (Person) user;
        throw new ConversionException("User with given id is not a person");
    }

    /**
     * The locale comes from the current active user for the messages of the validation errors. The
     * target is checked first, then each source as a family member, then the representative, and
     * the first failure throws before the relations are returned.
     */
    private List toFamilyRelations(UserRelationsRequest userRelationsRequest, Department ctx) {
        Locale locale = userLocaleResolver.resolveLocale(authenticationHolder.getCurrentAuth().getActiveUser(), ctx);
        userRelationsValidator().canBeFamily(userRelationsRequest.target()).throwIfInvalid(translator, ctx, locale);
        userRelationsRequest.sources().stream()
                .map(member -> userRelationsValidator().canBeFamilyMember(member, userRelationsRequest.representative(), userRelationsRequest.target()))
                .forEach(validationResult -> validationResult.throwIfInvalid(translator, ctx, locale));
        // Example: sources [A, B], representative R and target F give [A member of F, B member of
        // F, R representer of F, R member of F]; without a representative only the two member
        // relations remain.
        ArrayList<UserRelation> relations = new ArrayList<>(ListUtil.convert(userRelationsRequest.sources(), given -> createMemberRelation(userRelationsRequest, given)));
        if (userRelationsRequest.representative() != null) {
            userRelationsValidator().canBeRepresentative(userRelationsRequest.representative()).throwIfInvalid(translator, ctx, locale);
            relations.add(createRepresenterOf(userRelationsRequest.representative(), userRelationsRequest.target()));
            relations.add(createMemberOf(userRelationsRequest.representative(), userRelationsRequest.target()));
        }
        return relations;
    }

    private static UserRelation createMemberRelation(UserRelationsRequest userRelationsRequest, User user) {
        return createMemberOf(user, userRelationsRequest.target());
    }

    /**
     * Starts from an empty editor, so the result carries only the optional settings for the
     * department.
     */
    private ValueEditor optionalUserPasswordEditor(Department department) throws ItemNotFoundException {
        return optionalCommonPasswordEditorModifier().modify(PasswordValueEditor.getEmptyEditor(), department);
    }

    private ValueEditor mandatoryUserPasswordEditor(Department department) throws ItemNotFoundException {
        return mandatoryCommonPasswordEditorModifier().modify(PasswordValueEditor.getEmptyEditor(), department);
    }
    
    /**
     * The form object is not used; the editor gets the same mandatory settings as any other
     * password editor in the department.
     */
    private PasswordValueEditor applyMandatoryPasswordEditor(PasswordValueEditor editor, PasswordChangeRequest formObject, Department ctx) {
        return mandatoryCommonPasswordEditorModifier().modify(editor, ctx);
    }

    /**
     * Mandatory is the optional setup followed by withRequired(true).
     */
    private PasswordValueEditor applyMandatoryCommonPassword(PasswordValueEditor editor, Department ctx) {
        return optionalCommonPasswordEditorModifier().modify(editor, ctx)
                .withRequired(true);
    }

    /**
     * Adds confirmation, a maximum length of 80, the department's USER_PASSWORD_REGEX as the
     * pattern, and a message for a pattern failure, taken from a message code or else a fixed
     * Czech text.
     */
    private PasswordValueEditor applyOptionalCommonPassword(PasswordValueEditor editor, Department ctx) {
        return editor
                .withConfirmation(true)
                .withMaxLength(80)
                .withPattern(settingLoader.getDepartmentedProvider(UserSettingKeys.USER_PASSWORD_REGEX).getOn(ctx))
                .addLocalization(LocalizationsAwareValueEditor.ValidationsLocalizationCodes.PATTERN, Texts.ofMessageCodedOrNativeOrEmptyNative("ctenar.PasswordRegexMessage", "Heslo je příliš slabé"));
    }

    // Categories bound to any department of the family, plus all categories not bound to any department
    private List readerCategoriesForDepartment(Department department) throws ItemNotFoundException {
        // Family scope of the given department; only relations whose department is in this set
        // count below.
        var allDepartments = departmentAccessor.getAllByScope(department, HierarchyLoadScope.FAMILY);

        // Each category that appears in at least one relation, listed once.
        var allReaderCategoriesWhichHaveDepartmentConstraint = readerCategoryByDepartmentLoader().getAll()
                .stream()
                .map(ReaderCategoryDepartmentRelation::getReaderCategory)
                .distinct()
                .toList();
        var allReaderCategoriesWhichDoNotHaveDepartmentConstraint = new ArrayList<>(readerCategoryLoader.getAll());
        // This removes from a copy of the list readerCategoryLoader.getAll() returned (its cache's
        // own list); what is left are the categories that appear in no department relation.
        allReaderCategoriesWhichDoNotHaveDepartmentConstraint.removeAll(allReaderCategoriesWhichHaveDepartmentConstraint);

        // Categories of relations whose department is in the family, each once, followed by the
        // unbound ones. Example: relations (D1, Child) and (D2, Student), categories [Adult,
        // Child, Student], family {D1}: this gives [Child], and adding the unbound Adult gives
        // [Child, Adult]; Student is left out.
        var filteredReaderCategories = readerCategoryByDepartmentLoader().getAll()
                .stream()
                .filter(category -> allDepartments.contains(category.getDepartment()))
                .map(ReaderCategoryDepartmentRelation::getReaderCategory)
                .distinct()
                .collect(Collectors.toList());
        filteredReaderCategories.addAll(allReaderCategoriesWhichDoNotHaveDepartmentConstraint);

        return filteredReaderCategories;
    }

    /**
     * Unlike the lookup in cardNumberSequenceItemLoader, this search is limited to the family of
     * the department's scope; deleted users count, and getMaxOne yields at most one id.
     */
    private Optional findUserIdByCardNumber(String cardNumber, Department department) {
        return userIdSearchLoader.getMaxOne(StaticParamsModifier.of(
                UserConstants.SearchParams.CARD_NUMBER, cardNumber,
                CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(department, HierarchyLoadScope.FAMILY),
                CoreSearchParams.INCLUDE_DELETED, true
        ));
    }

    /**
     * Field names come in a fixed order, terms first, then the statement. Example: with only the
     * statement setting on, the result is ["userStatementAccepted"], and with both off it is
     * empty.
     */
    private List registrationExtensionFields(RegistrationExtensionRequest registrationExtensionRequest, Department ctx) {
        List<String> fieldNames = new LinkedList<>();
        if (registrationExtensionAgreementSettings().getRequireTermsAndConditionsAcceptation().getOn(ctx)) fieldNames.add("termsAndConditionsAccepted");
        if (registrationExtensionAgreementSettings().getRequireUserStatementAcceptation().getOn(ctx)) fieldNames.add("userStatementAccepted");
        return fieldNames;
    }
}
