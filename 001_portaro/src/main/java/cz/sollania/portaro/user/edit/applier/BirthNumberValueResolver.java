/*
 * Rebuilds each requested birth number as a contact of the person and merges the result into the
 * person's current birth numbers. It uses EmailValueResolver.merge, so the three modes behave as
 * they do for emails.
 */
package cz.sollania.portaro.user.edit.applier;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.contact.Contact;
import cz.sollania.portaro.user.contact.ContactType;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.request.ContactsEditationMode;

import java.util.List;
import java.util.function.BiFunction;

import lombok.NonNull;

/**
 * New birth numbers of a person (contacts of type BIRTH_NUMBER); they follow the same merge modes as emails.
 */
public class BirthNumberValueResolver implements BiFunction<Person, SimpleEditableList<Contact, ContactsEditationMode>, List<Contact>> {

    @Override
    public List<Contact> apply(@NonNull Person person, @NonNull SimpleEditableList<Contact, ContactsEditationMode> requests) {
        // Only value and source are taken from each request. The owner becomes the person's id and
        // the type is always BIRTH_NUMBER, whatever the request held.
        List<Contact> requested = ListUtil.convert(requests.list(), request -> new Contact(person.getId(), ContactType.BIRTH_NUMBER, request.getValue(), request.getSource()));
        // Matching is by type and value, so in SKIP_DUPLICATE_VALUES_OR_APPEND mode a number
        // already present keeps its current contact.
        return EmailValueResolver.merge(person.getBirthNumbers(), requested, requests.mode());
    }
}
