/*
 * Wraps the standard receipt of a returned exemplar so that, once the local return is recorded,
 * the matching Ziskej subticket is closed from the lending side for the command's department. The
 * local ReturningResult is produced first and handed back unchanged. The Ziskej close only adds a
 * side effect inside the same transaction.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.ziskej.ContextualZiskejClient;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarBackReceiver;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarReceiveBackCommand;
import cz.sollania.portaro.loan.returning.ReturningResult;

import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.transaction.annotation.Transactional;

@AllArgsConstructor
public class ZiskejSeekingActiveProvisionExemplarBackReceiver implements Function<@NonNull SeekingActiveProvisionExemplarReceiveBackCommand, @NonNull ReturningResult> {

    private final @NonNull SeekingActiveProvisionExemplarBackReceiver standardBackReceiver;
    private final @NonNull ContextualZiskejClient<Department> contextualZiskejClient;

    @Override
    @Transactional
    public @NonNull ReturningResult apply(@NonNull SeekingActiveProvisionExemplarReceiveBackCommand command) {
        ReturningResult returningResult = standardBackReceiver.apply(command);

        performZiskejReceive(command);

        return returningResult;
    }

    private void performZiskejReceive(@NonNull SeekingActiveProvisionExemplarReceiveBackCommand command) {
        // getExistingActiveProvision is used here, so the seeking must still hold its active
        // provision after the standard back receiver has run.
        String ziskejSubticketId = command.seeking().getExistingActiveProvision().ziskejSubticketSyncId();
        contextualZiskejClient.performDkSubticketClose(command.ctx(), ziskejSubticketId);
    }
}
