/*
 * Decorates the standard acceptance of an active provision's conditions with a Ziskej update: the
 * local acceptor runs first, then the provision's subticket is given the ACCEPT transition on the
 * Ziskej side for the command's department. Both steps share one Spring transaction, so a runtime
 * exception from the Ziskej call also rolls back the local acceptance.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.ziskej.ContextualZiskejClient;
import cz.sollania.portaro.ext.ziskej.json.ZkSubticketTransitionIdZiskejRequest;
import cz.sollania.portaro.ext.ziskej.model.ZiskejZkSubticketTransitionPerformCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionConditionAcceptCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionConditionAcceptor;

import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.transaction.annotation.Transactional;

@AllArgsConstructor
public class ZiskejSeekingActiveProvisionConditionAcceptor implements Consumer<@NonNull SeekingActiveProvisionConditionAcceptCommand> {

    private final @NonNull SeekingActiveProvisionConditionAcceptor standardAcceptor;
    private final @NonNull ContextualZiskejClient<Department> contextualZiskejClient;

    @Override
    @Transactional
    public void accept(@NonNull SeekingActiveProvisionConditionAcceptCommand command) {
        standardAcceptor.accept(command);

        // The subticket id is read only after the standard acceptor has run, and it comes from the
        // seeking's current active provision.
        String ziskejSubticketId = command.seeking().getActiveProvision().ziskejSubticketSyncId();
        performZiskejAssignment(ziskejSubticketId, command.ctx());
    }

    private void performZiskejAssignment(@NonNull String ziskejSubticketId, @NonNull Department ctx) {
        ZiskejZkSubticketTransitionPerformCommand transitionPerformCommand = new ZiskejZkSubticketTransitionPerformCommand(ziskejSubticketId, ZkSubticketTransitionIdZiskejRequest.ACCEPT, null);
        contextualZiskejClient.performZkSubticketTransition(ctx, transitionPerformCommand);
    }

}
