/*
 * Thrown for appserver lending error 2; the appserver's message stays as the exception message
 * while users see the fixed localized text instead.
 */
package cz.sollania.portaro.loan.lending.exceptions;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;

import lombok.Getter;
import lombok.NonNull;

/**
 * Exemplar uz ma ctenar pujceny (appserver odmitl pujceni).
 */
@Getter
public class ExemplarAlreadyLentBySameUserException extends RuntimeException implements UserFriendlyException {

    /**
     * Same message code for every instance, whatever the appserver text was.
     */
    @NonNull private final Text text = Texts.ofMessageCoded("loan.ExemplarJeJizCtenariPujcen");

    public ExemplarAlreadyLentBySameUserException(String message) {
        super(message);
    }
}
