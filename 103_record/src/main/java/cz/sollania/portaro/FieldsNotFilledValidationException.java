/*
 * Exception for required fields left empty, a subtype of FieldsNotResolvableException that carries
 * a user-facing text.
 */
package cz.sollania.portaro;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;

import lombok.NonNull;

/**
 * Povinna pole nejsou vyplnena.
 */
public class FieldsNotFilledValidationException extends FieldsNotResolvableException {

    public FieldsNotFilledValidationException(@NonNull String message, @NonNull Text text) {
        super(message, text);
    }

    public static void throwIfNullOrEmpty(String value) {
        // Throws only for null or zero-length input, so a string of spaces passes. The user text
        // uses the message code commons.RequiredFieldNotFilled.
        if (value == null || value.isEmpty()) {
            throw new FieldsNotFilledValidationException("Required field is not filled", Texts.ofMessageCoded("commons.RequiredFieldNotFilled"));
        }
    }
}
