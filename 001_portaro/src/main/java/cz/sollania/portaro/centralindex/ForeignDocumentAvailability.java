/*
 * Holds six yes/no availability flags for a document held in a foreign database, as plain getters
 * and setters behind PlainAvailability. A new instance starts as known, with every other flag
 * false. unknown() builds one with all six flags false, which callers return when availability
 * cannot be asked for.
 */
package cz.sollania.portaro.centralindex;

import cz.sollania.portaro.loan.availability.PlainAvailability;

public class ForeignDocumentAvailability implements PlainAvailability {
    
    /**
     * Starts true, unlike the other flags, so an instance filled only partly by setters still
     * counts as known; only unknown() or setKnown(false) clears it.
     */
    private boolean known = true;
    private boolean reasonable;
    private boolean reservable;
    private boolean orderable;
    private boolean pickupable;
    private boolean free;
    
    public static ForeignDocumentAvailability unknown() {
        ForeignDocumentAvailability unknown = new ForeignDocumentAvailability();
        
        unknown.setKnown(false);
        unknown.setReasonable(false);
        unknown.setReservable(false);
        unknown.setOrderable(false);
        unknown.setPickupable(false);
        unknown.setFree(false);
        
        return unknown;
    }
    
    public void setKnown(boolean known) {
        this.known = known;
    }

    public boolean isKnown() {
        return known;
    }
    
    public void setReasonable(boolean reasonable) {
        this.reasonable = reasonable;
    }

    public boolean isReasonable() {
        return reasonable;
    }

    public void setReservable(boolean reservable) {
        this.reservable = reservable;
    }

    public boolean isReservable() {
        return reservable;
    }

    public void setOrderable(boolean orderable) {
        this.orderable = orderable;
    }

    public boolean isOrderable() {
        return orderable;
    }

    public void setPickupable(boolean pickupable) {
        this.pickupable = pickupable;
    }

    public boolean isPickupable() {
        return pickupable;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isFree() {
        return free;
    }

}
