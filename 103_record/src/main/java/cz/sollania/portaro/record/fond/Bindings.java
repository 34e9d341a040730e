/*
 * Holds binding names: a user binding key and the field-type bindings for a user's first and last
 * name.
 */
package cz.sollania.portaro.record.fond;

public final class Bindings {

    public static final String USER = "user";

    public static final class FieldType {
        public static final String USER_FIRSTNAME = "binding.user.firstname";
        public static final String USER_LASTNAME = "binding.user.lastname";
    }
}
