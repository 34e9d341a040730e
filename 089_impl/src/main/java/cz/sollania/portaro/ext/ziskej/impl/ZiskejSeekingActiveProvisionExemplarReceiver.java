/*
 * Extends the receipt of a provided exemplar at the seeking library with two Ziskej ticket
 * updates. After the standard receiver has recorded the receipt, the ticket first gets reader
 * pickup details and then the prepare transition. Both updates are made for the command's
 * department inside one Spring transaction. The return deadline comes from the standard receiver
 * itself, so the local and Ziskej sides use the same date.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.SystemInstitution;
import cz.sollania.portaro.ext.ziskej.ContextualZiskejClient;
import cz.sollania.portaro.ext.ziskej.model.ZiskejTicketReaderPickupInfoSetCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarReceiveCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionExemplarReceiver;

import java.time.Instant;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.transaction.annotation.Transactional;

@AllArgsConstructor
public class ZiskejSeekingActiveProvisionExemplarReceiver implements Consumer<@NonNull SeekingActiveProvisionExemplarReceiveCommand> {

    private final @NonNull SeekingActiveProvisionExemplarReceiver standardReceiver;
    private final @NonNull ContextualZiskejClient<Department> contextualZiskejClient;
    private final @NonNull ContextualProvider<Department, @NonNull SystemInstitution> systemInstitutionProvider;

    @Override
    @Transactional
    public void accept(@NonNull SeekingActiveProvisionExemplarReceiveCommand command) {
        standardReceiver.accept(command);

        setZiskejTicketPickupInfo(command, command.ctx());
        // Prepare is sent only after the pickup info has been set, so the ticket already carries
        // the pickup details when it is moved on.
        performZiskejTicketPrepare(command, command.ctx());
    }

    private void setZiskejTicketPickupInfo(@NonNull SeekingActiveProvisionExemplarReceiveCommand command, @NonNull Department ctx) {
        String ziskejTicketId = command.seeking().getZiskejTicketId();
        // The pickup time is the moment of this call. The pickup address is the inlined address of
        // the system institution resolved for the seeking's known department, not for ctx.
        ZiskejTicketReaderPickupInfoSetCommand transitionPerformCommand = new ZiskejTicketReaderPickupInfoSetCommand(
                ziskejTicketId,
                Instant.now(),
                standardReceiver.resolveReturnDeadlineDate(command),
                null,
                null,
                systemInstitutionProvider.getOn(command.seeking().knownDepartment()).existingInlinedAddress()
        );
        contextualZiskejClient.setTicketReaderPickupInfo(ctx, transitionPerformCommand);
    }

    private void performZiskejTicketPrepare(@NonNull SeekingActiveProvisionExemplarReceiveCommand command, @NonNull Department ctx) {
        String ziskejTicketId = command.seeking().getZiskejTicketId();
        contextualZiskejClient.performTicketPrepare(ctx, ziskejTicketId, null);
    }

}
