package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.user.User;

import lombok.NonNull;

/**
 * A BankID user is one linked to a BankID identity (user service property "bankid" / "id").
 */
public class BankIDUserHelper {

    public static final String SERVICE = "bankid";
    public static final String ID_PROPERTY = "id";

    public static boolean isBankIDUser(@NonNull User user) {
        return user.getUserServiceProperties().stream()
                .anyMatch(property -> SERVICE.equals(property.getService()) && ID_PROPERTY.equals(property.getName()));
    }
}
