/*
 * Decorates the standard sending of an exemplar to the seeker: once the local send is recorded,
 * the Ziskej subticket of the seeking's active provision is marked as sent from the lending side.
 * Both steps share one Spring transaction, so a runtime failure of the Ziskej call also rolls back
 * the local send.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.ziskej.ContextualZiskejClient;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarSendCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarSender;

import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.transaction.annotation.Transactional;

@AllArgsConstructor
public class ZiskejSeekingActiveProvisionExemplarSender implements Consumer<@NonNull SeekingActiveProvisionExemplarSendCommand> {

    private final @NonNull SeekingActiveProvisionExemplarSender standardSender;
    private final @NonNull ContextualZiskejClient<Department> contextualZiskejClient;

    @Override
    @Transactional
    public void accept(@NonNull SeekingActiveProvisionExemplarSendCommand command) {
        standardSender.accept(command);
        performZiskejSend(command);
    }

    private void performZiskejSend(@NonNull SeekingActiveProvisionExemplarSendCommand command) {
        // The seeking must still have an active provision after the standard sender has run.
        String ziskejSubticketId = command.seeking().getExistingActiveProvision().ziskejSubticketSyncId();
        contextualZiskejClient.performDkSubticketSend(command.ctx(), ziskejSubticketId);
    }

}
