/*
 * Raised through key 4 of AppserverReaderDeleter's error map when the reader has reservations
 * ready. It keeps the message it is given and reports severity 2, like its two siblings.
 */
package cz.sollania.portaro.user.reader;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.SeveritedException;
import cz.sollania.portaro.conversation.FieldEnablingExceptionContinuation;
import cz.sollania.portaro.exception.AdditionalFieldsException;

import java.util.Map;

public class UserHasReservationReadyResponseException extends RuntimeException implements SeveritedException, AdditionalFieldsException {


    public UserHasReservationReadyResponseException(String message) {
        super(message);
    }


    @Override
    public int getSeverity() {
        return 2;
    }

    /**
     * The continuation names ignoringActiveUserLoans, the same field as
     * UserHasReservationResponseException. Enabling it for either exception clears
     * checkActiveUserLoans in the next appserver request.
     */
    @Override
    public Map<String, Object> getAdditionalFields() {
        return Map.of("continuation", new FieldEnablingExceptionContinuation(
                Texts.ofMessageCoded("ctenar.OpravduSmazatCtenareMaPripraveneRezervace"),
                ReaderDeletionRequest.Fields.ignoringActiveUserLoans
        ));
    }

}
