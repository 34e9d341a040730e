/*
 * An immutable pair of first and last name that renders itself in two orders, either as a plain
 * String or as Text through Texts.ofNative. Lombok's @NonNull on the components makes the
 * canonical constructor, and so also of, throw NullPointerException when a part is null.
 */
package cz.sollania.portaro.commons.util;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

import lombok.NonNull;

public record PersonName(@NonNull String first, @NonNull String last) {

    public static PersonName of(@NonNull String firstName, @NonNull String lastName) {
        return new PersonName(firstName, lastName);
    }

    public String lastNameCommaFirstName() {

        // For first "Anna" and last "Smith" this returns "Smith, Anna". An empty part is still
        // inserted, so an empty first name gives "Smith, ".
        return "%s, %s".formatted(last, first);
    }

    public String firstNameLastName() {

        return "%s %s".formatted(first, last);
    }

    public Text lastNameCommaFirstNameText() {

        return Texts.ofNative(lastNameCommaFirstName());
    }

    public Text fistNameLastNameText() {

        return Texts.ofNative(firstNameLastName());
    }
}
