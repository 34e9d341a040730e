/*
 * Thrown for appserver lending error 5; users see a fixed localized text, and no continuation is
 * attached, so the lending cannot be confirmed from this error.
 */
package cz.sollania.portaro.loan.lending.exceptions;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import lombok.Getter;
import lombok.NonNull;

/**
 * Ctenar ma neuhrazene upominky.
 */
@Getter
public class UserHasOverdueNoticesException extends RuntimeException implements UserFriendlyException {

    @NonNull private final Text text = Texts.ofMessageCoded("loan.CtenarMaUpominky");

    public UserHasOverdueNoticesException(String message) {
        super(message);
    }
}
