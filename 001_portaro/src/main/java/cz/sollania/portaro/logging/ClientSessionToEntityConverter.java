/*
 * Maps a client session onto its database entity. Most columns are copied directly. The first
 * login's user id and time are both taken from the first request event whose initiator user is
 * evided, so the two values describe the same event.
 */
package cz.sollania.portaro.logging;

import cz.sollania.portaro.web.client.ClientRequest;

import java.time.Instant;
import java.util.Optional;

import org.springframework.core.convert.converter.Converter;

public class ClientSessionToEntityConverter implements Converter<ClientSession, ClientSessionEntity> {

    @Override
    public ClientSessionEntity convert(final ClientSession clientSession) {
        // A session without an HTTP session id cannot be converted: orElseThrow raises
        // NoSuchElementException before the entity is built.
        return new ClientSessionEntity(
                Optional.ofNullable(clientSession.getHttpSessionId()).orElseThrow(),
                clientSession.getCreationDate(),
                clientSession.getEndDate(),
                getFirstLoginDateToSave(clientSession),
                clientSession.getIpAdress().getValue(),
                clientSession.getBot(),
                clientSession.getUserAgent(),
                clientSession.getInternalAccess(),
                getFirstLoggedUserIdToSave(clientSession),
                clientSession.getCurrentDepartment().getId()
        );
    }

    /**
     * Returns null when no event has an evided initiator. The id is cast to Integer, so the stored
     * column holds that user's id.
     */
    private Integer getFirstLoggedUserIdToSave(final ClientSession clientSession) {
        return clientSession.getRequestEvents().stream()
                .filter(loginEvent -> loginEvent.getInitiatorUser().isEvided())
                .map(loginEvent -> (Integer) loginEvent.getInitiatorUser().getId())
                .findFirst().orElse(null);
    }

    /**
     * Uses the same filter and order as the user id lookup. For example, with events [anonymous,
     * userA at t2, userB at t3] both methods pick userA and t2.
     */
    private Instant getFirstLoginDateToSave(final ClientSession clientSession) {
        return clientSession.getRequestEvents().stream()
                .filter(loginEvent -> loginEvent.getInitiatorUser().isEvided())
                .map(ClientRequest::getCreationDate)
                .findFirst().orElse(null);
    }
}
