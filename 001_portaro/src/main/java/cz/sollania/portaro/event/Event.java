package cz.sollania.portaro.event;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Událost (vytvoření, aktivace, smazání...), kterou provedl uživatel na oddělení. Data události jsou uložena jako JSON.
 */
@Value
public class Event implements Identified<UUID> {

    @NonNull UUID id;

    @NonNull String code;

    @NonNull Instant createDate;

    @NonNull BasicUser initiatorUser;

    @NonNull Department department;

    @Nullable String data;

    /**
     * Data of an event that ended with an exception: the event's own data and the exception (type and message).
     */
    public static Map<String, Object> createErrorObject(@NonNull Exception e, @Nullable Object data) {
        Map<String, Object> errorObject = new LinkedHashMap<>();
        errorObject.put("data", data);
        errorObject.put("error", "%s: %s".formatted(e.getClass().getName(), e.getMessage()));
        return errorObject;
    }
}
