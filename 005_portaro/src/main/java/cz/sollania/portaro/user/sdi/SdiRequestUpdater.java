/*
 * Turns an SDI request on or off, leaving its other values as they were. The load, the permission
 * check and the save all run in one transaction.
 */
package cz.sollania.portaro.user.sdi;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.SecurityManager;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

import static cz.sollania.portaro.user.sec.SecurityActions.SDI_SAVE;

/**
 * Switches an SDI request on or off (other values stay).
 */
@RequiredArgsConstructor
public class SdiRequestUpdater {

    @NonNull private final SdiRequestLoader sdiRequestLoader;
    @NonNull private final Saver<SdiRequest, SdiRequest> sdiRequestSaver;
    @NonNull private final SecurityManager securityManager;
    @NonNull private final TransactionTemplate transactionTemplate;

    public SdiRequest setActive(@NonNull Integer id, boolean active, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        // Loading inside the transaction keeps the values that are copied in the same transaction
        // as the save.
        SdiRequest saved = transactionTemplate.execute(_ -> {
            SdiRequest old = sdiRequestLoader.getById(id);
            // The termination date is kept. A request terminated in the past therefore stays out
            // of getAllActive, even when it is set active.
            SdiRequest updated = new SdiRequest(old.getId(), old.getName(), old.getUser(), old.getDepartment(), old.getQuery(), old.getPeriodicity(),
                    old.getCreateDate(), old.getTerminationDate(), active, old.isDeletable());
            // Checked on the changed request, so the permission can depend on the new active
            // value. A refusal throws before anything is saved.
            securityManager.throwIfCannot(SDI_SAVE, currentAuth, ctx, updated);
            return sdiRequestSaver.save(updated);
        });
        // A null result from the saver fails here.
        return Objects.requireNonNull(saved);
    }
}
