/*
 * Presence pickup on branches; instanceof checks see it both as a Pickupability and as
 * ForVisitation, but equality still tells it apart from Pickupability by class.
 */
package cz.sollania.portaro.loan.availability.capability;

import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;

/**
 * Prezenční vyzvednutí volného exempláře na pobočce.
 */
public class VisitPickupability extends Pickupability implements ForVisitation {

    public VisitPickupability(@NonNull List<Department> buildings) {
        super(buildings);
    }

    @Override
    public String getName() {
        return "visitPickupability";
    }
}
