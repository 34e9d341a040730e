/*
 * Extends sending an exemplar back to its provider with Ziskej updates. The standard back sender
 * runs first, and its ReturningResult is returned unchanged. The Ziskej ticket is then updated
 * according to whether the reader borrowed the exemplar, and finally the provision's subticket is
 * given the SEND_BACK transition. All calls run in one Spring transaction, so a runtime failure in
 * any Ziskej call also undoes the local send-back.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.ziskej.ContextualZiskejClient;
import cz.sollania.portaro.ext.ziskej.json.ZkSubticketTransitionIdZiskejRequest;
import cz.sollania.portaro.ext.ziskej.model.ZiskejZkSubticketTransitionPerformCommand;
import cz.sollania.portaro.loan.ill.Seeking;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarBackSender;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarSendBackCommand;
import cz.sollania.portaro.loan.returning.ReturningResult;

import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.transaction.annotation.Transactional;

@AllArgsConstructor
public class ZiskejSeekingActiveProvisionExemplarBackSender implements Function<@NonNull SeekingActiveProvisionExemplarSendBackCommand, @NonNull ReturningResult> {

    private final @NonNull SeekingActiveProvisionExemplarBackSender standardBackSender;
    private final @NonNull ContextualZiskejClient<Department> contextualZiskejClient;

    @Override
    @Transactional
    public @NonNull ReturningResult apply(@NonNull SeekingActiveProvisionExemplarSendBackCommand command) {

        ReturningResult returningResult = standardBackSender.apply(command);

        // Exactly one ticket update is made: a lent seeking has its lend state synchronised, while
        // one that was never lent has its ticket closed instead.
        if (command.seeking().wasLent()) {
            performZiskejTicketReturnAfterReaderReturn(command.seeking(), command.ctx());
        } else {
            performZiskejTicketCloseAfterReaderDidNotLent(command, command.ctx());
        }
        // The subticket transition runs in both branches, and only after the ticket has been
        // updated.
        performZiskejSubticketSendBack(command, command.ctx());

        return returningResult;
    }

    private void performZiskejTicketReturnAfterReaderReturn(@NonNull Seeking seeking, @NonNull Department ctx) {
        String ziskejTicketId = seeking.getZiskejTicketId();
        // wasLent is always true here because this method is called only from the lent branch;
        // isReturned is passed as it reads after the standard back sender ran.
        contextualZiskejClient.performTicketLendSync(ctx, ziskejTicketId, seeking.wasLent(), seeking.isReturned());
    }

    private void performZiskejTicketCloseAfterReaderDidNotLent(@NonNull SeekingActiveProvisionExemplarSendBackCommand command, @NonNull Department ctx) {
        String ziskejTicketId = command.seeking().getZiskejTicketId();
        contextualZiskejClient.performTicketClose(ctx, ziskejTicketId, null);
    }

    private void performZiskejSubticketSendBack(@NonNull SeekingActiveProvisionExemplarSendBackCommand command, @NonNull Department ctx) {
        ZiskejZkSubticketTransitionPerformCommand transitionPerformCommand = new ZiskejZkSubticketTransitionPerformCommand(command.seeking().getActiveProvision().ziskejSubticketSyncId(), ZkSubticketTransitionIdZiskejRequest.SEND_BACK, null);
        contextualZiskejClient.performZkSubticketTransition(ctx, transitionPerformCommand);
    }

}
