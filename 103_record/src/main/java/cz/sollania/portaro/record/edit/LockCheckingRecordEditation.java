/*
 * Wraps another record editation and checks the lock predicate before each publish or save; every
 * other editation method is forwarded unchanged to the wrapped editation.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.Delegate;
import lombok.experimental.FieldDefaults;

/**
 * Decorates underlying editation and disallow to change locked record by throwing exception
 */
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class LockCheckingRecordEditation implements RecordEditation {

    @NonNull
    @Delegate
    RecordEditation target;
    @NonNull
    ContextualFunction<Record, Department, @NonNull Boolean> recordLockedContextualPredicate;

    @Override
    public RecordEditation publish(@NonNull Department ctx, @NonNull UserAuthentication currentAuth) throws IllegalStateException {
        // The check runs before the call is delegated, so a locked record is never published.
        // Returning this keeps later chained calls going through the lock check.
        assertRecordIsEditable(ctx, getRecord());
        target.publish(ctx, currentAuth);
        return this;
    }

    @Override
    public RecordEditation saveIfModified(@NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        assertRecordIsEditable(ctx, getRecord());
        target.saveIfModified(ctx, currentAuth);
        return this;
    }

    private void assertRecordIsEditable(@NonNull Department ctx, Record record) {
        // The predicate is evaluated for the current record in the given department context. A
        // true result aborts the operation with RecordIsLockedException.
        if(recordLockedContextualPredicate.getOn(record, ctx)) {
            throw new RecordIsLockedException("Record is locked for editation", record);
        }
    }
}
