/*
 * Reports that a reader still has loans, with a fixed localized text and a continuation that lets
 * the user confirm by switching on the ignoreActiveUserLoans field and resending.
 */
package cz.sollania.portaro.loan.lending.exceptions;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.conversation.FieldEnablingExceptionContinuation;
import cz.sollania.portaro.exception.AdditionalFieldsException;

import java.util.Map;

import lombok.Getter;
import lombok.NonNull;

/**
 * Ctenar ma aktivni vypujcky; smazani ctenare lze potvrdit priznakem ignoreActiveUserLoans
 * (pokracovani ho nabidne).
 */
@Getter
public class UserHasActiveLoansException extends RuntimeException implements UserFriendlyException, AdditionalFieldsException {

    @NonNull private final Text text = Texts.ofMessageCoded("loan.CtenarMaVypujcky");

    public UserHasActiveLoansException(String message) {
        super(message);
    }

    @Override
    public Map<String, Object> getAdditionalFields() {
        // The prompt uses a different message code than getText, and the field name is a string
        // literal, so renaming the request field elsewhere will not fail compilation.
        return Map.of("continuation", new FieldEnablingExceptionContinuation(Texts.ofMessageCoded("ctenar.OpravduSmazatCtenareMaVypujcky"), "ignoreActiveUserLoans"));
    }
}
