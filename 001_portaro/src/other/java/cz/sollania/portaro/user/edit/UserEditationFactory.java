/*
 * Builds UserEditation objects from one set of collaborators injected through the constructor. The
 * ofNew methods pass a user from the matching createNew factory, and the ofExisting methods wrap a
 * user the caller supplies. Whether an editation starts in creation mode is decided by the
 * UserEditation constructor from the user's persistence state. Every method goes through build, so
 * department and authentication are given per call while the collaborators are shared.
 */
package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.user.Family;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.InstitutionType;
import cz.sollania.portaro.user.Library;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.Software;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.edit.request.FamilyEditationRequest;
import cz.sollania.portaro.user.edit.request.InstitutionEditationRequest;
import cz.sollania.portaro.user.edit.request.LibraryEditationRequest;
import cz.sollania.portaro.user.edit.request.PersonEditationRequest;
import cz.sollania.portaro.user.edit.request.SoftwareEditationRequest;
import cz.sollania.portaro.user.edit.request.UserEditationRequest;
import cz.sollania.portaro.user.edit.request.UserEditationRequestConverter;
import cz.sollania.portaro.user.edit.request.UserSaveRequest;
import cz.sollania.portaro.user.edit.validation.UserValidator;
import cz.sollania.portaro.user.registration.UserRegistrationPeriodChecker;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.crypto.password.PasswordEncoder;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
@Slf4j
public class UserEditationFactory {

	/**
	 * Collaborators passed unchanged to every editation; editations share these but no per-user
	 * state.
	 */
	@NonNull UserEditationRequestConverter userEditationRequestConverter;
	@NonNull UserEditationRequestApplier userEditationRequestApplier;
	@NonNull Saver<UserSaveRequest<?>> userSaver;
	@NonNull Eventer eventer;
	@NonNull PasswordEncoder passwordEncoder;
	@NonNull UserValidator userValidator;
	@NonNull UserRegistrationPeriodChecker userRegistrationPeriodChecker;
	@NonNull UserLoader userLoader;

	public UserEditation<PersonEditationRequest, Person> ofNewPerson(@NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth) {
		return build(Person.createNew(), currentDepartment, currentAuth);
	}

	public UserEditation<PersonEditationRequest, Person> ofExistingPerson(@NonNull Person person, @NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth) {
		return build(person, currentDepartment, currentAuth);
	}

	/**
	 * Needs an institution type because Institution.createNew takes one; the other ofNew methods
	 * take none.
	 */
	public UserEditation<InstitutionEditationRequest, Institution> ofNewInstitution(@NonNull Department currentDepartment,
																					@NonNull UserAuthentication currentAuth,
																					@NonNull InstitutionType institutionType) {
		return build(Institution.createNew(institutionType), currentDepartment, currentAuth);
	}

	public UserEditation<SoftwareEditationRequest, Software> ofNewSoftware(@NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth) {
		return build(Software.createNew(), currentDepartment, currentAuth);
	}

	public UserEditation<FamilyEditationRequest, Family> ofNewFamily(@NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth) {
		return build(Family.createNew(), currentDepartment, currentAuth);
	}

	public UserEditation<LibraryEditationRequest, Library> ofNewLibrary(@NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth) {
		return build(Library.createNew(), currentDepartment, currentAuth);
	}

	/**
	 * The request type UER is inferred from the call site and is not checked against the user's
	 * kind, so the caller must pick the request type that matches the user.
	 */
	public <UER extends UserEditationRequest, USER extends User> UserEditation<UER, USER> ofExistingUser(
			@NonNull USER user, @NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth) {
		return build(user, currentDepartment, currentAuth);
	}

	private <UER extends UserEditationRequest, USER extends User> UserEditation<UER, USER> build(@NonNull USER user,
			Department currentDepartment, UserAuthentication currentAuth) {

		// Each call returns a new editation with its own user, flags and captured registration
		// expiration, so separate editations of the same user do not see each other's changes.
		return new UserEditation<>(user, currentDepartment, currentAuth, eventer, userSaver, passwordEncoder, userEditationRequestConverter, userEditationRequestApplier,
				userValidator, userRegistrationPeriodChecker, userLoader);
	}
}
