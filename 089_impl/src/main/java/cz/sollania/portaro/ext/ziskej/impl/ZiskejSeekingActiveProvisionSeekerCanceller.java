/*
 * Cancels a seeking's active provision on behalf of the seeker, consulting Ziskej when the
 * provision is linked to a subticket. Provisions without a subticket id go straight to the
 * standard canceller. Linked ones are cancelled according to the cancel status that Ziskej
 * reports. The Ziskej cancellation is sent before the local seeking is modified and saved, all in
 * one Spring transaction.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.business.cancel.Canceller;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.ziskej.ContextualZiskejClient;
import cz.sollania.portaro.ext.ziskej.json.ZkSubticketCancelStatus;
import cz.sollania.portaro.ext.ziskej.model.ZiskejZkSubticketCancellationCommand;
import cz.sollania.portaro.loan.ill.Seeking;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionSeekerCancelCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionSeekerCanceller;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.transaction.annotation.Transactional;

@AllArgsConstructor
public class ZiskejSeekingActiveProvisionSeekerCanceller implements Canceller<SeekingActiveProvisionSeekerCancelCommand> {

    private final @NonNull SeekingActiveProvisionSeekerCanceller standardCanceller;
    private final @NonNull ContextualZiskejClient<Department> contextualZiskejClient;
    private final @NonNull Saver<Seeking, ?> seekingSaver;

    @Override
    @Transactional
    public void cancel(@NonNull SeekingActiveProvisionSeekerCancelCommand command) {
        // This check runs before any lookup, so a provision that may not be cancelled fails here
        // whether or not it is linked to Ziskej.
        command.seeking().canCancelActiveProvision().throwIfCannot();

        String ziskejSubticketId = command.seeking().getActiveProvision().ziskejSubticketSyncId();

        // A null id means the provision has no Ziskej counterpart, so only the standard local
        // cancellation applies.
        if (ziskejSubticketId == null) {
            standardCanceller.cancel(command);
            return;
        }

        ZkSubticketCancelStatus cancelStatus = contextualZiskejClient.getZkSubticketCancelStatus(command.ctx(), ziskejSubticketId);
        // CANNOT and ASKED abort with an exception and leave both sides unchanged. CAN_ASK cancels
        // only the requester side, while CAN_CANCEL cancels both the requester and the provider
        // side.
        switch (cancelStatus) {
            case CANNOT:
                throw new UnsupportedOperationException("Získej subticket %s cannot be cancelled (according to Ziskej cancel status)".formatted(ziskejSubticketId));
            case ASKED:
                throw new UnsupportedOperationException("Získej subticket %s cancellation was already asked".formatted(ziskejSubticketId));
            case CAN_ASK:
                cancelRequesterProvisionOnly(command, ziskejSubticketId);
                break;
            case CAN_CANCEL:
                cancelRequesterAndProviderProvision(command, ziskejSubticketId);
                break;
        }
    }

    private void cancelRequesterProvisionOnly(SeekingActiveProvisionSeekerCancelCommand command, String ziskejSubticketId) {
        ZiskejZkSubticketCancellationCommand cancelZkCommand = ZiskejZkSubticketCancellationCommand.requesterOnly(ziskejSubticketId);
        contextualZiskejClient.cancelZkSubticket(command.ctx(), cancelZkCommand);
        // Only the seeker's cancellation is recorded locally, matching the requester-only request
        // sent to Ziskej; the returned Seeking is the one that gets saved.
        Seeking modified
                = command.seeking().cancelActiveProvisionBySeeker(command.date());
        seekingSaver.save(modified);
    }

    private void cancelRequesterAndProviderProvision(SeekingActiveProvisionSeekerCancelCommand command, String ziskejSubticketId) {
        ZiskejZkSubticketCancellationCommand cancelZkCommand = ZiskejZkSubticketCancellationCommand.requesterAndProvider(ziskejSubticketId);
        contextualZiskejClient.cancelZkSubticket(command.ctx(), cancelZkCommand);
        // Both cancellations are stamped with the same command date, mirroring the
        // requester-and-provider request sent to Ziskej.
        Seeking modified
                = command.seeking().cancelActiveProvisionBySeeker(command.date())
                .cancelActiveProvisionByProvider(command.date());
        seekingSaver.save(modified);
    }

}
