/*
 * Wraps another offer deleter: before the wrapped deleter removes the offer, it deconfirms the
 * agreement found for the offer's supplier and tender, if there is one.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.pops.OfferDeletionRequest;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Invalidates any agreement related to data deleted here
 */
@AllArgsConstructor
public class OfferDeleterAgreementInvalidatingProxy implements Deleter<OfferDeletionRequest> {

    @NonNull
    private final Deleter<OfferDeletionRequest> target;
    @NonNull
    private final AgreementLoader agreementLoader;
    @NonNull
    private final AgreementDeconfirmer agreementDeconfirmer;


    @Override
    public void delete(OfferDeletionRequest req) {
        // The lookup uses the offer's supplier authority and tender id, and yields at most one
        // agreement.
        Optional<Agreement> agreementToInvalidate = agreementLoader.getBySupplierAndTender(req.getOffer().getSupplierAuthority(), req.getOffer().getTenderId());
        agreementToInvalidate.ifPresent(agreementDeconfirmer::deconfirm);
        // Runs after deconfirmation, so if deconfirming throws, the offer is not deleted. When no
        // agreement exists, deletion still proceeds.
        target.delete(req);
    }

}
