/*
 * Absence order on branches; the visit variant extends this class, so an instanceof check for
 * orderability also matches it.
 */
package cz.sollania.portaro.loan.availability.capability;

import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;

/**
 * Absenční objednávka volného exempláře k vyzvednutí na pobočce.
 */
public class StandardOrderability extends CapabilityOnBuildings {

    public StandardOrderability(@NonNull List<Department> buildings) {
        super(buildings);
    }

    @Override
    public String getName() {
        return "standardOrderability";
    }
}
