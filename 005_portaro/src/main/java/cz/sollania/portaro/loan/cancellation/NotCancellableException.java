/*
 * An unchecked exception for a refused cancellation. Users see a fixed localized message code,
 * while the constructor message keeps technical details such as loan id and state.
 */
package cz.sollania.portaro.loan.cancellation;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import lombok.Getter;
import lombok.NonNull;

/**
 * Vypujcku nelze zrusit (jeji stav nebo nastaveni oddeleni zruseni nedovoli).
 */
public class NotCancellableException extends RuntimeException implements UserFriendlyException {

    @NonNull
    @Getter
    private final Text text = Texts.ofMessageCoded("loan.NelzeZrusit");

    public NotCancellableException(String message) {
        super(message);
    }
}
