/*
 * Absence pickup on branches; the superclass copies the branch list into a mutable list, so
 * sortDepartments can reorder it in place.
 */
package cz.sollania.portaro.loan.availability.capability;

import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;

/**
 * Absenční vyzvednutí volného exempláře na pobočce.
 */
public class Pickupability extends CapabilityOnBuildings {

    public Pickupability(@NonNull List<Department> buildings) {
        super(buildings);
    }

    @Override
    public String getName() {
        return "pickupability";
    }
}
