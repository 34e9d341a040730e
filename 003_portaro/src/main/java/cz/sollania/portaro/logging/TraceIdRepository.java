/*
 * Defines how a trace UUID is set, regenerated, cleared and read. The nested in-memory
 * implementation, shared as DUMMY, stores the id in a single field.
 */
package cz.sollania.portaro.logging;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.id.UuidGenerator;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

public interface TraceIdRepository extends Provider<@NonNull UUID> {

    TraceIdRepository DUMMY = new DummyTraceIdRepository();

    void set(UUID traceId);

    void create();

    void clear();

    @RequiredArgsConstructor
    class DummyTraceIdRepository implements TraceIdRepository {

        private UUID traceId;

        @Override
        public void set(UUID traceId) {
            this.traceId = traceId;
        }

        @Override
        public void create() {
            set(UuidGenerator.forRandom());
        }

        @Override
        public void clear() {
            traceId = null;
        }

        @Override
        public @NonNull UUID get() {
            // After clear() or set(null), or before any set, get() first creates a random id, so
            // it never returns null.
            if (traceId == null) {
                create();
            }
            return traceId;
        }
    }
}
