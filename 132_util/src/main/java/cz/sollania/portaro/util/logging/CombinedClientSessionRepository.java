/*
 * Keeps active client sessions in one repository and writes changed sessions through a separate
 * saver. Reads and deletes go straight to the active repository. save first looks up the known
 * copy by HTTP session id and persists only when the session is new or differs from it. It then
 * either drops the session from the active store once it has an end date, or stores it there. The
 * active repository therefore serves both as the record of what was last seen and as the set of
 * live sessions.
 */
package cz.sollania.portaro.util.logging;

import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.web.client.ClientRequest;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

@Slf4j
@RequiredArgsConstructor
public class CombinedClientSessionRepository implements ClientSessionRepository {

    @NonNull
    private final ClientSessionRepository onlyActiveClientSessionRepository;

    @NonNull
    private final Saver<ClientSession, ?> sessionClientSaver;

    @Override
    public Map<String, ClientSession> getAllActive() {
        return onlyActiveClientSessionRepository.getAllActive();
    }

    @Override
    public void deleteById(@NonNull String id) throws DataAccessException {
        onlyActiveClientSessionRepository.deleteById(id);
    }

    @Override
    public Optional<ClientSession> getByHttpSessionId(@NonNull String httpSessionId) {
        return onlyActiveClientSessionRepository.getByHttpSessionId(httpSessionId);
    }

    @Override
    @NonNull
    public ClientSession save(@NonNull ClientSession object) {
        // Without an HTTP session id no known copy is looked up, so such a session is always
        // persisted.
        Optional<ClientSession> existing = getKnown(object);

        if (existing.isEmpty() || haveToPersist(existing.get(), object)) {

            if (log.isDebugEnabled()) {
                ClientRequest lastEvent = object.getRequestEvents().getLast();

                log.debug("Saving client session {} (bot = {}, last event {})",
                        object.getId(),
                        object.getBot(),
                        lastEvent);
            }

            sessionClientSaver.save(object);
        }

        // An end date marks a finished session, so it leaves the active store. Otherwise the saved
        // copy replaces the known one, and the next save compares against it.
        if (object.getEndDate() != null) {
            onlyActiveClientSessionRepository.deleteById(object.getId());
        }
        else {
            object = onlyActiveClientSessionRepository.save(object);
        }

        return object;
    }

    private boolean haveToPersist(@NonNull ClientSession existingSession, @NonNull ClientSession object) {

        // Comparing sessions with different ids would give a meaningless result, so the assertion
        // throws IllegalArgumentException instead.
        Assert.isTrue(existingSession.getId().equals(object.getId()),
                () -> String.format("Cannot compare different session clients (this is %s, compared is %s)", existingSession.getId(), object.getId()));

        boolean equals = Objects.equals(existingSession.getCreationDate(), object.getCreationDate()) &&
                Objects.equals(existingSession.getEndDate(), object.getEndDate()) &&
                Objects.equals(existingSession.getIpAdress(), object.getIpAdress()) &&
                Objects.equals(existingSession.getBot(), object.getBot()) &&
                Objects.equals(existingSession.getUserAgent(), object.getUserAgent()) &&
                Objects.equals(existingSession.getInternalAccess(), object.getInternalAccess()) &&
                Objects.equals(existingSession.getCurrentDepartment(), object.getCurrentDepartment());

        // Besides the plain fields, a change in the first evided initiator among the request
        // events also forces persisting. An example is an existing copy with no evided initiator
        // and a new one that has one.
        Optional<BasicUser> firstLoggedUserFromExisting = existingSession.getRequestEvents()
                .stream()
                .map(ClientRequest::getInitiatorUser)
                .filter(BasicUser::isEvided)
                .findFirst();

        Optional<BasicUser> firstLoggedUserFromCurrent = object.getRequestEvents()
                .stream()
                .map(ClientRequest::getInitiatorUser)
                .filter(BasicUser::isEvided)
                .findFirst();

        // Other differences among request events do not trigger persisting on their own, such as
        // more events from the same users.
        return (!equals || !firstLoggedUserFromExisting.equals(firstLoggedUserFromCurrent));
    }

    private Optional<ClientSession> getKnown(ClientSession object) {
        if (object.getHttpSessionId() != null) {
            return onlyActiveClientSessionRepository.getByHttpSessionId(object.getHttpSessionId());
        }
        else {
            return Optional.empty();
        }
    }
}
