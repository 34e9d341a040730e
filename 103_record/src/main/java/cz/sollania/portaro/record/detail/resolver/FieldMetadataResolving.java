/*
 * Tracks the resolution of one editable field type's metadata, meaning its scalar datatype and
 * root fonds, as a small state machine. The states run from INITIAL to IN_PROGRESS after start(),
 * and then to SUCCESS or FAILURE. A caller calls start() and then wrap() with a resolver, and wrap
 * records the outcome through success or failure, both of which demand IN_PROGRESS. Being started
 * again before a result is recorded is reported as an infinite loop. Once finished,
 * finishedResult() either returns the stored datatype and fonds or rethrows the stored exception.
 */
package cz.sollania.portaro.record.detail.resolver;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.FieldMetadataResolvingInfiniteLoopException;
import cz.sollania.portaro.record.detail.FieldMetadataResolvingNonExistingEditableFieldTypeException;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.fond.Fond;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.springframework.util.Assert;

@Slf4j
@RequiredArgsConstructor(staticName = "create", access = AccessLevel.PACKAGE)
public final class FieldMetadataResolving {
    /**
     * Field type being resolved; it appears in every message and, in wrap, supplies the fallback
     * datatype and fond.
     */
    @NonNull private EditableFieldType<?> fieldType;
    @NonNull private State state = State.INITIAL;
    /**
     * Root fonds collected on success. They are added with addAll, so the set starts empty and
     * stays empty after a failure.
     */
    @NonNull private final Set<Fond> fonds = new HashSet<>();
    @Nullable private ScalarDatatype datatype;
    /**
     * Set only by failure and rethrown by finishedResult.
     */
    @Nullable private RuntimeException failException;

    /**
     * Allowed only from INITIAL. The switch has no INITIAL branch, so that case falls through to
     * the state change.
     */
    void start() {
        switch (state) {
            // Being started again while still IN_PROGRESS means the resolution reached the same
            // field type again, so it is treated as a cycle rather than an illegal state.
            case IN_PROGRESS -> throw new FieldMetadataResolvingInfiniteLoopException(
                    "Infinite loop while resolving field type (%s) metadata".formatted(fieldType), Map.of());
            case SUCCESS -> throw new IllegalStateException("Cannot call start() on already resolved (successfuly) metadata");
            case FAILURE -> throw new IllegalStateException("Cannot call start() on already resolved (but failed) metadata");
        }
        state = State.IN_PROGRESS;
    }

    void successNoDatatype() {
        Assert.state(isInProgress(), "Cannot mark success result (%s) of resolving, because it is not in progress but is in %s".formatted(fieldType, state));
        state = State.SUCCESS;
    }

    /**
     * Stores the datatype and copies the given fonds into the owned set, so later changes to the
     * caller's set do not reach this object.
     */
    void success(@NonNull ScalarDatatype successResult, @NonNull Set<Fond> fonds) {
        Assert.state(isInProgress(), "Cannot mark success result (%s)  of resolving, because it is not in progress but is in %s".formatted(fieldType, state));
        state = State.SUCCESS;
        this.datatype = successResult;
        this.fonds.addAll(fonds);
    }

    void failure(@NonNull RuntimeException failException) {
        Assert.state(isInProgress(), "Cannot mark failure result (%s) of resolving, because it is not in progress but is in %s".formatted(fieldType, state));
        state = State.FAILURE;
        this.failException = failException;
    }

    /**
     * Requires start() first. If success finds another state, its IllegalStateException is caught
     * by the last clause, and failure then throws the same kind of exception out of wrap. The
     * formula is used only in log messages.
     */
    void wrap(@NonNull Supplier<FieldMetadataResolution> resolver, @NonNull Object formula) {
        try {
            FieldMetadataResolution successResult = resolver.get();
            success(successResult.datatype(), successResult.rootFonds());
        } catch (FieldMetadataResolvingNonExistingEditableFieldTypeException e) {
            String message = "Cannot resolve datatype of field (%s) formula %s: %s".formatted(fieldType, formula, e.getMessage());
            log.debug(message);
            // A referenced field type that does not exist is not a failure. The field falls back
            // to its own value datatype, or TEXT when it has none, and its effective fond becomes
            // the only root fond.
            success((ScalarDatatype) fieldType.getValueDatatype().orElse(CoreConstants.Datatype.TEXT), Set.of(fieldType.getEffectiveFond()));
        } catch (FieldMetadataResolvingInfiniteLoopException e) {
            String message = "Infinite loop error cannot resolve datatype of field (%s) formula %s: %s".formatted(fieldType, formula, e.getMessage());
            log.error(message, e);
            failure(e);
        } catch (Exception e) {
            log.error("Unexpected error when resolving field metadata", e);
            // Checked exceptions are turned into a RuntimeException here, because failException
            // and finishedResult need an unchecked exception to store and rethrow.
            failure(ObjectUtil.toRuntimeEx(e));
        }
    }

    boolean isFinished() {
        return isSuccess() || isFailure();
    }

    /**
     * Precondition: SUCCESS or FAILURE. On failure, every call rethrows the same stored exception
     * instead of returning.
     */
    @NonNull FieldMetadataResolution finishedResult() {
        Assert.state(isFinished(), "Cannot get success result of not finished resolving");
        if (isFailure()) {
            throw Objects.requireNonNull(failException);
        }
        return new FieldMetadataResolution(Objects.requireNonNull(datatype), fonds);
    }

    private boolean isInProgress() {
        return state == State.IN_PROGRESS;
    }

    private boolean isSuccess() {
        return state == State.SUCCESS;
    }

    private boolean isFailure() {
        return state == State.FAILURE;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof FieldMetadataResolving resolving) {
            return state == resolving.state;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(state);
    }

    /**
     * INITIAL exists only for a fresh instance. SUCCESS and FAILURE are terminal, because start()
     * rejects both.
     */
    private enum State {
        INITIAL, IN_PROGRESS, SUCCESS, FAILURE
    }
}
