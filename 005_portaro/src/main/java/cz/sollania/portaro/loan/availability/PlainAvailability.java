package cz.sollania.portaro.loan.availability;

/**
 * Dostupnost vyjádřená jen příznaky, bez schopností (např. dostupnost v cizí databázi).
 */
public interface PlainAvailability {

    boolean isKnown();

    boolean isReasonable();

    boolean isReservable();

    boolean isOrderable();

    boolean isPickupable();

    boolean isFree();
}
