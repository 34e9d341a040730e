package cz.sollania.portaro.ext.unob;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.geo.Country;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserLoader;
import cz.sollania.portaro.ext.synchronizer.SyncItem;
import cz.sollania.portaro.ext.synchronizer.matcher.SyncedUsersComparatorFunction;
import cz.sollania.portaro.ext.unob.datatypes.EventUserLog;
import cz.sollania.portaro.ext.unob.datatypes.UnobUser;
import cz.sollania.portaro.ext.unob.datatypes.UnobUsersDataResponse;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.PhoneNumberEditationRequest;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserAddressEditationRequest;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.contact.ContactSource;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.edit.request.AddressesEditationMode;
import cz.sollania.portaro.user.edit.request.ContactsEditationMode;
import cz.sollania.portaro.user.edit.request.PersonEditationRequest;
import cz.sollania.portaro.user.edit.request.ReaderAccountEditationRequest;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

/**
 * Loads users from the UNOB external system and pairs them with existing db users for synchronization.
 */
@RequiredArgsConstructor
public class UnobUserLoader implements ForeignSystemUserLoader {

	@NonNull private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
	@NonNull private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;
	@NonNull private final DepartmentAccessor departmentAccessor;
	@NonNull private final DynamicDepartmentedUnobClient dynamicDepartmentedUnisClient;
	@NonNull private final SyncedUsersComparatorFunction<Department, UnobUser> syncedUsersCompareFunction;
	@NonNull private final Provider<Locale> defaultLocaleProvider;
	@NonNull private final Eventer eventer;
	@NonNull private final AuthenticationHolder authenticationHolder;

	@Override
	public List<PersonEditationRequest> getForeignUsersFromServer(Department currentDepartment) {
		// A fresh query id is generated for every sync run.
		String queryId = UUID.randomUUID().toString();
		UnobUsersDataResponse allExternalUsers = dynamicDepartmentedUnisClient.getUsersData(currentDepartment, queryId); // loading all users from external API

		Set<Person> allExistingDbUsers = getAllExistingForeignUsers(currentDepartment); //getting all portaro users which are externally mapped for current department and its subdepartments

		// Every mapped db user yields exactly one item, paired with an external user or left
		// alone. Db users without a match end up inactivated further down.
		List<SyncItem<UnobUser>> bothAndDbOnlyUsers = ListUtil.convert(allExistingDbUsers, existingDbUser -> tryToConnectWithExternalUser(existingDbUser, allExternalUsers.unobUsers(), currentDepartment)); //connecting external and db users and taking db user only when there are no external user
		// This list holds only external users that match no db user. Together with the list above
		// it covers each side once, provided areEqual is used the same way in both passes.
		List<SyncItem<UnobUser>> newExternalUsers = allExternalUsers.unobUsers().stream()
				.map(unobUser -> addNewUnobUser(unobUser, allExistingDbUsers, currentDepartment)) //adding external only users
				.filter(Objects::nonNull).toList(); //remove null values

		List<SyncItem<UnobUser>> allUsers = ListUtil.union(bothAndDbOnlyUsers, newExternalUsers);

		return ListUtil.convert(allUsers, syncItem -> mapUserToPersonEditationRequest(syncItem, currentDepartment)); // Convert users to person edit request 
	}

	/**
	 * Only users that carry a UNOB id and belong to this department or a subdepartment are
	 * candidates for pairing or inactivation. Users outside this scope are never inactivated by
	 * this sync.
	 */
	private Set<Person> getAllExistingForeignUsers(Department currentDepartment) {
		// get all portaro users which are externally mapped for current department and its subdepartments
		List<User> allExistingUsers = userSearchLoader.getContent(Range.forAll(), StaticParamsModifier.of(
				CoreSearchParams.DEPARTMENT, departmentAccessor.getAllSubdepartmentsIncludingThis(currentDepartment),
				UserConstants.SearchParams.ONLY_UNOB_ID, true
		));

		// Every loaded user is cast to Person. The resulting set is unmodifiable and is shared by
		// both pairing passes.
		return ListUtil.castItems(allExistingUsers, Person.class).collect(Collectors.toUnmodifiableSet());
	}

	/**
	 * areEqual narrows the candidates first, then getBestMatch picks one of them. An empty
	 * candidate list gives a db-only item.
	 */
	public SyncItem<UnobUser> tryToConnectWithExternalUser(Person existingDbUser, List<UnobUser> externalUsers, Department currentDepartment) {
		//get possible external users for existingDbUser
		List<UnobUser> unobUsers = ListUtil.filter(externalUsers, externalUser -> syncedUsersCompareFunction.areEqual(externalUser, existingDbUser, currentDepartment));

		//get best match, if not found any possible, get empty
		Optional<UnobUser> unobUserOpt = syncedUsersCompareFunction.getBestMatch(unobUsers, existingDbUser, currentDepartment);

		return SyncItem.ofMaybeWithoutExternal(existingDbUser, unobUserOpt);
	}

	/**
	 * Returns null when any db user matches, so an external user already paired in the first pass
	 * is not added twice. The caller filters these nulls out.
	 */
	public SyncItem<UnobUser> addNewUnobUser(UnobUser unobUser, Set<Person> existingDbUsers, Department currentDepartment) {
		boolean userIsNotFound = existingDbUsers.stream()
				.noneMatch(dbUser -> syncedUsersCompareFunction.areEqual(unobUser, dbUser, currentDepartment));

		if (userIsNotFound) {
			return SyncItem.ofWithoutDbUser(unobUser); // If user is not found in the DB, return SyncItem.ofWithoutDbUser(unobUser)
		}
		return null;
	}

	/**
	 * Converts a sync item to a person editation request and records a sync event.
	 *
	 * @param userSync pair of optional db user and optional external user
	 * @param currentDepartment Department current department that are we searching in
	 * @return request creating, updating or inactivating the user
	 */
	private PersonEditationRequest mapUserToPersonEditationRequest(SyncItem<UnobUser> userSync, Department currentDepartment) {
		// api only user, new user is created
		if(userSync.getDatabased().isEmpty() && userSync.getExternal().isPresent()) {
			EventUserLog userLogApi = new EventUserLog(userSync.getExternal().get().getId(), userSync.getExternal().get().lastName(), userSync.getExternal().get().firstName(), userSync.getExternal().get().studyType(), userSync.getExternal().get().jobTitle(), userSync.getExternal().get().universityEmail());
			Map<String, EventUserLog> eventData = Map.of("apiUser", userLogApi);
			// The event is recorded before the request is built. A later failure in mapping, such
			// as a blank last name or an unknown reader category, still leaves the event saved.
			eventer.save("unob-sync-user-add", authenticationHolder.getCurrentAuth(), currentDepartment, eventData);
			return mapNewUserToPersonEditationRequest(userSync.getExternal().get());
		}
		// user present both in db and api
		else if (userSync.getDatabased().isPresent() && userSync.getExternal().isPresent()) {
			EventUserLog userLogApi = new EventUserLog(userSync.getExternal().get().getId(), userSync.getExternal().get().lastName(), userSync.getExternal().get().firstName(), userSync.getExternal().get().studyType(), userSync.getExternal().get().jobTitle(), userSync.getExternal().get().universityEmail());
			EventUserLog userLogDb = new EventUserLog(userSync.getDatabased().get().getId().toString(), userSync.getDatabased().get().getLastName(),userSync.getDatabased().get().getFirstName(), userSync.getDatabased().get().getEducationLevel(), userSync.getDatabased().get().getJob(), userSync.getDatabased().get().getEmails().toString());
			Map<String, EventUserLog> eventData = Map.of("dbUser", userLogDb, "apiUser", userLogApi);
			eventer.save("unob-sync-user-update", authenticationHolder.getCurrentAuth(), currentDepartment, eventData);
			return mapEditedUserToPersonEditationRequest(userSync.getExternal().get(), userSync.getDatabased().get());
		}
		// db only user
		else if (userSync.getDatabased().isPresent()) {
			EventUserLog userLogDb = new EventUserLog(userSync.getDatabased().get().getId().toString(), userSync.getDatabased().get().getLastName(),userSync.getDatabased().get().getFirstName(), userSync.getDatabased().get().getEducationLevel(), userSync.getDatabased().get().getJob(), userSync.getDatabased().get().getEmails().toString());
			Map<String, EventUserLog> eventData = Map.of("dbUser", userLogDb);
			eventer.save("unob-sync-user-inactivate", authenticationHolder.getCurrentAuth(), currentDepartment, eventData);
			return mapInactivatedUserToPersonEditationRequest(userSync.getDatabased().get());
		}
		// Every item holds at least a db user or an external user, so this point is reached only
		// for an item with neither.
		throw new IllegalStateException();
	}

	private PersonEditationRequest mapEditedUserToPersonEditationRequest(@NonNull UnobUser unobUser, @NonNull Person dbUser) {
		PersonEditationRequest personEditationRequest = mapNewUserToPersonEditationRequest(unobUser); // Map UnobUser to PersonEditationRequest
		// The request is the same one built for a new user, but the id turns it into an update of
		// the paired db user. Contacts and addresses are merged according to the editation modes
		// rather than replaced.
		personEditationRequest.setId(dbUser.getId()); // Set ID for editation
		return personEditationRequest;
	}

	private PersonEditationRequest mapInactivatedUserToPersonEditationRequest(@NonNull Person user) {
		PersonEditationRequest personEditationRequest = new PersonEditationRequest();
		personEditationRequest.setId(user.getId()); // Set ID for editation

		// Set user's registration expiration date to yesterday, rendering them invalid
		ReaderAccountEditationRequest readerAccount = ReaderAccountEditationRequest.ofEmpty();
		// Expiry is set to yesterday, so the account is invalid from today. Only the reader
		// account is sent, and names, contacts and addresses are left untouched.
		readerAccount.setRegistrationExpirationDate(Optional.of(LocalDate.now().minusDays(1)));
		personEditationRequest.setReaderAccounts(Optional.of(List.of(readerAccount)));
		return personEditationRequest;
	}

	private PersonEditationRequest mapNewUserToPersonEditationRequest(@NonNull UnobUser user) {
		PersonEditationRequest personEditationRequest = new PersonEditationRequest();

		// Set UNOB ID
		personEditationRequest.setUnobId(Optional.of(StringUtil.requireNotBlank(user.id())));

		// Set names
		if(StringUtil.hasTrimmedLength(user.firstName())) {
			// A blank first name is skipped rather than rejected, which leaves the first name
			// unset in the request.
			personEditationRequest.setFirstName(Optional.of(StringUtil.requireNotBlank(user.firstName())));
		}
		personEditationRequest.setLastName(Optional.of(StringUtil.requireNotBlank(user.lastName())));
		// Missing degrees, education and job are sent as empty Optionals. A field that is present
		// but blank throws.
		personEditationRequest.setPrefixDegree(Optional.ofNullable(StringUtil.requireNullableNotBlank(user.degreeBefore())));
		personEditationRequest.setSuffixDegree(Optional.ofNullable(StringUtil.requireNullableNotBlank(user.degreeAfter())));

		// Set Education
		personEditationRequest.setEducationLevel(Optional.ofNullable(StringUtil.requireNullableNotBlank(user.studyType())));

		// Set Job
		personEditationRequest.setJobName(Optional.ofNullable(StringUtil.requireNullableNotBlank(user.jobTitle())));

		// Set Reader account
		ReaderAccountEditationRequest readerAccount = ReaderAccountEditationRequest.ofEmpty();
		if (user.readerCategory() != null){
			// Only a null category is skipped. A blank category throws, and the category must
			// exist in the loader.
			ReaderCategory readerCategory = readerCategoryLoader.getById(StringUtil.requireNotBlank(user.readerCategory()));
			readerAccount.setReaderCategory(Optional.of(readerCategory));
		}
		// Every sync renews the registration for 7 days. Users who stay in the external data are
		// extended on each run, and those who drop out are inactivated.
		readerAccount.setRegistrationExpirationDate(Optional.of(LocalDate.now().plusDays(7))); // Set expiration date to 7 days from now
		personEditationRequest.setReaderAccounts(Optional.of(List.of(readerAccount)));

		// Set Emails
		personEditationRequest.setEmailsEditationMode(ContactsEditationMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND);
		personEditationRequest.setEmails(Optional.of(getEmailRequests(user)));

		// Set phone numbers
		personEditationRequest.setPhoneNumbersEditationMode(ContactsEditationMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND);
		personEditationRequest.setPhoneNumbers(Optional.of(getPhoneNumberRequests(user)));

		// Set addresses
		personEditationRequest.setAdressesEditationMode(AddressesEditationMode.MERGE_DUPLICATES_OR_APPEND);
		personEditationRequest.setAddresses(Optional.of(getUserAddressRequests(user)));
		// A missing birth date is sent as an empty Optional.
		personEditationRequest.setBirthDate(Optional.ofNullable(user.birthDate()));

		return personEditationRequest;
	}


	@NonNull
	private List<UserEmailEditationRequest> getEmailRequests(@NonNull UnobUser user) {
		// At most two entries are added: personal first, then university. A null value is skipped.
		List<UserEmailEditationRequest> emails = new ArrayList<>(2);
		if (user.personalEmail() != null) {
			emails.add(UserEmailEditationRequest.createValidated(user.personalEmail(), ContactSource.EXTERNAL_UNOB));
		}
		if (user.universityEmail() != null) {
			emails.add(UserEmailEditationRequest.createValidated(user.universityEmail(), ContactSource.EXTERNAL_UNOB));
		}

		return emails;
	}

	@NonNull
	private List<PhoneNumberEditationRequest> getPhoneNumberRequests(@NonNull UnobUser user) {
		List<PhoneNumberEditationRequest> phones = new ArrayList<>(2);
		if (user.personalPhoneNumber() != null) {
			// The validity flag comes from the phone library's check, so numbers it rejects are
			// still stored, marked as not valid.
			phones.add(PhoneNumberEditationRequest.createValidated(user.personalPhoneNumber(), isPhoneNumberValid(user.personalPhoneNumber()), ContactSource.EXTERNAL_UNOB));
		}
		if (user.universityPhoneNumber() != null) {
			phones.add(PhoneNumberEditationRequest.createValidated(user.universityPhoneNumber(), isPhoneNumberValid(user.universityPhoneNumber()), ContactSource.EXTERNAL_UNOB));
		}

		return phones;
	}

	// This method is responsible for retrieving user address requests
	// It takes in a UnobUser object and returns a list of UserAddressEditationRequest objects
	private List<UserAddressEditationRequest> getUserAddressRequests(UnobUser user) {
		// Check if the residency address is empty
		boolean isResidencyEmpty = isEmptyAddress(user.residencyStreet(), user.residencyHouseNumber(), user.residencyOrientationHouseNumber(), user.residencyCity(), user.residencyPostalCode(), user.residencyCountryCode());

		// Check if the mailing address is empty
		boolean isMailingEmpty = isEmptyAddress(user.mailingStreet(), user.mailingHouseNumber(), user.mailingOrientationHouseNumber(), user.mailingCity(), user.mailingPostalCode(), user.mailingCountryCode());

		// Create a UserAddressEditationRequest object for the residency address, if any
		UserAddressEditationRequest residencyAddress = createUserAddressRequest(user.residencyStreet(), user.residencyHouseNumber(), user.residencyOrientationHouseNumber(), user.residencyCity(), user.residencyPostalCode(), user.residencyCountryCode(), !isResidencyEmpty, isMailingEmpty);

		// Create a UserAddressEditationRequest object for the mailing address, if any
		UserAddressEditationRequest mailingAddress = createUserAddressRequest(user.mailingStreet(), user.mailingHouseNumber(), user.mailingOrientationHouseNumber(), user.mailingCity(), user.mailingPostalCode(), user.mailingCountryCode(), false, !isMailingEmpty);

		// Add all non-null addresses to a list and return it
		List<UserAddressEditationRequest> addresses = new ArrayList<>();
		ListUtil.addIfNotNull(addresses, residencyAddress);
		ListUtil.addIfNotNull(addresses, mailingAddress);
		return addresses;
	}

	// This method is responsible for creating a UserAddressEditationRequest object
	// It takes in several parameters and returns the created object, or null if the address is empty
	@Nullable
	private UserAddressEditationRequest createUserAddressRequest(@NullableNotBlank String street, @NullableNotBlank String houseNumber, @NullableNotBlank String orientationHouseNumber, @NullableNotBlank String city, @NullableNotBlank String postalCode, @NullableNotBlank String countryCode, boolean isResidency, boolean isMailing) {
		// Check if the address is empty
		if (street == null && houseNumber == null && orientationHouseNumber == null && city == null && postalCode == null && countryCode == null) {
			// A fully null address yields no request at all, so the caller's list can hold zero,
			// one or two addresses.
			return null;
		}

		// Combine and normalize the house number and orientation number
		String composedHouseNumber = StringUtil.notEmptyString(StringUtil.joinSkippingBlanksAndNulls("/", houseNumber, orientationHouseNumber));

		// Combine and normalize the street and house number
		String streetWithHouseNumber = StringUtil.notEmptyString(StringUtil.joinSkippingBlanksAndNulls(" ", ObjectUtil.firstNotNullOptional(street, city).orElse(null), composedHouseNumber));

		// Create and return the UserAddressEditationRequest object
		return new UserAddressEditationRequest(isResidency, isMailing, ContactSource.EXTERNAL_UNOB, streetWithHouseNumber, city, Country.getByAlpha3(countryCode), postalCode);
	}

	private boolean isEmptyAddress(@NullableNotBlank String street, @NullableNotBlank String houseNumber, @NullableNotBlank String orientationHouseNumber, @NullableNotBlank String city, @NullableNotBlank String postalCode, @NullableNotBlank String countryCode) {
		return street == null && houseNumber == null && orientationHouseNumber == null && city == null && postalCode == null && countryCode == null;
	}

	private boolean isPhoneNumberValid(String phoneNumber) {
		PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
		try {
			// The default locale's string form is passed as the default region, so numbers without
			// a leading plus sign are judged against it. A number that cannot be parsed is stored
			// as not valid rather than failing the whole sync.
			return phoneNumberUtil.isValidNumber(phoneNumberUtil.parse(phoneNumber, defaultLocaleProvider.get().toString()));
		} catch (NumberParseException e) {
			return false;
		}
	}
}
