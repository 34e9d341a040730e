package cz.sollania.portaro;

import cz.sollania.portaro.commons.localization.Text;

import lombok.NonNull;

/**
 * Povinna pole nejsou vyplnena.
 */
public class FieldsNotFilledValidationException extends FieldsNotResolvableException {

    public FieldsNotFilledValidationException(@NonNull String message, @NonNull Text text) {
        super(message, text);
    }
}
