/*
 * Base for availabilities that combine loaded data with three request-kind permissions: standard,
 * mail and mvs. Each permission starts as FORBIDDEN and is changed through the generated setters
 * after construction. Subclasses implement getCapabilities and call the two static helpers to add
 * pickup, order and reservation capabilities, one helper for ordinary loans and one for visits.
 */
package cz.sollania.portaro.loan.availability;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.LoanSetting;
import cz.sollania.portaro.loan.availability.capability.Capability;
import cz.sollania.portaro.loan.availability.capability.Pickupability;
import cz.sollania.portaro.loan.availability.capability.StandardOrderability;
import cz.sollania.portaro.loan.availability.capability.StandardReservability;
import cz.sollania.portaro.loan.availability.capability.StandardVisitOrderability;
import cz.sollania.portaro.loan.availability.capability.StandardVisitReservability;
import cz.sollania.portaro.loan.availability.capability.VisitPickupability;
import cz.sollania.portaro.user.User;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * Dostupnost sestavená z načtených dat a z oprávnění žadatele k jednotlivým druhům žádostí.
 */
@Getter
@Setter
public abstract class AbstractKnownAvailability implements Availability, Identified<String> {

    /**
     * Only FORBIDDEN is not offerable, so capabilities guarded by isOfferable are still listed for
     * MAYBE_AFTER_LOGIN and AFTER_UPGRADE.
     */
    public enum Permission {
        ALLOWED,
        /** Nepřihlášený uživatel, po přihlášení může být povoleno. */
        MAYBE_AFTER_LOGIN,
        /** Přihlášen nedostatečně silně, povoleno po zvýšení úrovně přihlášení. */
        AFTER_UPGRADE,
        FORBIDDEN;

        /**
         * Zda má smysl schopnost nabízet (je povolena nebo může být povolena po přihlášení).
         */
        public boolean isOfferable() {
            return this != FORBIDDEN;
        }
    }

    @NonNull private final String id;
    @NonNull private final LoanSetting loanSetting;
    @NonNull private final User requester;
    /**
     * Until a setter runs, the guarded order, reservation, mail and mvs capabilities are never
     * offered.
     */
    @NonNull private Permission standardLoanRequestPermitted = Permission.FORBIDDEN;
    @NonNull private Permission mailLoanRequestPermitted = Permission.FORBIDDEN;
    @NonNull private Permission mvsLoanRequestPermitted = Permission.FORBIDDEN;

    protected AbstractKnownAvailability(@NonNull String id, @NonNull LoanSetting loanSetting, @NonNull User requester) {
        this.id = id;
        this.loanSetting = loanSetting;
        this.requester = requester;
    }

    @Override
    public abstract List<Capability> getCapabilities();

    /**
     * Returns true for every subclass.
     */
    public boolean isKnown() {
        return true;
    }

    /**
     * Vyzvednutí, standardní objednávka a rezervace absenčně na daných pobočkách; objednávka a
     * rezervace jen při nabízené standardní žádosti.
     */
    protected static void addStandardCapabilities(List<Capability> capabilities, boolean requestOfferable, List<Department> pickupBuildings, List<Department> orderBuildings, List<Department> reservationBuildings) {
        // Pickup depends only on the building list and ignores permission. Order and reservation
        // need requestOfferable and a non-empty list. Example: with requestOfferable false and all
        // three lists non-empty, only a Pickupability is added. Capabilities are appended in the
        // order pickup, order, reservation.
        if (!pickupBuildings.isEmpty()) {
            capabilities.add(new Pickupability(pickupBuildings));
        }
        if (requestOfferable && !orderBuildings.isEmpty()) {
            capabilities.add(new StandardOrderability(orderBuildings));
        }
        if (requestOfferable && !reservationBuildings.isEmpty()) {
            capabilities.add(new StandardReservability(reservationBuildings));
        }
    }

    /**
     * Totéž prezenčně (ke studiu na místě).
     */
    protected static void addVisitCapabilities(List<Capability> capabilities, boolean requestOfferable, List<Department> pickupBuildings, List<Department> orderBuildings, List<Department> reservationBuildings) {
        // Follows the same rules as the standard helper, but adds the visit variants of each
        // capability.
        if (!pickupBuildings.isEmpty()) {
            capabilities.add(new VisitPickupability(pickupBuildings));
        }
        if (requestOfferable && !orderBuildings.isEmpty()) {
            capabilities.add(new StandardVisitOrderability(orderBuildings));
        }
        if (requestOfferable && !reservationBuildings.isEmpty()) {
            capabilities.add(new StandardVisitReservability(reservationBuildings));
        }
    }
}
