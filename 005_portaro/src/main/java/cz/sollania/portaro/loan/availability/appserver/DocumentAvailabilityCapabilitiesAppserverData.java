package cz.sollania.portaro.loan.availability.appserver;

import cz.sollania.portaro.department.Department;

import java.util.List;
import java.util.Objects;

/**
 * Pobočky, na kterých lze dokument vyzvednout ({@code LZE_VYZVEDNOUT}), objednat ({@code LZE_OBJED})
 * a rezervovat ({@code LZE_REZE}), a počty půjčitelných ({@code POCET_PUJCITELNYCH}) a volných
 * ({@code POCET_VOLNYCH}) exemplářů. Chybějící seznam je prázdný.
 */
public record DocumentAvailabilityCapabilitiesAppserverData(
        List<Department> pickupBuildings,
        List<Department> orderBuildings,
        List<Department> reservationBuildings,
        int loanableExemplarsCount,
        int freeExemplarsCount
) {
    public DocumentAvailabilityCapabilitiesAppserverData {
        pickupBuildings = Objects.requireNonNullElse(pickupBuildings, List.of());
        orderBuildings = Objects.requireNonNullElse(orderBuildings, List.of());
        reservationBuildings = Objects.requireNonNullElse(reservationBuildings, List.of());
    }
}
