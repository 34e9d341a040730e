/*
 * Wraps another RecordSaver and checks exactly one permission through SecurityManager before
 * delegating. Which action is checked depends on whether the record is active and on its unsaved
 * modifications. If the check throws, the delegate is never called.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.record.edit.RecordEditationEvent;
import cz.sollania.portaro.security.SecurityManager;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class SecuredRecordSaver implements RecordSaver {

    @NonNull
    private final RecordSaver delegate;
    @NonNull
    private final SecurityManager securityManager;

    @Override
    public Record save(@NonNull RecordSaveCommand cmd) {
        throwIfCannot(cmd);
        return delegate.save(cmd);
    }

    /**
     * Inactive records need only RECORD_DRAFT_SAVE, whatever their modifications. For active ones,
     * publication outranks lock or unlock, which outranks plain edit. A command with both a
     * RECORD_PUBLICATION and a RECORD_LOCK event is therefore checked for RECORD_PUBLISH only.
     */
    private void throwIfCannot(RecordSaveCommand cmd) {
        if(!cmd.record().isActive()) {
            securityManager.throwIfCannot(
                    RecordSecurityActions.RECORD_DRAFT_SAVE, cmd.currentAuth(), cmd.ctx(), cmd.record());
        } else {
            if(RecordEditationEvent.containsAnyOfType(cmd.unsavedModifications(), RecordEditationEvent.Type.RECORD_PUBLICATION)) {
                securityManager.throwIfCannot(
                        RecordSecurityActions.RECORD_PUBLISH, cmd.currentAuth(), cmd.ctx(), cmd.record());
            }
            else if(RecordEditationEvent.containsAnyOfType(cmd.unsavedModifications(),
                    RecordEditationEvent.Type.RECORD_LOCK, RecordEditationEvent.Type.RECORD_UNLOCK)) {
                securityManager.throwIfCannot(
                        RecordSecurityActions.RECORD_LOCK_OR_UNLOCK, cmd.currentAuth(), cmd.ctx(), cmd.record());
            }
            else {
                securityManager.throwIfCannot(
                        RecordSecurityActions.RECORD_EDIT, cmd.currentAuth(), cmd.ctx(), cmd.record());
            }
        }
    }
}
