/*
 * Reads and deletes go to the active-session repository, while save also decides whether to pass
 * the session to the persisting saver. A session is persisted when no active session with the same
 * HTTP session id exists, or when the stored one differs in its basic attributes or its first
 * evided user. After that the active store is updated: a session with an end date is deleted from
 * it, and any other is put back. The next save therefore compares against this version.
 */
package cz.sollania.portaro.logging;

import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.web.client.ClientRequest;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

/**
 * A client session repository which keeps the active sessions in a separate repository and passes new or changed
 * sessions to a saver for persisting. Ended sessions are removed from the active session repository.
 */
@AllArgsConstructor
@Slf4j
public class CombinedClientSessionRepository implements ClientSessionRepository {

    /**
     * The repository holding only the currently active client sessions. It is used to find out whether a saved
     * session has changed and has to be passed to the sessionClientSaver.
     */
    @NonNull
    private final ClientSessionRepository onlyActiveClientSessionRepository;

    /**
     * The saver persisting new or changed client sessions.
     */
    @NonNull
    private final Saver<ClientSession, ?> sessionClientSaver;

    @Override
    public Map<String, ClientSession> getAllActive() {
        return onlyActiveClientSessionRepository.getAllActive();
    }

    /**
     * Removes the session from the active store only; anything the saver has already written is
     * not touched.
     */
    @Override
    public void deleteById(@NonNull final String id) throws DataAccessException {
        onlyActiveClientSessionRepository.deleteById(id);
    }

    @Override
    public Optional<ClientSession> getByHttpSessionId(@NonNull String httpSessionId) {
        return onlyActiveClientSessionRepository.getByHttpSessionId(httpSessionId);
    }

    @Override
    public ClientSession save(@NonNull final ClientSession object) {
        final Optional<ClientSession> existing = getKnown(object);
        // A session with a null HTTP session id is never found by getKnown, so every save of it
        // reaches the saver.
        if (existing.isEmpty() || haveToPersist(existing.get(), object)) {
            if (log.isDebugEnabled()) {
                // Reads the last request event, which expects the event list to be non-empty
                // whenever debug logging is on.
                final ClientRequest lastEvent = object.getRequestEvents().get(object.getRequestEvents().size() - 1);
                log.debug("Saving client session {} (bot = {}, last event {})", object.getId(), object.getBot(), lastEvent);
            }
            sessionClientSaver.save(object);
        }
        // Runs whether or not the saver was called, so the active copy always matches the latest
        // saved object.
        if (object.getEndDate() != null) {
            onlyActiveClientSessionRepository.deleteById(object.getId());
        } else {
            onlyActiveClientSessionRepository.save(object);
        }
        return object;
    }

    /**
     * Events are compared only through the first evided user. A new anonymous request alone
     * therefore changes nothing and is not persisted. The assertion throws
     * IllegalArgumentException when the two ids differ.
     */
    private boolean haveToPersist(@NonNull ClientSession existingSession, @NonNull ClientSession object) {
        Assert.isTrue(existingSession.getId().equals(object.getId()),
                        String.format("Cannot compare different session clients (this is %s, compared is %s)",
                        existingSession.getId(), object.getId()));
        final boolean equals = Objects.equals(existingSession.getCreationDate(), object.getCreationDate())
                && Objects.equals(existingSession.getEndDate(), object.getEndDate())
                && Objects.equals(existingSession.getIpAdress(), object.getIpAdress())
                && Objects.equals(existingSession.getBot(), object.getBot())
                && Objects.equals(existingSession.getUserAgent(), object.getUserAgent())
                && Objects.equals(existingSession.getInternalAccess(), object.getInternalAccess())
                && Objects.equals(existingSession.getCurrentDepartment(), object.getCurrentDepartment());
        // Example: the stored session has no evided user and the new one gained an event from a
        // logged-in user. The optionals compare as empty against present, so the method returns
        // true and the session is persisted.
        final Optional<BasicUser> firstLoggedUserFromExisting = existingSession.getRequestEvents().stream()
                .map(ClientRequest::getInitiatorUser)
                .filter(BasicUser::isEvided).findFirst();
        final Optional<BasicUser> firstLoggedUserFromCurrent = object.getRequestEvents().stream()
                .map(ClientRequest::getInitiatorUser)
                .filter(BasicUser::isEvided).findFirst();

        return !equals || !firstLoggedUserFromExisting.equals(firstLoggedUserFromCurrent);
    }

    /**
     * The lookup uses the HTTP session id, the same key getByHttpSessionId serves.
     */
    private Optional<ClientSession> getKnown(final ClientSession object) {
        if (object.getHttpSessionId() != null) {
            return onlyActiveClientSessionRepository.getByHttpSessionId(object.getHttpSessionId());
        }
        return Optional.empty();
    }

}
