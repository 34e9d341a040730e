package cz.sollania.portaro.user.edit.single;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.contact.IdCardType;
import cz.sollania.portaro.user.contact.PersonIdCardEditationCommand;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.edit.EditableListConverter;
import cz.sollania.portaro.user.edit.UserEditation;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.request.ContactsEditationMode;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Sets (or with {@code null} removes) the internally entered ISIC/ITIC card of a person and saves
 * the person. Cards from other sources of data stay.
 */
@RequiredArgsConstructor
public class IsicSingleUserFieldEditor {

    @NonNull private final UserEditationFactory userEditationFactory;
    @NonNull private final EditableListConverter editableListConverter;

    /**
     * The person is edited as loaded anew: the editation changes the user it edits, and the user of the request is the cached one
     * the program shows, which would keep a refused card.
     */
    @NonNull private final UserLoader nonCachedUserLoader;

    public User editIsic(@NonNull User user, @Nullable String value, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        Person person = Person.requireUserIsPerson(nonCachedUserLoader.getById(user.getId()));
        List<PersonIdCardEditationCommand> cards = value == null || value.isBlank()
                ? List.of()
                : List.of(PersonIdCardEditationCommand.of(value.trim(), SourceOfData.INTERNAL, IdCardType.ISIC));
        UserEditation<PersonEditationCommand, Person> editation = userEditationFactory.ofExistingUser(person, ctx, currentAuth);
        editation.apply(command -> command.setIdCards(Optional.of(editableListConverter.toSourcedAndTypedList(cards, ContactsEditationMode.OVERWRITE_ALL, SourceOfData.INTERNAL, List.of(IdCardType.ISIC)))));
        return editation.saveIfModified().user();
    }
}
