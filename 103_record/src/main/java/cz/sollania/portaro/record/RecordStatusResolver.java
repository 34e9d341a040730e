/*
 * Decides, per department, whether a record status is edit-locked and which status transitions a
 * user may take. The lock threshold and the status that documents are published to both come from
 * department-scoped providers. nextStates combines RecordStatus.nextStates with isLockedState to
 * choose the security action checked for each offered transition.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.PermissionResult;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class RecordStatusResolver {

    @NonNull private final ContextualProvider<Department, RecordStatus> publishingDocumentRecordStatusProvider;
    @NonNull private final ContextualProvider<Department, Optional<RecordStatus>> editLockThreshold;
    @NonNull private final cz.sollania.portaro.security.SecurityManager securityManager;

    /**
     * A department without a threshold locks nothing. Otherwise a status is locked once its
     * comparable level reaches the threshold's; for example, a FINISHED_CATALOGING threshold locks
     * FINISHED_CATALOGING (4) and NATIONAL (4) but not STANDARD_DOCUMENT (3).
     */
    public boolean isLockedState(RecordStatus status, Department ctx) {
        Optional<RecordStatus> editLockThresholdOpt = editLockThreshold.getOn(ctx);
        if (editLockThresholdOpt.isEmpty()) {
            return false;
        }
        return status.isSameOrHigherThan(editLockThresholdOpt.get());
    }

    public List<RecordStatusTransition> nextStates(Record record, Department ctx, @NonNull UserAuthentication currentAuth) {
        // opravdu patri tento kod sem?
        final RecordStatus currentStatus;
        // An inactive record is handled as DRAFT whatever its stored status, so its only offered
        // move is publishing, checked against RECORD_PUBLISH.
        if (!record.isActive() && record.getStatus() != RecordStatus.DRAFT) {
            log.warn("Record {} is not active (has not activation event id), but record status is not {}", record, RecordStatus.DRAFT.getId());
            currentStatus = RecordStatus.DRAFT;
        } else {
            currentStatus = record.getStatus();
        }
        // todo - nemelo by tohle take jeste resolvat kam by stav mohl jit
        return currentStatus
                .nextStates("authority".equals(record.getType()), publishingDocumentRecordStatusProvider.getOn(ctx))
                .stream()
                .filter(nextStatus -> !Set.of(RecordStatus.SENT_TO_CASLIN, RecordStatus.ACCEPTED_BY_CASLIN).contains(nextStatus))
                .map(nextStatus -> {
                    // CASLIN targets are dropped by the filter above, so from FINISHED_CATALOGING
                    // only STANDARD_DOCUMENT reaches this point. Leaving a draft always needs the
                    // publish permission, whatever the lock state.
                    if (currentStatus == RecordStatus.DRAFT) {
                        PermissionResult publishPermission = securityManager.resolve(RecordSecurityActions.RECORD_PUBLISH, currentAuth, ctx, record);
                        return new RecordStatusTransition(nextStatus, publishPermission);
                    }
                    // Moving into a locked status, such as STANDARD_DOCUMENT to
                    // FINISHED_CATALOGING under a FINISHED_CATALOGING threshold, needs the
                    // lock-or-unlock permission.
                    if (!isLockedState(currentStatus, ctx) && isLockedState(nextStatus, ctx)) {
                        PermissionResult lockUnlockPermission = securityManager.resolve(RecordSecurityActions.RECORD_LOCK_OR_UNLOCK, currentAuth, ctx, record);
                        return new RecordStatusTransition(nextStatus, lockUnlockPermission);
                    }
                    // Moving out of a locked status needs the same permission, since it unlocks
                    // the record.
                    if (isLockedState(currentStatus, ctx) && !isLockedState(nextStatus, ctx)) {
                        PermissionResult lockUnlockPermission = securityManager.resolve(RecordSecurityActions.RECORD_LOCK_OR_UNLOCK, currentAuth, ctx, record);
                        return new RecordStatusTransition(nextStatus, lockUnlockPermission);
                    }
                    // Transitions that stay on one side of the lock need only the fast-edit
                    // permission.
                    PermissionResult editFastPermission = securityManager.resolve(RecordSecurityActions.RECORD_EDIT_FAST, currentAuth, ctx, record);
                    return new RecordStatusTransition(nextStatus, editFastPermission);
                })
                .toList();
    }

}
