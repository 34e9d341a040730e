/*
 * User-friendly exception whose text is a fixed message code, while the constructor message stays
 * as the plain exception message.
 */
package cz.sollania.portaro.user.deletion.exceptions;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import lombok.Getter;
import lombok.NonNull;

/**
 * Ctenar ma dluhy (jine nez za registracni poplatek), nelze ho smazat.
 */
@Getter
public class ReaderHasDebtException extends RuntimeException implements UserFriendlyException {

    /**
     * Same text for every instance; no continuation is offered, unlike the registration-fee case.
     */
    @NonNull private final Text text = Texts.ofMessageCoded("ctenar.NelzeSmazatCtenareMaDluhy");

    public ReaderHasDebtException(String message) {
        super(message);
    }
}
