/*
 * Wraps another RecordDiscarder and checks the holding-discard-of-record permission for the
 * command's user, context department and record before delegating. A failing check throws, and the
 * delegate is not called.
 */
package cz.sollania.portaro.record.discardation;

import cz.sollania.portaro.record.RecordSecurityActions;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class SecuredRecordDiscarder implements RecordDiscarder {

    @NonNull
    private final RecordDiscarder delegate;
    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;

    @Override
    public void discard(RecordDiscardationCommand command) {
        securityManager.throwIfCannot(RecordSecurityActions.RECORD_HOLDING_DISCARD_OF_RECORD, command.currentAuth(), command.ctx(), command.record());
        delegate.discard(command);
    }

}
