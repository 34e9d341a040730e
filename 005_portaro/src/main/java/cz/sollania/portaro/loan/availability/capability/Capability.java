package cz.sollania.portaro.loan.availability.capability;

/**
 * Jedna věc, kterou může žadatel s dokumentem nebo exemplářem udělat (vyzvednout, objednat,
 * rezervovat, stáhnout...). Název je identifikátorem druhu schopnosti pro frontend i formuláře.
 */
public interface Capability {

    String getName();

    static boolean isForVisitation(Capability capability) {
        return capability instanceof ForVisitation;
    }

    static boolean isForPickupOrOrderOrReserve(Capability capability) {
        return capability instanceof Pickupability
                || capability instanceof StandardOrderability
                || capability instanceof StandardReservability
                || capability instanceof SlotVisitOrderability;
    }
}
