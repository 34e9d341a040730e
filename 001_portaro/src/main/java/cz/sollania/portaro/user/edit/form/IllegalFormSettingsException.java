package cz.sollania.portaro.user.edit.form;

import java.util.Set;

import lombok.Getter;
import lombok.NonNull;

/**
 * Nastaveni formulare editace uzivatele je neplatne: pole, ktera jsou povinna, ale ve formulari
 * needitovatelna, ma uzivatel prazdna.
 */
@Getter
public class IllegalFormSettingsException extends RuntimeException {

    @NonNull private final Set<String> invalidFields;

    public IllegalFormSettingsException(String message, @NonNull Set<String> invalidFields) {
        super(message);
        this.invalidFields = invalidFields;
    }
}
