/*
 * Presence order on branches; as a StandardOrderability it counts as pickup, order or reserve, and
 * through ForVisitation it also counts as a visit capability.
 */
package cz.sollania.portaro.loan.availability.capability;

import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;

/**
 * Prezenční objednávka volného exempláře na pobočce.
 */
public class StandardVisitOrderability extends StandardOrderability implements ForVisitation {

    public StandardVisitOrderability(@NonNull List<Department> buildings) {
        super(buildings);
    }

    @Override
    public String getName() {
        return "standardVisitOrderability";
    }
}
