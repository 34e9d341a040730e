/*
 * Deletes a reader by posting an XML request to the appserver path in PATH. delete turns the
 * ReaderDeletionRequest into a ReaderDeletionRequestAppserver carrying the user id and two check
 * flags, serializes it with xmlMapper and ignores any response. Errors go to a handler built from
 * the original request and errorHandlers. Three of the mapped errors raise exceptions whose
 * continuation names a request field that switches a check off.
 */
package cz.sollania.portaro.user.reader;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.appserver.handler.ConcreteErrorHandler;
import cz.sollania.portaro.appserver.handler.HandlerFindingOrChainingAppserverErrorHandler;
import cz.sollania.portaro.appserver.handler.NamedExceptionThrowingErrorHandler;
import cz.sollania.portaro.appserver.handler.ThrowingErrorHandler;
import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.appserver.mapping.NoOpAppserverResponseHandler;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.user.role.reader.ReaderDeletionRequestAppserver;

import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Mazání čtenáře, implementace
 * přes {@linkplain AppserverReaderDeleter Appserver}.
 */
@RequiredArgsConstructor
public class AppserverReaderDeleter implements ReaderDeleter {


    public static final String PATH = "/smaz_cten";


    @NonNull
    private final ObjectMapper xmlMapper;

    @NonNull
    private final MappingAppserverService mappingAppserver;

    @NonNull
    private final Map<Integer, ConcreteErrorHandler<ReaderDeletionRequest, ?>> errorHandlers = Map.of(
            1, new ThrowingErrorHandler("ctenar.NelzeSmazatCtenareMaDluhy"),
            2, NamedExceptionThrowingErrorHandler.ofMessageConsuming(UserHasDebtOnRegistrationFeeResponseException::new),
            3, new ThrowingErrorHandler("ctenar.NelzeSmazatCtenareMaAktivniVypujcky"),
            4, NamedExceptionThrowingErrorHandler.ofMessageConsuming(UserHasReservationReadyResponseException::new),
            5, NamedExceptionThrowingErrorHandler.ofMessageConsuming(UserHasReservationResponseException::new)
    );


    @Override
    public void delete(ReaderDeletionRequest req) {
        final var readerDeletionRequestAppserver = readerDeletionRequestToReaderDeletionRequestAppserver(req);
        mappingAppserver.call(
                XmlAppserverRequest.byPost(PATH, readerDeletionRequestAppserver, xmlMapper),
                NoOpAppserverResponseHandler.create(),
                new HandlerFindingOrChainingAppserverErrorHandler(req, errorHandlers)
        );
    }


    private ReaderDeletionRequestAppserver readerDeletionRequestToReaderDeletionRequestAppserver(ReaderDeletionRequest req) {
        // Sends the id of the reader (its reader role is keyed by the user), widened from int to Long.
        final Long userId = (long) req.getUser().getReaderAccounts().getFirst().getUserId();
        // The appserver takes check flags but the request holds ignoring flags, so each flag is
        // passed through isNullOrFalse. No separate flag for reservations is sent; only these two
        // reach the appserver.
        final boolean checkUserRegistrationDebt = ObjectUtil.isNullOrFalse(req.getIgnoringUserRegistrationDebt());
        final boolean checkActiveUserLoans = ObjectUtil.isNullOrFalse(req.getIgnoringActiveUserLoans());
        return new ReaderDeletionRequestAppserver(userId, checkUserRegistrationDebt, checkActiveUserLoans);
    }


}
