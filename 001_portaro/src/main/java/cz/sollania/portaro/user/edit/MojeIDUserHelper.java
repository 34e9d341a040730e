package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;

import lombok.NonNull;

/**
 * A MojeID user is one linked to a MojeID identity: newly by the user service property
 * "mojeid" / "id", formerly by the person's openid id.
 */
public class MojeIDUserHelper {

    public static final String SERVICE = "mojeid";
    public static final String ID_PROPERTY = "id";

    public static boolean isMojeIDUser(@NonNull User user) {
        return isNewMojeIdUser(user) || (user instanceof Person person && person.getOpenidId() != null);
    }

    public static boolean isNewMojeIdUser(@NonNull User user) {
        return user.getUserServiceProperties().stream()
                .anyMatch(property -> SERVICE.equals(property.getService()) && ID_PROPERTY.equals(property.getName()));
    }
}
