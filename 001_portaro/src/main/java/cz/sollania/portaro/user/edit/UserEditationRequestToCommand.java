/*
 * Copies an editation request into a command: departments, supplier accounts and the active flag
 * first, then the person or institution parts, depending on which kind both the command and the
 * request are. A null request value means "not sent" and leaves the command's value unset, while
 * an empty Optional is passed on as a clearing value. The editable source of data is read once per
 * fill. It becomes the source of edited values only where the person's current source allows it,
 * and it is the only source whose contacts and addresses reach the command.
 */
package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.edit.command.InstitutionEditationCommand;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.command.SupplierAccountEditationCommand;
import cz.sollania.portaro.user.edit.command.UserEditationCommand;
import cz.sollania.portaro.user.edit.command.DepartmentEditationMode;
import cz.sollania.portaro.user.edit.request.InstitutionEditationRequest;
import cz.sollania.portaro.user.edit.request.PersonEditationRequest;
import cz.sollania.portaro.user.edit.request.UserEditationRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Fills a user editation command from an editation request (of the web form). Values the request
 * leaves unset (null) stay unchanged. Edited data are attributed to the editable source of data:
 * only listed data of that source go into the command, and lists overwriting all data replace only
 * the data of that source.
 */
@RequiredArgsConstructor
public class UserEditationRequestToCommand {

    @NonNull private final EditableListConverter editableListConverter;
    @NonNull private final Provider<SourceOfData> editableSourceOfDataProvider;

    /**
     * @param user the edited existing user (null on creation), for its activation state and the sources of its data
     */
    public void fill(@NonNull UserEditationCommand command, @NonNull UserEditationRequest request, @Nullable User user) {
        SourceOfData source = editableSourceOfDataProvider.get();
        // An unsent department list is stored as an empty Optional on the command, not null; a
        // sent list carries its editation mode.
        command.setReadableDepartments(departments(request.getReadableDepartments(), request.getReadableDepartmentsEditationMode()));
        command.setEditableDepartments(departments(request.getEditableDepartments(), request.getEditableDepartmentsEditationMode()));
        // One blank SupplierAccountEditationCommand is made per requested account; a sent empty
        // Optional gives an empty list.
        if (request.getSupplierAccounts() != null) {
            command.setSupplierAccounts(Optional.of(request.getSupplierAccounts().orElse(List.of()).stream()
                    .map(account -> new SupplierAccountEditationCommand())
                    .collect(Collectors.toCollection(ArrayList::new))));
        }
        // An active user cannot be deactivated by the request (only an inactive one gets activated).
        if (user == null || !user.isActive()) {
            // On creation (user null) the request's flag is always taken.
            command.setActive(Optional.of(request.isActive()));
        }

        if (command instanceof PersonEditationCommand personCommand && request instanceof PersonEditationRequest personRequest) {
            // A user that is not a Person passes null, which makes every value attributable to the
            // editable source.
            fillPerson(personCommand, personRequest, source, user instanceof Person person ? person : null);
        }
        if (command instanceof InstitutionEditationCommand institutionCommand && request instanceof InstitutionEditationRequest institutionRequest) {
            // Only a present name or ICO is set; both null and an empty Optional leave the command
            // unchanged.
            Optional.ofNullable(institutionRequest.getInstitutionName()).flatMap(name -> name).ifPresent(name -> institutionCommand.setInstitutionName(Optional.of(name)));
            Optional.ofNullable(institutionRequest.getInstitutionIco()).flatMap(ico -> ico).ifPresent(ico -> institutionCommand.setInstitutionIco(Optional.of(ico)));
        }
    }

    private void fillPerson(PersonEditationCommand command, PersonEditationRequest request, SourceOfData source, @Nullable Person person) {
        // Username, names, degrees and birth date go to the command as sent, null and empty
        // Optional alike; only the source updates below depend on them.
        command.setUsername(request.getUsername());
        command.setFirstName(request.getFirstName());
        command.setLastName(request.getLastName());
        // The source is updated when either name was sent and the current source allows it.
        // Example: with name source X and editable source E, attributable is false, so the name
        // source stays X.
        if ((request.getFirstName() != null || request.getLastName() != null) && attributable(person, Person::getNameSource, source)) {
            command.setNameSource(Optional.of(source));
        }
        command.setPrefixDegree(request.getPrefixDegree());
        command.setSuffixDegree(request.getSuffixDegree());
        if ((request.getPrefixDegree() != null || request.getSuffixDegree() != null) && attributable(person, Person::getDegreeSource, source)) {
            command.setDegreeSource(Optional.of(source));
        }
        command.setBirthDate(request.getBirthDate());
        // The life-date source follows the birth date the same way names and degrees set their
        // sources.
        if (request.getBirthDate() != null && attributable(person, Person::getLifeDateSource, source)) {
            command.setLifeDateSource(Optional.of(source));
        }
        command.setOpenidId(request.getOpenidId());
        command.setMojeIdValid(request.getMojeIdValid());
        command.setMojeIdLastUpdateDate(request.getMojeIdLastUpdateDate());
        // Contacts of other sources are dropped here. For an existing user,
        // UserEditationRequestToUserEditation has already checked them with
        // UserEditationOfSourcedDataAsserter, and toSourcedList receives the mode and the source
        // whose entries it may replace.
        if (request.getEmails() != null) {
            command.setEmails(Optional.of(editableListConverter.toSourcedList(
                    request.getEmails().orElse(List.of()).stream().filter(email -> email.source() == source).toList(),
                    request.getEmailsEditationMode(), source)));
        }
        if (request.getPhoneNumbers() != null) {
            command.setPhoneNumbers(Optional.of(editableListConverter.toSourcedList(
                    request.getPhoneNumbers().orElse(List.of()).stream().filter(phone -> phone.source() == source).toList(),
                    request.getPhoneNumbersEditationMode(), source)));
        }
        if (request.getAddresses() != null) {
            command.setAddresses(Optional.of(editableListConverter.toSourcedList(
                    request.getAddresses().orElse(List.of()).stream().filter(address -> address.source() == source).toList(),
                    request.getAdressesEditationMode(), source)));
        }
    }

    /**
     * Data of another source stay attributed to it: the request may send them only unchanged (UserEditationOfSourcedDataAsserter).
     */
    private static boolean attributable(@Nullable Person person, Function<Person, @Nullable SourceOfData> sourceOf, SourceOfData source) {
        // A null person (creation, or a user that is not a person) or a value with no source yet
        // can be attributed. Otherwise only the same source can.
        return person == null || sourceOf.apply(person) == null || sourceOf.apply(person) == source;
    }

    private static Optional<SimpleEditableList<Department, DepartmentEditationMode>> departments(@Nullable Optional<List<Department>> departments, @NonNull DepartmentEditationMode mode) {
        if (departments == null) {
            return Optional.empty();
        }
        // The list is copied into a new ArrayList, so the command's list can change independently
        // of the request's; an empty Optional becomes an empty list with the given mode.
        return Optional.of(SimpleEditableList.of(new ArrayList<>(departments.orElse(List.of())), mode));
    }
}
