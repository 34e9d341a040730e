package cz.sollania.portaro.user.prop;

import cz.sollania.portaro.auth.saml2.idp.prop.UserServiceProperty;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;

/**
 * Compares user service properties by their content (service, name and value), not by id, so an
 * applier sees no change when a request repeats the properties a user already has.
 */
public class UserServicePropertyValueComparator {

    public boolean equal(@NonNull UserServiceProperty first, @NonNull UserServiceProperty second) {
        return Objects.equals(first.getService(), second.getService())
                && Objects.equals(first.getName(), second.getName())
                && Objects.equals(first.getValue(), second.getValue());
    }

    /**
     * Equal when both lists have the same size and the properties at the same position are equal.
     */
    public boolean listEqual(@NonNull List<UserServiceProperty> first, @NonNull List<UserServiceProperty> second) {
        if (first.size() != second.size()) {
            return false;
        }
        for (int i = 0; i < first.size(); i++) {
            if (!equal(first.get(i), second.get(i))) {
                return false;
            }
        }
        return true;
    }
}
