/*
 * Absence reservation on branches; its visit variant extends it, so an instanceof check for this
 * class also matches that variant.
 */
package cz.sollania.portaro.loan.availability.capability;

import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;

/**
 * Absenční rezervace vypůjčeného exempláře na pobočce.
 */
public class StandardReservability extends CapabilityOnBuildings {

    public StandardReservability(@NonNull List<Department> buildings) {
        super(buildings);
    }

    @Override
    public String getName() {
        return "standardReservability";
    }
}
