package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.auth.UserAuthentication;

import java.util.function.Predicate;

import lombok.NonNull;

/**
 * Whether a registration made under the given authentication is a full (self) registration of the
 * reader, so that the reader gets the full-registration category: true when the registering user
 * is not a librarian.
 */
public class UserFullRegistrationReaderCategoryPredicate implements Predicate<UserAuthentication> {

    public static final String ROLE_LIBRARIAN = "ROLE_LIBRARIAN";

    @Override
    public boolean test(@NonNull UserAuthentication currentAuth) {
        return !currentAuth.getRole().contains(ROLE_LIBRARIAN);
    }
}
