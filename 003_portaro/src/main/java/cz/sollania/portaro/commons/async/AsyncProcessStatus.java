/*
 * Immutable snapshot of one asynchronous process, keyed by id, holding its total and processed
 * unit counts and the task's Future, which Jackson leaves out of serialized output. The withers
 * let callers produce updated copies as progress advances or once the task is submitted, and
 * getState derives the lifecycle state from the Future alone.
 */
package cz.sollania.portaro.commons.async;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.object.IdentifiedRecord;

import jakarta.annotation.Nullable;

import java.util.concurrent.Future;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.With;
import lombok.experimental.FieldDefaults;

public record AsyncProcessStatus<ID>(
		@NonNull ID id,
		@NonNull Long totalUnitsCount,
		@With @NonNull Long processedUnitsCount,
		@With @JsonIgnore @Nullable Future<Void> asyncTaskFuture) implements IdentifiedRecord<ID> {

    /**
     * The order of checks matters. A missing Future means the task is not yet submitted. A
     * cancelled Future also reports done and is tested first, and a failed Future is done as well,
     * so FAILED is tested before isDone or both would read as FINISHED.
     */
    public State getState() {
        if (asyncTaskFuture == null) {
            return State.STARTING;
        } else if (asyncTaskFuture.isCancelled()) {
            return State.CANCELLED;
        } else if (asyncTaskFuture.state().equals(Future.State.FAILED)) {
            return State.FAILED;
        } else if (asyncTaskFuture.isDone()) {
            return State.FINISHED;
        } else {
            return State.RUNNING;
        }
    }

	@Getter
	@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
	@AllArgsConstructor
    public enum State {
        STARTING("STARTING"),
        RUNNING("RUNNING"),
		FAILED("FAILED"),
        CANCELLED("CANCELLED"),
        FINISHED("FINISHED");

        @NonNull String value;
    }
}
