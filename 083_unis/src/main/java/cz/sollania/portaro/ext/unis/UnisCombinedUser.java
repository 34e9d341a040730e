/*
 * Pairs a UNIS person, which must be present, with the matching database user if there is one;
 * that user may be null and is exposed only as an Optional.
 */
package cz.sollania.portaro.ext.unis;

import cz.sollania.portaro.ext.unis.datatypes.unis.ValidUnisPerson;
import cz.sollania.portaro.user.Person;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

import org.springframework.lang.Nullable;

@AllArgsConstructor
public class UnisCombinedUser {

    @NonNull
    @Getter
    private final ValidUnisPerson validUnisPerson;
    @Nullable
    private final Person dbUser;

    @NonNull
    public Optional<Person> getDbUser() {
        return Optional.ofNullable(dbUser);
    }
}
