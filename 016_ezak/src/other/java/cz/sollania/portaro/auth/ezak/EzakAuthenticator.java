/*
 * Turns a parsed E-ZAK login response into a local supplier representer. authenticate rejects
 * ERROR responses, registers a provisional authenticating-person authentication and reads it back
 * as the current auth, which then acts as the editor for every write that follows.
 * getOrCreateUserAndSupplier validates the identity and then works in order: it finds or creates
 * the company authority record by ičo, then the Institution user linked to that authority, then
 * the Person matched by email. It ends by ensuring representer and member relations between that
 * person and the institution. Each step reuses an existing entity when the search finds one and
 * updates it to match the response before saving.
 */
package cz.sollania.portaro.auth.ezak;

import cz.sollania.portaro.auth.AuthenticationSetter;
import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuthProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.authority.RichAuthority;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.EditedField;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.SubfieldTypeId;
import cz.sollania.portaro.record.detail.TopfieldTypeId;
import cz.sollania.portaro.record.detail.value.StringValueCommand;
import cz.sollania.portaro.record.edit.EmptyFieldCreation;
import cz.sollania.portaro.record.edit.RecordAutoSavingPolicy;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.InstitutionType;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.contact.Contact;
import cz.sollania.portaro.user.contact.ContactSource;
import cz.sollania.portaro.user.edit.UserEditation;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.edit.request.InstitutionEditationRequest;
import cz.sollania.portaro.user.edit.request.PersonEditationRequest;
import cz.sollania.portaro.user.edit.request.SupplierAccountEditationRequest;
import cz.sollania.portaro.user.relation.UserRelation;
import cz.sollania.portaro.user.relation.UserRelationLoader;
import cz.sollania.portaro.user.relation.UserRelationsSaveRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;
import org.springframework.security.core.AuthenticationException;
import org.springframework.util.Assert;

@RequiredArgsConstructor
@Slf4j
public class EzakAuthenticator
		implements Authenticator<EzakAuthenticationRequest, EzakSuccessAuthentication> {

	/**
	 * Lookups that find existing authorities, users and relations, so a repeated login reuses them
	 * instead of creating duplicates.
	 */
	@NonNull private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
	@NonNull private final UserRelationLoader userRelationLoader;
	@NonNull private final ParameterizedSearchLoader<MapBackedParams, RichAuthority> authoritySearchLoader;
	@NonNull private final Saver<UserRelationsSaveRequest> userRelationsSaver;

	@NonNull private final UserEditationFactory userEditationFactory;
	@NonNull private final RecordEditationFactory recordEditationFactory;
	/**
	 * Supplies the fond in which new supplier authority records are created.
	 */
	@NonNull private final Provider<@NonNull Fond> supplierAuthorityFondProvider;
	/**
	 * Receives the provisional authentication in authenticate; currentAuthProvider then returns
	 * the auth that every edit below runs under.
	 */
	@NonNull private final AuthenticationSetter authenticationHolder;
	@NonNull private final CurrentAuthProvider currentAuthProvider;

	/**
	 * Authority field that holds the company data, with the subfields below for name, address, ičo
	 * and country; fillMissingFields finds or creates it.
	 */
	private static final TopfieldTypeId AUTH_F = FieldTypeId.autField("119");
	private static final SubfieldTypeId AUTH_NAME_SF = FieldTypeId.subfield(AUTH_F, "a");
	private static final SubfieldTypeId AUTH_ADDRESS_SF = FieldTypeId.subfield(AUTH_F, "b");
	private static final SubfieldTypeId AUTH_ICO_SF = FieldTypeId.subfield(AUTH_F, "7");
	private static final SubfieldTypeId AUTH_COUNTRY_SF = FieldTypeId.subfield(AUTH_F, "g");

	@Override
	public EzakSuccessAuthentication authenticate(EzakAuthenticationRequest authRequest) throws AuthenticationException {
		Response response = authRequest.getResponse();
		Department ctx = authRequest.getDepartment();
		// An ERROR status stops the login before anything is looked up or written.
		if (response.getStatus().equals("ERROR")) {
			throw new EzakErrorStatusResponseException(response.getMessage(), authRequest.getResponseXml());
		}

		// This must be registered before getCurrentAuth, because the auth read back on the next
		// line is passed as the editor to every record and user editation.
		EzakSuccessAuthentication currentExternalSuccessAuth = EzakSuccessAuthentication.ofAuthenticatingPerson(ctx);
		this.authenticationHolder.addAuthentication(currentExternalSuccessAuth);
		UserAuthentication currentExternalAuth = this.currentAuthProvider.getCurrentAuth();
		User user = getOrCreateUserAndSupplier(response, currentExternalAuth, ctx);

		log.info("Supplier {} successfully loaded", user);

		// The returned authentication holds the representer Person, not the supplier Institution.
		return new EzakSuccessAuthentication(user, ctx);
	}

	private User getOrCreateUserAndSupplier(Response response, UserAuthentication currentExternalAuth, Department ctx) {
		EzakIdentity identity = response.getIdentity();
		try {
			// Assert failures (IllegalArgumentException) and the role check
			// (IllegalStateException) are both RuntimeExceptions. They are rewrapped below as the
			// portal's AuthenticationException, keeping the cause and a user-facing text.
			validateResponseIdentity(response.getIdentity());
		}
		catch (RuntimeException e) {
			throw new cz.sollania.portaro.auth.AuthenticationException(
					String.format("Validation error while loading supplier from E-ZAK (response: %s): %s", response, e.getMessage()),
					Texts.ofNative("Validation error while loading supplier from E-ZAK: " + e.getMessage()),
					1,
					e
				);
		}

		EzakCompany ezakCompany = identity.getCompany();
		EzakUser ezakUser = identity.getUser();

		cz.sollania.portaro.record.Record supplierAuthority;
		// The authority is matched by ičo alone. An existing one has its field 119 data rewritten
		// from the response; otherwise a new record is created and published.
		Optional<RichAuthority> existingUserAuthority = this.authoritySearchLoader.getMaxOne(
				StaticParamsModifier.ofNotEmpty(RecordConstants.SearchParams.ICO, ezakCompany.getIco())
		);
		if (existingUserAuthority.isPresent()) {
			log.info("Supplier (ičo '{}') found in database", ezakCompany.getIco());
			supplierAuthority = (cz.sollania.portaro.record.Record) existingUserAuthority.get();
			checkAndSaveMissingFields(supplierAuthority, ezakCompany.getName(), ezakCompany.getIco(), ezakCompany.getAddress(), ezakCompany.getCountry(), currentExternalAuth, ctx);
		}
		else {
			log.info("No supplier with ičo '{}' in database, creating new", ezakCompany.getIco());
			supplierAuthority = createAndSaveNewSupplierAuthority(ezakCompany.getName(), ezakCompany.getIco(), ezakCompany.getAddress(), ezakCompany.getCountry(), currentExternalAuth, ctx);
		}

		// The institution is matched by the authority's kinded id rather than by ičo. That is why
		// the authority must exist first, and a newly created one must already be published here.
		Institution supplierUser = this.userSearchLoader.getMaxOne(
				StaticParamsModifier.of(UserConstants.SearchParams.USER_AUTHORITY, supplierAuthority.getKindedId())
		)
				.<Institution>map(u -> (Institution) u)
				.orElse(null);

		// Called for both found and missing institutions. Null makes it create a new company
		// institution, and in both cases the result is the saved institution.
		supplierUser = createOrFixAndSaveNewSupplierUser(
				currentExternalAuth, ctx, supplierUser, supplierAuthority, ezakCompany.getName(),
				ezakCompany.getIco(), ezakCompany.getAddress(), ezakCompany.getCountry(),
				ezakUser.getEmail(), ezakUser.getPhone().orElse(null)
		);

		// The representer is matched by email only, so the same person found from another company
		// keeps their record and only gains new relations.
		Person representer = this.userSearchLoader.getMaxOne(
				StaticParamsModifier.of(UserConstants.SearchParams.EMAIL, List.of(ezakUser.getEmail()))
		)
				.<Person>map(u -> (Person) u)
				.orElse(null);

		if (representer == null) {
			log.info("No supplier representer with email {} (in company ičo {}) in database, creating new", ezakUser.getEmail(), ezakCompany.getIco());
		}
		else {
			log.info("Supplier representer (id {} email {} in company ičo {}) found in database", representer.getId(), representer.getEmail(), ezakCompany.getIco());
		}

		representer = createOrFixAndSaveNewRepresenter(
				currentExternalAuth, ctx, representer, supplierUser,
				ezakUser.getFirstname(), ezakUser.getSurname(),
				ezakUser.getEmail(), ezakUser.getPhone().orElse(null)
		);

		return representer;
	}

	/**
	 * Builds an editation for the existing institution or a new active company tied to the
	 * authority. It queues only the changes that differ from the current values and saves them in
	 * one saveIfModified call.
	 */
	private Institution createOrFixAndSaveNewSupplierUser(
			UserAuthentication currentExternalAuth,
			Department currentDepartment,
			@Nullable Institution existing,
			cz.sollania.portaro.record.Record supplierCompanyAuthority,
			String name,
			String ico,
			String address,
			String country,
			String deprecatedRepresentedUserEmail,
			@Nullable String deprecatedRepresentedPersonPhone
	) {
		// The raw UserEditation cast lets the generic editation from the factory be used with
		// institution-specific request methods.
		UserEditation<InstitutionEditationRequest, Institution> editation = (UserEditation)
			Optional.ofNullable(existing)
					.map(u ->
							this.userEditationFactory.ofExistingUser(u, currentDepartment, currentExternalAuth)
					)
					.orElseGet(() -> {
						InstitutionEditationRequest userEditationRequest = InstitutionEditationRequest.withSupplierAccount(supplierCompanyAuthority);
						userEditationRequest.setActive(true);
						return this.userEditationFactory.ofNewInstitution(
								currentDepartment,
								currentExternalAuth,
								InstitutionType.COMPANY
						)
								.apply(userEditationRequest);
					});

		Institution u = editation.getUser();

		// Ensures the institution holds at least one supplier account by adding an empty request
		// when the list is empty.
		if (u.getSupplierAccounts().isEmpty()) {
			editation.modify(r -> Objects.requireNonNull(r.getSupplierAccounts()).map(l -> l.add(new SupplierAccountEditationRequest())));
		}

		// Authority, name and ičo are compared with Objects.equals, so unchanged values add no
		// modification.
		if (!Objects.equals(u.getAuthority(), supplierCompanyAuthority)) {
			editation.setAuthority(supplierCompanyAuthority);
		}
		if (!Objects.equals(name, u.getName())) {
			editation.modify(r -> r.setInstitutionName(Optional.of(name)));
		}
		if (!Objects.equals(ico, u.getIco())) {
			editation.modify(r -> r.setInstitutionIco(Optional.of(ico)));
		}

		// The representer's email and phone are handed to the institution's removal methods; the
		// person receives these contacts in createOrFixAndSaveNewRepresenter.
		if (deprecatedRepresentedUserEmail != null) {
			editation.removeEmailWhenNotExistsByTypeAndValue(deprecatedRepresentedUserEmail);
		}

		if (deprecatedRepresentedPersonPhone != null) {
			editation.removePhoneNumberWhenNotExistsByTypeAndValue(deprecatedRepresentedPersonPhone);
		}

		editation.saveIfModified();

		// Returns the user as the editation holds it after saving, not the u read before the
		// changes.
		return editation.getUser();
	}

	private cz.sollania.portaro.record.Record createAndSaveNewSupplierAuthority(String name, String ico, String address, String country, UserAuthentication currentExternalAuth, Department currentDepartment) {
		// The record is edited by the active user of the provisional auth. MANUAL_ONLY means
		// revisions are written only by the explicit publish call below.
		RecordEditation recordEditation = this.recordEditationFactory.on(currentDepartment)
				.by(currentExternalAuth.getActiveUser())
				.ofNew(this.supplierAuthorityFondProvider.get())
				.withRevisionSaving(RecordAutoSavingPolicy.MANUAL_ONLY)
				.build();

		fillMissingFields(recordEditation, name, ico, address, country);

		// publish is used for a new record, while checkAndSaveMissingFields uses saveIfModified
		// for an existing one.
		recordEditation.publish();

		return recordEditation.getRecord();
	}

	private void checkAndSaveMissingFields(cz.sollania.portaro.record.Record supplierAuthority, String name, String ico, String address, String country, UserAuthentication currentExternalAuth, Department currentDepartment) {
		// Same editation setup as for a new authority, but over the found record.
		RecordEditation recordEditation = this.recordEditationFactory.on(currentDepartment)
				.by(currentExternalAuth.getActiveUser())
				.ofExisting(supplierAuthority)
				.withRevisionSaving(RecordAutoSavingPolicy.MANUAL_ONLY)
				.build();

		fillMissingFields(recordEditation, name, ico, address, country);

		recordEditation.saveIfModified();
	}

	/**
	 * Despite the name, each of the four subfields is given the response value whether it already
	 * existed or not. Only a missing field or subfield is created, appended at the end; an
	 * existing one is reused via getFirstField.
	 */
	private void fillMissingFields(RecordEditation recordEditation, String name, String ico, String address, String country) {
		EditedField field = recordEditation.getFirstField(By.typeId(AUTH_F))
				.orElseGet(() -> recordEditation.createField(EmptyFieldCreation.toEnd(AUTH_F)));

		field.getFirstField(By.typeId(AUTH_NAME_SF))
				.orElseGet(() -> field.createField(EmptyFieldCreation.toEnd(AUTH_NAME_SF)))
				.setEditedValue(new StringValueCommand(name));
		field.getFirstField(By.typeId(AUTH_ADDRESS_SF))
				.orElseGet(() -> field.createField(EmptyFieldCreation.toEnd(AUTH_ADDRESS_SF)))
				.setEditedValue(new StringValueCommand(address));
		field.getFirstField(By.typeId(AUTH_ICO_SF))
				.orElseGet(() -> field.createField(EmptyFieldCreation.toEnd(AUTH_ICO_SF)))
				.setEditedValue(new StringValueCommand(ico));
		// The country is not checked in validateResponseIdentity, so it is set even when E-ZAK
		// sends it empty.
		field.getFirstField(By.typeId(AUTH_COUNTRY_SF))
				.orElseGet(() -> field.createField(EmptyFieldCreation.toEnd(AUTH_COUNTRY_SF)))
				.setEditedValue(new StringValueCommand(country));
	}

	/**
	 * Finds or creates an active person, aligns names and contacts, saves, and then makes sure the
	 * person is both representer and member of the supplier institution.
	 */
	private Person createOrFixAndSaveNewRepresenter(
			UserAuthentication currentExternalAuth,
			Department currentDepartment,
			@Nullable Person existing,
			Institution supplier,
			String firstName,
			String lastName,
			String emailString,
			@Nullable String phoneNumber
			) {
		UserEditation<PersonEditationRequest, Person> editation = (UserEditation)
				Optional.ofNullable(existing)
						.map(u ->
								this.userEditationFactory.ofExistingUser(u, currentDepartment, currentExternalAuth)
						)
						.orElseGet(() -> {
							PersonEditationRequest userEditationRequest = new PersonEditationRequest();
							userEditationRequest.setActive(true);
							return this.userEditationFactory.ofNewPerson(currentDepartment, currentExternalAuth)
									.apply(userEditationRequest);
						});

		Person u = editation.getUser();

		// Supplier accounts belong to the institution, so any on the person are cleared.
		if (!u.getSupplierAccounts().isEmpty()) {
			editation.modify(r -> Objects.requireNonNull(r.getSupplierAccounts()).ifPresent(List::clear));
		}

		if (!Objects.equals(firstName, u.getFirstName())) {
			editation.modify(r -> r.setFirstName(Optional.of(firstName)));
		}
		if (!Objects.equals(lastName, u.getLastName())) {
			editation.modify(r -> r.setLastName(Optional.of(lastName)));
		}

		if (emailString != null) {
			// Contacts are tagged EXTERNAL_EZAK and added only when no contact with the same
			// value, or the same type and value for the phone, already exists. They use u.getId()
			// from the editation's user, including for a new person.
			editation.addEmailWhenNotExistsByValue(Contact.createNewEmail(u.getId(), emailString, ContactSource.EXTERNAL_EZAK));
		}

		if (phoneNumber != null) {
			editation.addPhoneNumberWhenNotExistsByTypeAndValue(Contact.createNewSmsPhone(u.getId(), phoneNumber, ContactSource.EXTERNAL_EZAK)
			);
		}

		editation.saveIfModified();

		// vazby mezi člověkem a Společností, ve které zastupuje
		List<UserRelation> actualUserRelations = this.userRelationLoader.getAllByUser(u);
		List<UserRelation> expectedUserRelations = new ArrayList<>(actualUserRelations);
		expectedUserRelations = ListUtil.createWithAddedIfNotContains(expectedUserRelations, UserRelation.createRepresenterOf(u, supplier));
		expectedUserRelations = ListUtil.createWithAddedIfNotContains(expectedUserRelations, UserRelation.createMemberOf(u, supplier));
		if (actualUserRelations.size() != expectedUserRelations.size()) {
			// The first list passed to the save request is empty, and the second is the full
			// expected relation list, which includes the person's existing relations.
			this.userRelationsSaver.save(new UserRelationsSaveRequest(Collections.emptyList(), expectedUserRelations));
		}

		return u;
	}

	/**
	 * Only the company role must equal CONTRACTOR, so any other role, non-supplier logins
	 * included, is refused. Spring's Assert.hasText fails on null, empty or whitespace-only
	 * values. Country and phone are not checked here.
	 */
	private void validateResponseIdentity(EzakIdentity identity) {
		EzakCompany c = identity.getCompany();
		Assert.hasText(c.getRole(), "Mandatory company role (\"role\") in E-ZAK is missing");
		if (!c.getRole().equals("CONTRACTOR")) {
			throw new IllegalStateException("Login via E-ZAK is for suppliers only!");
		}
		Assert.hasText(c.getName(), "Mandatory company name (\"name\") in E-ZAK is missing");
		Assert.hasText(c.getIco(), "Mandatory ičo (\"ico\") in E-ZAK is missing");
		Assert.hasText(c.getAddress(), "Mandatory company address (\"address\") in E-ZAK is missing");

		EzakUser u = identity.getUser();
		Assert.hasText(u.getEmail(), "Mandatory email (\"email\") in E-ZAK is missing");
		Assert.hasText(u.getFirstname(), "Mandatory first name (\"firstname\") in E-ZAK is missing");
		Assert.hasText(u.getSurname(), "Mandatory last name (\"surname\") in E-ZAK is missing");
	}
}
