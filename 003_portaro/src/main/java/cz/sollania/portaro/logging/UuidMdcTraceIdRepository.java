/*
 * Keeps the trace id as a string under the MDC key "traceId" and converts it back to a UUID on
 * each read.
 */
package cz.sollania.portaro.logging;

import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.id.UuidGenerator;

import java.util.UUID;

import lombok.NonNull;

import org.slf4j.MDC;

public class UuidMdcTraceIdRepository implements TraceIdRepository {

    private static final String TRACE_ID_KEY_NAME = "traceId";

    @NonNull
    StringToUuidConverter stringToUuidConverter = StringToUuidConverter.INSTANCE;

    @Override
    public @NonNull UUID get() {
        final String fromMdc = MDC.get(TRACE_ID_KEY_NAME);
        if (fromMdc != null) {
            return stringToUuidConverter.convert(fromMdc);
        }

        // When the key is absent, get() generates an identifier-style UUID and stores it, so later
        // reads in the same MDC context return that same id.
        final UUID newTraceId = generateTraceId();
        set(newTraceId);

        return newTraceId;
    }

    @Override
    public void set(UUID traceId) {
        // A null traceId throws NullPointerException here, so call clear() to remove the id
        // instead.
        MDC.put(TRACE_ID_KEY_NAME, traceId.toString());
    }

    @Override
    public void create() {
        set(generateTraceId());
    }

    @Override
    public void clear() {
        MDC.remove(TRACE_ID_KEY_NAME);
    }

    private @NonNull UUID generateTraceId() {
        return UuidGenerator.forIdentifier();
    }
}
