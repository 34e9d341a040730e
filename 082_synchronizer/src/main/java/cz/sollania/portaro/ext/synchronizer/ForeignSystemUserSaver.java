package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.UserEditation;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.edit.UserEditationSaveResult;
import cz.sollania.portaro.user.edit.request.PersonEditationRequest;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ForeignSystemUserSaver {
    
    @NonNull
    private final ByIdLoadable<User, Integer> userLoader;
    @NonNull
    private final UserEditationFactory userEditationFactory;

    public UserEditationSaveResult<? extends User> saveForeignSystemUser(PersonEditationRequest personEditationRequest, Department
            currentDepartment, UserAuthentication currentAuth, boolean tryToActivateNew, boolean tryToActivateExisting) {
        UserEditation<PersonEditationRequest, Person> userEditation = getUserEditation(currentDepartment, currentAuth, personEditationRequest);
        // Activation is requested only for the case (new or existing person) whose flag is set;
        // otherwise the active flag on the request is left as it came.
        if ((personEditationRequest.isCreation() && tryToActivateNew) || (!personEditationRequest.isCreation() && tryToActivateExisting)) {
            // try to activate
            personEditationRequest.setActive(true);
        }
        // The request is mutated in place, so the caller sees the final active flag afterwards.
        userEditation.apply(personEditationRequest);
        if (!userEditation.isValid()) {
            // retry without activation
            personEditationRequest.setActive(false);
            userEditation.apply(personEditationRequest);
        }
        return userEditation.save();
    }

    private UserEditation<PersonEditationRequest, Person> getUserEditation(Department currentDepartment, UserAuthentication currentAuth, PersonEditationRequest personEditationRequest) {
        if (personEditationRequest.isCreation()) {
            return userEditationFactory.ofNewPerson(currentDepartment, currentAuth);
        }
        // Existing persons are loaded by id from the request; the cast fails if that id belongs to
        // a user that is not a Person.
        Person person = (Person) userLoader.getById(personEditationRequest.getId());
        return userEditationFactory.ofExistingPerson(person, currentDepartment, currentAuth);
    }

}
