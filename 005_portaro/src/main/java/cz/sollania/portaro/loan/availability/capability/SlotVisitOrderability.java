/*
 * Presence order on time slots. The base class holds the branches, and the slot list is kept as an
 * unmodifiable copy. Equality adds the slot list to the base class's comparison of class and
 * branches.
 */
package cz.sollania.portaro.loan.availability.capability;

import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;

/**
 * Prezenční objednávka na konkrétní časový slot. Pobočky jsou ty, na kterých je aspoň na jednom
 * slotu volno.
 */
public class SlotVisitOrderability extends CapabilityOnBuildings implements SlottedCapability, ForVisitation {

    @NonNull private final List<SlotRequestability> timeslots;

    public SlotVisitOrderability(@NonNull List<Department> buildings, @NonNull List<SlotRequestability> timeslots) {
        super(buildings);
        // List.copyOf rejects null elements and detaches the list from the caller's list.
        this.timeslots = List.copyOf(timeslots);
    }

    @Override
    public List<SlotRequestability> timeslots() {
        return timeslots;
    }

    @Override
    public String getName() {
        return "slotVisitOrderability";
    }

    @Override
    public boolean equals(Object o) {
        // The cast runs only after super.equals has confirmed the same class, so it cannot fail.
        return super.equals(o) && timeslots.equals(((SlotVisitOrderability) o).timeslots);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + timeslots.hashCode();
    }
}
