package cz.sollania.portaro.web.client;

import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.UUID;

import lombok.NonNull;

/**
 * One request of a client (who made it and when), identified by its trace id.
 */
public interface ClientRequest {

    @NonNull
    UUID getTraceId();

    @NonNull
    Instant getCreationDate();

    @NonNull
    BasicUser getInitiatorUser();
}
