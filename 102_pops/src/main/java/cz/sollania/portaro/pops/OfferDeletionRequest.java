/*
 * Pairs the offer to delete with the user asking for it; nulls are accepted here and only rejected
 * by the deleter.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.user.User;

public class OfferDeletionRequest {
    private final Offer offer;
    private final User initiator;

    public OfferDeletionRequest(Offer offer, User initiator) {
        this.offer = offer;
        this.initiator = initiator;
    }

    public Offer getOffer() {
        return offer;
    }

    public User getInitiator() {
        return initiator;
    }
}
