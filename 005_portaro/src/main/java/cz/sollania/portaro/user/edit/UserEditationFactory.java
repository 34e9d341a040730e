/*
 * Builds UserEditation instances wired with the shared saver, validator, before-save modifier,
 * after-save handler, password encoder, defaults provider, request applier, cache cleaner and
 * eventer it holds. ofExistingUser picks the command type from the user's runtime type.
 * ofNewPerson and ofNewInstitution return functions that create a fresh unsaved user, wrap it in
 * an editation and apply the given command, leaving the save to the caller.
 */
package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.record.deletion.RecordDeleter;
import cz.sollania.portaro.record.holding.RecordHoldingUpserter;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.InstitutionType;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserStringGenerator;
import cz.sollania.portaro.user.edit.command.InstitutionEditationCommand;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.UserEditationCommand;
import cz.sollania.portaro.user.edit.command.UserEditationCommandConverter;
import cz.sollania.portaro.user.edit.handler.AfterSaveHandler;
import cz.sollania.portaro.user.edit.modifier.ContextualBeforeSaveModifier;
import cz.sollania.portaro.user.edit.command.UserSaveCommand;
import cz.sollania.portaro.user.edit.validation.UserValidator;

import java.util.function.Function;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.crypto.password.PasswordEncoder;

@RequiredArgsConstructor
public class UserEditationFactory {

    @NonNull private final UserEditationCommandConverter userEditationCommandConverter;
    @Getter @NonNull private final UserEditationRequestApplier userEditationRequestApplier;
    @NonNull private final Saver<UserSaveCommand<?>, User> userSaver;
    @NonNull private final RecordHoldingUpserter recordHoldingUpserter;
    @NonNull private final Eventer eventer;
    @NonNull private final PasswordEncoder passwordEncoder;
    @NonNull private final UserValidator userValidator;
    @NonNull private final UserStringGenerator prettyUserNameGenerator;
    @NonNull private final ContextualBeforeSaveModifier<Department> beforeSaveModifier;
    @NonNull private final AfterSaveHandler<User> afterSaveHandler;
    @NonNull private final RecordDeleter recordDeleter;
    @Getter @NonNull private final UserDefaultsProvider userDefaultsProvider;
    /** The cache of loaded users (BasicUser), which holds the instances that are edited in place. */
    @NonNull private final CacheCleaner userCacheCleaner;

    /**
     * Prikazy editace jsou podle druhu uzivatele (osoba, instituce, ostatni).
     */
    @SuppressWarnings("unchecked")
    public <C extends UserEditationCommand, USER extends User> UserEditation<C, USER> ofExistingUser(@NonNull USER user, @NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth) {
        // Person is tested before Institution, and any other user gets a plain
        // UserEditationCommand; callers must choose a C that matches this, because the cast to C
        // is unchecked.
        Supplier<UserEditationCommand> commandFactory = user instanceof Person ? PersonEditationCommand::new : user instanceof Institution ? InstitutionEditationCommand::new : UserEditationCommand::new;
        return new UserEditation<>(user, currentDepartment, currentAuth, () -> (C) commandFactory.get(), userSaver, userValidator, beforeSaveModifier, afterSaveHandler, passwordEncoder, userEditationCommandConverter, userDefaultsProvider, userEditationRequestApplier, userCacheCleaner, eventer);
    }

    public Function<PersonEditationCommand, UserEditation<PersonEditationCommand, Person>> ofNewPerson(@NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth) {
        // A new Person is created on each call of the function, so one function yields independent
        // editations; apply marks each one modified, so saveIfModified will save it.
        return command -> this.<PersonEditationCommand, Person>ofExistingUser(Person.createNew(), currentDepartment, currentAuth).apply(command);
    }

    public Function<InstitutionEditationCommand, UserEditation<InstitutionEditationCommand, Institution>> ofNewInstitution(@NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth, @NonNull InstitutionType institutionType) {
        // Same as ofNewPerson, with a new Institution of the given type created on each call.
        return command -> this.<InstitutionEditationCommand, Institution>ofExistingUser(Institution.createNew(institutionType), currentDepartment, currentAuth).apply(command);
    }
}
