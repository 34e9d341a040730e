/*
 * Holds mutable availability flags for an item in a foreign database, filled either from a
 * deserialized remote availability response or as an all-false unknown state.
 */
package cz.sollania.portaro.foreigndatabase;

import cz.sollania.portaro.loan.availability.PlainAvailability;

public class ForeignDocumentAvailability implements PlainAvailability {
    /**
     * Starts true so an instance created or deserialized without a "known" value counts as known;
     * the other flags start false.
     */
    private boolean known = true;
    private boolean reasonable;
    private boolean reservable;
    private boolean orderable;
    private boolean pickupable;
    private boolean free;

    /**
     * Returned when the database offers no availability URL; unlike a fresh instance, known is set
     * false as well as every other flag.
     */
    public static ForeignDocumentAvailability unknown() {
        final ForeignDocumentAvailability availability = new ForeignDocumentAvailability();
        availability.setKnown(false);
        availability.setReasonable(false);
        availability.setReservable(false);
        availability.setOrderable(false);
        availability.setPickupable(false);
        availability.setFree(false);
        return availability;
    }

    public void setKnown(boolean known) { this.known = known; }
    public boolean isKnown() { return known; }

    public void setReasonable(boolean reasonable) { this.reasonable = reasonable; }
    public boolean isReasonable() { return reasonable; }

    public void setReservable(boolean reservable) { this.reservable = reservable; }
    public boolean isReservable() { return reservable; }

    public void setOrderable(boolean orderable) { this.orderable = orderable; }
    public boolean isOrderable() { return orderable; }

    public void setPickupable(boolean pickupable) { this.pickupable = pickupable; }
    public boolean isPickupable() { return pickupable; }

    public void setFree(boolean free) { this.free = free; }
    public boolean isFree() { return free; }
}
