/*
 * Checks the holding-discard permission for the user, context department and holding, then hands
 * the command to the record-deleter-backed discarder. If the check throws, nothing is loaded or
 * discarded.
 */
package cz.sollania.portaro.record.discardation;

import cz.sollania.portaro.record.RecordSecurityActions;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class SecuredRecordHoldingDiscarder implements RecordHoldingDiscarder {

    @NonNull private final RecordDeleterDelegatingRecordHoldingDiscarder delegate;
    @NonNull private final cz.sollania.portaro.security.SecurityManager securityManager;

    @Override
    public void discard(RecordHoldingDiscardationCommand command) {
        securityManager.throwIfCannot(RecordSecurityActions.RECORD_HOLDING_DISCARD, command.currentAuth(), command.ctx(), command.recordHolding());
        delegate.delete(command);
    }

}
