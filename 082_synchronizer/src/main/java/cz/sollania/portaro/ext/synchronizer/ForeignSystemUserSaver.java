package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.UserEditation;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.edit.UserEditationSaveResult;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.UserRecordEditationCommand;

import jakarta.validation.ConstraintViolationException;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ForeignSystemUserSaver {
    
    @NonNull
    private final ByIdLoadable<User, Integer> userLoader;
    @NonNull
    private final UserEditationFactory userEditationFactory;

    public UserEditationSaveResult<? extends User> saveForeignSystemUser(UserRecordEditationCommand<PersonEditationCommand> userRecordEditationCommand, Department
            currentDepartment, UserAuthentication currentAuth, boolean tryToActivateNew, boolean tryToActivateExisting) {
        PersonEditationCommand command = userRecordEditationCommand.userEditationCommand();
        boolean creation = command.getId() == null;
        if (userRecordEditationCommand.recordEditation() != null) {
            userRecordEditationCommand.recordEditation().saveIfModified(currentDepartment, currentAuth);
            command.setRecordEditation(userRecordEditationCommand.recordEditation());
        }
        userRecordEditationCommand.dependentEditations().forEach(editation -> editation.saveIfModified(currentDepartment, currentAuth));
        // Activation is requested only for the case (new or existing person) whose flag is set;
        // otherwise the active flag on the command is left as it came.
        if ((creation && tryToActivateNew) || (!creation && tryToActivateExisting)) {
            // try to activate
            // unless the command says otherwise, the person keeps his activation when the activation fails
            Optional<Boolean> activeBefore = command.getActive().or(() -> Optional.of(!creation && userLoader.getById(command.getId()).isActive()));
            command.setActive(Optional.of(true));
            try {
                return getUserEditation(currentDepartment, currentAuth, command).save();
            } catch (ConstraintViolationException e) {
                // retry without activation
                command.setActive(activeBefore);
            }
        }
        // The command is mutated in place, so the caller sees the final active flag afterwards.
        return getUserEditation(currentDepartment, currentAuth, command).save();
    }

    private UserEditation<PersonEditationCommand, Person> getUserEditation(Department currentDepartment, UserAuthentication currentAuth, PersonEditationCommand command) {
        if (command.getId() == null) {
            return userEditationFactory.ofNewPerson(currentDepartment, currentAuth).apply(command);
        }
        // Existing persons are loaded by id from the command; the cast fails if that id belongs to
        // a user that is not a Person.
        Person person = (Person) userLoader.getById(command.getId());
        return userEditationFactory.<PersonEditationCommand, Person>ofExistingUser(person, currentDepartment, currentAuth).apply(command);
    }
}
