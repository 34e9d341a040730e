/*
 * Turns each incoming web request into the client session it belongs to and saves that session.
 * save looks up an active session by the request's HTTP session id and builds a new session when
 * none is found or the request has no HTTP session. It then appends the request as an event and
 * hands the result to the repository, returning what the repository returns.
 */
package cz.sollania.portaro.logging;

import cz.sollania.portaro.commons.ip.IpAddressInRangeResolver;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.web.client.WebClientRequest;

import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class ClientSessionSavingClientRequestSaver implements Saver<WebClientRequest, ClientSession> {

    @NonNull
    private final ClientSessionRepository clientSessionRepository;

    @NonNull
    private final IpAddressInRangeResolver internalIpResolver;

    @Override
    public ClientSession save(final WebClientRequest clientRequest) {
        // withAddedEvent is applied to found and new sessions alike, so the saved session includes
        // this request; the value it returns is what gets saved, not the looked-up instance.
        final ClientSession currentSession = getExistingClient(clientRequest)
                .orElseGet(() -> createNewClientSession(clientRequest))
                .withAddedEvent(clientRequest);
        return clientSessionRepository.save(currentSession);
    }

    @NonNull
    private ClientSession createNewClientSession(@NonNull WebClientRequest clientRequest) {
        final boolean internalAccess = internalIpResolver.isWithin(clientRequest.getIpAddress());

        // A new session starts with no end date, the bot flag set to true and an empty event list.
        // Its HTTP session id is null when the request carries none.
        return new ClientSession(
                clientRequest.getSessionId(), clientRequest.getHttpSessionId().orElse(null),
                clientRequest.getCreationDate(), null, clientRequest.getIpAddress(),
                true,
                clientRequest.getUserAgent(), internalAccess, List.of(),
                clientRequest.getCurrentDepartment());
    }

    private Optional<ClientSession> getExistingClient(@NonNull WebClientRequest clientRequest) {
        // A request without an HTTP session id yields empty here, so each such request starts a
        // new session.
        return clientRequest.getHttpSessionId().flatMap(clientSessionRepository::getByHttpSessionId);
    }
}
