/*
 * Builds events in memory: each call stamps the current instant, takes the active user of the
 * authentication as initiator and writes the data as JSON with the injected ObjectMapper.
 * SavingEventer wraps an eventer like this to persist the result.
 */
package cz.sollania.portaro.event;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.time.Instant;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Událost jen vytvoří (s novým id a aktuálním časem), neukládá ji.
 */
@RequiredArgsConstructor
public class OnlyCreatingEventer implements Eventer {

    @NonNull private final ObjectMapper objectMapper;

    @Override
    public Event save(@NonNull String code, @NonNull UserAuthentication currentAuth, @NonNull Department currentDepartment, @Nullable Object data) {
        return new Event(UUID.randomUUID(), code, Instant.now(), currentAuth.getActiveUser(), currentDepartment, toJson(data));
    }

    @Override
    public Event save(@NonNull String code, @NonNull UserAuthentication currentAuth, @NonNull Department currentDepartment, @Nullable Object data, @NonNull UUID id) {
        // The caller's id is used as it is, but the time is still the moment of this call.
        return new Event(id, code, Instant.now(), currentAuth.getActiveUser(), currentDepartment, toJson(data));
    }

    @Nullable
    private String toJson(@Nullable Object data) {
        // Null data stays null rather than becoming the JSON text null.
        if (data == null) {
            return null;
        }
        try {
            return objectMapper.writeValueAsString(data);
        } catch (JsonProcessingException e) {
            // A serialization failure surfaces as an unchecked IllegalArgumentException, so save
            // declares no checked exception.
            throw new IllegalArgumentException("Cannot serialize event data " + data, e);
        }
    }
}
