/*
 * Storage for ClientSession values: saving, deleting by id, lookup by HTTP session id, and a map
 * of sessions it counts as active.
 */
package cz.sollania.portaro.logging;

import cz.sollania.portaro.commons.object.repo.ByIdDeleter;
import cz.sollania.portaro.commons.object.repo.Saver;

import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

public interface ClientSessionRepository extends Saver<ClientSession, ClientSession>, ByIdDeleter<String> {
    Optional<ClientSession> getByHttpSessionId(@NonNull String httpSessionId);

    Map<String, ClientSession> getAllActive();
}
