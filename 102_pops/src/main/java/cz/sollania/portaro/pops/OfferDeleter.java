/*
 * Soft-deletes a tender offer inside one transaction. It loads the offer and its demand, and
 * refuses unless the demand is still accepting offers and the caller holds the delete permission
 * on that offer. It then stamps the deleting user and time, saves the offer through the command
 * saver and logs the action. Because every step runs in the same transaction, a failure in the
 * save or the log rolls the stamped deletion back.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.logging.Action;
import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.security.AccessDeniedException;
import cz.sollania.portaro.security.SecurityManager;

import java.time.Instant;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.transaction.support.TransactionTemplate;

import static cz.sollania.portaro.pops.PopsSecurityActions.POPS_OFFER_DELETE;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class OfferDeleter implements Deleter<OfferDeletionCommand> {

    @NonNull Saver<OfferSaveCommand, ?> saver;
    @NonNull ActionSaver actionSaver;
    @NonNull DemandLoader demandLoader;
    @NonNull OfferLoader offerLoader;
    @NonNull SecurityManager securityManager;
    @NonNull TransactionTemplate transactionTemplate;


    @Override
    public void delete(@NonNull OfferDeletionCommand command) {
        // Both checks run before any field is changed, so a rejected call leaves the offer
        // untouched.
        transactionTemplate.executeWithoutResult($ -> {
            var offer = offerLoader.getById(command.offerId());
            var demand = demandLoader.getById(offer.getDemandId());

            AccessDeniedException.throwIfNot(demand.isAcceptingOffers());

            securityManager.throwIfCannot(POPS_OFFER_DELETE, command.currentAuth(), command.ctx(), offer);

            offer.setDeletedBy(command.activeUser());
            offer.setDeleted(Instant.now());
            saver.save(new OfferSaveCommand(offer, command.currentAuth(), command.ctx()));

            actionSaver.logAction(new Action(command.session().getId(), "tenders", "offer_delete", String.valueOf(offer.getId())));
        });
    }
}
