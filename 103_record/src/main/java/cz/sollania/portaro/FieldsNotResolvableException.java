package cz.sollania.portaro;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import lombok.Getter;
import lombok.NonNull;

/**
 * Vyplnena pole (formulare, zaznamu) nelze zpracovat; text rika uzivateli, ktera pole a proc.
 */
public class FieldsNotResolvableException extends RuntimeException implements UserFriendlyException {

    @Getter
    @NonNull
    private final Text text;

    public FieldsNotResolvableException(@NonNull String message, @NonNull Text text) {
        super(message);
        this.text = text;
    }
}
