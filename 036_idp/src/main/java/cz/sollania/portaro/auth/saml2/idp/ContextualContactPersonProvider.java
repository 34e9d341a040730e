/*
 * Resolves a contact person for a context in two steps: the id provider turns the context into a
 * user id, and the user loader fetches that user. The person is returned only when first name,
 * last name and email are all set.
 */
package cz.sollania.portaro.auth.saml2.idp;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ContextualContactPersonProvider<CTX> implements ContextualProvider<CTX, Person> {

    private final @NonNull ContextualProvider<CTX, @NonNull Integer> contactPersonIdProvider;
    private final @NonNull ByIdLoadable<User, Integer> userLoader;

    @Override
    public Person getOn(CTX ctx) throws ItemNotFoundException {
        Integer personId = contactPersonIdProvider.getOn(ctx);
        // The cast requires the loaded user to be a Person; any other User type throws
        // ClassCastException here.
        Person person = (Person) userLoader.getById(personId); //todo load user by type

        // Each missing field throws a NullPointerException carrying its own message, so callers
        // get either a complete person or an exception.
        Objects.requireNonNull(person.getFirstName(), "Contact person has not first name");
        Objects.requireNonNull(person.getLastName(), "Contact person has not last name");
        Objects.requireNonNull(person.getEmail(), "Contact person has not any email");

        return person;
    }
}
