/*
 * Declares the permission actions of the tender module as constants, each identified by a string
 * name and, except POPS_ALL_OFFERS_SHOW, typed by the subject it is checked against.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.user.User;

public class PopsSecurityActions {

    public static final Action<Tender> POPS_TENDER_SHOW = Action.withSubject("PopsTenderShow", Tender.class);
    public static final Action<Tender> POPS_TENDER_SAVE = Action.withSubject("PopsTenderSave", Tender.class);
    public static final Action<Tender> POPS_TENDER_DELETE = Action.withSubject("PopsTenderDelete", Tender.class);

    public static final Action<Void> POPS_ALL_OFFERS_SHOW = Action.withoutSubject("PopsAllOffersShow");

    /**
     * Typed by User, so its subject is a user rather than an offer.
     */
    public static final Action<User> POPS_SUPPLIER_OFFERS_SHOW = Action.withSubject("PopsSupplierOffersShow", User.class);

    public static final Action<Offer> POPS_OFFER_SHOW = Action.withSubject("PopsOfferShow", Offer.class);
    public static final Action<Offer> POPS_OFFER_SAVE = Action.withSubject("PopsOfferSave", Offer.class);
    /**
     * OfferDeleter checks this against the loaded Offer through SecurityManager.throwIfCannot.
     */
    public static final Action<Offer> POPS_OFFER_DELETE = Action.withSubject("PopsOfferDelete", Offer.class);
}
