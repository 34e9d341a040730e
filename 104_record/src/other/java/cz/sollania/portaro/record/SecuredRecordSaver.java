/*
 * Wraps another RecordSaver and checks the current user's permission for the request's department
 * and record before it passes the request on unchanged.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.auth.AuthenticationHolder;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SecuredRecordSaver implements RecordSaver {

    @NonNull
    private final RecordSaver delegate;

    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;

    @NonNull
    private final AuthenticationHolder authenticationHolder;

    @Override
    public Record save(@NonNull RecordSaveRequest req) {
        // If the check throws, the delegate is never called and nothing is saved.
        throwIfCannot(req);
        return delegate.save(req);
    }

    private void throwIfCannot(RecordSaveRequest req) {
        // Records that are not active skip every check and go straight to the delegate.
        if (!req.record().isActive()) {
            return;
        }

        // typ operace 15 = založení záznamu
        if (req.recordOperationTypeIds().contains(15)) {
            securityManager.throwIfCannot(RecordSecurityActions.RECORD_CREATE, authenticationHolder.getCurrentAuth(), req.department(), req.record());
        } else {
            securityManager.throwIfCannot(RecordSecurityActions.RECORD_EDIT, authenticationHolder.getCurrentAuth(), req.department(), req.record());
        }

    }
}
