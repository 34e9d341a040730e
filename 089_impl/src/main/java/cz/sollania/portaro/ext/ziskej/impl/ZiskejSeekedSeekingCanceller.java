/*
 * Cancels a seeking on the seeker side: it checks that the seeking may be cancelled, asks the
 * Ziskej client to cancel its ticket, and then passes the seeking to the updater so local state
 * can follow the remote change, all inside one Spring transaction.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.auth.context.AuthenticatedSubjectUpdater;
import cz.sollania.portaro.business.cancel.Canceller;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.ziskej.ContextualZiskejClient;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketCancellationCommand;
import cz.sollania.portaro.loan.ill.Seeking;
import cz.sollania.portaro.loan.ill.process.SeekingSeekerCancellationCommand;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
public class ZiskejSeekedSeekingCanceller implements Canceller<SeekingSeekerCancellationCommand> {

    @NonNull
    private final ContextualZiskejClient<Department> contextualZiskejClient;
    @NonNull
    private final AuthenticatedSubjectUpdater<Seeking, Department> departmentedZiskejSeekedSeekingSynchronizer;

    @Override
    @Transactional
    public void cancel(@NonNull SeekingSeekerCancellationCommand command) {
        // The check comes before the remote call, so nothing is sent to Ziskej for a seeking that
        // cannot be cancelled.
        command.seeking().canCancel().throwIfCannot();
        contextualZiskejClient.cancelTicket(command.ctx(), new ZiskejTicketCancellationCommand(command.seeking().getZiskejTicketId()));
        // This runs after the remote cancel so the updater sees the changed ticket; the seeking it
        // returns is discarded.
        departmentedZiskejSeekedSeekingSynchronizer.update(command.seeking(), command.ctx(), command.currentAuth());
    }

}
