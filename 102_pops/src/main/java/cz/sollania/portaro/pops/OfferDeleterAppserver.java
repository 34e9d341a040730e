/*
 * Records an offer's deletion as an update on the offers table, not a row removal. It sets the
 * current time as the deletion time and stores the initiating user, then hands the single write to
 * the DML service.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.pops.PopsDb.POPS_NABIDKY;

import java.util.Date;
import java.util.Objects;

import static cz.sollania.portaro.appserver.dml.TableWrite.createUpdate;
import static cz.sollania.portaro.pops.PopsDb.POPS_NABIDKY.ID_NABIDKY;

public class OfferDeleterAppserver implements Deleter<OfferDeletionRequest> {

    private final DmlAppserverService service;

    public OfferDeleterAppserver(DmlAppserverService service) {
        this.service = service;
    }

    @Override
    public void delete(OfferDeletionRequest req) {
        // These checks all run before any write is built, so a missing offer, offer id or
        // initiator throws NullPointerException and nothing is sent.
        Objects.requireNonNull(req);
        Objects.requireNonNull(req.getOffer());
        Objects.requireNonNull(req.getOffer().getId());
        Objects.requireNonNull(req.getInitiator());

        var tableWrite = createUpdate(POPS_NABIDKY.TABLE)
                .addWhereCol(ID_NABIDKY, req.getOffer())
                .addDateCol(POPS_NABIDKY.CAS_SMAZANI, new Date(), true)
                .addCol(POPS_NABIDKY.FK_UZIV_SMAZ, req.getInitiator())
        ;

        service.executeStatement(tableWrite);
    }
}
