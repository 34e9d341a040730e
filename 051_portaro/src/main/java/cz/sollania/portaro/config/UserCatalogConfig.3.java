package cz.sollania.portaro.config;

import cz.sollania.portaro.auth.LastModificationUserAuthResolver;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.auth.internal.BarCodeAndBirthYearStringPairUserProvider;
import cz.sollania.portaro.auth.internal.InternalLoginCredentialsProperties;
import cz.sollania.portaro.auth.internal.PasswordCheckingStringPairUserProvider;
import cz.sollania.portaro.auth.internal.credentials.PasswordChanger;
import cz.sollania.portaro.auth.internal.credentials.PasswordRecreatableContextualEmailUsersLoader;
import cz.sollania.portaro.auth.internal.credentials.TokenedPasswordChangeMailRequest;
import cz.sollania.portaro.auth.password.PasswordChecker;
import cz.sollania.portaro.auth.password.PasswordEncoderDelegatingPasswordChecker;
import cz.sollania.portaro.auth.password.UniversalPasswordPasswordChecker;
import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.barcode.EanBarcodeValidator;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.PreConvertingDeleter;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.database.FlushingJpaDeleter;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.text.TextValueEditorModifier;
import cz.sollania.portaro.form.editor2.FormFieldsNamesContextualFunction;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.token.Auth0JwtTemporalTokenRepository;
import cz.sollania.portaro.token.TemporalTokenRepository;
import cz.sollania.portaro.token.UserTemporalToken;
import cz.sollania.portaro.token.UserTemporalTokenClaimExtender;
import cz.sollania.portaro.user.AllUserTypesSupportingUserRequiredPropsSetting;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.CardNumberSearchingUserByContextualIdentifierLoader;
import cz.sollania.portaro.user.CompositeExternalUserResolver;
import cz.sollania.portaro.user.ForcedUsernameUserProvider;
import cz.sollania.portaro.user.GuidExternalUserResolver;
import cz.sollania.portaro.user.NetIdExternalUserResolver;
import cz.sollania.portaro.user.SearchingContextualEmailBasicUsersLoader;
import cz.sollania.portaro.user.SearchingUserByContextualIdentifierLoader;
import cz.sollania.portaro.user.StringPairUserProvider;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.UserEditationPropsSetting;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.UserRequiredPropsSetting;
import cz.sollania.portaro.user.UserSettingKeys;
import cz.sollania.portaro.user.ValidatingUserByContextualIdentifierProvider;
import cz.sollania.portaro.user.contact.Address;
import cz.sollania.portaro.user.contact.AddressEntity;
import cz.sollania.portaro.user.contact.AddressToEntityConverter;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.user.contact.UserAddress;
import cz.sollania.portaro.user.contact.UserAddressDeleter;
import cz.sollania.portaro.user.contact.UserAddressEntity;
import cz.sollania.portaro.user.contact.UserAddressJpaDeleter;
import cz.sollania.portaro.user.contact.UserAddressLoader;
import cz.sollania.portaro.user.contact.UserAddressToEntityConverter;
import cz.sollania.portaro.user.discount.DiscountApprovalApiController;
import cz.sollania.portaro.user.discount.DiscountApprovalResolver;
import cz.sollania.portaro.user.discount.UserDiscountApprovalModifier;
import cz.sollania.portaro.user.edit.form.FormSettingsChecker;
import cz.sollania.portaro.user.edit.request.RegistrationExtensionRequest;
import cz.sollania.portaro.user.edit.validation.UserValidator;
import cz.sollania.portaro.user.edit.validation.UserValidatorImpl;
import cz.sollania.portaro.user.prop.UserServicePropertyHelper;
import cz.sollania.portaro.user.provider.AllTryingStringPairUserProvider;
import cz.sollania.portaro.user.provider.BarCodeAndLastNameStringPairUserProvider;
import cz.sollania.portaro.user.provider.BarCodeTrimmingStringPairUserProvider;
import cz.sollania.portaro.user.provider.CardNumberAndLastNameStringPairUserProvider;
import cz.sollania.portaro.user.provider.FirstEntryOnlyDelegatingStringPairUserProvider;
import cz.sollania.portaro.user.provider.PostModifyingUserProvider;
import cz.sollania.portaro.user.provider.SearchingStringPairUserProvider;
import cz.sollania.portaro.user.provider.ValidatingStringPairUserProvider;
import cz.sollania.portaro.user.registration.RegistrationExtensionAgreementSettings;
import cz.sollania.portaro.user.relation.RepresentableUserLoader;
import cz.sollania.portaro.user.role.admin.AdministratorRole;

import jakarta.persistence.EntityManager;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import lombok.val;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

@Slf4j
@RequiredArgsConstructor
@Configuration
public class UserCatalogConfig {

	@NonNull
	private final ContextualProvider<Department, @NullableNotBlank String> serverUrlProvider;

	@NonNull
	private final Provider<@NonNull String> jwtSymetricKeySecretProvider;

	@NonNull
	private final UserLoader userLoader;

	@NonNull
	private final RepresentableUserLoader representableUserLoader;

	@NonNull
	private final UserAddressLoader userAddressLoader;
	@NonNull
	private final SettingLoader settingLoader;

	@NonNull
	private final HierarchyLoader<Department> departmentAccessor;

	@NonNull
	private final Provider<@NonNull Integer> portaroUserIdProvider;

	@NonNull
	private final IdAndIdsLoadable<BasicUser, Integer> basicUserLoader;

	@NonNull
	private final ParameterizedSearchLoader<MapBackedParams, Integer> userIdSearchLoader;

	@NonNull
	private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

	@NonNull
	private final ParameterizedSearchLoader<MapBackedParams, BasicUser> basicUserSearchLoader;

	@NonNull
	private final Provider<User> suUserProvider;

	@NonNull
	private final ContextualProvider<Department, @NonNull BarCodeValidator> userBarCodeValidatorProvider;

	@NonNull
	private final ContactManager contactManager;

	@NonNull
	private final UserServicePropertyHelper userServicePropertyHelper;

	@NonNull
	private final EntityManager entityManager;

	@Bean
	public Deleter<UserAddress> pureUserAddressDeleter() {
		// Converts the domain address to its entity before deleting through a flushing JPA delete,
		// so the delete reaches the database within the current transaction rather than at commit.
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
		// Combines the user-address link deleter with the address deleter so removing a user
		// address can remove both the link and the address record.
		return new UserAddressJpaDeleter(userAddressLoader, pureUserAddressDeleter(), addressDeleter());
	}

	@Bean
	public UserValidator userValidator() {
		return new UserValidatorImpl(userIdSearchLoader, departmentAccessor, userBarCodeValidatorProvider);
	}

	@Bean
	public LastModificationUserAuthResolver lastModificationUserAuthResolver() {
		return new LastModificationUserAuthResolver(portaroUserIdProvider);
	}

	@Bean
	public UserRequiredPropsSetting userRequiredPropsSetting() {
		// "NAZEV" is passed as the fixed required field for each of the three list parameters, on
		// top of the department-level required-field settings for readers and librarians.
		return new AllUserTypesSupportingUserRequiredPropsSetting(
						settingLoader.getDepartmentedProvider(SettingKeys.USER_REQUIRED_FIELDS),
						settingLoader.getDepartmentedProvider(SettingKeys.USER_REQUIRED_FIELDS_FOR_LIBRARIAN),
						List.of("NAZEV"),
						List.of("NAZEV"),
						List.of("NAZEV"),
						contactManager,
						compositeExternalUserResolver()
		);
	}

	@Bean
	public CompositeExternalUserResolver compositeExternalUserResolver() {
		// GUID and NET ID checks are registered in that order; each is enabled per department by
		// its own boolean setting.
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
		return new DiscountApprovalApiController(discountApprovalResolver());
	}

	@Bean
	public DiscountApprovalResolver discountApprovalResolver() {
		// Both asserters take the setting value as-is, so the resolver refuses to work unless
		// discount requests and automatic reader category resolving are both enabled for the
		// department.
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

	@Bean
	public UserEditationPropsSetting userEditationPropsSetting() {
		// These field lists are read from the root department only, so they cannot differ between
		// departments.
		return new UserEditationPropsSetting(
						settingLoader.getOnRootProvidedList(SettingKeys.USER_SELF_CREATION_FIELDS),
						settingLoader.getOnRootProvidedList(SettingKeys.USER_SELF_EDITATION_FIELDS),
						settingLoader.getOnRootProvidedList(SettingKeys.READER_EDITABLE_FIELDS_BY_EDITOR)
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

	@Bean
	public FormFieldsNamesContextualFunction<RegistrationExtensionRequest, Department> registrationExtensionRequestPropsProvider() {
		return this::registrationExtensionRequestPropsFor;
	}

	@Bean
	public TypedAuthenticatedContextualObjectModifier<TokenedPasswordChangeMailRequest> tokenedPasswordChangeMailRequestPreRequiredValidationModifier() {
		// This modifier and the allowed-users resolver share one email loader, so the users
		// offered and the users validated come from the same search.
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

	@Bean
	public TemporalTokenRepository<UserTemporalToken, Department> temporalTokenRepository() {
		// The signing key does not vary by department, while the server URL does and must be
		// non-null; a department without a server URL makes token operations throw instead of
		// issuing a token with no issuer.
		return Auth0JwtTemporalTokenRepository.ofSymmetricHmac256Key(
						ContextIgnoringContextualProvider.of(jwtSymetricKeySecretProvider),
						serverUrlProvider.throwingWhenNull(),
						new UserTemporalTokenClaimExtender(basicUserLoader)
		);
	}

	@Bean
	public PasswordEncoder passwordEncoder() {
		return new BCryptPasswordEncoder();
	}

	@Bean
	public PasswordChanger passwordChanger() {
		return new PasswordChanger(
						passwordChecker(),
						userEditationFactory(),
						userLoader
		);
	}


	@Bean
	public PasswordChecker passwordChecker() {
		val pure = new PasswordEncoderDelegatingPasswordChecker(passwordEncoder());
		// The plain encoder check is wrapped so that a configured universal bcrypt hash is also
		// accepted; both layers share the same BCrypt encoder so hashes stay comparable.
		return new UniversalPasswordPasswordChecker(
						pure,
						passwordEncoder(),
						"UNIVERSAL_PASSWORD_BCRYPT_HASH_PLACEHOLDER"
		);
	}

	@Bean
	public StringPairUserProvider<Department> authenticationStringPairUserProvider() {
		val userByUsernameLoader = new SearchingUserByContextualIdentifierLoader(userSearchLoader, UserConstants.SearchParams.USERNAME);
		val userByUsernamePasswordCheckingProvider = new PasswordCheckingStringPairUserProvider<>(
						userByUsernameLoader,
						passwordChecker()
		);
		val internalCredentialsProps =
						settingLoader.<List<InternalLoginCredentialsProperties>>getDepartmentedProvider(SettingKeys.USER_INTERNAL_LOGIN_CREDENTIALS_PROPERTIES)
										.andThenContextual((ctx, properties) -> {
														// The list is rebuilt from the department's setting
														// on every lookup, so a settings change takes effect
														// without a restart; initial capacity is only a
														// sizing hint, since two entries are always added
														// before the configured ones.
														val activeAuths = new ArrayList<StringPairUserProvider<Department>>(properties.size());
														// The superuser and plain username/password logins
														// are always added first, whatever the setting
														// lists, so they cannot be switched off per
														// department and are tried before every configured
														// login type.
														activeAuths.add(
																		// superuser account "su" supplied by suUserProvider
																		new PasswordCheckingStringPairUserProvider<>(
																										new ForcedUsernameUserProvider("su", suUserProvider, userByUsernameLoader),
																										passwordChecker()
																						)
														);
														activeAuths.add(userByUsernamePasswordCheckingProvider);
														for (val loginType : properties) {
															// "-" and ("Username", "Password") add nothing: the
															// first is an explicit no-op entry, the second is
															// already covered by the provider added
															// unconditionally above. Removing these branches
															// would send both to the warning branch.
															if (loginType.is("-", null)) {
															} else if (loginType.is("Username", "Password")) {
															} else if (loginType.is("UsernameTrimmingEAN8CheckDigit", "Password")) {
																// Reuses the username/password provider, but after
																// trimming an EAN-8 check digit from the username,
																// so a scanned eight-digit code can match a username
																// stored without its check digit.
																activeAuths.add(
																				new BarCodeTrimmingStringPairUserProvider(
																								(StringPairUserProvider<Department>) userByUsernamePasswordCheckingProvider,
																								EanBarcodeValidator.EAN8_VALIDATOR
																				)
																);
															} else if (loginType.is("Username", "BC")) {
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
																activeAuths.add(
																				ValidatingStringPairUserProvider.<Department>ofFirstProperty(
																												new BarCodeAndBirthYearStringPairUserProvider(userSearchLoader),
																												userBarCodeValidatorProvider
																								)
																								.returnEmptyIfInvalid()
																);
															} else if (loginType.is("CNOrBC", "LastName")) {
																// Card number is tried first, then bar code; the bar
																// code branch is validated separately so an input
																// that is not a valid bar code only skips that
																// branch and does not stop the card number attempt.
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
																activeAuths.add(
																				new PasswordCheckingStringPairUserProvider<Department>(
																								new CardNumberSearchingUserByContextualIdentifierLoader(userSearchLoader, departmentAccessor),
																								passwordChecker()
																				)
																);
															} else if (loginType.is("BC", "Password")) {
																// Validation wraps the password check, so a
																// malformed bar code is rejected before any search
																// or password comparison and returns empty rather
																// than throwing.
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
																// Uses getMaxOne on an email search, so the lookup
																// targets a single user; the department argument is
																// ignored here.
																activeAuths.add(
																		new PasswordCheckingStringPairUserProvider<>(
																				(department, email) -> userSearchLoader.getMaxOne(
																						StaticParamsModifier.of(UserConstants.SearchParams.EMAIL, List.of(email))
																				),
																				passwordChecker()
																		)
																);
															} else if (loginType.is("LastName", "CN")) {
																activeAuths.add(
																				new SearchingStringPairUserProvider(
																												userSearchLoader,
																												UserConstants.SearchParams.LAST_NAME,
																												UserConstants.SearchParams.CARD_NUMBER
																								)
																);
															} else if (loginType.is("LastName", "BC")) {
																activeAuths.add(
																				ValidatingStringPairUserProvider.<Department>ofSecondProperty(
																												new SearchingStringPairUserProvider(userSearchLoader, UserConstants.SearchParams.LAST_NAME, UserConstants.SearchParams.BAR_CODE),
																												userBarCodeValidatorProvider
																								).returnEmptyIfInvalid()
																);
															} else if (loginType.is("Username", null)) {
																// Only the first string of the pair is used, so the
																// second is not checked at all; enabling this type
																// lets a user log in with the identifier alone.
																activeAuths.add(
																				new FirstEntryOnlyDelegatingStringPairUserProvider(userByUsernameLoader) // s prázdným heslem
																);
															} else if (loginType.is("CN", null)) {
																// Same as the username-only type: the card number
																// alone identifies the user and the second string is
																// not checked.
																activeAuths.add(
																				new FirstEntryOnlyDelegatingStringPairUserProvider(
																								new CardNumberSearchingUserByContextualIdentifierLoader(userSearchLoader, departmentAccessor)
																				) // s prázdným heslem
																);
															} else if (loginType.is("BC", null)) {
																// The bar code alone identifies the user; an invalid
																// bar code yields empty instead of an error, so the
																// next provider in the list still gets a chance.
																activeAuths.add(
																				new FirstEntryOnlyDelegatingStringPairUserProvider(
																								ValidatingUserByContextualIdentifierProvider.of(new SearchingUserByContextualIdentifierLoader(userSearchLoader, UserConstants.SearchParams.BAR_CODE), userBarCodeValidatorProvider)
																												.returnEmptyIfInvalid()
																				) // s prázdným heslem
																);
															} else {
																// Unrecognised pairs are logged and skipped rather
																// than failing, so one misconfigured entry never
																// disables the remaining login types for that
																// department.
																log.warn("Chybne nastaveny zpusob prihlaseni \"{}\", hodnota bude vynechana.", loginType);
															}
														}
														return activeAuths;
										});
		// Providers are tried in list order and the first user found wins, so the order built
		// above decides priority when two login types could match the same input.
		val allTryingStringPairUserProvider = new AllTryingStringPairUserProvider<>(internalCredentialsProps);

		// Roles are attached after a user is resolved, so "su" and "system-sba-server" get the
		// administrator role whichever login type matched them.
		return new PostModifyingUserProvider<>(allTryingStringPairUserProvider)
						.addCustomRoleByUsername("su", user -> AdministratorRole.create(user.getId()))
						.addCustomRoleByUsername("system-sba-server", user -> AdministratorRole.create(user.getId()))
				;
	}


}
