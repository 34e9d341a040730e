/*
 * Creates an offer inside one read-write transaction. The steps run in order: the demand must be
 * accepting offers, the active user's authority record is loaded, and the same supplier authority
 * must not already have an offer on the demand. The new offer is then built, checked for save
 * permission, saved, and an action is logged. A runtime exception thrown at any step rolls the
 * transaction back, so a refused offer leaves no saved row.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.logging.Action;
import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.security.AccessDeniedException;
import cz.sollania.portaro.security.SecurityManager;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.transaction.support.TransactionTemplate;

@AllArgsConstructor
public class OfferCreator {

    @NonNull
    private final Saver<OfferSaveCommand, Offer> offerSaver;
    @NonNull
    private final TransactionTemplate readwriteTransactionTemplate;
    @NonNull
    private final Provider<@NonNull Integer> offerIdGenerator;
    @NonNull
    private final SecurityManager securityManager;

    @NonNull
    private final DemandLoader demandLoader;
    @NonNull
    private final OfferLoader offerLoader;
    @NonNull
    private final ActionSaver actionSaver;

    @NonNull
    private final ByIdLoadable<Record, UUID> nonDetailedRecordLoader;

    public Offer create(
            @NonNull OfferCreationCommand creationCommand,
            @NonNull OfferRequest request
    ) {
        return readwriteTransactionTemplate.execute(status -> {
            Demand demand = demandLoader.getById(request.demandId());
            AccessDeniedException.throwIfNot(demand.isAcceptingOffers());

            // The active user's rid identifies the supplier authority. A user without one fails
            // with a NullPointerException before the record is loaded.
            Record supplierAuthority = nonDetailedRecordLoader
                    .getById(Objects.requireNonNull(creationCommand.activeUser().getRid(), "Active user must have authority"));
            // Existing offers are looked up for this demand and this supplier authority only, so a
            // second offer from the same supplier company on the same demand is refused.
            List<? extends Offer> existingOffers = offerLoader.getAllByDemandsAndSupplierCompany(
                    Collections.singletonList(request.demandId()),
                    supplierAuthority.getId()
            );
            AccessDeniedException.throwIfNot(
                    existingOffers.isEmpty(),
                    "There is offer for given demand already",
                    Texts.ofNative("There is offer for given demand already")
            );

            // The id is drawn from the generator here. The representative is the authenticated
            // user taken from the auth, and the delete date and deletedBy start as null.
            Offer offer = new Offer(
                    offerIdGenerator.get(),
                    creationCommand.demandId(),
                    creationCommand.currentAuth().getAuthenticatedUser(),
                    supplierAuthority,
                    creationCommand.quantity(),
                    creationCommand.price(),
                    creationCommand.createDate(),
                    null,
                    creationCommand.note(),
                    null
            );
            // The permission check runs on the fully built offer before saving, so a denied user
            // causes no write.
            securityManager.throwIfCannot(
                    PopsSecurityActions.POPS_OFFER_SAVE,
                    creationCommand.currentAuth(),
                    creationCommand.currentDepartment(),
                    offer
            );
            offerSaver.save(new OfferSaveCommand(
                    offer, creationCommand.currentAuth(), creationCommand.currentDepartment()));

            // The action is recorded under the session id, with the demand's id as its subject,
            // inside the same transaction as the save.
            actionSaver
                    .logAction(new Action(
                            creationCommand.session().getId(),
                            "tenders",
                            "offer_add",
                            String.valueOf(demand.getId())
                    ));
            return offer;
        });
    }

}
