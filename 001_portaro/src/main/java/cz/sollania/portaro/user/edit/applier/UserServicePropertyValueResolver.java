package cz.sollania.portaro.user.edit.applier;

import cz.sollania.portaro.auth.saml2.idp.prop.UserServiceProperty;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BiFunction;

import lombok.NonNull;

/**
 * New service properties of a user: a requested property replaces the user's property of the same
 * service and name (keeping its id), other requested properties are appended with a new id.
 */
public class UserServicePropertyValueResolver implements BiFunction<User, List<UserServiceProperty>, List<UserServiceProperty>> {

    @Override
    public List<UserServiceProperty> apply(@NonNull User user, @NonNull List<UserServiceProperty> requestedProperties) {
        List<UserServiceProperty> res = new ArrayList<>(user.getUserServiceProperties());
        for (UserServiceProperty requested : requestedProperties) {
            ListUtil.mergeOrAppend(res,
                    existing -> Objects.equals(existing.getService(), requested.getService()) && Objects.equals(existing.getName(), requested.getName()),
                    new UserServiceProperty(UUID.randomUUID(), user.getId(), requested.getService(), requested.getName(), requested.getValue()),
                    existing -> new UserServiceProperty(existing.getId(), user.getId(), requested.getService(), requested.getName(), requested.getValue()));
        }
        return res;
    }
}
