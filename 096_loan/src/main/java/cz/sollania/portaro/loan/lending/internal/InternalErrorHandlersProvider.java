/*
 * Builds the table that turns appserver error codes from direct lending into exceptions: fixed
 * errors 1, 2, 4 and 5, code 3 resolved to the reader holding the exemplar, code 6 carrying the
 * last lending date, and codes 10 to 22 as warnings that name a request field. The table is filled
 * once in the constructor and handed out as the same mutable map.
 */
package cz.sollania.portaro.loan.lending.internal;

import cz.sollania.portaro.appserver.AppserverErrorResponseException;
import cz.sollania.portaro.appserver.handler.ConcreteErrorHandler;
import cz.sollania.portaro.appserver.handler.NamedExceptionThrowingErrorHandler;
import cz.sollania.portaro.appserver.handler.ThrowingErrorHandler;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.loan.lending.LendingRequest;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;
import cz.sollania.portaro.loan.lending.exceptions.DocumentWasLoanedInPastResponseException;
import cz.sollania.portaro.loan.lending.exceptions.ExemplarAlreadyLentBySameUserException;
import cz.sollania.portaro.loan.lending.exceptions.ReaderHasBlockedTransactionsException;
import cz.sollania.portaro.loan.lending.exceptions.UserHasOverdueNoticesException;
import cz.sollania.portaro.user.BasicUser;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

import org.jdom2.Document;

/**
 * Osetreni chybovych kodu appserveru pri primem pujceni ({@code /pujceni}). Kody 10 az 22 jsou
 * varovani, ktera lze potvrdit priznakem ignore* pozadavku; kod 3 nese v chybe id ctenare, ktery
 * exemplar drzi ({@code <ID_CTEN>}), kod 6 datum posledniho pujceni ({@code <DAT_VYP>}).
 */
@SuppressWarnings("checkstyle:MagicNumber")
public class InternalErrorHandlersProvider {

    /**
     * Child of the response root that holds the id of the reader who has the exemplar, read for
     * code 3.
     */
    public static final String HOLDER_ID_ELEMENT = "ID_CTEN";
    /**
     * Child holding the last lending date, read for code 6.
     */
    public static final String LAST_LEND_DATE_ELEMENT = "DAT_VYP";

    @NonNull private final IdAndIdsLoadable<BasicUser, Integer> basicUserLoader;
    /**
     * Initialized before the constructor body runs, so the puts in the constructor and in warning
     * find it ready.
     */
    private final Map<Integer, ConcreteErrorHandler<InternalLendingCommand, ?>> errorHandlers = new HashMap<>();

    public InternalErrorHandlersProvider(@NonNull IdAndIdsLoadable<BasicUser, Integer> basicUserLoader) {
        this.basicUserLoader = basicUserLoader;
        errorHandlers.put(1, new ThrowingErrorHandler<>("commons.chyba"));
        errorHandlers.put(2, NamedExceptionThrowingErrorHandler.ofMessageConsuming(ExemplarAlreadyLentBySameUserException::new));
        errorHandlers.put(3, this::throwExemplarHeldByAnotherReader);
        errorHandlers.put(4, NamedExceptionThrowingErrorHandler.ofMessageConsuming(ReaderHasBlockedTransactionsException::new));
        errorHandlers.put(5, NamedExceptionThrowingErrorHandler.ofMessageConsuming(UserHasOverdueNoticesException::new));
        errorHandlers.put(6, (command, errorNumber, errorMessage, xml) -> {
            // childText yields an empty string when the date element is absent, so the exception
            // never gets a null date.
            throw new DocumentWasLoanedInPastResponseException(errorMessage, childText(xml, LAST_LEND_DATE_ELEMENT));
        });
        // Each call registers a handler that throws LendingWarningException with the appserver
        // message and the named request field; a later put for the same code would replace the
        // earlier handler.
        warning(10, LendingRequest.Fields.ignoreUserHasDebt);
        warning(11, LendingRequest.Fields.ignoreUserHasNotValidRegistration);
        warning(12, LendingRequest.Fields.ignoreSpecialInformationOnLocation);
        warning(13, LendingRequest.Fields.ignoreSpecialInformationOnStatus);
        warning(14, LendingRequest.Fields.ignoreSpecialInformationOnCategory);
        warning(15, LendingRequest.Fields.ignoreSpecialInformationOnHelperField);
        warning(16, LendingRequest.Fields.ignoreDocumentHasAttachment);
        warning(17, LendingRequest.Fields.ignorePendingOrder);
        warning(18, LendingRequest.Fields.ignoreExceededLoanLimit);
        warning(19, LendingRequest.Fields.ignoreExceededLoanLimitInCategory);
        warning(20, LendingRequest.Fields.ignoreReaderHasReservationOnAnotherItem);
        warning(21, LendingRequest.Fields.ignoreItemHasUnsentHold);
        warning(22, LendingRequest.Fields.ignoreDocumentHasReverseCataloging);
    }

    public Map<Integer, ConcreteErrorHandler<InternalLendingCommand, ?>> getErrorHandlers() {
        // Returns the live HashMap, so a change made by a caller affects every later lookup
        // through this provider.
        return errorHandlers;
    }

    private void warning(int errorNumber, String ignoringField) {
        errorHandlers.put(errorNumber, NamedExceptionThrowingErrorHandler.ofMessageConsuming(message -> new LendingWarningException(message, ignoringField)));
    }

    private Object throwExemplarHeldByAnotherReader(InternalLendingCommand command, int errorNumber, String errorMessage, Document xml) {
        String holderId = childText(xml, HOLDER_ID_ELEMENT);
        // Without a holder id, the error is rethrown with the generic holder text and no reader
        // named.
        if (holderId.isEmpty()) {
            throw new AppserverErrorResponseException(errorNumber, errorMessage, Texts.ofMessageCoded("loan.ExemplarDrziJinyCtenar"));
        }
        // Integer.valueOf throws NumberFormatException for a non-numeric id, which then propagates
        // instead of the appserver exception below.
        BasicUser holder = basicUserLoader.getById(Integer.valueOf(holderId));
        // The holder is appended to the appserver message and its text passed as a localized
        // argument; for example, message M and holder H give "M (H)".
        throw new AppserverErrorResponseException(errorNumber, "%s (%s)".formatted(errorMessage, holder),
                Texts.ofMessageCodedWithLocalizedArgs("loan.ExemplarDrziJinyCtenar", holder.getText()));
    }

    private static String childText(Document xml, String name) {
        // getChildTextTrim returns trimmed text, or null when the root has no such child, which is
        // mapped to an empty string.
        String text = xml.getRootElement().getChildTextTrim(name);
        return text == null ? "" : text;
    }
}
