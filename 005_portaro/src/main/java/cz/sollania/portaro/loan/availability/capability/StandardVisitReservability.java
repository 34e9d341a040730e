/*
 * Presence reservation on branches; it counts as a StandardReservability in pickup, order or
 * reserve checks and also as a ForVisitation capability.
 */
package cz.sollania.portaro.loan.availability.capability;

import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;

/**
 * Prezenční rezervace vypůjčeného exempláře na pobočce.
 */
public class StandardVisitReservability extends StandardReservability implements ForVisitation {

    public StandardVisitReservability(@NonNull List<Department> buildings) {
        super(buildings);
    }

    @Override
    public String getName() {
        return "standardVisitReservability";
    }
}
