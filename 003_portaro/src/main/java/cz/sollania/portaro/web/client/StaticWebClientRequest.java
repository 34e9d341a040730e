/*
 * Immutable value holding every part of a web client request. Lombok @Value makes the fields
 * private and final and generates getters, equals, hashCode and toString.
 */
package cz.sollania.portaro.web.client;

import cz.sollania.portaro.commons.ip.IpAddress;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

@Value
public class StaticWebClientRequest implements WebClientRequest {

    @NonNull UUID traceId;
    @NonNull String sessionId;
    /**
     * No generated getter for this field, so the method below can implement the interface by
     * wrapping the nullable id in an Optional.
     */
    @Getter(AccessLevel.NONE) @Nullable String httpSessionId;
    @NonNull Instant creationDate;
    @NonNull IpAddress ipAddress;
    @Nullable String userAgent;
    @NonNull String url;
    @NonNull BasicUser initiatorUser;
    @NonNull Department currentDepartment;

    @Override
    public Optional<String> getHttpSessionId() {
        return Optional.ofNullable(httpSessionId);
    }
}
