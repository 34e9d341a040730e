/*
 * Finds local users by MojeID identifiers through a parameterized user search. The current MojeID
 * id is matched as the "mojeid"/"id" user service property, and the legacy OpenID 2 id is matched
 * with the OPENID search parameter. Both lookups allow at most one match. If the loader reports
 * more than one, the error is rethrown as MoreThanOneUserWithGivenIdentifierException carrying the
 * searched id.
 */
package cz.sollania.portaro.auth.mojeid;

import cz.sollania.portaro.auth.MoreThanOneUserWithGivenIdentifierException;
import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.User;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.lang.Nullable;

import static cz.sollania.portaro.user.UserConstants.SearchParams.OPENID;
import static cz.sollania.portaro.user.UserConstants.SearchParams.USER_SERVICE_PROP;
import static cz.sollania.portaro.user.prop.UserServicePropertySearchProperty.withoutValidity;
import static java.util.Optional.empty;

@AllArgsConstructor
public class MojeIDUserLoader {

    @NonNull private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

    /**
     * Searches users whose service property has service "mojeid", name "id" and value id. The
     * property is built with withoutValidity.
     */
    public Optional<User> findUserByMojeIDId(@NonNull String id) {
        try {
            return userSearchLoader.getMaxOne(StaticParamsModifier.of(USER_SERVICE_PROP, List.of(withoutValidity("mojeid", "id", id))));
        } catch (MoreThanOneItemFoundException e) {
            throw new MoreThanOneUserWithGivenIdentifierException(id);
        }
    }

    /**
     * A null id returns empty without running a search, because a MojeID response need not carry
     * the legacy identifier.
     */
    public Optional<User> findUserByOldOpenid2Id(@Nullable String id) {
        if (id == null) {
            return empty();
        }

        try {
            return userSearchLoader.getMaxOne(StaticParamsModifier.of(OPENID, id));
        } catch (MoreThanOneItemFoundException e) {
            throw new MoreThanOneUserWithGivenIdentifierException(id);
        }
    }

}
