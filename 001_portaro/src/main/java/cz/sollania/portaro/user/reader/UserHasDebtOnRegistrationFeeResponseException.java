/*
 * Raised through key 2 of AppserverReaderDeleter's error map when deletion is refused over a
 * registration fee debt. It carries the error message it is given and a fixed severity of 2.
 */
package cz.sollania.portaro.user.reader;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.SeveritedException;
import cz.sollania.portaro.conversation.FieldEnablingExceptionContinuation;
import cz.sollania.portaro.exception.AdditionalFieldsException;

import java.util.Map;

public class UserHasDebtOnRegistrationFeeResponseException extends RuntimeException implements SeveritedException, AdditionalFieldsException {


    public UserHasDebtOnRegistrationFeeResponseException(String message) {
        super(message);
    }


    @Override
    public int getSeverity() {
        return 2;
    }

    /**
     * Pairs a confirmation message code with the name of ignoringUserRegistrationDebt, the flag
     * the deleter turns into checkUserRegistrationDebt = false.
     */
    @Override
    public Map<String, Object> getAdditionalFields() {
        return Map.of("continuation", new FieldEnablingExceptionContinuation(
                Texts.ofMessageCoded("ctenar.OpravduSmazatCtenareMaDluhNaRegPopl"),
                ReaderDeletionRequest.Fields.ignoringUserRegistrationDebt
        ));
    }


}
