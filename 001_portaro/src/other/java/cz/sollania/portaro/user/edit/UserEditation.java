/*
 * Wraps one user being created or edited, gathers changes through request objects or direct
 * mutators, and saves them on demand. Every mutator that changes the user calls touch, which
 * clears revisionSaved so saveIfModified knows a save is due. save validates unless skipValidation
 * was called, persists through the Saver, then, if the first reader account's registration
 * expiration differs from the value captured at construction, writes the new date to related users
 * and saves them too. After a save the creation and activation flags reset, so the next save
 * counts as a plain update. Static helpers translate between editable property names and user
 * field names.
 */
package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.record.KindedIdRecordDescriptor;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserEditableFields;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.contact.Contact;
import cz.sollania.portaro.user.edit.request.UserEditationRequest;
import cz.sollania.portaro.user.edit.request.UserEditationRequestConverter;
import cz.sollania.portaro.user.edit.request.UserSaveRequest;
import cz.sollania.portaro.user.edit.validation.UserValidator;
import cz.sollania.portaro.user.registration.UserRegistrationPeriodChecker;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import jakarta.validation.ConstraintViolationException;

import java.time.LocalDate;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.experimental.NonFinal;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.crypto.password.PasswordEncoder;

@Slf4j
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class UserEditation<U extends UserEditationRequest, USER extends User> {

	/**
	 * Expands each property into its field names through PROP_TO_USER_FIELDS_MAP; unknown
	 * properties are logged and dropped, and the set merges duplicates. For example, props {a, x}
	 * with a mapped to [f1, f2] and x unmapped gives {f1, f2}.
	 */
	public static Set<String> userPropsToFields(Set<String> props) {
		return props.stream()
				.flatMap(prop -> {
					List<String> fields = UserEditableFields.PROP_TO_USER_FIELDS_MAP.get(prop);
					if (fields == null) {
						log.warn("Non defined user editation property (probably in ini) '" + prop + "'");
						return Stream.empty();
					}
					return fields.stream();
				})
				.collect(Collectors.toSet());
	}

	/**
	 * Reverse lookup: a property is included when any one of its fields is in the given
	 * collection, so {f1} alone is enough to return a; an empty collection returns an empty set.
	 */
	public static Set<String> userFieldsToProps(Collection<String> fields) {
		return UserEditableFields.PROP_TO_USER_FIELDS_MAP.entrySet().stream()
				.filter(entry -> entry.getValue().stream().anyMatch(fields::contains))
				.map(Map.Entry::getKey)
				.collect(Collectors.toSet());
	}

	@NonNull Department currentDepartment;
	@NonNull UserAuthentication currentAuth;
	@Getter
	@NonFinal
	@NonNull USER user;
	@Getter
	@NonFinal
	boolean creation;
	@NonFinal
	boolean activation;
	boolean selfEditing;

	@NonNull Eventer eventer;
	@NonNull Saver<UserSaveRequest<?>> userSaver;
	@NonNull PasswordEncoder passwordEncoder;

	@NonNull UserEditationRequestConverter userEditationRequestConverter;
	@NonNull UserEditationRequestApplier userEditationRequestApplier;
	@NonNull UserValidator userValidator;
	@NonNull UserRegistrationPeriodChecker userRegistrationPeriodChecker;
	@NonNull UserLoader userLoader;

	/**
	 * First reader account's expiration at construction time, or null; getRelatedUserSaveRequests
	 * compares against it to detect a change.
	 */
	@Nullable
	LocalDate currentRegistrationExpiration;

	@NonFinal
	boolean validateBeforeSave = true;

	/**
	 * False means there are unsaved changes. It starts false for a new user, so saveIfModified
	 * saves a new user even with no edits.
	 */
	@NonFinal
	volatile boolean revisionSaved;

	public UserEditation(@NonNull USER user, @NonNull Department currentDepartment,
						 @NonNull UserAuthentication currentAuth, @NonNull Eventer eventer,
						 @NonNull Saver<UserSaveRequest<?>> userSaver, @NonNull PasswordEncoder passwordEncoder,
						 @NonNull UserEditationRequestConverter userEditationRequestConverter,
						 @NonNull UserEditationRequestApplier userEditationRequestApplier,
						 @NonNull UserValidator userValidator,
						 @NonNull UserRegistrationPeriodChecker userRegistrationPeriodChecker,
						 @NonNull UserLoader userLoader) {
		this.user = user;
		this.currentDepartment = currentDepartment;
		// Creation mode is chosen by persistence state, not by which factory method was used.
		this.creation = !DataUtils.isPersisted(user);
		this.userValidator = userValidator;
		this.activation = false;
		this.currentAuth = currentAuth;
		this.eventer = eventer;
		this.userSaver = userSaver;
		this.passwordEncoder = passwordEncoder;
		this.userEditationRequestConverter = userEditationRequestConverter;
		this.userEditationRequestApplier = userEditationRequestApplier;
		this.revisionSaved = !creation;
		// Compares the logged-in active user with the edited one; the result is passed into every
		// save result.
		this.selfEditing = currentAuth.getActiveUser().equals(user);
		this.userRegistrationPeriodChecker = userRegistrationPeriodChecker;
		this.userLoader = userLoader;

		// Looks only at the first reader account; it stays null when there are no accounts, the
		// list is empty or no date is set.
		this.currentRegistrationExpiration = Optional.ofNullable(user.getReaderAccounts())
				.flatMap(accounts -> accounts.stream().findFirst())
				.flatMap(ReaderRole::getRegistrationExpirationDate)
				.orElse(null);
	}

	public UserEditation<U, USER> skipValidation() {
		this.validateBeforeSave = false;
		return this;
	}

	/**
	 * Starts from a request built from the current user, so fields the consumer leaves untouched
	 * keep their present values when applied.
	 */
	public UserEditation<U, USER> modify(Consumer<U> edit) {
		var request = toRequest();
		edit.accept(request);
		return apply(request);
	}

	public UserEditation<U, USER> apply(U userEditationRequest) {

		// The applier returns the user to keep, which may be a different instance, so the field is
		// reassigned.
		user = userEditationRequestApplier.applyRequest(user, currentDepartment, currentAuth, userEditationRequest);
		// Must run after the applier, because it reads the user's active flag as it stands after
		// the request is applied.
		applyOthers(userEditationRequest);
		return touch();
	}

	public UserEditation<U, USER> touch(Consumer<User> edit) {

		edit.accept(user);
		return touch();
	}

	public UserEditation<U, USER> touchIf(Function<USER, Boolean> edit) {

		// The function must return true or false; only true marks the editation as changed.
		Boolean edited = edit.apply(user);
		if (edited) {
			touch();
		}
		return this;
	}

	public UserEditation<U, USER> setAuthority(@NonNull KindedIdRecordDescriptor authority) {

		user.setAuthority(authority);
		return touch();
	}

	public UserEditation<U, USER> setPassword(@NonNull String password) {

		// The event is recorded before hashing; only the encoded hash is stored on the user, never
		// the plain password.
		eventer.save("user-password-setting", currentAuth, currentDepartment, null);
		user.setPasswordHash(passwordEncoder.encode(password));
		return touch();
	}

	public UserEditation<U, USER> addPhoneNumberWhenNotExistsByTypeAndValue(@NonNull Contact contact) {

		// Adds only when no existing number has the same type and value.
		if (user.getPhoneNumbers().stream().noneMatch(contact::typeAndValueEquals)) {
			user.getPhoneNumbers().add(contact);
			touch();
		}
		return this;
	}

	public UserEditation<U, USER> addEmailWhenNotExistsByValue(@NonNull Contact email) {

		// The duplicate check compares type and value, so the same address with another type is
		// still added.
		if (user.getEmails().stream().noneMatch(email::typeAndValueEquals)) {
			user.getEmails().add(email);
			touch();
		}
		return this;
	}

	public UserEditation<U, USER> removeEmailWhenNotExistsByTypeAndValue(@NonNull String contactValue) {

		// Removes every email with this value whatever its type; an unchanged list leaves the
		// editation untouched.
		var removed = user.getEmails().removeIf(c -> c.getValue().equals(contactValue));
		if (removed) {
			touch();
		}
		return this;
	}

	public UserEditation<U, USER> removePhoneNumberWhenNotExistsByTypeAndValue(@NonNull String contactValue) {

		// Removes every phone number with this value whatever its type, and touches only if
		// something was removed.
		var removed = user.getPhoneNumbers().removeIf(c -> c.getValue().equals(contactValue));
		if (removed) {
			touch();
		}
		return this;
	}

	/**
	 * Runs the same validation as save without saving or changing state; only
	 * ConstraintViolationException is turned into false, so other exceptions still propagate.
	 */
	public boolean isValid() {
		UserSaveRequest<USER> saveRequest = new UserSaveRequest<>(user, currentAuth, currentDepartment, creation, activation);
		try {
			userValidator.validate(saveRequest);
			return true;
		} catch (ConstraintViolationException ex) {
			return false;
		}
	}

	public UserEditationSaveResult<USER> saveIfModified() {

		if (!revisionSaved) {
			return save();
		} else {
			// Nothing changed: the result reports no save and no creation or activation, with the
			// current user.
			return new UserEditationSaveResult<>(false, user, false, false, selfEditing);
		}
	}

	public UserEditationSaveResult<USER> save() {

		UserSaveRequest<USER> saveRequest = new UserSaveRequest<>(user, currentAuth, currentDepartment, creation, activation);
		// A validation failure throws before anything is saved, so related users are not touched
		// either.
		if (validateBeforeSave) {
			userValidator.validate(saveRequest);
		}
		this.userSaver.save(saveRequest);
		log.info("Saved user {}", user);

		// Related users are saved after the main user; the filter keeps the edited user from being
		// saved twice.
		Set<UserSaveRequest<?>> relatedUserSaveRequests = getRelatedUserSaveRequests();
		relatedUserSaveRequests.stream()
				.filter(req -> !req.user().equals(saveRequest.user()))
				.forEach(userSaver::save);

		// The result is built before the flags reset, so it reports the creation and activation
		// state of this save.
		UserEditationSaveResult<USER> result = new UserEditationSaveResult<>(true, user, creation, activation, selfEditing);
		this.revisionSaved = true;
		this.creation = false;
		this.activation = false;
		return result;
	}

	/**
	 * When the registration expiration has changed, propagates it to all users whose registration period is extendable with this user.
	 */
	private Set<UserSaveRequest<?>> getRelatedUserSaveRequests() {

		// Same first-account lookup as the constructor, now on the edited user.
		var newRegistrationExpiration = Optional.ofNullable(user.getReaderAccounts())
				.flatMap(accounts -> accounts.stream().findFirst())
				.flatMap(ReaderRole::getRegistrationExpirationDate)
				.orElse(null);

		// Equal values, both null included, mean no propagation. The baseline is the
		// construction-time value, which save does not refresh.
		if (!Objects.equals(currentRegistrationExpiration, newRegistrationExpiration)) {

			// Each related user is reloaded through userLoader, gets the new date, possibly null,
			// on all its reader accounts, and is wrapped as a non-creation, non-activation save
			// request.
			return userRegistrationPeriodChecker.getAllRegistrationPeriodExtendableUsers(user).stream()
					.filter(user -> !user.equals(this.user))
					.map(userLoader::getUser)
					.peek(user -> Optional.ofNullable(user.getReaderAccounts())
						.ifPresent(readerRoles -> readerRoles.forEach(
								readerRole -> readerRole.setRegistrationExpirationDate(newRegistrationExpiration))))
					.map(user -> new UserSaveRequest<>(user, currentAuth, currentDepartment, false, false))
					.collect(Collectors.toSet());

		} else {
			return Set.of();
		}
	}

	public U toRequest() {
		// Passes the pending activation flag so the request reflects an activation not yet saved.
		return userEditationRequestConverter.toRequest(user, activation);
	}

	private void applyOthers(U userEditationRequest) {
		// Activation is only recorded for a user who is inactive before the request; for an active
		// user the flag keeps its value.
		if (!user.isActive()) {
			activation = userEditationRequest.isActive();
		}
	}

	private UserEditation<U, USER> touch() {
		this.revisionSaved = false;
		return this;
	}
}
