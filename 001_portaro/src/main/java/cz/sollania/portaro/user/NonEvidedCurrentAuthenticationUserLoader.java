/*
 * Resolves only ids that BasicUser.isNotEvided accepts, taking the user from the current
 * authentication instead of storage. Such an id resolves only when it matches the active user's
 * id; any other such id raises ItemNotFoundException.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class NonEvidedCurrentAuthenticationUserLoader implements ByIdLoadable<User, Integer> {

    @NonNull private final AuthenticationHolder authenticationHolder;

    @Override
    public User getById(@NonNull final Integer id) throws ItemNotFoundException {
        if (BasicUser.isNotEvided(id)) {
            // The presence check must come first, because getCurrentAuth is reached only when an
            // authentication exists.
            if (this.authenticationHolder.isPresent() && this.authenticationHolder.getCurrentAuth().getActiveUser().getId().equals(id)) {
                return this.authenticationHolder.getCurrentAuth().getActiveUser();
            } else {
                throw new ItemNotFoundException(User.class, id);
            }
        } else {
            // Evided ids are refused outright, so callers must route them to the database loader
            // instead.
            throw new IllegalStateException("Given id %s does not belong to anonymous user, call standard db user loader directly".formatted(id));
        }
    }

}
