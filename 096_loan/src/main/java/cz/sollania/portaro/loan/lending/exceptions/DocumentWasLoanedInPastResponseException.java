/*
 * Thrown for appserver lending error 6, carrying the last lending date read from the response; it
 * gives the user a localized question naming that date and, through the continuation, the request
 * field to switch on before resending.
 */
package cz.sollania.portaro.loan.lending.exceptions;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.conversation.FieldEnablingExceptionContinuation;
import cz.sollania.portaro.exception.AdditionalFieldsException;
import cz.sollania.portaro.loan.lending.LendingRequest;

import java.util.Map;

import lombok.Getter;
import lombok.NonNull;

/**
 * Ctenar mel dokument uz v minulosti vypujceny; pujceni lze potvrdit priznakem
 * ignoreDocumentWasLoanedInPast (pokracovani ho pultu nabidne).
 */
@Getter
public class DocumentWasLoanedInPastResponseException extends RuntimeException implements UserFriendlyException, AdditionalFieldsException {

    /** Datum posledniho pujceni, jak ho poslal appserver. */
    @NonNull private final String lastLendDate;

    public DocumentWasLoanedInPastResponseException(@NonNull String message, @NonNull String lastLendDate) {
        super(message);
        this.lastLendDate = lastLendDate;
    }

    @Override
    public Text getText() {
        // The date is inserted as a message argument; when the response had no date element it
        // arrives as an empty string.
        return Texts.ofArgumentedMessageCoded("loan.OpravduVypujcitDokumentVypujcenVMinulostiNaposledyX", lastLendDate);
    }

    @Override
    public Map<String, Object> getAdditionalFields() {
        // The continuation reuses getText, so the confirmation prompt and the error text are the
        // same message.
        return Map.of("continuation", new FieldEnablingExceptionContinuation(getText(), LendingRequest.Fields.ignoreDocumentWasLoanedInPast));
    }
}
