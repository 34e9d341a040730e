package cz.sollania.portaro.loan.availability.appserver;

import cz.sollania.portaro.department.Department;

import java.util.List;
import java.util.Objects;

/**
 * Pobočky, na kterých lze exemplář vyzvednout ({@code LZE_VYZVEDNOUT}), objednat ({@code LZE_OBJED})
 * a rezervovat ({@code LZE_REZE}). Chybějící seznam je prázdný.
 */
public record ExemplarAvailabilityCapabilitiesAppserverData(
        List<Department> pickupBuildings,
        List<Department> orderBuildings,
        List<Department> reservationBuildings
) {
    public ExemplarAvailabilityCapabilitiesAppserverData {
        pickupBuildings = Objects.requireNonNullElse(pickupBuildings, List.of());
        orderBuildings = Objects.requireNonNullElse(orderBuildings, List.of());
        reservationBuildings = Objects.requireNonNullElse(reservationBuildings, List.of());
    }
}
